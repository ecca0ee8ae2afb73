/*
 * Fetches the accident report list with a POST that carries the user's credentials and three type
 * filters from the Intent. It decrypts the response and parses it in FillData. FillData stores the
 * rows in MyApp, shows the total and binds the adapter, and the detail screen later reads that
 * same stored list to step between reports. A tap on a row marks an unread row as read, updating
 * the badge, the map entry, the counter and the server, then opens the detail screen with the
 * row's fields and its position. The request's onStart callback creates the progress dialog that
 * the success and failure callbacks close.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.AccidentReportListAdapter;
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

import java.util.HashMap;

/**
 * 事故上报列表
 */
public class AccidentReportListActivity extends Activity {

	@ViewInject(R.id.lvList)
	private ListView list;
	@ViewInject(R.id.text01)
	private TextView text01;

	private String data = "";
	private ProgressDialog progressDialog;
	private Context mContext = this;
	private NotificationManager mNotificationManager;
	private AccidentReportListAdapter listDbAdapter;
	private MyApp myApp;
	/**
	 * Replaced by the parsed page map on every successful load.
	 */
	private HashMap<String, String> page = new HashMap<String, String>();
	private String pageNo;
	private String totalPages;
	private String totalCount;
	private String pageSize;
	@ViewInject(R.id.titleText)
	private TextView titleText;

	int requestCode = 2;
	private int REQUEST_CODE = 2;
	/**
	 * Reset to baseUrl after each response, success or failure.
	 */
	private String url;
	private String baseUrl;
	private String qzfTypeId;
	private String xzTypeId;
	private String czTypeId;
	float y1 = 0.0F;
	float y2 = 0.0F;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accidentreportlist);
		
		MyApplicationExit.getInstance().addActivity(this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Injection must come before any view field or click handler is used.
		ViewUtils.inject(this); // 注入view和事件

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();

		// The extras must be present; a missing filter key is sent as null.
		qzfTypeId = bl.getString("qzfTypeId");
		xzTypeId = bl.getString("xzTypeId");
		czTypeId = bl.getString("czTypeId");
		url = HttpUtil.SERVER_ADDRESS+ "appStatic/leaderIllegalSearchMobile/getAccidentReportList?1=1";

		myApp = (MyApp) this.getApplicationContext();
		// Kept so that the request callbacks can restore url.
		baseUrl = url;
		// Must follow the myApp assignment, because getData reads the credentials from it.
		getData();
	}

	/**
	 * 填充数据
	 */
	private void FillData() {

		// Malformed text only shows a dialog, and the list keeps whatever it showed before.
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			// Only the exact string "false" counts as failure; any other value, null included, is
			// handled as success.
			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else {
				page = jpu.getPage();
				pageNo = page.get("pageNo");
				// The page map's "last" value is kept as the total page count.
				totalPages = page.get("last");
				totalCount = page.get("count");
				pageSize = page.get("pageSize");

				// The detail screen reads these rows back from MyApp and relies on positions
				// matching this list.
				myApp.setFfwflistData(jpu.getData());

				text01.setText("共" + totalCount + "条");

				// A new adapter is built on each load over the stored rows.
				listDbAdapter = new AccidentReportListAdapter(mContext,
						myApp.getFfwflistData());
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
			}
		}

	}
	

	/**
	 * 点击列表项，进入详细信息页面
	 */
	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list stored in MyApp by FillData.
		HashMap<String, String> currMap = myApp.getFfwflistData().get(position);
		
		Intent intent = new Intent();
        Bundle bl = new Bundle();
        intent.setClass(mContext, AccidentReportDetailActivity.class);
        
        String isView = currMap.get("isView");
        // Only unread rows change the badge, the map, the counter and the server state.
        if("N".equals(isView)){
        	// 获得未读标记
			ImageView badge = (ImageView) view.findViewById(R.id.isReadda);
			// 换成已读图标
			badge.setBackgroundResource(R.drawable.yidu);
			
			isView = "Y";
        	//将数据标记为已读
        	currMap.put("isView", isView);//将map里的值变为Y
        	
        	// The unread accident count drops by one for each row opened for the first time.
        	myApp.setNotReadaccidentReportNum(myApp.getNotReadaccidentReportNum()-1);
        	myApp.setNotReadDaNum(myApp.getNotReadDaNum());
        	
        	// Reports the read to the server side using the row's ID.
        	myApp.readSgbg(currMap.get("ID"));
        }
        
        // The key spelling "totleCount" must match what the detail screen reads.
        bl.putString("totleCount", totalCount);
        bl.putInt("position", position);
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
    	bl.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
    	bl.putString("tel", currMap.get("tel"));
    	bl.putString("title", titleText.getText().toString());
    	bl.putString("punishTag",currMap.get("punishTag"));
    	bl.putString("timelyTag",currMap.get("timelyTag"));
    	bl.putString("solveTag",currMap.get("solveTag"));
    	bl.putString("illegalid",currMap.get("illegalid"));
    	bl.putString("chuli", currMap.get("chuli"));
    	// For a row just marked this is already "Y", so the detail screen's own unread check does
    	// not fire again for this visit.
    	bl.putString("isView", isView);
        
        intent.putExtras(bl);
        startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 取消进度条
	 */
	public void progressDialogClose() {
		// Assumes onStart has already created the dialog, because progressDialog is otherwise
		// null.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Dialog提示框
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("消息提示").setMessage(mess).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.backLayout)
	public void goBack(View view) {
		AccidentReportListActivity.this.finish();
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// The credentials and filters travel in the POST body, not in the URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("qzf", qzfTypeId);
		params.addBodyParameter("xz", xzTypeId);
		params.addBodyParameter("cz", czTypeId);
		LogUtils.i("获取非法违法情况列表url：" + url);
		// Uses the shared 90-second connection timeout.
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						System.out.println("==========onStart");
						// Shows an indeterminate dialog, which blocks input until a callback
						// closes it.
						progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AccidentReportListActivity.this.data = responseInfo.result;
						LogUtils.i("===1="+AccidentReportListActivity.this.data);
						// The response is decrypted first, because FillData parses this.data as
						// JSON.
						AccidentReportListActivity.this.data = DESUtils.decryptDES(AccidentReportListActivity.this.data);
	            		LogUtils.i("==="+AccidentReportListActivity.this.data);
						// The list is filled before the dialog closes, so the user never sees a
						// stale list without the dialog.
						AccidentReportListActivity.this.FillData();
						AccidentReportListActivity.this.progressDialogClose();

						url = baseUrl;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The progress dialog is closed before the error dialog is shown.
						AccidentReportListActivity.this.progressDialogClose();
						url = baseUrl;
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}
}
