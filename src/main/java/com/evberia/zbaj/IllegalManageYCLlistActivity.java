/*
 * Shows one page at a time of processed records from the server's getYCLData endpoint, and
 * vertical swipes move between pages. getData posts the user code and app token to the current
 * url, decrypts the reply with DESUtils and passes it to FillData. FillData reads the page
 * counters and binds a fresh adapter. dispatchTouchEvent uses those counters to choose the
 * neighbouring page, and itemClick forwards the tapped row's fields to
 * IllegalManageDetailActivity. Callers append a pageNo parameter to the shared url just before
 * calling getData and restore baseUrl right after, so each later page request extends the plain
 * base query.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.DeptManageListAdapter;
import com.evberia.utils.des.DESUtils;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已处理列表页面
 */
public class IllegalManageYCLlistActivity extends Activity {
	private MyApp myApp;
	private Context mContext = this;
	private android.app.NotificationManager mNotificationManager;
	private String data;
	/**
	 * url is the request target that getData reads when it sends. baseUrl keeps the query without
	 * any pageNo, so page parameters never pile up.
	 */
	private String url,baseUrl;
	/**
	 * These page counters are strings copied from the server's page object by FillData. They stay
	 * null until the first successful load, which is why paging waits for listDbAdapter.
	 */
	private String totalPages, pageNo, totalCount, pageSize;
	int requestCode = 2;
	private int REQUEST_CODE=2;

	private HashMap<String, String> page = new HashMap<String, String>();

	@ViewInject(R.id.lvList)
	private ListView list;
	@ViewInject(R.id.titleText)
	private TextView titleText;

	private ProgressDialog progressDialog;

	private ArrayList<HashMap<String, String>> listData;
	private DeptManageListAdapter listDbAdapter;

	/**
	 * Touch Y positions at press and release, which dispatchTouchEvent compares to tell the swipe
	 * direction.
	 */
	float y1 = 0, y2 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illegalman_list);
		MyApplicationExit.getInstance().addActivity(this);
		// 1.声明Notification管理器
		mNotificationManager = (android.app.NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		ViewUtils.inject(this);
		data = "";
		listData = new ArrayList<HashMap<String, String>>();

		// 读取传过来的信息
		final Intent intent = this.getIntent();
		final Bundle bl = intent.getExtras();

		myApp = ((MyApp) this.getApplicationContext()); // 全局变量

		// The query already has a parameter after '?', so each page parameter can be appended with
		// '&'.
		url =HttpUtil.SERVER_ADDRESS+"appStatic/dailywork/getYCLData?a=1";
		titleText.setText("已处理列表");

		baseUrl = url;
		// getData reads url when it starts the request, so url can be reset to the base right
		// after the call. The first request goes to the base plus "&pageNo=1".
		url = url + "&pageNo=" + 1;
		getData();// 加载列表数据
		url = baseUrl;
	}

	@OnClick({ R.id.btn_back, R.id.ivGoBack })
	public void goBack(View v) {
		this.finish();
	}
	
	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into listData because FillData sets the list and its adapter
		// together.
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle b = new Bundle();
		intent.setClass(mContext, IllegalManageDetailActivity.class);
		b.putString("ID", currMap.get("ID"));
		b.putString("problem", currMap.get("problem"));
		b.putString("longitude", currMap.get("longitude"));
		b.putString("latitude", currMap.get("latitude"));
		b.putString("is_weifa", currMap.get("is_weifa"));
		b.putString("statetag", currMap.get("statetag"));
		b.putString("addreport", currMap.get("addreport"));
		b.putString("addtime", currMap.get("addtime"));
		b.putString("picShort", currMap.get("picShort"));
		b.putString("fileNames", currMap.get("fileNames"));
		b.putString("fristillegalid", currMap.get("fristillegalid"));
		b.putString("fristillegalname", currMap.get("fristillegalname"));
		b.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
		b.putString("tel", currMap.get("tel"));
		intent.putExtras(b);
		
		 startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The event is passed on first so the list keeps its normal scrolling and item clicks. The
		// method then always reports the event as consumed.
		super.dispatchTouchEvent(event);
		String urlBackup = "";
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			y1 = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			y2 = event.getY();
			// 列表数据尚未加载时不翻页
			if (y2 - y1 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null) {
				LogUtils.i("listDbAdapter.getCount()=" + listDbAdapter.getCount());
				// With pageNo "3", a downward swipe requests "&pageNo=2". On page 1 nothing is
				// sent.
				if (Integer.valueOf(pageNo) > 1) {// 向上翻页
					int tempPageNo = Integer.valueOf(pageNo) - 1;
					urlBackup = url;
					url = url + "&pageNo=" + tempPageNo;
					getData();// 加载列表数据
					url = urlBackup;
				}
			}
			// The opposite swipe, with the finger moving up, asks for the next page until pageNo
			// reaches totalPages. With pageNo "3" and totalPages "3", no request is made.
			if (y1 - y2 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null) {
				LogUtils.i("listDbAdapter.getCount()=" + listDbAdapter.getCount());
				if (Integer.valueOf(pageNo) < Integer.valueOf(totalPages)) {// 向下翻页
					int tempPageNo = Integer.valueOf(pageNo) + 1;
					urlBackup = url;
					url = url + "&pageNo=" + tempPageNo;
					getData();// 加载列表数据
					url = urlBackup;
				}
			}
			break;
		}
		return true;
	}


	// 处理从服务端得到的数据
	private void FillData() {
		// Runs after decryption. Anything that is not JSON shows an error dialog and leaves the
		// current page as it was.
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
			return;
		}
		JsonParserUtil jpu = new JsonParserUtil(data);
		String resultFlag = jpu.getResult();
		String msg = jpu.getMsg();
		// Only the literal "false" counts as failure, so any other flag is treated as success.
		if ("false".equals(resultFlag)) {
			showDialog(msg);
		} else {// 填充表格内容
			// 初始化数据
			page = jpu.getPage();
			pageNo = page.get("pageNo");
			// The server's "last" value is used as the page count that bounds forward swipes.
			totalPages = page.get("last");
			totalCount = page.get("count");
			pageSize = page.get("pageSize");
			
			listData = new ArrayList<HashMap<String, String>>();
			listData = jpu.getData();
			// A new adapter is built for every page, so rows are replaced rather than appended and
			// only the current page is shown.
			listDbAdapter = new DeptManageListAdapter(IllegalManageYCLlistActivity.this,
					listData);
			// 为ListView绑定适配器
			list.setAdapter(listDbAdapter);
			listDbAdapter.notifyDataSetChanged();

		}
	}
	
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// The request is asynchronous, so its callbacks run after the caller has already restored
		// url.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println("==========onStart");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				data=responseInfo.result;
				LogUtils.i("===1="+data);
				// The body arrives encrypted and must be decrypted before FillData can check it
				// for JSON.
				data=DESUtils.decryptDES(data);
				LogUtils.i("==="+data);
				FillData();
				// Resetting url here keeps the base query ready for the next swipe.
				url=baseUrl;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				url=baseUrl;
				// No dialog is shown once the activity is finishing, because its window can no
				// longer host one.
				if (isFinishing()) return;
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}

	// 取消等待进度框
	public void progressDialogClose() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	// 显示提示信息窗口
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
