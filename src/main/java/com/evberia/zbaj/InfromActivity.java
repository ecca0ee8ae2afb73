/*
 * Lists situation reports fetched page by page from the server, and opens one in
 * InfromDetailActivity when it is tapped. onCreate sets the first-page URL and calls getData,
 * which posts the user code and token, DES-decrypts the reply and hands it to FillData through the
 * shared data field. FillData stores the page counters and appends the page's rows to listData. An
 * upward swipe asks for the next page by adding pageNo to url for one request, and both request
 * callbacks put url back to baseUrl.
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
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.InfromListAdapter;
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
 * 情况通报列表
 * 
 */
public class InfromActivity extends Activity {
	private Context mContext = this;
	
	@ViewInject(R.id.titleText)
	private TextView titleText;
	
	@ViewInject(R.id.lvList)
	private ListView list;
	
	private ProgressDialog progressDialog;
	private NotificationManager mNotificationManager;
	// 当前页
	private String pageNo;
	// 总页数
	private String totalPages;
	// 总数量
	private String totalCount;
	// 每页显示多少条记录
	private String pageSize;
	int requestCode = 2;
	private int REQUEST_CODE = 2;
	
	// 数据Url
	private String url;
	/**
	 * Holds the first-page URL with no pageNo; the request callbacks restore url to it, so page
	 * numbers never pile up across requests.
	 */
	private String baseUrl;
	
	private MyApp myApp;
	
	/**
	 * Grows across pages and is never cleared, so the rows of page 2 follow those of page 1;
	 * itemClick reads it by list position.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private InfromListAdapter infromDbAdapter;
	private HashMap<String, String> page = new HashMap<String, String>();
	/**
	 * Response body shared by getData and FillData: onSuccess must store the decrypted text here
	 * before calling FillData, which takes no argument.
	 */
	private String data = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infrom_db_list);
		MyApplicationExit.getInstance().addActivity(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		ViewUtils.inject(this);
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		titleText.setText("情况通报");
		
		// The "1=1" parameter lets later parameters always be appended with "&", as
		// dispatchTouchEvent does for pageNo.
		url = HttpUtil.SERVER_ADDRESS + "appStatic/informmobile/getInformData?1=1";
		
		myApp = (MyApp) getApplicationContext();
		baseUrl=url;
		getData();
	}
	
	/**
	 * Checks that the decrypted text is JSON, then either shows the server's message or merges the
	 * page into the list; a malformed body stops here with an alert and leaves the list as it was.
	 */
	private void FillData() {
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
			return;
		}
		JsonParserUtil jpu = new JsonParserUtil(data);
		String resultFlag = jpu.getResult();
		String msg = jpu.getMsg();

		// Only the exact string "false" counts as an error; any other flag, including null, is
		// treated as success.
		if ("false".equals(resultFlag)) {
			showDialog(msg);
		} else {
			page = jpu.getPage();
			pageNo = page.get("pageNo");
			totalPages = page.get("last");
			totalCount = page.get("count");
			pageSize = page.get("pageSize");

			ArrayList<HashMap<String, String>> listDataTemp = jpu.getData();
			listData.addAll(listDataTemp);
			infromDbAdapter = new InfromListAdapter(mContext, listData);
			list.setAdapter(infromDbAdapter);
			infromDbAdapter.notifyDataSetChanged();
			if(listData.size()>0){
				list.setSelection(listData.size());
			}
		}
	}
	
	/**
	 * Y positions of the last touch down and up; an up event above its down (y1 > y2) counts as an
	 * upward swipe.
	 */
	float y1 = 0, y2 = 0;
	/**
	 * Passes each event to super first, so the list and buttons still receive it, and only then
	 * checks for an upward swipe.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {  
        //滑动事件处理  
        case MotionEvent.ACTION_DOWN:  
            //获取当前Y轴并且保存到y1中  
            y1 = ev.getY();break;  
		case MotionEvent.ACTION_UP: 
			y2 = ev.getY();  
			// 上滑时加载下一页（列表尚未加载成功时不处理）
			if (y1 > y2 && infromDbAdapter != null) {
				LogUtils.i("listDbAdapter.getCount()="+infromDbAdapter.getCount());
				// More pages exist while fewer rows are shown than the server's total count. Both
				// pageNo and totalCount come from the last parsed page.
				if(infromDbAdapter.getCount()<Integer.valueOf(totalCount)){
					// Example: pageNo "1", totalCount "25" and 10 rows shown gives 10 < 25, so the
					// next request uses url plus "&pageNo=2".
					int pageNow = Integer.valueOf(pageNo);
					String urlBackup = url;
					url += ("&pageNo=" + (pageNow+1));
					getData();
					// getData hands url to the request before it returns, so restoring url at once
					// keeps a later swipe from adding a second pageNo.
					url = urlBackup;
				}
			}
		}
		return true;			
	}
	
	/**
	 * Copies the tapped row's fields into extras whose keys InfromDetailActivity reads back;
	 * position indexes listData because the adapter is built on it.
	 */
	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id){
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		myApp = (MyApp) getApplicationContext();
		myApp.getOrgId();
		intent.setClass(mContext, InfromDetailActivity.class);
		
		bl.putString("id", currMap.get("id"));
		bl.putString("title", currMap.get("title"));
		bl.putString("content", currMap.get("content"));
		bl.putString("orgName", currMap.get("orgName"));
		bl.putString("happentime", currMap.get("happentime"));
		bl.putString("happenplace", currMap.get("happenplace"));
		bl.putString("adduser", currMap.get("adduser"));
		bl.putString("addtime", currMap.get("addtime"));
		bl.putString("opinion", currMap.get("opinion"));
		bl.putString("picShort", currMap.get("picShort"));
		bl.putString("disposepic", currMap.get("disposepic"));
		
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	public void progressDialogClose() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	@OnClick(R.id.backBtn)
	public void goBack(View view) {
		this.finish();
	}
	
	/*
	 * 访问接口获取json数据
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println("==========onStart");
				progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				data = responseInfo.result;
				LogUtils.i("===1="+data);
				// The reply is DES-encrypted text, and it must be decrypted before FillData checks
				// it for JSON.
				data=DESUtils.decryptDES(data);
				LogUtils.i("===" + data);
				FillData();
				progressDialogClose();
				// Restored after FillData, so the next request starts again from the first-page
				// URL unless a swipe adds a page number.
				url = baseUrl;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				url = baseUrl;
				// A failed page keeps the rows already shown and the page counters from the last
				// success, so the next swipe asks for the same page again.
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}
}
