/*
 * Lists reports for the signed-in user one page at a time, and the "type" extra ("ysb" or "wcl")
 * picks the endpoint and the title. getData posts the user code and app token to whatever url
 * holds at that moment. It decrypts the reply with DESUtils and hands it to FillData, which
 * replaces the rows and stores the paging fields. dispatchTouchEvent turns vertical swipes into
 * requests for the previous or next page: it appends a pageNo parameter to url for one getData
 * call, then restores it. Tapping a row opens a detail or handling screen chosen by type and the
 * user's role, and passes that row's fields as extras.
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

public class CaseDbListActivity extends Activity {
	
	@ViewInject(R.id.lvList)
	private ListView list;
	@ViewInject(R.id.titleText)
	private TextView titleText;
	private NotificationManager mNotificationManager;  
	private MyListAdapter listDbAdapter;// 适配器
	private MyApp myApp;
	private ArrayList<HashMap<String, String>> listData;// 数据源文件
	/**
	 * Paging block from the last good reply, read for the keys pageNo, last, count and pageSize.
	 */
	private HashMap<String, String> page = new HashMap<String, String>();
	
	private ProgressDialog progressDialog;
	private String url;// 接口
	private String baseUrl;// 接口
	private String pageNo;
	private String totalPages;
	private String pageSize;
	private String totalCount;
	/**
	 * Last response body; getData's success callback sets it and FillData reads it.
	 */
	private String data = "";
	/**
	 * Touch positions taken on finger down and finger up; dispatchTouchEvent compares them to
	 * detect a swipe.
	 */
	float y1 = 0f, y2 = 0f;
	private String flag = "";
	private String type = "";
	private String node;
	
	private String caseCode;
	
	private String caseType;
	private String bigType;
	private String smallType;
	private Context mContext = this;
	int requestCode = 2;
	private String source;

	
	private int REQUEST_CODE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉activity默认标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cg_db_list);
		MyApplicationExit.getInstance().addActivity(CaseDbListActivity.this);// 加入activity
		this.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ViewUtils.inject(CaseDbListActivity.this);
		// 数据源list初始化
		listData = new ArrayList<HashMap<String, String>>();
		// 获取程序入口过来的参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The type extra must be present and non-empty, and only the values "ysb" and "wcl" set
		// url and the title.
		if (null != bundle && !"".equals(bundle.getString("type"))&& null != bundle.getString("type")) {
			type = bundle.getString("type");
			if ("ysb".equals(type)) {
				url = HttpUtil.SERVER_ADDRESS + "appStatic/dailywork/getYSBData?a=1";
				titleText.setText("已上报列表");
			}
			if ("wcl".equals(type)) {
				url = HttpUtil.SERVER_ADDRESS + "appStatic/dailywork/getWCLData?a=1";
				titleText.setText("未处理列表");
			}
		}
		myApp= (MyApp) this.getApplicationContext();
		// 接口加入页数1
		baseUrl = url;
		url = url + "&pageNo=1";
		getData();
		// getData has already passed the paged url to the request, so restoring it at once does
		// not change the load in flight.
		url = baseUrl;
	}

	/**
	 * 1 将返回数据加载到fm容器中
	 */
	private void FillData() {
		// Parses the decrypted reply. A body that is not JSON, or a result of "false", only shows
		// a message box and keeps the current page. Otherwise the new page's fields and rows
		// replace the old ones.
		if (!JsonParserUtil.isJson(data))
			showDialog("返回数值数据格式错误！");
		else {
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();// 返回信息是否出错

			String msg = jpu.getMsg();

			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else {
				page = jpu.getPage();
				pageNo = page.get("pageNo");
				totalPages = page.get("last");
				totalCount = page.get("count");
				pageSize = page.get("pageSize");
				ArrayList<HashMap<String, String>> listData_temp = jpu.getData();
				// 点击列表项时按当前页数据取值
				listData = listData_temp;
				// A new adapter for each page replaces the rows rather than appending to them.
				listDbAdapter = new MyListAdapter(mContext, listData_temp);
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Lets the views handle the event first through super, then always reports it as consumed. On
	 * finger up, a vertical move larger than the system touch slop counts as a swipe, but only
	 * once a page has been shown and the adapter is set.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			y2 = ev.getY();
			if (y2 - y1 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null) {// 手指向下滑，加载上一页
				LogUtils.i("listDbAdapter.getCount()="+listDbAdapter.getCount());
				// A downward swipe goes back one page only when above page 1; e.g. pageNo "3"
				// requests "&pageNo=2".
				if(Integer.valueOf(pageNo) > 1){
					int currPage = Integer.valueOf(pageNo);
					String urlBackup = url;
					String pageParam= "&pageNo="+(currPage-1);
					url  = url+pageParam;
					getData();
					url = urlBackup;
				}
			}
			if (y1 - y2 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null) {// 手指向上滑，加载下一页
				LogUtils.i("listDbAdapter.getCount()="+listDbAdapter.getCount());
				// An upward swipe moves forward only while pageNo is below the last page; e.g.
				// pageNo "3" of "5" requests "&pageNo=4", and on page 5 nothing is sent.
				if(Integer.valueOf(pageNo) < Integer.valueOf(totalPages)){
					int currPage = Integer.valueOf(pageNo);
					String urlBackup = url;
					String pageParam= "&pageNo="+(currPage+1);
					url  = url+pageParam;
					getData();
					url = urlBackup;
				}		
			}
			break;
		}

		return true;
	}

	/**
	 * Builds the extras from the tapped row of the current page. "ysb" rows open the detail
	 * screen. "wcl" rows open the handling screen for the role "bmfzr" and the detail screen for
	 * any other role.
	 */
	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(type.equals("ysb")){//已上报点击事件
			intent.setClass(mContext,IllegalManageDetailActivity.class);
			bundle.putString("title", "已上报");
		}
		if(type.equals("wcl")){//未处理点击事件
			if("bmfzr".equals(myApp.getRoleStr())){
				intent.setClass(mContext,IllegalManageExeActivity.class);
			}
			else{
				intent.setClass(mContext,IllegalManageDetailActivity.class);
			}
			bundle.putString("title", "上报未处理");
		}
		bundle.putString("ID", currMap.get("ID"));
		bundle.putString("problem", currMap.get("problem"));
		bundle.putString("longitude", currMap.get("longitude"));
		bundle.putString("latitude", currMap.get("latitude"));      
		bundle.putString("is_weifa", currMap.get("is_weifa"));
		bundle.putString("statetag", currMap.get("statetag"));
		bundle.putString("addreport", currMap.get("addreport"));
		bundle.putString("addtime", currMap.get("addtime"));
		bundle.putString("illname", currMap.get("illname"));
		bundle.putString("picShort", currMap.get("picShort"));
		bundle.putString("fileNames", currMap.get("fileNames"));
		
		bundle.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	/*
	 * 关闭进度条
	 */
	public void progressDialogClose() {
			// Cancels the progress dialog that getData's onStart opened, if it is still showing.
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
	}

	/*
	 * 通用消息提示框
	 */
	private void showDialog(String mess) {

		// Shows a message with one button; its listener is empty, so pressing it just dismisses
		// the dialog.
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/*
	 * 返回
	 */
	@OnClick(R.id.goBack)
	public void goBack(View v) {
		finish();		
	}
	
	/**
	 * Posts userCode and appToken from the application object to the current url with the default
	 * connection timeout. A progress dialog covers the request from onStart until success or
	 * failure.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("==========onStart");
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
						// The body arrives DES-encrypted and must be decrypted before FillData
						// tests it as JSON.
						data = DESUtils.decryptDES(data);
						LogUtils.i("===" + data);
						FillData();
						progressDialogClose();
						// Both outcomes reset url to baseUrl, so the next page request appends its
						// pageNo to the query that has no page number.
						url = baseUrl;// 待url用完后恢复
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogClose();
						url = baseUrl;// 待url用完后恢复
						showDialog("网络异常，请稍候再试或联系管理员");
					}
					
				});
	}

}
