/*
 * Shows a paged list of online questions fetched from the server and lets the user open one or
 * start a new one. onCreate reads optional filter extras, sets the query URL and calls getData.
 * getData posts those filters with the user's code and token, DES-decrypts the reply and hands it
 * to FillData, which appends the rows to listData and rebinds the list. An upward swipe, seen in
 * dispatchTouchEvent, requests the next page by briefly appending pageNo to url while rows remain.
 * Tapping a row opens a detail or a reply screen, depending on whether the row's org matches the
 * user's.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.OnlineListAdapter;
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

public class OnlineActivity extends Activity {
	private MyApp myApp;
	/**
	 * url is what getData posts to; it may briefly carry a pageNo parameter, while baseUrl keeps
	 * the unpaged form it is reset to.
	 */
	private String url, orgid, industry, content, title, tag;
	private Context mContext = this;
	int requestCode = 2;
	private int REQUEST_CODE = 2;
	private NotificationManager mNotificationManager;
	private OnlineListAdapter listDbAdapter;
	private Button ywzxwdan;
	@ViewInject(R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.lvList)
	private ListView list;
	/**
	 * Rows from every loaded page accumulate here; this class never clears it.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * Copied from the server's page map as strings; dispatchTouchEvent parses pageNo and
	 * totalCount as ints.
	 */
	private String pageNo, pageSize, totalCount, totalPages;
	private HashMap<String, String> page = new HashMap<String, String>();
	/**
	 * Decrypted response body, written in onSuccess and read by FillData.
	 */
	private String data = "";

	private String baseUrl;
	private ProgressDialog progressDialog;

	/**
	 * Finger Y position at touch down (y1) and touch up (y2), compared to detect an upward swipe.
	 */
	float y1 = 0;
	float y2 = 0;
	
	private String flag="";
	private String roleStr;
	private String org;
	private String type = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_db_list);
		MyApplicationExit.getInstance().addActivity(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		ywzxwdan = (Button) findViewById(R.id.ywzxwdan);
		ywzxwdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(mContext, OnlineAddActivity.class);
				Bundle bl = new Bundle();
				in.putExtras(bl);
				startActivityForResult(in, REQUEST_CODE);
			}
		});
		ViewUtils.inject(this);
		
		Intent in = getIntent();
		Bundle bl = in.getExtras();
		// Each extra is kept only when present and non-empty, so a missing or "" value leaves the
		// field null and getData leaves that filter out.
		if (bl!=null && bl.getString("title") != null
				&& !"".equals(bl.getString("title"))) {
			title = bl.getString("title");
		}
		
		if (bl!=null && bl.getString("content") != null
				&& !"".equals(bl.getString("content"))) {
			content = bl.getString("content");
		}
		
		if (bl!=null && bl.getString("industry") != null
				&& !"".equals(bl.getString("industry"))) {
			industry = bl.getString("industry");
		}
		
		if (bl!=null && bl.getString("orgid") != null
				&& !"".equals(bl.getString("orgid"))) {
			orgid = bl.getString("orgid");
		}
		
		if (bl!=null && bl.getString("tag") != null
				&& !"".equals(bl.getString("tag"))) {
			tag = bl.getString("tag");
		}
		
		// The fixed "?1=1" query lets paging append "&pageNo=" directly.
		url = HttpUtil.SERVER_ADDRESS + "appStatic/online/getQuery?1=1";
		myApp = (MyApp) getApplicationContext();
		baseUrl = url;
		getData();
	}

	private void FillData() {
		// A body that is not JSON, or one whose result is "false", is reported in a dialog and the
		// list is left unchanged.
		if (JsonParserUtil.isJson(data) == false) {
			showDialog("返回数值数据格式错误！");

		} else {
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
				ArrayList<HashMap<String, String>> listDataTemp = jpu.getData();
				// Rows are appended rather than replaced; e.g. page 1 with 10 rows, then page 2
				// with 10 more, leaves 20 rows shown.
				listData.addAll(listDataTemp);
				// A new adapter is built over the whole accumulated list on every page.
				listDbAdapter = new OnlineListAdapter(mContext, listData);
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
				if (listData.size() > 0) {
					// Selecting index size, one past the last row, scrolls the list to its end so
					// the newly loaded rows come into view.
					list.setSelection((listData.size()));
				}
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 上滑时加载下一页
		super.dispatchTouchEvent(ev);
		// The event is passed to super first so the list still scrolls and handles clicks; this
		// method then returns true for every event.
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			y2 = ev.getY();
			// y1 > y2 means the finger moved up; the adapter check stops paging before the first
			// page has loaded.
			if (y1 > y2 && listDbAdapter != null) {
				LogUtils.i("listDbAdapter.getCount()=" + listDbAdapter.getCount());
				// Example: with 20 rows loaded, totalCount "35" and pageNo "2", this requests
				// pageNo=3.
				if (listDbAdapter.getCount() < Integer.valueOf(totalCount)) {
					int pageNow = Integer.valueOf(pageNo);
					// getData reads url when it starts the send, so restoring it right after keeps
					// later requests unpaged; the callbacks also reset it to baseUrl.
					String urlBackup = url;
					url = url + "&pageNo=" + (pageNow + 1);
					getData();
					url = urlBackup;
				}
			}
			break;
		}
		return true;
	}

	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listData directly, the same list the adapter shows.
		HashMap<String, String> currMap = listData.get(position);
		Intent in = new Intent();

		Bundle bl = new Bundle();
		
		myApp = (MyApp) getApplicationContext();
		String orgId = myApp.getOrgId();
		String orid = currMap.get("org");
		// A row whose org equals the user's org opens OnlineReplyActivity; any other org opens
		// OnlineDetailActivity.
		if(!orgId.equals(orid)){
			in.setClass(mContext, OnlineDetailActivity.class);
			
		}else{
			in.setClass(mContext, OnlineReplyActivity.class);
		}
		
		// Every field of the row is forwarded as an extra; a key the row lacks is passed as null.
		bl.putString("id", currMap.get("id"));
		bl.putString("title", currMap.get("title"));
		bl.putString("content", currMap.get("content"));
		bl.putString("industry", currMap.get("industry"));
		bl.putString("orgid", currMap.get("orgid"));
		bl.putString("askuser", currMap.get("askuser"));
		bl.putString("asktime", currMap.get("asktime"));
		bl.putString("reply", currMap.get("reply"));
		bl.putString("replyuser", currMap.get("replyuser"));
		bl.putString("picShort", currMap.get("picShort"));
		bl.putString("disposepic", currMap.get("disposepic"));
		bl.putString("rplytime", currMap.get("rplytime"));
		bl.putString("tag", currMap.get("tag"));
		in.putExtras(bl);
		startActivityForResult(in, REQUEST_CODE);
	}
	
	/**
	 * progressDialog is assigned in getData's onStart, and both result callbacks call this.
	 */
	public void progressDialogClose(){
		if(progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
	
	/**
	 * The button handler is empty; pressing it only dismisses the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@OnClick(R.id.backImageView)
	public void goBack(View v) {
		finish();
	}

	/**
	 * Sends only the non-empty filters; the result arrives asynchronously in the callbacks below,
	 * which feed FillData or show an error.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		if (title != null && !"".equals(title)) {
			params.addBodyParameter("title", title);
		}
		if (content != null && !"".equals(content)) {
			params.addBodyParameter("content", content);
		}
		if (industry != null && !"".equals(industry)) {
			params.addBodyParameter("industry", industry);
		}
		if (orgid != null && !"".equals(orgid)) {
			params.addBodyParameter("orgid", orgid);
		}
		if (tag != null && !"".equals(tag)) {
			params.addBodyParameter("tag", tag);
		}
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("==========onStart");
						// An indeterminate dialog is opened for each request and closed in
						// onSuccess or onFailure.
						progressDialog = ProgressDialog.show(mContext,
								"请稍等...", "数据加载中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						LogUtils.i("===1=" + data);
						// The body arrives DES-encrypted and must be decrypted before FillData can
						// check it as JSON.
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

}
