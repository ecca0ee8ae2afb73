/*
 * Shows one notice in full. The header fields come from the extras the list screen sends, and the
 * body is loaded into the WebView from the server by the notice id. If the notice arrives as
 * unread, it is reported to the server as read. onCreate must bind the views before filling them
 * and must read infoId before read() and the page load, since both send it. uploadInfoReply posts
 * a reply state for the same notice, showing a progress dialog while it runs and an error dialog
 * on network failure.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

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

public class YcInformationActivity extends Activity{

	@ViewInject(R.id.wv)
	private WebView wv;
	
	@ViewInject(R.id.userName)  //发件人
	private TextView userName;
	
	@ViewInject(R.id.limitedDate)  //有效期
	private TextView limitedDate;
	
	@ViewInject(R.id.creatDate)  //创建日期
	private TextView creatDate;
	
	@ViewInject(R.id.informationName)  //标题
	private TextView informationName;
	
	@ViewInject(R.id.ButtGoback)
	private Button btnGoback;
		
	/**
	 * Set only in uploadInfoReply's onStart; closeProgressDialog dismisses it from the same
	 * request's callbacks.
	 */
	private ProgressDialog progressDialog;
	
	private Context mContext = this;
	private String infoId;
	/**
	 * "N" marks an unread notice, as passed by the list screen.
	 */
	private String isView;
	private MyApp myApp;
	
	private String isReply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.yc_information_detail); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		MyApplicationExit.getInstance().addActivity(YcInformationActivity.this);
		
		// Binds the @ViewInject fields and the @OnClick handler, so it must follow setContentView
		// and precede any use of the text views below.
		ViewUtils.inject(this); 
		
		myApp = (MyApp)getApplicationContext(); 
		
		//获取前一个画面数据
		Intent intent = getIntent();
		// The keys read below match the ones YcInformationListActivity.onItemClick puts into the
		// bundle.
		Bundle bl = intent.getExtras();
		
		//设置有效期
		limitedDate.setText(bl.getString("limitedDate"));
		//设置标题	
		informationName.setText(bl.getString("informationName"));
		// Types "1", "2" and "3" each put a different icon at the right of the title; any other
		// value leaves the title without an icon.
		String type=bl.getString("informationType");
		if("1".equals(type)){
			Drawable typeIcon=getResources().getDrawable(R.drawable.yiban);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first or nothing would show.
			typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
			informationName.setCompoundDrawables(null, null, typeIcon, null);
		}
		if("2".equals(type)){
			Drawable typeIcon=getResources().getDrawable(R.drawable.zhongda);
			typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
			informationName.setCompoundDrawables(null, null, typeIcon, null);
		}
		if("3".equals(type)){
			Drawable typeIcon=getResources().getDrawable(R.drawable.jinji);
			typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
			informationName.setCompoundDrawables(null, null, typeIcon, null);
		}
		//设置创建日期
		creatDate.setText(bl.getString("creatDate"));	
		//设置用户昵称
		userName.setText(bl.getString("userName"));
		// Read before read() and loadUrl, which both send this id.
		infoId=bl.getString("id");
		
		//获取isView
		isView= bl.getString("isView");
		
		//获取回复状态
		isReply=bl.getString("isReply");
		
		// The list screen passes the state from before its own tap, so a notice still reads "N"
		// here and the server is told it was read.
		if("N".equals(isView)){  //未读
			read();
		}
				
		 wv.getSettings().setJavaScriptEnabled(true);  
		 wv.getSettings().setSupportZoom(false);  
		 wv.getSettings().setBuiltInZoomControls(false);  
		 
		 wv.setVerticalScrollBarEnabled(true);   
		 wv.getSettings().setDomStorageEnabled(true);
		 
		 wv.requestFocus();
		 // Example: with id "42" this loads SERVER_ADDRESS followed by
		 // "static/sys/information/getInformationContent?id=42".
		 wv.loadUrl(HttpUtil.SERVER_ADDRESS+"static/sys/information/getInformationContent?id="+infoId);		 		
	}
	
	@OnClick(R.id.ButtGoback)
	public void mButtBak(View v) {
		// Finishes without setResult, so the list screen, which started this for a result,
		// receives RESULT_CANCELED.
		finish();
	}
	
	//上传通知回复状态
	public void uploadInfoReply(){
		String url = HttpUtil.SERVER_ADDRESS+"static/sys/information/upDateInfoReply";
		RequestParams params = new RequestParams();
	    params.addBodyParameter("name", "value");
	    params.addBodyParameter("userCode", myApp.getUserCode());
	    params.addBodyParameter("informationId", infoId);
	    // Form fields are sent as a POST body with the shared connection timeout.
	    HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	    http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
	    	@Override
	    	public void onStart() {
	    		// Runs before the request goes out and shows an indeterminate, cancelable dialog.
	    		progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据上传中...", true);
	    	}
	    	
	    	@Override
	    	public void onSuccess(ResponseInfo<String> responseInfo) {
	    		// The reply is only logged, not parsed.
	    		String result = responseInfo.result;
	    		closeProgressDialog();
	    		Log.d("result",result);
	    	}
	    	@Override
	    	public void onFailure(HttpException error, String msg) {
	    	   closeProgressDialog();
	           showDialog("网络异常，请稍候再试或联系管理员");
	    	}
	    });		
	}
	
	//上传已阅读通知
	public void read(){
		String url = HttpUtil.SERVER_ADDRESS+"static/sys/information/upDateInfoIsView";
		LogUtils.i("通知标记为已读url："+url);
		RequestParams params = new RequestParams();	    
	    params.addBodyParameter("userCode", myApp.getUserCode());
	    params.addBodyParameter("informationId", infoId);
	    HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	    // Passing a null callback makes this fire-and-forget: neither success nor failure is
	    // reported back.
	    http.send(HttpRequest.HttpMethod.POST, url, params, null);		
	}
	
	public void closeProgressDialog() {    	    	  
	 	// Cancels only a dialog that is still showing, so a second call does nothing.
	 	if (progressDialog.isShowing()) {
    		progressDialog.cancel();
	    }
	}
    
    private void showDialog(String mess) {
    	// The single button's listener is empty, so tapping it just closes the dialog.
    	new AlertDialog.Builder(this).setTitle("Message")
    			.setMessage(mess)
    			.setNegativeButton("确定",
    					new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    						}
    					}).show();
	}
	
}
