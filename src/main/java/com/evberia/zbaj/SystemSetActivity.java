/*
 * A settings screen whose buttons xUtils binds in onCreate to four handlers: change the password,
 * check for a newer version on the server, go back, and exit. Exit first shows a confirmation
 * dialog. Its positive button calls close, which stops every service intent held by the
 * application object, cancels all notifications, finishes this screen and then calls exit on
 * MyApplicationExit. The screen registers with that same MyApplicationExit instance when it is
 * created.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evberia.utils.update.VersionUpdateSys;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class SystemSetActivity extends Activity {
	
	Context mContext = this;
	int REQUEST_CODE = 2;
	private MyApp				myApp;
	private NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_set);
		// Registers with the same MyApplicationExit instance whose exit() is called last in
		// close().
		MyApplicationExit.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Injection must come after setContentView, because it binds the @OnClick handlers to
		// views of the inflated layout.
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.sys_password)
    private void changePsw(View v) {
        Intent intent = new Intent().setClass(this, PasswordActivity.class);
        Bundle bl = new Bundle();
        // The bundle is empty, so PasswordActivity gets no extras from here.
        intent.putExtras(bl);
        startActivityForResult(intent, REQUEST_CODE);
    }
	
	@OnClick(R.id.sys_update)
    private void update(View v) {
		VersionUpdateSys update = new VersionUpdateSys(this);
		// The activity is passed both to the constructor and to the call, and VersionUpdateSys
		// decides what is shown after the check.
		update.getServerVerCode(this);
    }

	
	@OnClick(R.id.buttBack)
	public void mButtBak(View v) {
		this.finish();
	}
	
	@OnClick(R.id.sys_exit)
	public void mTc(View v) {
		 AlertDialog isExit = new AlertDialog.Builder(this).create();
		 isExit.setTitle("系统提示");
		 isExit.setMessage("确定要退出吗");
		 // One listener serves both buttons and branches on which: positive runs close, negative
		 // only cancels the dialog.
		 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
			 switch (which) {
			 case AlertDialog.BUTTON_POSITIVE:
				 close();
				 break;
				 case AlertDialog.BUTTON_NEGATIVE:
					 isExit.cancel();
					 break;
			 }

			 }
		 };
		 isExit.setButton("确定", listener);
		 isExit.setButton2("取消", listener);
		 isExit.show();
	}


	 public void close() {
		// Services are stopped and notifications cleared before the exit call, so they are handled
		// even though the app is shutting down.
		stopServices();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		finish();
		MyApplicationExit.getInstance().exit();
	}
	 
	 public void stopServices(){
			myApp = (MyApp)getApplicationContext();
			List<Intent> serviceIntents = myApp.getServiceIntentList();
			// An empty list skips the loop; a null list would throw in this enhanced for.
			for (Intent serviceIntent: serviceIntents) {
				this.stopService(serviceIntent);
			}
		}

}
