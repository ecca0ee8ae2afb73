/*
 * Shows a law record passed in the extras, loads its reading page into a WebView and, on request,
 * downloads its attachment and opens it. goDown asks for confirmation, creates the progress dialog
 * and calls downFile, which streams FILEURL into a zcaj folder on a background thread. That thread
 * hands back to the main thread through handler: down closes the dialog and opens the file, while
 * downFailed closes it and shows a toast.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MiMe;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 法规详情
 */
public class LawDetailActivity extends Activity {
	private Context mContext = this;

	private MyApp myApp;

	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;

	@ViewInject(R.id.lawType)
	private TextView lawType;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.creatDate)
	private TextView creatDate;

	@ViewInject(R.id.remark)
	private TextView remark;

	@ViewInject(R.id.wv)
	private WebView wv;

	@ViewInject(R.id.provisions)
	private TextView provisions;

	private String Id;
	private String url;
	/**
	 * Attachment address, built from DOWN_PATCH plus the extras' fileName; REALNAME is the local
	 * file name and must resolve inside the download folder.
	 */
	private String FILEURL;
	private String REALNAME;
	private ProgressDialog pBar;
	/**
	 * Content length of the current download; it is negative when the server sends none, which
	 * turns off progress updates.
	 */
	public int length;
	int requestCode = 2;
	final int TAKE_PICTURE = 10;
	final int BACK_DETAIL = 5;

	/**
	 * Created with the activity on the main thread, so runnables posted from the download thread
	 * run there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.law_detail);
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this);
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		titleText.setText(bl.getString("title"));
		Id = bl.getString("id");

		lawType.setText(bl.getString("lawType"));
		title.setText(bl.getString("title"));
		creatDate.setText(bl.getString("creatDate"));
		remark.setText(bl.getString("remark"));
		provisions.setText(bl.getString("provisions"));
		provisions.setMovementMethod(ScrollingMovementMethod.getInstance());

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		// JavaScript runs on the reading page, while form data and passwords typed into it are not
		// stored.
		webSettings.setSavePassword(false);
		// 屏蔽掉缩放
		webSettings.setSupportZoom(false);

		url = HttpUtil.SERVER_ADDRESS + "appStatic/lawmobile/readLaw?lawId=" + Id;

		FILEURL = HttpUtil.DOWN_PATCH + bl.getString("fileName");
		REALNAME = bl.getString("realName");
		wv.requestFocus();
		// 页面内链接在当前WebView中打开
		wv.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Replaces the page's alert with a dialog that cannot be cancelled, so it ends
				// only through OK, whose result.confirm() lets the page script continue.
				new AlertDialog.Builder(mContext)
						.setTitle("javaScript dialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
		// Loaded after both clients are set, so the first page already uses them.
		wv.loadUrl(url);
	}

	@OnClick(R.id.backBtn)
	public void goBack(View view) {
		this.finish();
	}

	@OnClick(R.id.download)
	public void goDown(View view) {
		StringBuffer sb = new StringBuffer("是否下载附件到手机查看?");

		Dialog dialog = new AlertDialog.Builder(this).setTitle("下载提示")
				.setMessage(sb.toString())

				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// pBar must exist before downFile is called, because downFile shows it
						// first.
						pBar = new ProgressDialog(LawDetailActivity.this);
						pBar.setTitle("正在下载");
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downFile(FILEURL, REALNAME);

					}
				})
				.setNegativeButton("暂不下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	public void downFile(final String url, final String realName) {
		pBar.show();
		pBar.setCanceledOnTouchOutside(false);
		// Network and file I/O run off the main thread. Only closing the dialog and opening the
		// file, or the failure message, are posted back.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					// An error status, such as 404, ends the download before its page is saved.
					if (response.getStatusLine().getStatusCode() != 200) {
						// This exception lands in the IOException catch below, which reports
						// through downFailed.
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// Converts the long content length to int through its text; an unknown length
					// gives -1.
					length = Integer.parseInt(entity.getContentLength() + "");
					pBar.setMax(100);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					File filepath = null;
					if (is != null) {
						// Uses the external storage root if it exists, and otherwise the app's
						// private files folder; in both cases the file goes in a zcaj subfolder,
						// created when missing.
						filepath = Environment.getExternalStorageDirectory();
						if (!filepath.exists()) {
							filepath = new File(getFilesDir()
									.getAbsolutePath() + "/zcaj");
						} else {
							filepath = new File(filepath.getAbsolutePath()
									+ "/zcaj");
						}
						if (!filepath.exists()) {
							filepath.mkdirs();
						}
						File file = new File(filepath, realName);
						// Rejects names that resolve outside the folder, such as "../x.pdf",
						// before any file is created.
						if (!isInsideDir(filepath, file)) {
							throw new IOException("Invalid file name: " + realName);
						}
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// 进度按百分比显示，长度未知时不更新
							if (length > 0) {
								// Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent;
								// the long product stays exact past the int range.
								pBar.setProgress((int) (count * 100L / length));
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Reached only on success; filepath is the folder, and realName is joined to
					// it again when the file is opened.
					down(filepath, realName);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}
		}.start();
	}

	/**
	 * Returns true when the file's canonical path starts with the folder's canonical path plus a
	 * separator; ".." and symbolic links are resolved first. The separator keeps a sibling folder
	 * such as "zcaj2" from matching "zcaj".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Runs on the main thread through handler, because the dialog and the new activity must be
	 * touched there.
	 */
	public void down(final File uri, final String realName) {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				openFile(uri, realName);
			}
		});
	}

	public void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(mContext, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void openFile(File uri, String realName) {

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		File file = new File(uri, realName);
		intent.setDataAndType(Uri.fromFile(file), MiMe.getMIMEType(file));
		startActivity(intent);
	}

}
