/*
 * Shows the illegal and unlawful cases that match filters chosen on the previous screen, and opens
 * a report detail screen for a tapped row. onCreate reads the filter ids and the start and end
 * values from the intent extras, then calls getData, which posts them along with the user's
 * credentials. The DES-decrypted reply goes to FillData, which stores the rows in MyApp as
 * ffwflistData, shows the total count and builds the adapter over that list. itemClick reads the
 * same MyApp list by position, so the rows live in application-wide state. One request is made per
 * screen; there is no paging or swipe handling here.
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

public class LeaderIllegalListActivity extends Activity {
	
	private Context mContext = this;
	@ViewInject(R.id.lvList)
	private ListView list;
	private NotificationManager mNotificationManager;
	@ViewInject(R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.text01)
	private TextView text01;
	int requestCode = 2;
	private int REQUEST_CODE = 2;
	private AccidentReportListAdapter listDbAdapter;
	private MyApp myApp;
	private HashMap<String,String> page = new HashMap<String,String>();
	private String data = "";
	private String url;
	private String baseUrl;
	private String pageNo;
	private String totalCount;
	private String totalPages;
	private String pageSize;
	float y1 = 0;
	float y2 = 0;
	private ProgressDialog progressDialog;
	/**
	 * Filter values from the launching intent, sent as POST parameters; each is null if its extra
	 * was absent.
	 */
	private String qzfTypeId;
	private String xzTypeId;
	private String czTypeId;
	private String isccTypeId;
	private String isJsccTypeId;
	private String clztTypeId;
	private String iswfTypeId;
	private String hylyTypeId;
	private String start;
	private String end = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaderillegallist);
		
		MyApplicationExit.getInstance().addActivity(LeaderIllegalListActivity.this);
		//获取系统的notification管理器
		mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		
		ViewUtils.inject(LeaderIllegalListActivity.this);
		// 获取到上个页面传过来的值  
        Intent intent = getIntent();     
        // The activity expects to be started with these extras; a null bundle would fail on the
        // first getString.
        Bundle bl = intent.getExtras();
        qzfTypeId = bl.getString("qzfTypeId");
        xzTypeId = bl.getString("xzTypeId");
        czTypeId = bl.getString("czTypeId");
        isccTypeId = bl.getString("isccTypeId");
        clztTypeId = bl.getString("clztTypeId");
        isJsccTypeId = bl.getString("isJsccTypeId");
        iswfTypeId = bl.getString("iswfTypeId");
        hylyTypeId = bl.getString("hylyTypeId");
        LogUtils.i("hylyTypeId2="+hylyTypeId);
        start = bl.getString("start");
        end = bl.getString("end");
        // The filters travel in the POST body, not in this query string.
        url=HttpUtil.SERVER_ADDRESS+"appStatic/leaderIllegalSearchMobile/getIllegalList?1=1";
        
        // myApp must be set before getData, which reads the credentials from it.
        myApp = (MyApp)getApplicationContext();
        
        baseUrl=url;
        getData();
	}
	/**
	 * On a non-JSON body or a result of "false", only a dialog is shown and MyApp's list keeps its
	 * earlier contents.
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
				
				// Each reply replaces MyApp's list instead of appending, so it holds only the
				// latest search's rows, and the position and count passed in itemClick refer to
				// it.
				myApp.setFfwflistData(jpu.getData());
				
				// Example: a count of 37 shows as 共37条.
				text01.setText("共"+totalCount+"条");
				listDbAdapter = new AccidentReportListAdapter(mContext, myApp.getFfwflistData());
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@OnItemClick(R.id.lvList)
	public void  itemClick(AdapterView<?> parent, View view, int position, long id){
		// The MyApp list matches the adapter's data, since FillData built the adapter over that
		// same list.
		HashMap<String, String> currMap = myApp.getFfwflistData().get(position);
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		intent.setClass(mContext, AccidentReportDetailActivity.class);
		// Along with the row, the detail screen gets the total count under the key totleCount and
		// the row's position in the list.
		bl.putString("totleCount", totalCount);
		bl.putInt("position", position);
		
		bl.putString("ID", currMap.get("ID"));
		bl.putString("problem", currMap.get("problem"));
		bl.putString("longitude", currMap.get("longitude"));
		bl.putString("latitude", currMap.get("latitude"));
		bl.putString("is_weifa", currMap.get("is_weifa"));
		bl.putString("state", currMap.get("state"));
		// Some keys differ from the row's own: addreport takes user, addtime takes addTime, and
		// title comes from this screen's header text.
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
		bl.putString("punishTag", currMap.get("punishTag"));
		bl.putString("timelyTag", currMap.get("timelyTag"));
		bl.putString("solveTag", currMap.get("solveTag"));
		
		bl.putString("illegalid", currMap.get("illegalid"));
		bl.putString("chuli", currMap.get("chuli"));
		
		// isView is passed on unchanged; unlike the law list, this screen does not mark the row as
		// read.
		String isView = currMap.get("isView");
		bl.putString("isView", isView);

		intent.putExtras(bl);
		
		startActivityForResult(intent ,REQUEST_CODE);
	}
	
	/**
	 * Cancels the dialog created in onStart if it is still showing, so onStart must already have
	 * assigned progressDialog.
	 */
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
	/**
	 * Posts the credentials, the eight filter ids and the start and end values in the body; the
	 * reply arrives later through the callbacks.
	 */
	public void getData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("qzf", qzfTypeId);
		params.addBodyParameter("xz", xzTypeId);
		params.addBodyParameter("cz", czTypeId);
		params.addBodyParameter("iscc", isccTypeId);
		params.addBodyParameter("isJscc", isJsccTypeId);
		params.addBodyParameter("clzt", clztTypeId);
		params.addBodyParameter("iswf", iswfTypeId);
		
		// The iswf value is sent a second time under the key iswfTypeId.
		params.addBodyParameter("iswfTypeId", iswfTypeId);
		params.addBodyParameter("hyly", hylyTypeId);
		
		params.addBodyParameter("start", start);
		params.addBodyParameter("end", end);
		
		LogUtils.i("获取非法违法情况列表url："+url);
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT); 
		http.send(HttpRequest.HttpMethod.POST,
				url, 
		    params,
		    new RequestCallBack<String>() {
		        @Override
		        public void onStart() {
		        	System.out.println("==========onStart");
		        	// The dialog is created here, and both result callbacks close it through
		        	// progressDialogClose.
		        	progressDialog = ProgressDialog.show(mContext, "请稍等...","数据加载中...", true);				
		        }				
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	data = responseInfo.result;
		        	LogUtils.i("===1="+data);
                    // The body arrives DES-encrypted and has to be decrypted before FillData
                    // checks it for JSON.
                    data = DESUtils.decryptDES(data);
                    LogUtils.i("==="+data);
                    
                    //填充列表数据
                    FillData();
		        	
		        	progressDialogClose();
		        	// url never gets parameters appended in this activity, so resetting it to
		        	// baseUrl leaves it unchanged.
		        	url=baseUrl;
		        }
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	// On failure the list and count stay as they were; the dialog is closed and an
		        	// error shown.
		        	progressDialogClose();
		        	url=baseUrl;
		        	showDialog("网络异常，请稍候再试或联系管理员");
		        }
		});
	}
}
