/*
 * Checks a server for a newer app build and, when one exists, forces the user to download and
 * install it. getServerVerCode posts the user code and app token, parses the "code/fileName" reply
 * into static fields, and compares the code with the installed versionCode. Only a larger server
 * code opens the update dialog; its sole button calls download, and a successful download calls
 * update to open the installer. The parsed code and file name live in static fields shared by
 * every instance. getServerVerCode must run first because it sets myApp and mContext, which the
 * other methods read.
 */
package com.evberia.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.evberia.utils.util.FileUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class VersionUpdate {
	
	/**
	 * Request code passed to startActivityForResult when the installer is launched, so the
	 * activity can recognise that result in its onActivityResult.
	 */
	public static final int CODE = 10;
	private MyApp myApp; 
	private static final String TAG = "VersionUpdate";
	public ProgressDialog pBar;
	private ProgressDialog progressDialog;
    /**
     * Download URLs are this prefix followed by the file name taken from the version reply.
     */
    public static final String UPDATE_SERVER = HttpUtil.SERVER_ADDRESS + "update/";
	public static final String UPDATE_VER_URL = HttpUtil.SERVER_ADDRESS + "appStatic/mobilelogin/update";
	String versionStr = "";
	/**
	 * Server version code parsed from the reply; -1 marks a missing or unparsable reply and is
	 * never larger than an installed code of -1 or more.
	 */
	private static double newVerCode = 0;
	private static String newVerName = "";
	/**
	 * Installed versionCode as last read by getVerCodeDouble; stays -1 until a lookup succeeds.
	 */
	private static double verCode = -1;
	private static String verName = "";
	Context mContext = null;
	
	Activity myMainActivity;
	
	public VersionUpdate(Activity context) {
		this.myMainActivity = context;
	}
	
	/**
	 * 获取网络版本信息
	 */
	public void getServerVerCode(final Context context) {
		mContext = context;
		// The cast requires the activity's application object to be MyApp, which supplies the
		// credentials below and the package name for the version lookups.
		myApp = (MyApp) this.myMainActivity.getApplicationContext();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, UPDATE_VER_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						
					}
					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(mContext, "请稍等...",
								"数据加载中...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						versionStr = responseInfo.result;
						try {
							// Example: the reply "12/app12.apk" splits into ["12", "app12.apk"],
							// giving newVerCode 12.0 and newVerName "app12.apk"; a reply without a
							// slash yields one element and takes the else branch.
							String[] version = versionStr.split("/");
							if (version.length > 1) {
								newVerCode = Double.parseDouble(version[0]);
								newVerName = version[1];
							} else {
								newVerCode = -1;
								newVerName = "";
							}
							// With installed versionCode 11, 12.0 > 11 opens the update dialog; an
							// equal or lower server code only closes the loading dialog.
							if (newVerCode > getVerCodeDouble(mContext)) {
								// Closes the loading spinner before the update dialog appears over
								// it.
								progressDialogCancel();
								doNewVersionUpdate();  
							}
						} catch (Exception e) {
							// A non-numeric code, or a null result that makes split throw, lands
							// here and clears the parsed values so no update is offered.
							newVerCode = -1;
							newVerName = "";
						}
						// Runs after both the normal path and the exception path, so the spinner
						// is closed once any reply arrives.
						progressDialogCancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogCancel();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("Message").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * 取消progressDialog
	 */
	public void progressDialogCancel() {
		if (progressDialog!=null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 下载新版本
	 */
	public void download() {
		// Created here but configured and shown only in onStart; the callbacks below all close
		// over this one dialog.
		final ProgressDialog pro = new ProgressDialog(mContext);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// The URL and the local target both end in newVerName, so update later finds the file at
		// the same path.
		http.download(UPDATE_SERVER + newVerName, FileUtil.UPDATE_FOLDER
						+ File.separator + newVerName, true, true,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Percent is current over total times 100, e.g. 512 of 2048 bytes gives
						// 25.
						super.onLoading(total, current, isUploading);
						LogUtils.i("下载中：" + total);
						LogUtils.i("下载中：" + current);
						// 根据下载的进度动态设置ProgressDialog的进度
						pro.setProgress((int) (((double)current / total) * 100));
					}

					@Override
					public void onStart() {
						LogUtils.i("开始下载");

						// 准备弹出下载的进度框
						pro.setTitle("正在下载...");
						pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pro.setProgress(0);
						// 是否可以按下退回键取消
						pro.setCancelable(false);
						// 设置是否可以按外面取消
						pro.setCanceledOnTouchOutside(false);
						pro.setMessage("正在下载新的安装包，请不要进行其他操作");
						pro.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.dismiss();
						LogUtils.i("下载失败：" + msg);
						Toast.makeText(mContext, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtils.i("下载成功：" + responseInfo);
						// 监听下载结果
						pro.dismiss();
						// Installs the file just written, relying on newVerName still holding the
						// name used for the download path.
						update();
					}
				});
	}

	public double getVerCodeDouble(Context context) {
		try {
			// Reads versionCode of the app's own package; if the lookup fails, the previous static
			// value is kept and returned. myApp must already be set by getServerVerCode.
			verCode = context.getPackageManager().getPackageInfo(
					myApp.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	public String getVerName(Context context) {
		try {
			// Same lookup for versionName; a failure leaves the earlier value, initially empty.
			verName = context.getPackageManager().getPackageInfo(myApp.getPackageName(), 0).versionName;
			System.out.println("------+++-------" + verName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	private void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		// verCode holds the value stored by the getVerCodeDouble call in the comparison that
		// opened this dialog.
		sb.append("当前版本号: " + verCode + "\n");
		sb.append("新的版本号: " + newVerCode + "\n");
		sb.append("请更新版本后重新登录！");
		// Because the dialog cannot be cancelled and has only a positive button, the user can only
		// leave it by starting the update.
		Dialog dialog = new AlertDialog.Builder(myMainActivity).setTitle("更新提示")
				.setMessage(sb.toString()).setCancelable(false)
				// 设置强制更新
				.setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 删除旧的apk文件，放置缓存过多。
						File file = new File(FileUtil.UPDATE_FOLDER + File.separator + newVerName);
						// Removes any earlier file at the target path before the new download
						// writes there.
						if (file.exists())
							file.delete();
						// 下载新的应用程序安装包
						download();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 安装新的应用程序
	 */
	void update() {
		String filepath = FileUtil.UPDATE_FOLDER + File.separator + newVerName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + filepath);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myMainActivity.startActivityForResult(intent, CODE);
	}
}
