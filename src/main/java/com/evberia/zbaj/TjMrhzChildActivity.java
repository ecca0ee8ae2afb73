/*
 * Loads a detail summary table for a date range and organisation and shows it in a list whose row
 * bodies scroll sideways with the header. onCreate reads startDate, endDate and orgid from the
 * launching intent's extras and calls getHzData. getHzData POSTs them with the user's code, token
 * and login name from MyApp. The response is DES-decrypted and handed to setData, which parses the
 * JSON into listData and binds it through DataAdapter. A progress dialog spans the request; it is
 * opened in onStart and closed on success or failure, and failures are reported in an alert.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.listAdapter.HVListView;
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
 * 地域汇总-详细 TjMrhzChildActivity
 */
public class TjMrhzChildActivity extends Activity {
	
	/**
	 * Request code passed to startActivityForResult when the query screen is opened.
	 */
	private int REQUEST_CODE=4;
	
	private String startDate;
	private String endDate;
	
	@ViewInject(R.id.titleText) private TextView titleText;  			//标题
	@ViewInject(android.R.id.list) private HVListView mListView;  //列表
	/**
	 * Assigned in setData, not onCreate; getView relies on it, so it must be set before the list
	 * first lays out its rows.
	 */
	private LayoutInflater mInflater;
	
	/**
	 *  上下文
	 */
	private Context mContext = this;
	/**
	 * Created in the request's onStart callback, so progressDialogClose depends on onStart having
	 * run first.
	 */
	private ProgressDialog progressDialog;

	private MyApp myApp;
	private String orgId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 		
		setContentView(R.layout.tj_mrhz_list_main);
		MyApplicationExit.getInstance().addActivity(this);//activity管理类
		// Fills the @ViewInject fields and binds the @OnClick methods; it must run after
		// setContentView and before titleText is used.
		ViewUtils.inject(this);
		myApp = (MyApp)getApplicationContext();
		// 初始化组件
		titleText.setText("地域汇总");
		// Gives the list its header row, so getHeadScrollX can report how far the header has
		// scrolled for getView to match.
		mListView.mListHead=(LinearLayout) findViewById(R.id.head);
		
