/*
 * Shows a paged list of contact search results. onCreate reads the search criteria from the intent
 * extras, picks one of two server endpoints and requests page 1. getData posts the criteria with
 * the user's credentials, decrypts the reply and hands it to FillData, which appends the rows to
 * listData and rebinds the list. An upward swipe caught in dispatchTouchEvent requests the next
 * page while fewer rows are loaded than the server reports. The url field holds the base address
 * between requests; each request appends a page number only for itself.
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

import com.evberia.utils.adapter.MyTxlListAdapter;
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
 * 通讯录搜索结果列表 页面
 */
public class TxlListActivity extends Activity{
	@ViewInject(R.id.titleText)
    private TextView titleText;
	@ViewInject(R.id.lvList)
    private ListView list;
	private NotificationManager mNotificationManager;
    private Context mContext=this;

	private String txlqzfTypeId;
	private String txlxzTypeId;
	private String txlczTypeId;
	private String txlbmTypeId;
	private String txlmc;
	private String txlsj;
	private String xtglz;
    int requestCode = 2;
    /**
     * Request code passed to startActivityForResult when a row opens the detail screen.
     */
    private int REQUEST_CODE = 2;

    /**
     * Rows from every page loaded so far; nothing here clears it, so each new page is appended
     * after the previous ones.
     */
    private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
    /**
     * Paging metadata from the latest response; its values are copied into pageNo, totalPages,
     * totalCount and pageSize.
     */
    private HashMap<String,String> page = new HashMap<String,String>();
    private String pageNo;
    private String totalPages;
    private String totalCount;
    private String pageSize;
    /**
     * Body of the latest response, which holds the decrypted JSON once onSuccess has run.
     */
    private String data ="";
    /**
     * baseUrl is the endpoint ending in "?a=1", so later parameters can always be appended with
     * "&".
     */
    private String url,baseUrl;
    private ProgressDialog progressDialog;
    private MyApp myApp;
    
