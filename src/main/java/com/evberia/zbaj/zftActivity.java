/*
 * Login screen that prefills credentials from a locally stored User record, posts DES-encrypted
 * credentials to the login URL, and on a true result stores the returned profile and moves on to
 * the main screen. onCreate loads the first stored User and the remember flag. mButtonLogin
 * validates the fields and calls login, whose asynchronous callback parses the decrypted JSON and
 * calls ShowMain. ShowMain writes the User row, copies the profile into MyApp, starts the
 * information and GPS services, opens MainUIActivity, posts an ongoing notification and finishes.
 * A partial wake lock spans onCreate to onDestroy, and both requests share the progressDialog
 * field, which showDialog closes.
 */
package com.evberia.zbaj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.parser.JsonParserUtil;
import com.evberia.utils.service.GPSservice;
import com.evberia.utils.service.InformationService;
import com.evberia.utils.user.User;
import com.evberia.utils.util.FileUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sdunisi.ict.ICT;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zftActivity extends Activity {
	/**
	 * The layout resource id serves only as a fixed notification id, so each notify call replaces
	 * the same entry instead of adding one.
	 */
	private static int NOTIFICATIONS_ID = R.layout.login;
	private NotificationManager mNotificationManager;
	/**
	 * Set when the instance is constructed, so dialogs, the database and the HTTP callbacks all
	 * use this activity as their context.
	 */
	private Context mContext = this;
	private ProgressDialog progressDialog;
	private MyApp myApp;
	@ViewInject(R.id.EditTextUsernm)
	private EditText editTextUsernm;
	@ViewInject(R.id.EditTextPwd)
	private EditText editTextPwd;
	/**
	 * The fields from here to isaj are filled from the login response in onSuccess and read by
	 * ShowMain.
	 */
	private String userCode = "";
	private String loginName = "";
	private String realName = "";
	private String dpCode = "";
	private String appToken = "";
	private String imei_ = "";
	private String orgId = "";
	private boolean isaj = false;

	private String errorMsg;
	private String usernm = "";
	private String pwd = "";
	/**
	 * Holds null until getImsiAndImei assigns it; login and updateImei2Server encrypt whatever
	 * value it has.
	 */
	private String imei;
	private String imsi = "";
	private boolean isUnicom = false;

	/**
	 * Holds "1" or "0" as a string because it is stored through User.setIsRemember; onCreate
	 * overwrites it with the stored value, and mButtonRemember toggles it.
	 */
	private String isRemember = "1"; // 默认记住密码
	@ViewInject(R.id.remember)
	private Button mButtRemember;
	private String orgType;
	private String roleStr;

	private PowerManager.WakeLock wakeLock;
	private User user;
	/**
	 * Rows loaded in onCreate; ShowMain deletes exactly these rows before saving the new User.
	 */
	List<User> listUsers;
	private DbUtils db;
	private String photo;
	private String passwd; 
	int REQUEST_CODE = 2;

	/**
	 * 添加页面
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MyApplicationExit.getInstance().addActivity(this);

		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; acquired without a
		// timeout, it is held until onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"LOCK_zft_TAG");
		wakeLock.acquire(); // 设置保持唤醒
		// Must run after setContentView so the @ViewInject fields resolve and the @OnClick
		// handlers are bound before the fields are used below.
		ViewUtils.inject(this);
		myApp = (MyApp) getApplicationContext();

		db = DbUtils.create(mContext);
		// If the table is empty this fresh User is kept, and each prefill below runs only when its
		// getter returns non-null.
		User user = new User();
		try {
			listUsers = db.findAll(Selector.from(User.class));
			if (listUsers != null && listUsers.size() > 0) {
				LogUtils.i("======list=" + listUsers.size());
				// Only the first row is used; ShowMain keeps the table at one row by deleting the
				// loaded rows before saving.
				user = listUsers.get(0);
			}
			if (user.getLoginName() != null) {
				editTextUsernm.setText(user.getLoginName());
				LogUtils.i("======user.getLoginName()=" + user.getLoginName());
			}
			if (user.getPassword() != null) {
				editTextPwd.setText(user.getPassword());
			}
			if (user.getIsRemember() != null) {
				isRemember = user.getIsRemember();
				LogUtils.i("======isRemember=" + isRemember);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// A filled button means "1" and an outlined button means "0"; mButtonRemember switches
		// between the same two styles.
		if ("1".equals(isRemember)) {
			mButtRemember.setBackgroundResource(R.color.loginbut_color);
			mButtRemember.setTextColor(getResources().getColor(R.color.white));
		} else {
			mButtRemember.setBackgroundResource(R.color.white);
			mButtRemember.setTextColor(getResources().getColor(
					R.color.loginbut_color));
		}
		// 创建文件夹，如果存在会返回false;
		File elecFile = new File(FileUtil.PHOTO_FOLDER);
		// mkdirs also creates missing parent folders; its result is ignored.
		if (!elecFile.exists()) {
			elecFile.mkdirs();
		}
		// 创建文件夹，如果存在会返回false;
		File updateFile = new File(FileUtil.UPDATE_FOLDER);
		if (!updateFile.exists()) {
			updateFile.mkdirs();
		}

		// Created early so onPause and progressDialogClose have a non-null dialog before any
		// request; each request's onStart replaces it with a showing dialog.
		progressDialog = new ProgressDialog(mContext);

	}

	@Override
	protected void onPause() { // 离开页面时取消提示框
		super.onPause();
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 用户登陆
	 * 
	 * @param view
	 */
	@OnClick(R.id.logButton)
	private void mButtonLogin(View view) {
		usernm = editTextUsernm.getText().toString().trim();
		pwd = editTextPwd.getText().toString().trim();
		// Because of trim, whitespace-only input counts as empty: "  " becomes "" and only the
		// dialog is shown, with no request sent.
		if (usernm == null || "".equals(usernm) || pwd == null
				|| "".equals(pwd)) {
			this.showDialog(mContext, "用户名或密码不能为空！");
		} else {
			login(usernm, pwd);
		}
	}

	/**
	 * 记住密码
	 * 
	 * @param view
	 */
	@SuppressLint("ResourceAsColor")
	@OnClick(R.id.remember)
	private void mButtonRemember(View view) {
		// The toggle changes only the local flag and colours; it takes effect when ShowMain saves
		// after the next successful login.
		if ("1".equals(isRemember)) {
			mButtRemember.setBackgroundResource(R.color.white);
			mButtRemember.setTextColor(getResources().getColor(
					R.color.loginbut_color));
			isRemember = "0";
		} else {
			mButtRemember.setBackgroundResource(R.color.loginbut_color);
			mButtRemember.setTextColor(getResources().getColor(R.color.white));
			isRemember = "1";
		}
	}

	/**
	 * 帮助
	 * 
	 * @param view
	 */
	@OnClick(R.id.help)
	private void mButtonHelp(View view) {
		// The version comes from getVerName and is empty if the package lookup fails.
		String info = "示例软件开发部 技术支持\n技术支持电话：000000\n版本："
				+ this.getVerName();
		this.showDialog(mContext, info);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 返回版本号
	 */
	public String getVerName() {
		String verName = "";
		try {
			// NameNotFoundException is swallowed, so the method returns "" instead of throwing.
			verName = mContext.getPackageManager().getPackageInfo(
					myApp.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 登录页面检测
	 * 
	 */
	public void login(String userName, final String password) {
		RequestParams params = new RequestParams();
		// Each field is DES-encrypted by DESUtils before it is added as a form body parameter.
		params.addBodyParameter("userName", DESUtils.encryptDES(userName.trim()));
		params.addBodyParameter("password", DESUtils.encryptDES(password));
		params.addBodyParameter("imsi", DESUtils.encryptDES(imsi));
		params.addBodyParameter("imei", DESUtils.encryptDES(imei));

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// The send is asynchronous: login returns at once, and the callbacks below run later.
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.LOGIN_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Replaces the shared progressDialog, so the later showDialog or ShowMain
						// call closes this spinner.
						progressDialog = ProgressDialog.show(mContext,
								"登录提示", "正在验证用户名和密码...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String loginResult = responseInfo.result;
						// The body is decrypted before the JSON check; trimming removes
						// surrounding whitespace that could fail isJson.
						loginResult = DESUtils.decryptDES(loginResult);
						// 返回内容含登录令牌，不写入日志
						LogUtils.i("loginResult received");
						if (loginResult != null) {
							loginResult = loginResult.trim();
						}
						if (!JsonParserUtil.isJson(loginResult)) {
							errorMsg = "返回数值数据格式错误！";
							showDialog(mContext, errorMsg);
						} else {
							try {
								JSONObject jsons = new JSONObject(loginResult);
								String result = jsons.optString("result");
								// The outcome has three paths: "true" copies the fields and calls
								// ShowMain, "false" shows the server's msg, and any other value or
								// a JSONException shows the generic data error.
								if ("true".equals(result)) {
									userCode = jsons.optString("userCode");
									loginName = jsons.optString("loginName");
									realName = jsons.optString("realName");
									dpCode = jsons.optString("dpCode");
									appToken = jsons.optString("appToken");
									imei_ = jsons.optString("imei");
									roleStr = jsons.optString("roleStr");
									orgId = jsons.optString("orgId");
									// optString gives "" and optBoolean gives false when a key is
									// missing, so an incomplete response still reaches ShowMain.
									isaj = jsons.optBoolean("isaj");
									orgType = jsons.optString("orgType");
									photo = jsons.optString("photo");
									// Captured from the final parameter, which is the trimmed pwd
									// passed in by mButtonLogin.
									passwd = password;
									LogUtils.i(imei_ + "==" + imei);
									ShowMain();

								} else if ("false".equals(result)) {
									errorMsg = jsons.optString("msg");
									showDialog(mContext, errorMsg);
								} else {
									errorMsg = "数据异常,请重新登录!";
									showDialog(mContext, errorMsg);
								}

							} catch (JSONException e) {
								errorMsg = "数据异常,请重新登录!";
								showDialog(mContext, errorMsg);
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure shows one fixed message; showDialog also closes
						// the spinner.
						showDialog(mContext, "网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * 关闭进度条
	 */
	public void progressDialogClose() {
		// progressDialog is never null here once onCreate has run, so only its showing state is
		// checked.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param cls
	 * @param mess
	 */
	private void showDialog(Context cls, String mess) {
		// The spinner is closed first so the alert is not left beneath it; the empty button
		// handler relies on the default dismiss on click.
		progressDialogClose();
		new AlertDialog.Builder(cls).setTitle("提示信息").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				}).show();

	}

	@Override
	public void onDestroy() {
		// Releases the lock taken in onCreate before the activity is torn down.
		wakeLock.release(); // 解除休眠保持设置
		super.onDestroy();

	}

	/**
	 * 显示常驻通知
	 * 
	 * @param tickerText
	 * @param title
	 * @param content
	 * @param res
	 */
	@SuppressWarnings("deprecation")
	private void setNotification(String tickerText, String title,
			String content, int res) {
		// Uses the deprecated Notification constructor and setLatestEventInfo pair.
		Notification notification = new Notification(res, tickerText,
				System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DonothingActivity.class), 0);
		// Ongoing plus no-clear keeps the entry from being swiped away; tapping it opens
		// DonothingActivity.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(this, title, content, contentIntent);
		mNotificationManager.notify(NOTIFICATIONS_ID, notification);
	}

	/**
	 * 跳转到主页面
	 */
	private void ShowMain() {

		// 将用户数据保存到数据库
		user = new User();
		// With remember off, the profile fields are blanked but the token and flag are still
		// saved; the next onCreate then prefills "" rather than skipping, because "" is non-null.
		if ("1".equals(isRemember)) {
			user.setUserCode(userCode);
			user.setLoginName(loginName);
			user.setRealName(realName);
			user.setDpCode(dpCode);
			user.setPassword(pwd);
			user.setOrgid(orgId);
		} else {
			user.setUserCode("");
			user.setLoginName("");
			user.setRealName("");
			user.setDpCode("");
			user.setPassword("");
			user.setOrgid("");
		}
		user.setAppToken(appToken);
		user.setIsRemember(isRemember);
		try {
			// Removes only the rows loaded in onCreate, then inserts the new one.
			db.deleteAll(listUsers);
			db.save(user);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 将登录信息保存到app中
		myApp.setUserCode(userCode);
		myApp.setLoginName(loginName);
		myApp.setRealName(realName);
		myApp.setDpCode(dpCode);
		myApp.setAppToken(appToken);
		myApp.setIsRemember(isRemember);
		myApp.setRoleStr(roleStr);
		myApp.setOrgId(orgId);
		myApp.setPassword(passwd);
		myApp.setIsaj(isaj);
		myApp.setOrgType(orgType);
		myApp.setPhoto(photo);

		Intent intent = new Intent();
		Intent informationServiceIntent = new Intent(this,
				InformationService.class);
		// One Bundle serves both service intents; putExtras copies its contents into each intent,
		// and the second put stores the same userCode again.
		Bundle blgp = new Bundle();
		blgp.putString("userCode", userCode);
		informationServiceIntent.putExtras(blgp);
		startService(informationServiceIntent);
		// Service intents are recorded in MyApp's list, and the GPS intent is also kept separately
		// through setGpsIntent.
		myApp.getServiceIntentList().add(informationServiceIntent);
		// 开启GPS定位service服务
		Intent GPSServiceIntent = new Intent(this, GPSservice.class);
		blgp.putString("userCode", userCode);
		GPSServiceIntent.putExtras(blgp);
		startService(GPSServiceIntent);
		myApp.getServiceIntentList().add(GPSServiceIntent);
		myApp.setGpsIntent(GPSServiceIntent);

		Bundle bl = new Bundle();
		// The main screen is started with an empty extras bundle.
		intent.putExtras(bl);
		intent.setClass(this, MainUIActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
		// 后台常驻
		this.setNotification(
				mContext.getResources().getString(R.string.app_name), mContext
						.getResources().getString(R.string.app_name),
				realName, R.drawable.icon);
		// Closes the login spinner before finishing, so no dialog is left attached to a finished
		// activity.
		progressDialogClose();

		// 向ICT提交数据
		ICT.mdm(mContext, HttpUtil.ICT_IP, "YOUR_ICT_APP_ID", userCode, "1");
		// Finishing removes the login screen from the back stack.
		finish();
	}

	/**
	 * 更新Imei信息,提示用户是否进行修改
	 */
	public void updateImei() {
		// Confirming calls updateImei2Server; cancelling dismisses the dialog and finishes this
		// activity.
		final AlertDialog isOpen = new AlertDialog.Builder(this).create();
		isOpen.setTitle("设备更换提示");
		isOpen.setMessage("系统检测到您已更换手机。\n如需修改已绑定的手机信息请点击“确定”后联系管理员。");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// BUTTON1 and BUTTON2 are the legacy constants that match setButton and setButton2
				// below.
				case AlertDialog.BUTTON1:// "确定"按钮提交新的Imei
					updateImei2Server();
					break;
				case AlertDialog.BUTTON2:// "取消"第二个按钮取消对话框
					isOpen.cancel();
					zftActivity.this.finish();// 关闭当前Activity
					break;
				default:
					break;
				}
			}
		};
		isOpen.setButton("确定", listener);
		isOpen.setButton2("取消", listener);
		isOpen.show();
	}

	/**
	 * 提交Imei和用户代码
	 */
	private void updateImei2Server() {
		RequestParams params = new RequestParams();
		// Sends the userCode and appToken set by the last successful login, together with the
		// current imei.
		params.addBodyParameter("userCode", DESUtils.encryptDES(userCode));
		params.addBodyParameter("imei", DESUtils.encryptDES(imei));
		params.addBodyParameter("appToken", DESUtils.encryptDES(appToken));

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS
				+ "appStatic/mobilelogin/updateImei", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(mContext, "提示",
								"正在提交数据...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						data = DESUtils.decryptDES(data);

						if (!JsonParserUtil.isJson(data)) {
							errorMsg = "返回数值数据格式错误！";
							showDialog(mContext, errorMsg);
						} else {
							JSONObject jsons;
							try {
								jsons = new JSONObject(data);

								String result = jsons.optString("result");
								// Both branches show the server's msg, so success and failure
								// differ only in the text the server sends.
								if ("true".equals(result)) {
									errorMsg = jsons.optString("msg");
									showDialog(mContext, errorMsg);
								} else {
									errorMsg = jsons.optString("msg");
									showDialog(mContext, errorMsg);
								}
							} catch (Exception e) {
								errorMsg = "返回数值数据格式错误！";
								showDialog(mContext, errorMsg);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showDialog(mContext, "网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * 获取手机IMSI和IMEI
	 */
	public void getImsiAndImei() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			imsi = tm.getSubscriberId();
			imei = tm.getDeviceId();
			// The checks run in order: IMSI first, then IMEI, then the prefix; each failure shows
			// a dialog and returns early, and "未知" replaces an empty value.
			if (imsi == null || "".equals(imsi)) {
				imsi = "未知";
				this.showDialog(mContext,
						"未获取到SIM卡信息，如确定已安装联通SIM卡请检查SIM卡或关闭杀毒软件后重试！");
				return;
			} else if (imei == null || "".equals(imei)) {
				imei = "未知";
				this.showDialog(mContext,
						"未获取到设备IMEI信息，请重试或关闭杀毒软件后重试！");
				return;
			} else {
				// 判断sim卡是否联通卡
				if (imsi.startsWith("46001")) {
					isUnicom = true;
					LogUtils.i(imsi + "-" + imei + "-" + isUnicom);

				} else {
					this.showDialog(mContext,
							"请使用联通SIM卡登录系统，如确定已安装联通SIM卡请检查SIM卡或关闭杀毒软件后重试！");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;

		/*
		 * Handle some of the key events, and don't let anyone else see it.
		 */
		switch (event.getKeyCode()) {

		// Enter and D-pad center are consumed here and return true, so focused views never receive
		// them; all other keys go through normal dispatch.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			ret = true;
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}

}