		Intent intent = this.getIntent();
		// The launching intent must carry extras, because bl is read without a null check.
		Bundle bl = intent.getExtras();
		startDate = bl.getString("startDate");
		endDate = bl.getString("endDate");		
		orgId = bl.getString("orgid");		
		getHzData();
	}

	/**
	 * 获取数据
	 */
	public void getHzData() {
		
		String url = HttpUtil.SERVER_ADDRESS+"appStatic/geographicStatistics/datagrid";
		RequestParams params =new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		// The date range goes to the server as seachDay and seachDayEnd, and the organisation as
		// orgid.
		params.addBodyParameter("seachDay", this.startDate);
		params.addBodyParameter("seachDayEnd", this.endDate);
		params.addBodyParameter("orgid", this.orgId);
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
					// The response body is DES-encrypted text; it is decrypted before the JSON
					// check in setData.
					String data = DESUtils.decryptDES(responseInfo.result);
					setData(data);
					// Closed only after setData has bound the list, so the spinner stays up while
					// the rows are built.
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
	 * Single list reused for every load; each new adapter gets this same instance.
	 */
	private ArrayList<HashMap<String, String>> listData=new ArrayList<HashMap<String, String>>();

	/**
	 * 设置数据
	 */
	private void setData(String data) {
		// Cleared first, so an invalid response leaves no old rows in listData.
		listData.clear();
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data);

			ArrayList<HashMap<String, String>> dLst = jpu.getData();
			if (dLst.size() > 0) {
				// Calls getData a second time; the rows come from that second call, not from dLst.
				listData.addAll(jpu.getData());
			}
			// A fresh adapter is attached on each successful parse rather than notifying the old
			// one.
			mListView.setAdapter(new DataAdapter(listData));
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}
	}
	
	private class DataAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> lists;
		public DataAdapter(ArrayList<HashMap<String, String>> lists) {
			super();
			this.lists = lists;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position straight from lists, so the list does not rely on getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap<String, String> map=lists.get(position);
			// Reuses a recycled row view when one is passed in; otherwise inflates a new row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tj_mrhz_list_item, null);
				}
			// This white background is replaced below by the alternating row colour.
			convertView.setBackgroundColor(Color.WHITE);
		            TextView item1=(TextView)convertView.findViewById(R.id.item1);
		            TextView item2=(TextView)convertView.findViewById(R.id.item2);
		            TextView item3=(TextView)convertView.findViewById(R.id.item3);
		            TextView item4=(TextView)convertView.findViewById(R.id.item4);
		            TextView item5=(TextView)convertView.findViewById(R.id.item5);
		            
		            TextView item6=(TextView)convertView.findViewById(R.id.item6); 
		            TextView item7=(TextView)convertView.findViewById(R.id.item7);
		            TextView item8=(TextView)convertView.findViewById(R.id.item8);
		            TextView item9=(TextView)convertView.findViewById(R.id.item9);
		            TextView item10=(TextView)convertView.findViewById(R.id.item10);
		            
		            TextView item11=(TextView)convertView.findViewById(R.id.item11);
		            TextView item12=(TextView)convertView.findViewById(R.id.item12);
		            TextView item13=(TextView)convertView.findViewById(R.id.item13);
		            TextView item14=(TextView)convertView.findViewById(R.id.item14);
		            TextView item15=(TextView)convertView.findViewById(R.id.item15);
		            
		            TextView item16=(TextView)convertView.findViewById(R.id.item16);
		            TextView item17=(TextView)convertView.findViewById(R.id.item17);
					
					// Only the first five columns get black text; the rest keep the layout's own
					// colour.
					item1.setTextColor(Color.BLACK);
					item2.setTextColor(Color.BLACK);
					item3.setTextColor(Color.BLACK);
					item4.setTextColor(Color.BLACK);
					item5.setTextColor(Color.BLACK);
			               		        
			        // Column 1 shows the name; the others are filled from fixed string keys of the
			        // row map.
			        item1.setText(map.get("name")); 
			        item2.setText(map.get("1"));
			        item3.setText(map.get("5")); 
			        item4.setText(map.get("9"));
			        item5.setText(map.get("14"));
			        
			        item6.setText(map.get("19")); 
			        item7.setText(map.get("24"));
			        item8.setText(map.get("30")); 
			        item9.setText(map.get("33"));
			        item10.setText(map.get("38"));
			        
			        item11.setText(map.get("46")); 
			        item12.setText(map.get("76"));
			        item13.setText(map.get("84")); 
			        item14.setText(map.get("91"));
			        item15.setText(map.get("93"));
			        
			        item16.setText(map.get("98")); 
			        item17.setText(map.get("912345678"));

				// 行内可横向滚动部分与表头保持同一滚动位置
				ViewGroup vg = (ViewGroup) convertView;		
				// Assumes the row layout's second child is the horizontally scrolling part.
				View child = vg.getChildAt(1);
				int head = mListView.getHeadScrollX();
				// Scrolls only when the offsets differ, so a recycled row scrolled earlier lines
				// up with the header again.
				if (child.getScrollX() != head) {
					child.scrollTo(mListView.getHeadScrollX(), 0);
					}
		        // Alternating shading: position 0 gets 247/247/247 grey and position 1 gets white,
		        // both at alpha 250.
		        if(position % 2 !=0){
		        	convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		        }else {
		        	convertView.setBackgroundColor(Color.argb(250, 247, 247, 247));
				}
			return convertView;
		}
	}

	/**
	 * 提示框
	 */
	private void showDialog(String mess) {
		// Skips the dialog once the activity is finishing, so nothing is shown on a window that is
		// closing.
		if (isFinishing()) return;
		// The single button has an empty handler, so pressing it only dismisses the dialog.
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
		// Cancels only a dialog that is still showing, so a second close call does nothing.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * 查询按钮点击事件
	 */
	@OnClick(R.id.btnQuery)
	public void btnQuery(View v){
		Intent intent= new Intent();
		Bundle bl = new Bundle();
		// queryFlag tells the query screen which activity opened it, and orgid carries the current
		// organisation along.
		bl.putString("queryFlag", "TjMrhzChildActivity");
		bl.putString("orgid", orgId);
		intent.putExtras(bl);
		intent.setClass(this, TjsbzqlQueryActivity.class);
		this.startActivityForResult(intent, REQUEST_CODE);
		// Finishing right after the launch means the query screen takes this screen's place in the
		// back stack.
		finish();		
	}
	
	/**
	 * 返回按钮点击事件
	 */
	@OnClick(R.id.mButtBak)
	public void mButtBak(View v){
		// Back just finishes this activity and returns to whatever is beneath it.
		finish();		
	}
	
	
}
