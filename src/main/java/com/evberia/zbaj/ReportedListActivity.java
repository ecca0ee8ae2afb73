/*
 * Shows a server list of reported items, picked by the "type" extra, and lets the user page
 * through it with vertical swipes. onCreate and onRestart ask for page 1, and a swipe asks for the
 * page before or after the current one. getData posts the user's credentials and type to url,
 * decrypts the reply, and FillData turns it into listData, the page counters and a new adapter.
 * url gets a temporary "&pageNo=" suffix for each request and is reset to baseUrl afterwards.
 * Tapping a row copies its fields into a Bundle and opens a detail screen chosen by type.
 * ActivityManager keeps a single instance of this screen in the application's activity map.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.MyListAdapter;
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

public class ReportedListActivity extends Activity {
	private Context mContext = this;

	int requestCode = 2;

	@ViewInject(R.id.reportedList)
	private ListView list;
	private ArrayList<HashMap<String, String>> listData;
	private String url;
	private ProgressDialog progressDialog;
	private MyListAdapter listDbAdapter;
	@ViewInject(R.id.titleText)
	private TextView titleText;

	private NotificationManager mNotificationManager;

	/**
	 * Request code passed to startActivityForResult when a row is opened.
	 */
	private int REQUEST_CODE = 2;

	private HashMap<String, String> page = new HashMap<String, String>();
	/**
	 * These counters are strings from the server's page object; pageNo and totalPages go through
	 * Integer.valueOf on every swipe, so they must hold numbers.
	 */
	private String pageNo;
	private String totalPages;
	private String totalCount;
	private String pageSize;
	private MyApp myApp;
	/**
	 * url without any pageNo parameter; url goes back to this value after every request.
	 */
	private String baseUrl;
	/**
	 * Holds the raw reply and then its decrypted text; FillData reads it from here.
	 */
	private String data = "";
	/**
	 * Picks the title, the "type" POST parameter, the adapter variant and the detail screen.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reported_list);
		// 添加到Activity容器中
		MyApplicationExit.getInstance().addActivity(this);

		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ViewUtils.inject(this);

		listData = new ArrayList<HashMap<String, String>>();
		Intent intent = getIntent();
		intent.getExtras();
		// Fails with a NullPointerException if the activity was started without extras.
		type = intent.getExtras().getString("type");

		// A type other than these four leaves the layout's default title.
		if ("YPG".equals(type)) {
			titleText.setText("已评估非法违法行为");
		}
		if ("WPG".equals(type)) {
			titleText.setText("未评估非法违法行为");
		}
		if ("YTH".equals(type)) {
			titleText.setText("已退回非法违法行为");
		}
		if ("WXPG".equals(type)) {
			titleText.setText("无需评估");
		}

		// The "1=1" parameter lets every later parameter be appended with "&".
		url = HttpUtil.SERVER_ADDRESS
				+ "appStatic/leaderIllegalSearchMobile/getReportedList?" + "1=1";

		myApp = ((MyApp) getApplicationContext());

		baseUrl = url;

		// http.send reads url when getData calls it, so restoring baseUrl right after does not
		// change the request already sent.
		url += "&pageNo=1";
		getData();
		url = baseUrl;

		ActivityManager();
	}

	/**
	 * Each page replaces the list and adapter outright instead of appending. Bad JSON or a "false"
	 * result only shows a dialog and keeps the old rows.
	 */
	private void FillData() {
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
			return;
		}
		JsonParserUtil jpu = new JsonParserUtil(data);
		String resultFlag = jpu.getResult();
		String msg = jpu.getMsg();
		if ("false".equals(resultFlag)) {
			showDialog(msg);
		} else {
			page = jpu.getPage();
			pageNo = page.get("pageNo");
			totalPages = page.get("last");
			totalCount = page.get("count");
			pageSize = page.get("pageSize");

			listData = jpu.getData();

			// 填充列表
			listDbAdapter = new MyListAdapter(mContext, listData, type);
			list.setAdapter(listDbAdapter);
			listDbAdapter.notifyDataSetChanged();
		}
	}

	float y1 = 0;
	float y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event goes to the views first so the list still scrolls and takes taps; this method
		// then always reports it as handled.
		super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			y2 = ev.getY();
			// A downward swipe longer than the touch slop loads the previous page, e.g. down at
			// y=300, up at y=400, slop 24: 100 > 24. The non-empty adapter check means FillData
			// has already set pageNo.
			if (y2 - y1 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null && listDbAdapter.getCount() > 0) { // 向下滑动，加载上一页
				LogUtils.i("listDbAdapter.getCount()="
						+ listDbAdapter.getCount());
				// On page 1 there is no earlier page, so nothing is requested.
				if (Integer.valueOf(pageNo) > 1) {
					int pNo = Integer.valueOf(pageNo) - 1;
					String urlBackup = url;
					url += "&pageNo=" + pNo;
					getData();
					url = urlBackup;
				}
			}
			// An upward swipe loads the next page, but only while pageNo is below totalPages (the
			// page object's "last").
			if (y1 - y2 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null && listDbAdapter.getCount() > 0) { // 向上滑动，加载下一页
				LogUtils.i("listDbAdapter.getCount()="
						+ listDbAdapter.getCount());
				if (Integer.valueOf(pageNo) < Integer.valueOf(totalPages)) {
					int pNo = Integer.valueOf(pageNo) + 1;
					String urlBackup = url;
					url += "&pageNo=" + pNo;
					getData();
					url = urlBackup;
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@OnItemClick(R.id.reportedList)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listData, the same list the adapter was built from.
		HashMap<String, String> currMap = listData.get(position);

		Intent intent = new Intent();
		Bundle bl = new Bundle();

		if ("YPG".equals(type)) {
			intent.setClass(mContext, IllegalManageDetailActivity.class);
		}
		if ("WPG".equals(type)) {
			intent.setClass(mContext, ReportedDetailActivity.class);
		}
		if ("WXPG".equals(type)) {
			intent.setClass(mContext, ReportedDetailActivity.class);
		}
		if ("YTH".equals(type)) {
			String isView = currMap.get("isView");
			bl.putString("isView", isView);
			// For an unread returned item, the row is marked read in place and its icon is
			// swapped. Three unread counters in MyApp each drop by one, and the ID is passed to
			// readYth.
			if ("N".equals(isView)) {
				ImageView imageView = (ImageView) view
						.findViewById(R.id.isReadda);
				imageView.setBackgroundResource(R.drawable.yidu);

				isView = "Y";
				currMap.put("isView", isView);

				myApp.setNotReadythNum(myApp.getNotReadythNum() - 1);
				myApp.setNotReadczNum(myApp.getNotReadczNum() - 1);
				myApp.setNotReadysbNum(myApp.getNotReadysbNum() - 1);

				myApp.readYth(currMap.get("ID"));
			}

			intent.setClass(mContext, IllegalManageDetailActivity.class);
		}

		// Most extras keep their map key, but "user" is sent as "addreport" and "addTime" as
		// "addtime".
		bl.putString("ID", currMap.get("ID"));
		bl.putString("problem", currMap.get("problem"));
		bl.putString("longitude", currMap.get("longitude"));
		bl.putString("latitude", currMap.get("latitude"));
		bl.putString("is_weifa", currMap.get("is_weifa"));
		bl.putString("state", currMap.get("state"));
		bl.putString("addreport", currMap.get("user"));
		bl.putString("addtime", currMap.get("addTime"));
		bl.putString("illname", currMap.get("illname"));
		bl.putString("picShort", currMap.get("picShort"));
		bl.putString("fileNames", currMap.get("fileNames"));
		bl.putString("fristillegalid", currMap.get("fristillegalid"));
		bl.putString("fristillegalname", currMap.get("fristillegalname"));
		bl.putString("secondIllegalBehaviorList",
				currMap.get("secondIllegalBehaviorList"));
		bl.putString("tel", currMap.get("tel"));
		bl.putString("type", type);
		// The detail screen gets the header text currently shown here.
		bl.putString("title", titleText.getText().toString());
		bl.putString("punishTag", currMap.get("punishTag"));
		bl.putString("timelyTag", currMap.get("timelyTag"));
		bl.putString("solveTag", currMap.get("solveTag"));
		bl.putString("illegalid", currMap.get("illegalid"));
		bl.putString("chuli", currMap.get("chuli"));

		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}

	// 关闭progressDialogClose
	public void progressDialogClose() {
		// Does nothing when no dialog was ever made or it is already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

	/**
	 * The single button has an empty handler; pressing it just closes the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@OnClick(R.id.goBack)
	public void goBack(View view) {
		this.finish();
	}

	/**
	 * The POST goes to url as it is at the moment of the call, so callers set the pageNo suffix
	 * before calling and restore url afterwards.
	 */
	public void getData() {
		// 用户信息作为POST请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("loginName", myApp.getLoginName());
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Closes any spinner left by an earlier request, so a new request replaces
						// it instead of stacking a second one.
						progressDialogClose();
						progressDialog = ProgressDialog.show(mContext, "请稍等...",
								"数据加载中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						LogUtils.i("===1=" + data);

						// The reply body is DES-encrypted, so it is decrypted before FillData
						// checks it for JSON.
						data = DESUtils.decryptDES(data);

						LogUtils.i("===" + data);

						FillData();
						progressDialogClose();
						url = baseUrl;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogClose();
						url = baseUrl;
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back to this screen always reloads page 1, so changes made on a detail screen
		// show up and the paging position is reset.
		baseUrl = url;
		url += "&pageNo=1";
		getData();
		url = baseUrl;

		ActivityManager();
	}

	/**
	 * If another instance is registered, it is finished and its entry removed; this instance is
	 * then stored and the map written back to MyApp.
	 */
	public void ActivityManager() {
		HashMap<String, Activity> acMap = myApp.getAcMap();
		if (acMap.containsKey("ReportedListActivity")) {
			if (this == acMap.get("ReportedListActivity")) {
				acMap.remove("ReportedListActivity");
			} else {
				acMap.get("ReportedListActivity").finish();
				acMap.remove("ReportedListActivity");
			}
		}
		acMap.put("ReportedListActivity", this);
		myApp.setAcMap(acMap);
	}
}
