/*
 * Shows a paged list of unprocessed reports fetched from the server and opens the handling screen
 * for a tapped row. Each request posts the user code and app token to a URL built from baseUrl
 * plus a pageNo parameter; the DES-decrypted reply is parsed as JSON, which supplies the page
 * counters and rows and replaces the list adapter. A vertical drag over the screen pages back or
 * forward, and returning to the activity reloads page one. The url field is extended with the page
 * parameter only around each getData call and reset to baseUrl afterwards, both by the caller and
 * in the response callbacks.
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
 * 非法违规未处理列表
 * 
 *
 */
public class IllegalManageWCLlistActivity extends Activity {
	
	private Context mContext = this;
	@ViewInject(R.id.lvList)
	private ListView list; 	
	@ViewInject(R.id.titleText)
	private TextView titleText;
	private ProgressDialog progressDialog;
	private MyApp myApp; 
	/**
	 * Page counters are strings taken from the JSON page object; pageNo and totalPages are parsed
	 * with Integer.valueOf when paging and stay null until the first successful FillData.
	 */
	private String url,baseUrl,pageNo,totalPages,pageSize;
	private ArrayList<HashMap<String, String>> listData;
	int requestCode = 2;
	private DeptManageListAdapter listDbAdapter;
	private NotificationManager mNotificationManager;
	private int REQUEST_CODE = 2;
	private String totalCount="0";
	private HashMap<String, String> page = new HashMap<String, String>();
	private String data = "";
	float y1 = 0;//屏幕触碰Y坐标
	float y2 = 0;//屏幕离开Y坐标
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illegalman_list);		
		MyApplicationExit.getInstance().addActivity(this);
		mNotificationManager =   
      	      (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		ViewUtils.inject(this);
		listData = new ArrayList<HashMap<String,String>>();
		Intent intent = getIntent();
		intent.getExtras();
		myApp = (MyApp) this.getApplicationContext();
		// The "a=1" query parameter lets every page parameter be appended with "&".
		url=HttpUtil.SERVER_ADDRESS+"appStatic/dailywork/getWCLList?a=1";
		titleText.setText("未处理列表");
		baseUrl=url;
		// getData passes the current url string to send synchronously, so restoring baseUrl right
		// after the call does not change the request already issued.
		url=url+"&pageNo="+1;
		getData();
		url=baseUrl;
	}
	
	/**
	 * 返回上一级
	 *
	 * @param view
	 *
	 */
	@OnClick({ R.id.btn_back, R.id.ivGoBack })
	public void goBack(View view) {
		finish();
	}
	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listData, the same list the adapter was built from in FillData.
		HashMap<String,String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle bl = new Bundle();	
		intent.setClass(mContext, IllegalManageExeActivity.class);
		// Every row field is copied as a string extra, including the first-level behavior id and
		// name and the second-level behavior list as received.
		bl.putString("ID", currMap.get("ID"));
		bl.putString("problem",currMap.get("problem"));
		bl.putString("longitude",currMap.get("longitude"));
		bl.putString("latitude",currMap.get("latitude"));
		bl.putString("is_weifa",currMap.get("is_weifa"));
		bl.putString("statetag",currMap.get("statetag"));
		bl.putString("addreport",currMap.get("addreport"));
		bl.putString("addtime",currMap.get("addtime"));
		bl.putString("picShort",currMap.get("picShort"));
		bl.putString("fileNames",currMap.get("fileNames"));
		//一级行为id、一级行为名称、二级行为列表
		bl.putString("fristillegalid", currMap.get("fristillegalid"));
		bl.putString("fristillegalname",currMap.get("fristillegalname"));
		bl.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
		bl.putString("tel",currMap.get("tel"));
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event goes to child views first, so list taps and scrolls still work; this override
		// only watches the gesture and always reports it consumed.
		super.dispatchTouchEvent(ev);  
		int action = ev.getAction();
		switch (action) {
        case MotionEvent.ACTION_DOWN:
        	y1 = ev.getY();
            break; 
        case MotionEvent.ACTION_UP:
        	y2 = ev.getY();
			// A downward drag longer than the system touch slop, e.g. from y 300 to 420 with a
			// slop of 24, loads the previous page when pageNo is above 1. A non-null listDbAdapter
			// means a page has been parsed, so pageNo is set.
			if (y2 - y1 > ViewConfiguration.get(this).getScaledTouchSlop() && listDbAdapter != null) { 
				LogUtils.i("listDbAdapter.getCount()="+listDbAdapter.getCount());
				if(Integer.valueOf(pageNo) > 1){//如果当前不是第一页则加载上一页
					int i = Integer.valueOf(pageNo);
					String urlBackup=url;
					url=url+ "&pageNo="+ (i-1);
					getData();
					url=urlBackup;
				}
			}
			// An upward drag beyond the slop loads the next page while pageNo is below totalPages:
			// with pageNo "2" and last "5" the request asks for pageNo=3.
			if (y1 - y2 > ViewConfiguration.get(this).getScaledTouchSlop()) {
				if(listDbAdapter!=null){
					if(Integer.valueOf(pageNo) < Integer.valueOf(totalPages)){
						int i = Integer.valueOf(pageNo);
						String urlBackup=url;
						url=url+"&pageNo="+(i+1) ;
						getData();
						url=urlBackup;
					} 
				}
			}
            break;
		}
		return true;
	}
	
	
	private void FillData() {
		// data holds the decrypted reply assigned in onSuccess, so FillData must run after that
		// assignment.
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
		}else{
			JsonParserUtil jpu=new JsonParserUtil(data); 
			String resultFlag=jpu.getResult();
			String msg=jpu.getMsg();
			// A result flag of "false" shows the server's message and leaves the current list and
			// page counters unchanged.
			if("false".equals(resultFlag)){
				showDialog(msg);
			}else{
				page=jpu.getPage();
				pageNo=page.get("pageNo");
				// The page object's "last" entry serves as the total page count.
				totalPages=page.get("last");
				totalCount=page.get("count");
				pageSize=page.get("pageSize");
				listData= new ArrayList<HashMap<String, String>>();
				listData=jpu.getData();
				// A new adapter is built per response, so the list shows only the rows of the
				// latest page.
				listDbAdapter =	new DeptManageListAdapter(mContext,listData);   
				list.setAdapter(listDbAdapter); 
			}
		}
	}

	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode",myApp.getUserCode());
		params.addBodyParameter("appToken",myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								// Closes a dialog left from an earlier request before showing a
								// new one.
								if(progressDialog!=null)
									progressDialogClose();
								progressDialog = ProgressDialog.show(mContext,"请稍等...", "数据加载中...", true);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								data = responseInfo.result;  
								LogUtils.i("===1="+data);
								// The reply body arrives DES-encrypted and is decrypted before the
								// JSON check in FillData.
								data = DESUtils.decryptDES(data);
								LogUtils.i("==="+data);
								FillData();
								progressDialogClose();
								// Resets url so later page requests start from the unpaged base.
								url=baseUrl;
							}

					public void onFailure(HttpException error, String msg) {
						progressDialogClose();
						url=baseUrl;
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}
	
	public void progressDialogClose()
	{
		// Relies on progressDialog having been created in onStart, which runs before the success
		// or failure callback.
		if(progressDialog.isShowing())  //消除进度条  
		    progressDialog.cancel(); 		
	}
	
	private void showDialog(String mess){
		new AlertDialog.Builder(mContext)
		.setTitle("消息提示")
		.setMessage(mess)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// url equals baseUrl here because every request restores it, so this keeps the same base
		// and reloads page 1.
		baseUrl = url;
		url = url + "&pageNo=" + 1;
		getData();
		url = baseUrl;
	}
}
