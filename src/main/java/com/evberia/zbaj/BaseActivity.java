/*
 * Asks for confirmation on the Back key and, if confirmed, shuts the app down. close stops every
 * service intent that MyApp lists, clears all notifications, finishes this activity and then calls
 * MyApplicationExit.exit.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.evberia.utils.util.MyApp;

import java.util.List;

public class BaseActivity extends Activity {
	private NotificationManager mNotificationManager;
	private MyApp myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myApp = (MyApp) getApplicationContext();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			final AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			// 设置退出监听
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:// "确认"按钮退出程序
						close();
						break;
					case DialogInterface.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
						isExit.cancel();
						break;
					default:
						break;
					}
				}
			};
			isExit.setButton("确定", listener);// 设置"确定"按钮
			isExit.setButton2("取消", listener);// 设置"取消"按钮
			isExit.show();//显示对话框
		}
		// Returns false for every key, Back included, without calling the superclass handler.
		return false;
	}
	public void close(){
		stopServices();
		mNotificationManager.cancelAll();
        finish();
        MyApplicationExit.getInstance().exit();
	}
	//关闭service
	public void stopServices(){
		// myApp is assigned in onCreate, so close and stopServices must not run before it.
		List<Intent> serviceIntents = myApp.getServiceIntentList();
		for (Intent serviceIntent : serviceIntents) {
			stopService(serviceIntent);
		}
	}
}
