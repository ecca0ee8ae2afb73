/*
 * Shows a daily statistics summary list for the date passed in the "hzDate" extra. onCreate reads
 * that date and calls getHzData, which POSTs the user credentials, the date and, once set, an
 * orgId to the server. The callback DES-decrypts the reply and hands it to setData, which refills
 * listData and installs a fresh TjDjAdapter. In rows whose businessType is "xz", the th and sbzs
 * cells open detail screens for that row's orgid. In other rows, the name cell sets orgId and
 * calls getHzData again, so a tap drills this same screen down to that organisation.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

public class TjMrgxdjActivity extends Activity {
	
	private Context mContext=this;
	/**
	 * Passed to every startActivityForResult call here: the query screen and both detail screens.
	 */
	private int REQUEST_CODE=2;
	@ViewInject(R.id.layout1) private ScrollView layout;
	@ViewInject(R.id.lv) private ListView lstView;
	@ViewInject(R.id.titleText) private TextView titleText;
	
	private MyApp myApp;
	private ProgressDialog progressDialog;
	/**
	 * Holds the rows of the latest reply; it is cleared and refilled in place on each successful
	 * load, and each new adapter is given this same list object.
	 */
	private ArrayList<HashMap<String, String>> listData=new ArrayList<HashMap<String,String>>();
	private String queryDate;
	/**
	 * Null until the name cell of a non-"xz" row is tapped; after that, every getHzData call sends
	 * it, so later loads stay scoped to that organisation.
	 */
	private String orgId; 
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.tj_mrgxdj_list);
	        MyApplicationExit.getInstance().addActivity(this);
	        myApp=(MyApp) getApplicationContext();
	        // Must run after setContentView so the annotated fields resolve against the inflated
	        // layout, and before titleText is used on the next line.
	        ViewUtils.inject(this);
	        titleText.setText("每日统计汇总");
	        Intent intent = this.getIntent();
	        Bundle bl=intent.getExtras();
	        // The launching intent must carry extras containing "hzDate"; queryDate is sent as
	        // seachDay on every load, including drill-down reloads.
	        queryDate=bl.getString("hzDate");
	        getHzData();
	 }
	 
	 //获取数据
	public void  getHzData(){
			String url=HttpUtil.SERVER_ADDRESS+"appStatic/dailyStatistics/datagrid"; 
	    	HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	    	RequestParams params = new RequestParams();
			params.addBodyParameter("userCode",myApp.getUserCode());
			params.addBodyParameter("appToken",myApp.getAppToken());
			params.addBodyParameter("seachDay",queryDate);
			// An empty string is treated the same as null, so the first load, made before any
			// drill-down, sends no orgId at all.
			if(orgId!=null && !"".equals(orgId)){
				params.addBodyParameter("orgId",orgId);
			}
			params.addBodyParameter("loginName",myApp.getLoginName());
			http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
						System.out.println("==========onStart");
						// The dialog is created here, and progressDialogClose relies on this field
						// having been set by onStart.
						progressDialog=ProgressDialog.show(mContext, "请稍等...","数据加载中...",true);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply body is DES-encrypted text; it is decrypted before setData
						// checks whether it is JSON.
						String data=DESUtils.decryptDES(responseInfo.result);
						setData(data);
						progressDialogClose();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogClose();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
			});
		}
		
		/**
		 * On non-JSON text, shows an error and returns before clearing, so the previously shown
		 * rows stay. Otherwise it replaces listData with the parsed rows (an empty result leaves
		 * an empty list), sets a new adapter and makes the ScrollView visible.
		 */
		private void setData(String data){
			if(!JsonParserUtil.isJson(data)){
				showDialog("返回数值数据格式错误！");
				return ;
			}
			listData.clear();
			JsonParserUtil jpu=new JsonParserUtil(data);
			ArrayList<HashMap<String, String>> dLst=jpu.getData();
			if(dLst.size()>0){
				listData.addAll(jpu.getData());
			}
			TjDjAdapter adapter=new TjDjAdapter(this, listData);
			lstView.setAdapter(adapter);
			layout.setVisibility(View.VISIBLE);
		}
		
	    private void showDialog(String mess) {   
			// Skips the dialog while the activity is finishing, because showing a dialog on a
			// finishing activity's window can throw.
			if (isFinishing()) return;
			new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
								 .setNegativeButton("确定", new DialogInterface.OnClickListener() {
								     	public void onClick(DialogInterface dialog, int which) {
									}
		    }).show();
		}
	    
	    /**
	     * Cancels only if the dialog is still showing; it is called from both the success and the
	     * failure callback.
	     */
	    public void progressDialogClose(){
	  	      if(  progressDialog.isShowing()){
	  	    	  progressDialog.cancel();
	  	      }
	  	} 
	    
	    @OnClick(value=R.id.mButtBak)
	    public void mButtBak(View v){
	    	Intent intent=new Intent();
		    intent.setClass(this,BusinessArchivesActivity.class);
		    startActivity(intent);
		    finish();
	    }
	    
	    @OnClick(value=R.id.btnQuery)
	    public void btnQuery(View v){
	    	
	    	 Intent intent=new Intent();
	    	 Bundle bl=new Bundle();
	    	 intent.putExtras(bl);
	    	 intent.setClass(this,TjMrgxQueryActivity.class);
	    	 startActivityForResult(intent,REQUEST_CODE);
	    }
	    
	    /**
	     * Binds each map in lists to one row. Row views are recycled through getView's view
	     * argument, so each branch resets the colours, underlines and listeners that the other
	     * branch may have set.
	     */
	    private class TjDjAdapter extends BaseAdapter{
	    	private Context context;
	    	private LayoutInflater inflater;
	    	private ArrayList<HashMap<String, String>>lists;
	    	public TjDjAdapter(Context context,ArrayList<HashMap<String, String>>lists) {
	    		this.context = context;
	    		this.lists = lists;
	    		inflater = LayoutInflater.from(context);
	    	}
	    	
	    	public int getCount() {
	    		return lists.size();
	    	}
	    	public Object getItem(int position) {
	    		return null;
	    	}
	    
	    	public long getItemId(int position) {
	    		return 0;
	    	}
	    	public View getView(final int position, View view, ViewGroup parent) {
	    		HashMap<String, String>map=lists.get(position);
	    		if (view == null) {
	    			view = inflater.inflate(R.layout.tj_mrgxdj_list_item, null);	    		
	    		}
	    		view.setBackgroundColor(Color.WHITE);
	    		TextView tjmc = (TextView)view.findViewById(R.id.tjmc);
	    		TextView sbzq = (TextView)view.findViewById(R.id.sbzq);
	    		TextView ysbcjs = (TextView)view.findViewById(R.id.ysbcjs);
	    		TextView th = (TextView)view.findViewById(R.id.th);
	    		TextView sbzs= (TextView)view.findViewById(R.id.sbzs);
	    		TextView zql = (TextView)view.findViewById(R.id.zql);
	    		
	    		  // In "xz" rows, th and sbzs become blue underlined links and the name cell is
	    		  // plain; every other row gets the reverse.
	    		  if("xz".equals(map.get("businessType"))){
	    			   th.setOnClickListener(new View.OnClickListener(){
	    					public void onClick(View v) {
		    					// Re-reads the row at click time through the captured position,
		    					// and passes its orgid and the current queryDate as the "orgid"
		    					// and "seachDay" extras.
		    					HashMap<String, String>currMap=lists.get(position);
		    				    Intent intent=new Intent();
		    					Bundle bl=new Bundle();
		    					bl.putString("orgid", currMap.get("orgid"));
		    					bl.putString("seachDay",queryDate);
			    			 	intent.putExtras(bl);
			    			    intent.setClass(TjMrgxdjActivity.this,TjMrgxdYsbActivity.class);
			    			 	// The detail screen opens only when the row has a non-empty orgid;
			    			 	// otherwise a short toast is shown instead.
			    			 	if(currMap.get("orgid") !=null &&!"".equals(currMap.get("orgid"))){
			        	 	  	    startActivityForResult(intent, REQUEST_CODE);
			    			 	}else{
			    			 		Toast.makeText(mContext,"没有对应的信息", Toast.LENGTH_SHORT).show();
			    			 	}
			    			}
	    		        });
	    			  
	    			   sbzs.setOnClickListener(new View.OnClickListener(){	
	    					public void onClick(View v) {
	    						HashMap<String, String>currMap=lists.get(position);
		    					Intent intent=new Intent();
		    					Bundle bl=new Bundle();
		    					bl.putString("orgid", currMap.get("orgid"));
		    					bl.putString("seachDay",queryDate);
			    			 	intent.putExtras(bl);
			    			    intent.setClass(TjMrgxdjActivity.this,TjMrgxWsbActivity.class);
			    			 	if(currMap.get("orgid") !=null &&!"".equals(currMap.get("orgid"))){
			        	 	  	     startActivityForResult(intent, REQUEST_CODE);
			    			 	}else{
			    			 		Toast.makeText(mContext,"没有对应的信息", Toast.LENGTH_SHORT).show();
			    			 	}
			    			}
	    			   });
	    			   
	    			   th.setTextColor(Color.BLUE);
	    			   // setFlags replaces the paint's whole flag set with the underline flag
	    			   // alone.
	    			   th.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	    			   sbzs.setTextColor(Color.BLUE);
	    			   sbzs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	    			   tjmc.setTextColor(Color.BLACK);
	    			   tjmc.getPaint().setUnderlineText(false);
	    			   tjmc.setOnClickListener(null);
	    			   
	    		  }else{
	    			  th.setTextColor(Color.BLACK);
	    			  th.getPaint().setUnderlineText(false);
	    			  th.setOnClickListener(null);
	    			  sbzs.setTextColor(Color.BLACK);
	    			  sbzs.getPaint().setUnderlineText(false);
	    			  sbzs.setOnClickListener(null);
	    			  tjmc.setTextColor(Color.BLUE);
	    			  tjmc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	    			  // Stores the tapped row's orgid in orgId and reloads this same screen, so
	    			  // listData is replaced with that organisation's rows.
	    			  tjmc.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								HashMap<String, String>currMap=lists.get(position);
								orgId=currMap.get("orgid");
								getHzData();
							}
	    			 });
	    		  }
	    		  sbzq.setTextColor(Color.BLACK);
	    		  zql.setTextColor(Color.BLACK);
	    		  
	    			tjmc.setText(map.get("name"));
	    			sbzq.setText(map.get("yingsb"));
	    			ysbcjs.setText(map.get("jsb"));
	    			th.setText(map.get("yisb"));
	    			sbzs.setText(map.get("wsb"));
	    			zql.setText(map.get("sbl"));
	    			
	    			// Alternates row backgrounds at alpha 250, overriding the white set earlier:
	    			// for example, row 0 is light grey (247) and row 1 is near-white (255).
	    			if (position%2 != 0) {
	    	    		view.setBackgroundColor(Color.argb(250, 255, 255, 255));
	    	    	}else{
	    	    		view.setBackgroundColor(Color.argb(250, 247, 247, 247));
	    	    	}
	    		return view;
	    	}
	    }

	    
	  	
}
