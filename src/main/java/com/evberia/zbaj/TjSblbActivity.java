/*
 * Fetches a per-category summary for a date range and lists each category's name with three
 * figures. onCreate reads startDate and endDate from the launching intent's extras and calls
 * getHzData. getHzData POSTs them with MyApp's user code, token and login name. The DES-decrypted
 * response goes to setData, which parses the JSON into listData, binds it through TjAdapter and
 * reveals the hidden scroll container. A progress dialog covers the request, and failures raise an
 * alert.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

/**
 * 统计-类别汇总
 */
public class TjSblbActivity extends Activity {

	/**
	 * Request code used when opening the query screen from btnQuery.
	 */
	private int REQUEST_CODE=2;
	private String startDate;
	private String endDate;
	
	
	@ViewInject(R.id.titleText) private TextView titleText;  			//标题
	@ViewInject(R.id.lv) private ListView lstView;  //列表	
	/**
	 * Container that setData makes visible once a response has parsed as JSON.
	 */
	@ViewInject(R.id.layout1) private ScrollView layout;
	
	/**
	 *  上下文
	 */
	private Context mContext = this;
	/**
	 * Set in the request's onStart callback; progressDialogClose assumes it already exists.
	 */
	private ProgressDialog progressDialog;

	private MyApp myApp;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the window feature call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 		
        setContentView(R.layout.tj_sblb_list);
		MyApplicationExit.getInstance().addActivity(this);//activity管理类    	
    	myApp = (MyApp)getApplicationContext();
		// Injects the annotated views and click handlers; titleText is only usable after this
		// call.
		ViewUtils.inject(this);
        // 初始化组件
		titleText.setText("类别汇总");
		Intent intent = this.getIntent();
		// Extras are required here; a launch without them leaves bl null.
		Bundle bl = intent.getExtras();
		startDate = bl.getString("startDate");
		endDate = bl.getString("endDate");
		
		getHzData();
    }
	
	/**
	 * 统计 - 类别汇总
	 */
	public void getHzData() {
		String url = HttpUtil.SERVER_ADDRESS+"appStatic/summaryReport/datagrid";
		RequestParams params =new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		// The start and end dates go to the server under the parameter names problem and deal.
		params.addBodyParameter("problem", this.startDate);
		params.addBodyParameter("deal", this.endDate);
		params.addBodyParameter("loginName", myApp.getLoginName());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST,
		    url,
		    params,
		    new RequestCallBack<String>() {
				@Override
				public void onStart() {
					System.out.println("==========onStart");
					progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The body is DES-decrypted before setData checks that it is JSON.
					String data = DESUtils.decryptDES(responseInfo.result);
					setData(data);
					// Closed after the list is bound, so the spinner covers both parsing and
					// binding.
					progressDialogClose();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// 数据加载失败
					progressDialogClose();
					showDialog("网络异常，请稍候再试或联系管理员");
				}
			});

	}
	
	/**
	 * Shared list that setData clears and refills and each new TjAdapter wraps.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

	/**
	 * 显示数据到列表
	 */
	private void setData(String data) {
		// Cleared before parsing, so a non-JSON response leaves the list data empty and shows an
		// alert instead.
		listData.clear();
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data);

			ArrayList<HashMap<String, String>> dLst = jpu.getData();
			if (dLst.size() > 0) {
				// The rows come from a second getData call, not from the dLst already fetched.
				listData.addAll(jpu.getData());
			}
            TjAdapter adapter=new TjAdapter(this,listData);
            lstView.setAdapter(adapter);
            // The list's container is revealed only on this path; after a parse error or a network
            // failure it keeps its layout visibility.
            layout.setVisibility(View.VISIBLE);
		}
	}
 
	/**
	 * Adapter that builds one row per map, with its own inflater taken from the context passed in.
	 */
	private class TjAdapter extends BaseAdapter{
        
		private Context context;
		private ArrayList<HashMap<String, String>> lists;
		private LayoutInflater inflater;
        public TjAdapter(Context context,ArrayList<HashMap<String, String>> lists)
        {
            this.context=context;
            this.lists=lists;
            inflater=LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; getView reads rows by position directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			 HashMap<String, String> map=lists.get(position);
	    	// Inflates a new row only when no recycled view is supplied.
	    	if (view == null) {
				view = inflater.inflate(R.layout.tj_sblb_list_item, null);
			}
			view.setBackgroundColor(Color.WHITE);
	            TextView tjmc=(TextView)view.findViewById(R.id.tjmc);
	            TextView th=(TextView)view.findViewById(R.id.th);
	            TextView sbzs=(TextView)view.findViewById(R.id.sbzs);
	            TextView zql=(TextView)view.findViewById(R.id.zql);
				
				tjmc.setTextColor(Color.BLACK);
				th.setTextColor(Color.BLACK);
				sbzs.setTextColor(Color.BLACK);
				zql.setTextColor(Color.BLACK);
		               
		        // Fills the four columns from the name, reportAll, reportBack and precision keys
		        // of the row map.
		        tjmc.setText(map.get("name")); 
		        th.setText(map.get("reportAll"));
		        sbzs.setText(map.get("reportBack")); 
		        zql.setText(map.get("precision"));
			
		        // Odd positions get white and even ones light grey, both at alpha 250; row 0 is
		        // grey and row 1 white.
		        if(position % 2 !=0){
		        	view.setBackgroundColor(Color.argb(250, 255, 255, 255));
		        }else {
		        	view.setBackgroundColor(Color.argb(250, 247, 247, 247));
				}
	    	return view;
		}

		
	}
	
	/**
	 * 提示框
	 */
	private void showDialog(String mess) {
		// Returns early while the activity is finishing, so no alert is attached to a closing
		// window.
		if (isFinishing()) return;
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		
	}
	
	/**
	 * 功能描述:关闭进度提示对话框
	 */
	public void progressDialogClose() {
		// Cancels only a dialog that is still showing; a second call does nothing.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	

	/**
	 * 返回按钮点击事件
	 */
	@OnClick(R.id.buttBak)
	public void mButtBak(View v){
        Intent intent= new Intent();
		// Back opens BusinessArchivesActivity and then finishes this screen.
		intent.setClass(this, BusinessArchivesActivity.class);
		startActivity(intent);	
		finish();	
	}	
	
	/**
	 * 查询按钮点击事件
	 */
	@OnClick(R.id.dateSearch)
	public void btnQuery(View v){
        Intent intent= new Intent();
		Bundle bl = new Bundle();
		// Identifies this screen to the query activity; unlike the detail screen, no orgid is sent
		// and this activity stays open.
		bl.putString("queryFlag", "TjSblbActivity");
		intent.putExtras(bl);
		intent.setClass(this, TjsbzqlQueryActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE);
	}	
}
