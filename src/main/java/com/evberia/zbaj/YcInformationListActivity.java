/*
 * Lists the user's notices page by page. getData posts the userCode to the query url, then
 * FillData parses the JSON reply, appends the rows to listTitle and refreshes the read and unread
 * counts and the paging values. An upward swipe while fewer rows are shown than the server's total
 * requests the next page. Tapping a row opens the detail screen with the row's fields as extras;
 * an unread row is first marked read locally, which updates the counter text, the app-wide unread
 * count and the badge. The swipe handler and getData share url: it holds the paged address only
 * for one send and is then put back to baseUrl.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.MyNoticeListAdapter;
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

public class YcInformationListActivity extends Activity {
	private Context context = this;
	
	private View rootView;
	
	private int REQUEST_CODE = 2 ;
	
	/**
	 * These paging values arrive as strings from the server; totalCount stays null until the first
	 * successful load.
	 */
	private String totalCount ; //总条数	
	private String pageNo ;
	private String totalPages ;  //总页数
	private BadgeView badgeView;
	
	/**
	 * Filled from the server on each load and adjusted locally when an unread row is tapped.
	 */
	private int isReadInfo;
	private int isNotReadInfo;
	
	//分页初始化
	private HashMap<String, String> page = new HashMap<String, String>();
	
	
	@ViewInject(R.id.lvList)
	private ListView list;
	
	@ViewInject(R.id.ButtGoback)
	private Button mButtBak;//返回
	
	@ViewInject(R.id.ButtAdd) //添加
	private Button mButtadd; 
	
	/**
	 * Holds only the page from the last reply; listTitle collects every page.
	 */
	private ArrayList<HashMap<String, String>> listData;
	
	private MyApp myApp;
	private String url ;
	private String baseUrl ;

	private MyNoticeListAdapter listNoticeAdapter;	
	private ProgressDialog progressDialog;
	
	/**
	 * Raw body of the last successful reply, which FillData parses.
	 */
	private String data = ""; 
	//获取屏幕上的动作  
	float y1 = 0;  
	float y2 = 0;
	
	/**
	 * Backs the adapter, so a list position indexes straight into it.
	 */
	private ArrayList<HashMap<String, String>> listTitle = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Snapshot of the app-wide unread count, read by the badge runnables when they run.
	 */
	private int nums;
	@ViewInject(R.id.text0)
	private TextView text0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = this.getLayoutInflater().inflate(R.layout.yc_information_list,
		null);
		setContentView(rootView);
		MyApplicationExit.getInstance().addActivity(YcInformationListActivity.this);
		ViewUtils.inject(this);
		
		//取消通知栏，清空通知
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		
		myApp = (MyApp)getApplicationContext();
		// May be null; the tap handler checks before posting badge updates.
		badgeView=myApp.getInformationBadge();
		
		//设置通知查询的url
		url = HttpUtil.SERVER_ADDRESS+"static/sys/information/query?1=1";
		// baseUrl keeps the base query so the callbacks can put url back after a paged request.
		baseUrl = url ;
		
		// Created up front so progressDialogClose always has a dialog to check; onStart replaces
		// it with a visible one.
		progressDialog = new ProgressDialog(context);
		getData();	
		
		//取消未读消息
		mNotificationManager.cancel(1006);
	}
	
	/**
	 * The runnables read nums when they run, not when they are posted.
	 */
	Handler handler=new Handler();
	Runnable runnableShow=new Runnable() {
		@Override
		public void run() {
			badgeView.setText(nums+"");
			badgeView.show();
		}
	};
	
	Runnable runnableHide=new Runnable() {
		@Override
		public void run() {
			badgeView.setText(nums+"");
			badgeView.hide();
		}
	};
	
	// 列表的点击事件
	@OnItemClick(R.id.lvList)
	public void onItemClick(AdapterView<?> parent, View convertView, int position,
			long id) {
		
		// The map is changed in place below, so the new read state stays with the row in
		// listTitle.
		final HashMap<String, String> currMap = listTitle.get(position);	
		String isView = currMap.get("isView");
		Intent intent = new Intent();
		intent.setClass(this, YcInformationActivity.class);
		// 我们跳转到另外一个Activity Bundle也可以说是一个一个数据容器
		Bundle bl = new Bundle();
	
		bl.putString("id", currMap.get("id"));
		// Put before the unread branch, so the detail screen still gets "N" and reports the read
		// to the server.
		bl.putString("isView", isView);
				
		if("N".equals(isView)){  //未读	
			// The guard keeps the unread count from going below zero. Example: 3 read and 2 unread
			// become 4 and 1 after tapping an unread row.
			if(isNotReadInfo > 0){
				isReadInfo ++;
				isNotReadInfo --;
			}
			text0.setText("已读："+isReadInfo+"条；未读："+isNotReadInfo+"条");
			((ImageView)convertView.findViewById(R.id.isRead)).setBackgroundResource(R.drawable.yidu); //置为已读状态
			isView = "Y";
			// The app-wide count drops by one independently of the guard above.
			myApp.setNotReadInformationNum(myApp.getNotReadInformationNum() - 1);	
			nums = myApp.getNotReadInformationNum();
			// Storing "Y" keeps a second tap on this row from counting it again.
			currMap.put("isView", isView);
			// The badge is shown while unread notices remain and hidden once none are left.
			if(nums > 0){
				if(badgeView != null){
					handler.post(runnableShow);
				}
			}else{
				if(badgeView != null){
					handler.post(runnableHide);
				}
			}
		}
		
		bl.putString("informationName", currMap.get("informationName"));
		bl.putString("informationType", currMap.get("informationType"));
		bl.putString("informationContent", currMap.get("informationContent"));
		bl.putString("informationTypeStr", currMap.get("informationTypeStr")); //用不上
		
		bl.putString("limitedDate", currMap.get("limitedDate"));
		bl.putString("creatDate", currMap.get("creatDate"));
		bl.putString("userName", currMap.get("userName"));
		bl.putString("remarks", currMap.get("remarks"));			
		bl.putString("isReply", currMap.get("isReply")); //回复状态
		bl.putString("lastReplyContent", currMap.get("lastReplyContent")); //最后回复的内容
		intent.putExtras(bl);
		startActivityForResult(intent,REQUEST_CODE);
	}

	@OnClick(R.id.ButtGoback)
	public void mButtBak(View v) {
		finish();
	}
	
	@OnClick(R.id.ButtAdd)
	public void mButtAdd(View v){
		Intent intent = new Intent();
		// Opens the send screen with an empty bundle and the same request code.
		intent.setClass(this, YcInformationSendActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent,REQUEST_CODE);
	}
		
    // 发请求获取数据	
	public void getData(){
		RequestParams params = new RequestParams();	    
	    // Only userCode travels in the body; the page number, if any, is carried in the url query.
	    params.addBodyParameter("userCode", myApp.getUserCode());
	    HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	    LogUtils.i("获取通知列表url："+url);
	    // The url is taken as it stands at this call, which lets the swipe handler restore it
	    // right after.
	    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
	    	
	    	@Override
			public void onStart() {				
	    		Log.d("TAG", "数据加载中...");
				progressDialog = ProgressDialog.show(context, "请稍等...", "数据加载中...", true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				data = responseInfo.result;
				Log.d("data", data);
				// Rows are filled before the dialog closes, and url is reset after either outcome.
				FillData();
				progressDialogClose();
				url = baseUrl ;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				url = baseUrl ;
				showDialog("网络异常，请稍候再试或联系管理员");
			}
        });
	}

	/**
	 * 根据返回数据填充显示内容
	 */
	private void FillData(){	
		
		// A non-JSON reply shows an error and leaves the list unchanged.
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
			return ;
		}
		JsonParserUtil jpu = new JsonParserUtil(data);
		String resultFlag = jpu.getResult();
		String msg = jpu.getMsg();
		// Only the exact flag "false" counts as failure; any other value is handled as success.
		if("false".equals(resultFlag)) {							
			showDialog(msg);
		}else {
			listData = jpu.getData();
			page = jpu.getPage();
			isReadInfo = jpu.getIsReadNum();
			isNotReadInfo = jpu.getIsNotReadNum();
			text0.setText("已读："+isReadInfo+"条；未读："+isNotReadInfo+"条");
			// Appends rather than replaces, so pages pile up in order; a new adapter is set on the
			// growing list each time.
			listTitle.addAll(listData);
			listNoticeAdapter = new MyNoticeListAdapter(context, listTitle, R.layout.cg_listnotice_row2);
			list.setAdapter(listNoticeAdapter);
			listNoticeAdapter.notifyDataSetChanged();
			
			// "last" gives the total page count and "count" the total number of rows across all
			// pages.
			pageNo = page.get("pageNo");
			totalPages = page.get("last");	
			totalCount = page.get("count");
		}
	}
	
	/**
	 * 判断上下滑动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	    // Passes the event on first, so the list still scrolls and handles clicks; the method
	    // always returns true.
	    super.dispatchTouchEvent(ev);
	    int action = ev.getAction();  
	    switch (action) {  
	        case MotionEvent.ACTION_DOWN:  
	            //获取y坐标  
	            y1 = ev.getY();  
	            break;  
	  
	        case MotionEvent.ACTION_UP:  
	            //获取y坐标  
	            y2 = ev.getY(); 
	            // Screen y grows downward, so y1 greater than y2 means an upward swipe of any
	            // length. totalCount stays null until the first page loads.
	            if(y1 > y2&&listNoticeAdapter!=null&&totalCount != null ){
					// Paging stops once the rows shown reach the server's total.
					if(listNoticeAdapter.getCount() < Integer.valueOf(totalCount)){
		            	// Example: with pageNo "1", count "14" and 10 rows shown, this requests the
		            	// base url plus "&pageNo=2", with the server's page size like the first page.
		            	// The base already holds "?1=1", so "&" appends cleanly.
		            	int pageNow = Integer.valueOf(pageNo)	;        	
		            	String urlBackup = url ;
		            	String pageStr = "&pageNo="+(pageNow+1) ;
		            	url = url + pageStr ;
		            	getData(); //加载下一页
		            	// Restored at once; the callbacks also reset url to baseUrl when the
		            	// request ends.
		            	url = urlBackup ;
					}
	            }
	            break;
	        default:
	        	break;
	    }
	  
	    //结束事件  
	    return true;  
	}  
	
	public void progressDialogClose() {
		// Cancels only a dialog that is still showing.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	private void showDialog(String mess) {
		// The only button has an empty listener, so tapping it just closes the message.
		new AlertDialog.Builder(context).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
