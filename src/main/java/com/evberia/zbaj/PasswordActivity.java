/*
 * Lets the signed-in user change their password. The save handler checks the old password against
 * the one cached in MyApp and then checks that the new and confirm fields are filled and match.
 * Only then does submit POST the change to the server. A "true" result updates the cached password
 * and shows a dialog whose button finishes the activity; any other reply shows a message and
 * leaves the screen open. A single progress dialog field is shared by the request callbacks and
 * onPause.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evberia.utils.parser.JsonParserUtil;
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

public class PasswordActivity extends Activity {
	private int REQUEST_CODE = 2;
	/**
	 * The field initializer captures the activity itself; it is the context used for the request's
	 * progress dialog and the alert dialogs.
	 */
	private Context mContext = this;
	private MyApp myapplication;
	private ProgressDialog progressDialog;
	/**
	 * Holds the raw body of the last successful response.
	 */
	private String data = "";
	private String url;

	@ViewInject(R.id.save_button)
	private Button save_button;

	@ViewInject(R.id.titleText)
	private TextView titleText;

	@ViewInject(R.id.old_password)
	private EditText old_password;

	@ViewInject(R.id.new_password)
	private EditText new_password;

	@ViewInject(R.id.confirm_password)
	private EditText confirm_password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		MyApplicationExit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		titleText.setText("修改密码");
		myapplication = (MyApp) getApplicationContext();
		progressDialog = new ProgressDialog(this);
	}

	@OnClick(R.id.titleBack)
	public void mButtBak(View v) {
		finish();
	}

	@OnClick(R.id.save_button)
	public void save_button(View v) {
		// The old password is checked on the device, before any network call, by comparing it with
		// the value cached in MyApp.
		if (!old_password.getText().toString()
				.equals(myapplication.getPassword())) {
			showDialog(mContext, "旧密码输入错误！");
		} else {
			if ("".equals(new_password.getText().toString())) {
				showDialog(mContext, "新密码不能为空！");
			} else if ("".equals(confirm_password.getText().toString())) {
				showDialog(mContext, "确认密码不能为空！");
			} else if (!confirm_password
					.getText()
					.toString()
					.equals(new_password.getText().toString())) {
				showDialog(mContext, "新密码和确认密码不同！");
			}else{
				submit();
			}
		}

	}
	
	public void submit() {
		url = HttpUtil.SERVER_ADDRESS
				+ "appStatic/mobileuser/modifyPassword";
		RequestParams params = new RequestParams();
		params.addBodyParameter("appToken", myapplication.getAppToken());
		params.addBodyParameter("oldPassword", old_password.getText().toString());
		params.addBodyParameter("password", new_password.getText().toString());
		params.addBodyParameter("userCode", myapplication.getUserCode()
				.toString());
		params.addBodyParameter("loginName", myapplication.getLoginName()
				.toString());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// This replaces the dialog created in onCreate, so progressDialogCancel
						// and onPause act on the one shown here.
						progressDialog = ProgressDialog.show(mContext, "请稍等...",
								"数据提交中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						// The isJson check keeps non-JSON bodies out of the parser; jpu stays null
						// and the format-error message is shown instead.
						JsonParserUtil jpu = JsonParserUtil.isJson(data) ? new JsonParserUtil(data) : null;
						if (jpu != null && "true".equals(jpu.getResult())) {
							// The cache is updated so that a later change on this screen compares
							// against the new password.
							myapplication.setPassword(new_password.getText().toString());
							// Showing a dialog on a finishing activity fails because its window is
							// gone, so every dialog in the callbacks is guarded this way.
							if (!isFinishing()) {
								showDialog("提交成功");
							}
						} else if (!isFinishing()) {
							showDialog(mContext, jpu == null ? "返回数值数据格式错误！" : jpu.getMsg());
						}
						progressDialogCancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogCancel();
						if (!isFinishing()) {
							showDialog("网络异常，请稍候再试或联系管理员");
						}
					}
				});
	}
	
	public void progressDialogCancel() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * The button only closes the dialog, so the user stays on the form and can correct the input.
	 */
	private void showDialog(Context context,String mess) {  
		new AlertDialog.Builder(context)  
				.setTitle("消息提示")  
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})  
				.show();  
		}
	/**
	 * Unlike the overload that takes a context, pressing the button here also finishes the
	 * activity; it is used for success and network failure.
	 */
	private void showDialog( String mess) {  
		new AlertDialog.Builder(mContext)
				.setTitle("提示信息")  
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PasswordActivity.this.finish();
					}
				})  
				.show();  
		}
	
	public void close(){
		this.finish();
	}
	
	private void showDialogClose(Context context,String mess) {  
		new AlertDialog.Builder(context)  
				.setTitle("消息提示")  
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				})  
				.show();  
		}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels whichever dialog the field holds, either the one from onCreate or the one shown
		// when the request started.
		progressDialog.cancel();
	}

}
