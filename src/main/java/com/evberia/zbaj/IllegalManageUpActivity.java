/*
 * Lets the user report that no illegal or rule-breaking activity was found, or branch off to pick
 * a behavior when there was. Two check boxes act as a pair: ticking the "no" box enables the
 * submit button, while ticking the "yes" box disables it and opens the first-level behavior list
 * for a result. Submitting is refused before 16:00:00 local time and otherwise posts a fixed
 * "nothing found" record with the user's credentials and position; a response body of "1" counts
 * as success. An app-wide activity map keeps one registered instance of this screen, refreshed on
 * create, restart and resume.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 非法违规上报页面
 * 
 */
public class IllegalManageUpActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.noButton)
	private CheckBox noBox;
	@ViewInject(R.id.yesButton)
	private CheckBox yesBox;
	
	/**
	 * Raw response body of the last submission, compared with "1" in the success callback.
	 */
	private String data = "";
	private Context mContext = this;
	private ProgressDialog progressDialog;
	private String saveUrl;
	private MyApp myApp;
	/**
	 * Request code passed to startActivityForResult for both the behavior list and the operation
	 * screen.
	 */
	private int REQUEST_CODE = 2;
	/**
	 * Read from the "type" extra in onCreate; when it equals "opear", a successful submit also
	 * opens OperationActivity.
	 */
	private String type = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illegalmanage_up);
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) this.getApplicationContext();
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras with a
		// "type" entry.
		type=intent.getExtras().getString("type");
		// The boxes are set before the listeners are attached, so this initial state fires no
		// onCheckedChanged callbacks.
		noBox.setChecked(true);
		yesBox.setChecked(false);
		noBox.setOnCheckedChangeListener(this);
		yesBox.setOnCheckedChangeListener(this);
		titleText.setText("非法违法上报");
		// Registers this instance in the app-wide map, finishing any other instance of this screen
		// already there.
		ActivityManager();
	}

	/**
	 * 返回上一级
	 * 
	 */
	@OnClick(R.id.btn_back)
	public void mButtBak(View v) {
		finish();
	}

	/**
	 * 点击取消
	 * 
	 */
	@OnClick(R.id.btn_cancel)
	public void mButtCancel(View v) {
		finish();
	}

	/**
	 * 点击提交
	 * 
	 */
	@OnClick(R.id.btn_submit)
	public void mButtSubmit(View submit) {
		submit();
	}

	/**
	 * Keeps the two boxes mutually exclusive. Unchecking the other box inside the handler
	 * re-enters this method with isChecked false: ticking yesBox unchecks noBox, whose branch
	 * disables submit, and the yes branch then disables it again before opening the behavior list.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.equals(noBox)){
			if (isChecked) {
				yesBox.setChecked(false);
				btn_submit.setEnabled(true);
			}else{
				btn_submit.setEnabled(false);
			}
		}
		if(buttonView.equals(yesBox)){
			if (isChecked) {
				noBox.setChecked(false);
				btn_submit.setEnabled(false);
				// The behavior list is started with an empty bundle; its result arrives under
				// REQUEST_CODE.
				Intent intent = new Intent().setClass(IllegalManageUpActivity.this, FirstIllegalBehaviorListActivity.class);
				Bundle bl = new Bundle();
				intent.putExtras(bl);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}
	
	public void submit() {
		saveUrl = HttpUtil.SERVER_ADDRESS + "appStatic/illegalmanage/saveIllegal";
		
		// "HH:mm:ss" is fixed-width and zero-padded, so the string comparison below orders times
		// correctly: "15:59:59" compares less than "16:00:00" and is refused with a message, while
		// "16:00:00" or later is sent. Only the time of day is compared.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");    
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间   
		String curTime = formatter.format(curDate); 
		if(!(curTime!=null && !"".equals(curTime) && curTime.compareTo("16:00:00")<0)){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		// The request always reports no illegal behavior: behavior id "0", empty parent id and
		// file name, and a fixed problem text.
		params.addBodyParameter("is_weifa", "1"); //1非违法
		// Appending "" turns the numeric coordinates into strings for the form body.
		params.addBodyParameter("longitude", myApp.getLongitude()+"");
		params.addBodyParameter("latitude",myApp.getLatitude()+"");
		params.addBodyParameter("illegalBehaviorId","0");
		params.addBodyParameter("problem","没有发现非法违法行为");
		params.addBodyParameter("parentId","");
		params.addBodyParameter("fileName","");
		
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, saveUrl, params,
				new RequestCallBack<String>(){
					@Override
					public void onStart() {
						// Shown when the request starts and cancelled through progressDialogCancel
						// in both the success and failure paths.
						progressDialog = ProgressDialog.show(mContext, "请稍等...","数据提交中...", true);

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result; 
						if(data.equals("1")){
							new AlertDialog.Builder(mContext).setTitle("提示信息")
									.setMessage("提交成功")
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Finishing first means confirming the dialog always
											// leaves this screen; OperationActivity is opened only
											// for the "opear" type.
											finish();
											if("opear".equals(type)){
												Intent intent = new Intent();
												intent.setClass(IllegalManageUpActivity.this, OperationActivity.class);
												Bundle bl = new Bundle();
												intent.putExtras(bl);
												startActivityForResult(intent, REQUEST_CODE);
											}
										}
									})
									.show();
						}else{
							showDialog("提交失败");
						}
						// Runs right after the result dialog is built, so the progress dialog is
						// dismissed whichever branch ran.
						progressDialogCancel();
					}

					public void onFailure(HttpException error, String msg) {
						progressDialogCancel();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
		}else{
			showDialog("不存在非法违法行为情况的请于工作日16时后上报！");
		}
	}
	
	private void showDialog(String mess){
		new AlertDialog.Builder(mContext)
		.setTitle("提示信息")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	public void progressDialogCancel() {
		// Null when no request has started yet.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityManager();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager();
	}
	/**
	 * 关闭已登记的其他本页面实例，并登记当前实例
	 */
	public void ActivityManager(){
		HashMap<String,Activity> acMap = myApp.getAcMap();
		if(acMap.containsKey("IllegalManageUpActivity")){
			if(this==acMap.get("IllegalManageUpActivity")){
				acMap.remove("IllegalManageUpActivity");
			}else{
				acMap.get("IllegalManageUpActivity").finish();
				acMap.remove("IllegalManageUpActivity");
			}
		}
		acMap.put("IllegalManageUpActivity", this);
		myApp.setAcMap(acMap);
	}
	
}