    private MyTxlListAdapter listDbAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.txl_list);
        MyApplicationExit.getInstance().addActivity(this);
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        Bundle bl = intent.getExtras();
        txlqzfTypeId = bl.getString("txlqzfTypeId");
        txlxzTypeId = bl.getString("txlxzTypeId");
        txlczTypeId = bl.getString("txlczTypeId");
        txlbmTypeId = bl.getString("txlbmTypeId");
        LogUtils.i("txlbmTypeId="+txlbmTypeId);
        txlmc = bl.getString("txlmc");
        txlsj = bl.getString("txlsj");
        xtglz = bl.getString("xtglz");
        titleText.setText("通讯录");
      //获取APP全局数据
        myApp= (MyApp) this.getApplicationContext();
        // Only the presence of the xtglz extra matters, not its value: getString returns null when
        // the key is absent, and that case uses getLawData.
        if(xtglz!=null){
        	url= HttpUtil.SERVER_ADDRESS+"appStatic/addressmobile/getXTGLZ?a=1";
        }else{
        	url= HttpUtil.SERVER_ADDRESS+"appStatic/addressmobile/getLawData?a=1";
        }
        baseUrl  = url;
        // The page parameter is added for this one request; send receives the string by value, so
        // restoring url right afterwards leaves the request unchanged.
        url+="&pageNo="+ 1;
        getData();
        url = baseUrl;
    }
    
    /**初始化数据**/
    private void FillData(){
    	// Malformed JSON or a result of "false" shows a dialog and leaves the list as it was.
    	if(!JsonParserUtil.isJson(data)){
    		showDialog("返回数值数据格式错误！");
    	}else{
    		JsonParserUtil jpu=new JsonParserUtil(data);
    		String resultFlag=jpu.getResult();
    		String msg=jpu.getMsg();
    		if("false".equals(resultFlag)){
    			showDialog(msg);
    		}else{
				//获取分页数据
				page=jpu.getPage();
				pageNo = page.get("pageNo");
				// The "last" entry is taken as the page count and "count" as the total row count;
				// totalCount drives the load-more check.
				totalPages = page.get("last");
				totalCount = page.get("count");
				pageSize = page.get("pageSize");
				ArrayList<HashMap<String,String>> listDataTemp = jpu.getData();
				// Pages accumulate here: after two pages of 10 rows, listData holds 20 and the new
				// adapter wraps the whole list.
				listData.addAll(listDataTemp);
			    listDbAdapter = new MyTxlListAdapter(mContext,listData);
			    list.setAdapter(listDbAdapter);
			    listDbAdapter.notifyDataSetChanged();
			    // Jumps to position listData.size(), the end of the list, so the newest rows come
			    // into view.
			    if(listData.size()>0){
			    	list.setSelection(listData.size());
			    }
    		}
    	}
    }
    /**
     * Y coordinates of the last finger-down and finger-up events, compared to detect an upward
     * swipe.
     */
    float y1 = 0;
    float y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The event is passed on first so the list still scrolls and handles clicks; the method
		// then returns true for every event.
		super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				y1 = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				y2 = ev.getY();
				// Y grows downward, so y1 > y2 means the finger moved up, for example from 800
				// down to 300 up.
				if(!"null".equals(y1+"") && !"null".equals(y2+"") && (y1 > y2)){
					//获取总条数
					if(listDbAdapter != null && totalCount != null
							&& listDbAdapter.getCount()<Integer.valueOf(totalCount)){
						int pageNowTemp = Integer.valueOf(pageNo)+1;
						// The page number is appended only for this request, so page parameters
						// never pile up in url.
						String urlTemp = url;
						url+= "&pageNo="+pageNowTemp;
						getData();
						url=urlTemp;
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	@OnItemClick(R.id.lvList) 
	public void itemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The position indexes listData directly, because the adapter is built over that same
		// list.
		HashMap<String,String> currMap = listData.get(position);
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		bl.putString("id", currMap.get("id"));
		bl.putString("loginName", currMap.get("loginName"));
		bl.putString("name", currMap.get("name"));
		bl.putString("sex", currMap.get("sex"));
		bl.putString("mobile", currMap.get("mobile"));
		bl.putString("phone", currMap.get("phone"));
		bl.putString("orgName", currMap.get("orgName"));
		intent.putExtras(bl);
		intent.setClass(this, TxlDetailActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
    @OnClick(R.id.tv_back)
    public void  goBack(View view){
    	 finish();
    }
    
    /**获取信息**/
	  public void getData() {
			
	        // Every criterion is sent on each request, including null ones for extras the caller
	        // did not set.
	        RequestParams params = new RequestParams();
	        params.addBodyParameter("userCode", myApp.getUserCode());
	        params.addBodyParameter("appToken", myApp.getAppToken());
			params.addBodyParameter("qzf",txlqzfTypeId);
			params.addBodyParameter("xz",txlxzTypeId);
			params.addBodyParameter("cz",txlczTypeId);
			params.addBodyParameter("bm",txlbmTypeId);
			params.addBodyParameter("mc",txlmc);
			params.addBodyParameter("sj",txlsj);
			params.addBodyParameter("xtglz",xtglz);
	        //角色字符串
	        params.addBodyParameter("js", myApp.getRoleStr());
	        params.addBodyParameter("orgId", myApp.getOrgId());
	        HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	        http.send(HttpRequest.HttpMethod.POST,url,params,
	                new RequestCallBack<String>() {
	                	
	                	@Override
						public void onStart() {
	                		System.out.println("==========onStart");
	                		// The dialog is kept in a field so progressDialogClose can dismiss it
	                		// when the request finishes.
	                		progressDialog = ProgressDialog.show(mContext, "请稍等...","数据加载中...", true);
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	
	                    	data = responseInfo.result;
	                    	LogUtils.i("===1="+data);
	                    	//解密数据
	                    	data = DESUtils.decryptDES(data);
	                    	LogUtils.i("==="+data);
	                    	FillData();
	                    	 //关闭进度条
	                    	progressDialogClose();
	                    	// Both callbacks reset url, so the next request starts from the base
	                    	// address.
	                    	url = baseUrl;
	                    }
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	//关闭进度条
	                    	progressDialogClose();
	                    	url = baseUrl;
	                    	showDialog("网络异常，请稍候再试或联系管理员");
	                    }
	                });
	    }
	      
	  /**
	   * Cancels the loading dialog only if it is still on screen.
	   */
	  public void progressDialogClose(){
	        if(progressDialog.isShowing()){       	
	        	  progressDialog.cancel();
	          }
	   }
	  
		 private void showDialog(String mess) {
		    	// Shows a simple message whose only button just dismisses the dialog.
		    	new AlertDialog.Builder(mContext).setTitle("消息提示")
		    	.setMessage(mess)
		    	.setNegativeButton("确定",new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {}
		    	}).show();
		    }
}
