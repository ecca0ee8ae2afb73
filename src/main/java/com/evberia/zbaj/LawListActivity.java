/*
 * Shows a paged list of laws and regulations fetched from the server and opens a detail screen for
 * a tapped row. onCreate builds a base URL and asks for page 1 through getData. getData's
 * asynchronous POST hands the DES-decrypted reply to FillData, which appends the rows to listData
 * and rebuilds the adapter. An upward swipe caught in dispatchTouchEvent asks for the next page
 * while fewer rows are loaded than the server's count. The url field is shared: each request
 * briefly carries a pageNo parameter, and both the caller and the response callbacks set url back
 * to baseUrl.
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.adapter.MyLawListAdapter;
import com.evberia.utils.des.DESUtils;
import com.evberia.utils.gridAdapter.BadgeView;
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

public class LawListActivity extends Activity {
	
	private Context mContext = this;
	@ViewInject(R.id.lvList)
	private ListView list;
	private NotificationManager mNotificationManager;
	@ViewInject(R.id.titleText)
	private TextView titleText;
	int requestCode = 2;
	private int REQUEST_CODE = 2;
	private MyLawListAdapter listDbAdapter;
	/**
	 * Holds the rows of every page loaded so far; FillData only appends to it, so it grows with
	 * each swipe, and itemClick indexes it by position.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private MyApp myApp;
	private HashMap<String,String> page = new HashMap<String,String>();
	private String data = "";
	/**
	 * url is the address the next getData call posts to, while baseUrl keeps it without any pageNo
	 * so url can be reset after each request.
	 */
	private String url;
	private String baseUrl;
	/**
	 * Paging values stay as the strings the server sent; dispatchTouchEvent parses pageNo and
	 * totalCount with Integer.valueOf, so they must hold decimal integers by the time a swipe is
	 * handled.
	 */
	private String pageNo;
	private String totalCount;
	private String totalPages;
	private String pageSize;
	/**
	 * Vertical positions of the last touch down and up; since screen y grows downward, y1 > y2
	 * means the finger moved up.
	 */
	float y1 = 0;
	float y2 = 0;
	private ProgressDialog progressDialog;
	Handler handler = new Handler();
	private int num;//徽标显示数字
	private BadgeView badgeView;
	private BadgeView badgeView2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.law_list);
		
		MyApplicationExit.getInstance().addActivity(LawListActivity.this);
		//获取系统的notification管理器
		mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		
		// Fills the @ViewInject fields and binds the @OnClick and @OnItemClick methods; titleText
		// is null until this runs, so it must come before the setText call.
		ViewUtils.inject(LawListActivity.this);
		// 获取到上个页面传过来的值  
        Intent intent = getIntent();     
        Bundle bl = intent.getExtras();
        //header布局
        titleText.setText("法律法规");
        // myApp has to be set before getData, which reads the user code and token from it.
        myApp = (MyApp)getApplicationContext();
        // Example: with a base ending in getLawData?a=1, the first request goes to
        // getLawData?a=1&pageNo=1.
        url=HttpUtil.SERVER_ADDRESS+"appStatic/lawmobile/getLawData?a=1";
        baseUrl=url;
        url+="&pageNo=1";
        getData();
        // getData hands url to send as an argument at call time, so resetting it here does not
        // change the request already started.
        url=baseUrl;
        badgeView = myApp.getDaBadge();
        badgeView2 = myApp.getDaBadge2();
	}
	/**
	 * Parses the decrypted reply held in data; on a non-JSON body or a result of "false" it only
	 * shows a dialog and leaves the list and paging fields as they were.
	 */
	private void FillData(){
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
		}else{
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			if("false".equals(resultFlag)){
				showDialog(msg);
			}else{
				page = jpu.getPage();//page:{last=false, pageNo=1, count=10, pageSize=10}
				pageNo = page.get("pageNo");
				totalPages = page.get("last");
				totalCount = page.get("count");
				pageSize = page.get("pageSize");
				ArrayList<HashMap<String, String>> listDataTemp = jpu.getData();
				// Rows are appended rather than replaced, so page 2 follows page 1; each reply
				// builds a new adapter over the same listData.
				listData.addAll(listDataTemp);
				listDbAdapter = new MyLawListAdapter(mContext, listData);
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//上滑时加载下一页
		// The event is passed on normally first, so scrolling and item taps still work; the swipe
		// check only watches the gesture, and true is returned in every case.
		super.dispatchTouchEvent(ev);
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			y2 = ev.getY();
			// No next page is requested before the first reply has set the adapter and totalCount.
			if((y1 > y2) && listDbAdapter != null && totalCount != null){
				LogUtils.i("listDbAdapter.getCount()="+listDbAdapter.getCount());
				//已加载条数少于总条数时请求下一页
				if(listDbAdapter.getCount() < Integer.valueOf(totalCount))
				{	
					// Example: with totalCount 25 and 20 rows shown after pageNo 2, the request
					// goes to the base URL plus &pageNo=3; once 25 rows are loaded, swipes request
					// nothing more.
					int pageNow = Integer.valueOf(pageNo);
					String urlBackup = url;
					url += "&pageNo="+(pageNow+1);
					getData();
					url = urlBackup;
				}						
			}

			break;
		}

		return true;
	}
	
	@OnItemClick(R.id.lvList)
	public void  itemClick(AdapterView<?> parent, View view, int position, long id){
		// position matches listData because the adapter is built over that same list.
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		
		bl.putString("id", currMap.get("id"));
		bl.putString("title", currMap.get("title"));
		bl.putString("creatDate", currMap.get("creatDate"));
		bl.putString("remark", currMap.get("remark"));
		bl.putString("fileName", currMap.get("fileName"));
		bl.putString("realName", currMap.get("realName"));
		bl.putString("staff", currMap.get("staff"));
		bl.putString("lawType", currMap.get("lawType"));
		bl.putString("provisions", currMap.get("provisions"));
		
		// Only rows flagged "N" change: the icon switches, the row map is set to "Y" so the flag
		// holds later, MyApp's unread count drops by one and readFlfg gets the row id; this runs
		// before the id check below, so it happens even when no detail screen opens.
		String isView = currMap.get("isView");
		if("N".equals(isView)){
			((ImageView) view.findViewById(R.id.isReadda)).setBackgroundResource(R.drawable.yidu);
			isView = "Y";
			currMap.put("isView", isView);
			
			//未读徽标数字-1
			myApp.setNotReadDaNum(myApp.getNotReadDaNum()-1);
			//设置为已读
			myApp.readFlfg(currMap.get("id"));
		}
		bl.putString("isView", isView);

		intent.putExtras(bl);
		intent.setClass(LawListActivity.this, LawDetailActivity.class);
		// A row with a missing or empty id only shows a toast instead of opening
		// LawDetailActivity.
		if (currMap.get("id") == null || "".equals(currMap.get("id"))) {
			Toast.makeText(mContext, "没有对应的信息", Toast.LENGTH_SHORT).show();
		} else {
			startActivityForResult(intent, REQUEST_CODE);
		}
		
	}
	/**
	 * Both runnables write num into the two badge views taken from MyApp, one showing them and the
	 * other hiding them; posted to handler, they touch the views on the main thread.
	 */
	Runnable runnableShow = new Runnable() {
		public void run() {
			badgeView.setText(num + "");
			badgeView.show();
			
			badgeView2.setText(num + "");
			badgeView2.show();
		}
	};
	Runnable runnableHide = new Runnable() {
		public void run() {
			badgeView.setText(num + "");
			badgeView.hide();
			
			badgeView2.setText(num + "");
			badgeView2.hide();
		}
	};
	
	/**
	 * Posts userCode and appToken to the current url with xUtils; the callbacks run after this
	 * method returns, so callers can reset url right after calling it.
	 */
	public void getData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		
		System.out.println("=========="+"onStart"+url);
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT); 
		http.send(HttpRequest.HttpMethod.POST,
				url, 
		    params,
		    new RequestCallBack<String>() {
		        @Override
		        public void onStart() {
		        	System.out.println("=========="+"onStart");
		        	// The progress dialog is created here, so progressDialogClose relies on
		        	// onStart having run first.
		        	progressDialog = ProgressDialog.show(mContext, "请稍等...","数据加载中...", true);				
		        }				
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	data = responseInfo.result;
		        	LogUtils.i("==="+1+"="+data);
                    // The body arrives DES-encrypted and has to be decrypted before FillData
                    // checks it for JSON.
                    data = DESUtils.decryptDES(data);
                    LogUtils.i("==="+data);
                   
                    //填充列表数据
                    FillData();
		        	
		        	progressDialogClose();
		        	url=baseUrl;
		        }
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	progressDialogClose();
		        	// On failure the list is left unchanged; only the dialog is closed, url reset
		        	// and an error shown.
		        	url=baseUrl;
		        	showDialog("网络异常，请稍候再试或联系管理员");
		        }
		});
	}
	
	public void progressDialogClose(){
		if(progressDialog.isShowing()){
			progressDialog.cancel(); 
		}
	}
	
	/**
	 * The single button has an empty listener, so pressing it only dismisses the message.
	 */
	private void showDialog(String mess){
		new AlertDialog.Builder(mContext).setTitle("消息提示")
	     .setMessage(mess)
	     .setNegativeButton("确定",new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	        	
	         }
	     })
	     .show();
	}
	/**
	 * Bound by ViewUtils.inject to the header's back area; it closes this screen.
	 */
	@OnClick(R.id.goBackRel)
	public void goBack(View view){
		finish();
	}
}
