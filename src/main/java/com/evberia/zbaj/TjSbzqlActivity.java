/*
 * Shows a summary list for a date range fetched from the server, and lets the user drill into some
 * rows. onCreate reads startDate and endDate from the launching intent and calls getHzData, which
 * posts them with the session values from MyApp. The xUtils callback shows a progress dialog,
 * DES-decrypts the reply and hands it to setData, which refills listData and attaches a new
 * TjAdapter. Tapping the name cell of a row whose businessType is qzf or xz stores that row's
 * orgid in the shared orgId field and calls getHzData again, so the same screen reloads for that
 * organisation.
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

public class TjSbzqlActivity extends Activity {
	 
	/**
	 * Holds the activity itself so the anonymous callbacks below can use it for dialogs.
	 */
	private Context mContext = this;
	private MyApp myApp;
	@ViewInject(R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.lv)
	private ListView lstView;
	@ViewInject(R.id.layout1)
	private ScrollView layout;
	private ProgressDialog progressDialog;
	private String startDate;
	private String endDate;
	/**
	 * Request code passed with startActivityForResult when the query screen is opened.
	 */
	private int REQUEST_CODE = 2;
	/**
	 * Null until a drillable row is tapped, so the first load goes out without an orgid filter;
	 * each later tap overwrites it.
	 */
	private String orgId = null;

	/**
	 * Backing list shared with the adapter by reference; setData clears and refills this same
	 * instance rather than replacing it.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	
	protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, otherwise Android throws at
	    // runtime.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.tj_sbzql_list);
	    MyApplicationExit.getInstance().addActivity(this);
	    
	    myApp = (MyApp)getApplicationContext();
	    // Injection runs after setContentView so the @ViewInject fields resolve against the
	    // inflated layout and the @OnClick methods get bound; titleText is used right after.
	    ViewUtils.inject(this);
	    
	    titleText.setText("准确率汇总");
	    
	    Intent intent=this.getIntent();
		// The launching intent must carry an extras bundle; a missing date key just leaves that
		// field null.
		Bundle bl=intent.getExtras();
		startDate = bl.getString("startDate");
		endDate = bl.getString("endDate");
	    getHzData();
	  }
	
	/**
	 * Posts the session fields, the two dates and, when set, orgId to a path under
	 * HttpUtil.SERVER_ADDRESS. This is called once from onCreate and again on each drill-down tap.
	 */
	public void getHzData() {
    	
    	final String url=HttpUtil.SERVER_ADDRESS+"appStatic/reportCategory/datagrid";
    	
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("userCode", myApp.getUserCode());
    	params.addBodyParameter("appToken", myApp.getAppToken());
    	params.addBodyParameter("seachDay", startDate);
    	params.addBodyParameter("seachDayEnd", endDate);
    	// orgid is added only for a non-null, non-empty value, so the top-level load sends no
    	// organisation at all.
    	if(orgId!=null&&!"".equals(orgId)){
    		params.addBodyParameter("orgid", orgId);
    	}
    	
    	params.addBodyParameter("loginName", myApp.getLoginName());
    	HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT); 
        http.send(HttpRequest.HttpMethod.POST,
        		url,
        		params,
            new RequestCallBack<String>() {
        		
        		public void onStart() {
        			System.out.println("==========onStart");
        			// progressDialog is first assigned here, and progressDialogClose dereferences
        			// it, so the success and failure paths depend on onStart having run before
        			// them.
        			progressDialog = ProgressDialog.show(mContext,"请稍等...","数据加载中...",true);
                }

                public void onSuccess(ResponseInfo<String> responseInfo) {
                	// The response body is DES-encrypted and must be decrypted before the JSON
                	// check in setData.
                	String data = DESUtils.decryptDES(responseInfo.result);
                	setData(data);
                	// The spinner is dismissed only after setData has attached the new adapter.
                	progressDialogClose();
                }

                public void onFailure(HttpException error, String msg) {
                	progressDialogClose();
                	showDialog("网络异常，请稍候再试或联系管理员");
                }
        });
    }
	
	/**
	 * On a non-JSON reply, this only shows an error and leaves the previous rows and adapter in
	 * place. On a JSON reply, it rebuilds listData, attaches a fresh TjAdapter and makes the list
	 * container visible.
	 */
	private void setData(String data){
		
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
    	}else{
    		// The list is cleared only inside the valid-JSON branch, so a drill-down result
    		// replaces the rows instead of adding to them.
    		listData.clear();
    		JsonParserUtil jpu = new JsonParserUtil(data);
    		ArrayList<HashMap<String,String>> dLst = jpu.getData();
    		if(dLst.size()>0){
    			listData.addAll(jpu.getData());
    		}
    		TjAdapter adapter = new TjAdapter(this, listData);
    		lstView.setAdapter(adapter);
			// The scroll container is made visible only once a reply has parsed as JSON.
			layout.setVisibility(View.VISIBLE);
    	}
	}
	
	private void showDialog(String mess){
        // Stops a late network callback from trying to open a dialog for an activity that is
        // already closing.
        if (isFinishing()) return;
        new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
        .setNegativeButton("确定",new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
           }
       }).show();
    }
	
	public void progressDialogClose() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
	
	/**
	 * Binds each row map to the seven text cells of tj_sbzql_list_item. The count comes straight
	 * from the shared list, so every row of listData gets a view.
	 */
	private class TjAdapter extends BaseAdapter {
		private Context context;
	    private ArrayList<HashMap<String, String>> lists;
	    private LayoutInflater inflater;

	    public TjAdapter(Context context, ArrayList<HashMap<String, String>> lists) {
	        this.context = context;
	        this.lists = lists;
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        return lists.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }

	    @Override
	    public View getView(final int position, View view, ViewGroup parent) {
	    	final HashMap<String, String> map = lists.get(position);
	        // Recycled views are reused as they are, which is why every colour, flag and listener
	        // below is set again on each bind.
	        if (view == null) {
	            view = inflater.inflate(R.layout.tj_sbzql_list_item, null);
	        }
	        view.setBackgroundColor(Color.WHITE);
	        final TextView tjmc = (TextView) view.findViewById(R.id.tjmc);
	        TextView sbzq = (TextView) view.findViewById(R.id.sbzq);
	        TextView th = (TextView) view.findViewById(R.id.th);
	        TextView wfsbzs = (TextView) view.findViewById(R.id.wfsbzs);
	        TextView bpas = (TextView) view.findViewById(R.id.bpas);
	        TextView sbzs = (TextView) view.findViewById(R.id.sbzs);
	        TextView zql = (TextView) view.findViewById(R.id.zql);
	        
			// Only rows whose businessType is qzf or xz are drillable; every other row, including
			// those with a missing businessType, takes the else branch.
			if ("qzf".equals(map.get("businessType")) || "xz".equals(map.get("businessType"))) {
				tjmc.setTextColor(Color.BLUE);
				// setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG.
				tjmc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tjmc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row is looked up again at tap time, using the captured position.
						HashMap<String, String> currMap = lists.get(position);
						orgId = currMap.get("orgid");
						// Reloads this same screen with the tapped row's orgid.
						getHzData();
					}
				});
				
			} else {
				// Resets the styling and clears the listener so a recycled view that last showed a
				// drillable row does not stay blue, underlined or clickable.
				tjmc.setTextColor(Color.BLACK);
				tjmc.getPaint().setUnderlineText(false);
				tjmc.setOnClickListener(null);
			}
	       
	        sbzq.setTextColor(Color.BLACK);
	        th.setTextColor(Color.BLACK);
	        wfsbzs.setTextColor(Color.BLACK);
	        bpas.setTextColor(Color.BLACK);
	        sbzs.setTextColor(Color.BLACK);
	        zql.setTextColor(Color.BLACK);
			
	        // Each cell shows one server key: name, reportRight, reportBack, reportAll,
	        // reportBpaAll, all and precision, in that order.
	        tjmc.setText(map.get("name"));
	        sbzq.setText(map.get("reportRight"));
	        th.setText(map.get("reportBack"));
	        wfsbzs.setText(map.get("reportAll"));
	        bpas.setText(map.get("reportBpaAll"));
	        sbzs.setText(map.get("all"));
	        zql.setText(map.get("precision"));
	        
	        // Stripes the rows by index: even positions such as 0 and 2 get grey (247), and odd
	        // positions such as 1 and 3 get white (255), both at alpha 250.
	        if (position % 2 != 0) {
	                view.setBackgroundColor(Color.argb(250, 255, 255, 255));
	        } else {
	                view.setBackgroundColor(Color.argb(250, 247, 247, 247));
	        }


	        return view;
	    }
	}
	
	  /*****************
     * 响应返回按钮事件
     *****************/
    @OnClick(R.id.mButtBak)
    public void mButtBak(View v) {
    	// 返回
    	Intent intent = new Intent();
		// Going back starts BusinessArchivesActivity explicitly and then finishes this screen.
		intent.setClass(TjSbzqlActivity.this, BusinessArchivesActivity.class);
		startActivity(intent);
		TjSbzqlActivity.this.finish();
    }
    
    /******************
     * 打开查询页面
     *****************/
    @OnClick(R.id.btnQuery)
    public void btnQuery(View v) {    
    	Intent intent = new Intent();
    	Bundle b = new Bundle();
    	// The queryFlag extra tells TjsbzqlQueryActivity which class opened it.
    	b.putString("queryFlag", "TjSbzqlActivity");
    	intent.putExtras(b);
    	intent.setClass(TjSbzqlActivity.this, TjsbzqlQueryActivity.class);
    	startActivityForResult(intent, REQUEST_CODE);  
    	
    }
}
