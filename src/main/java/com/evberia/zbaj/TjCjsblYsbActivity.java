/*
 * Shows, for one unit and month passed in by the caller, the submitted reports as a list. onCreate
 * reads the month and unit id from the intent extras and calls getHzData, which posts them with
 * the user's credentials and login name. The request's start opens a progress dialog; on success
 * the reply is DES-decrypted and fed to setData, and only then is the dialog closed; on failure it
 * closes and a network message appears. setData rebuilds listData and binds a TjDjAdapter that
 * shows five fields per report with alternating row shades.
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
 * 已上报日期
 *
 */
public class TjCjsblYsbActivity extends Activity {
	private Context mContext = this;
	
	/**
	 * Set only in the request's onStart; progressDialogClose and onDestroy both use this instance.
	 */
	private  ProgressDialog  progressDialog;
	private int REQUEST_CODE = 2;
	
	private MyApp myApp;
	private String queryDate = "";
	private String orgId = "";
	/**
	 * Shared with each new adapter; setData empties and refills this one list instead of creating
	 * another.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		
	@ViewInject(R.id.lv)
	private ListView lstView;
	
	@ViewInject(R.id.layout1)
	private ScrollView layout;	

	@ViewInject(R.id.titleText)
	private TextView titleText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉信息栏
		this.setContentView(R.layout.tj_cjsbl_ysb_list);
		MyApplicationExit.getInstance().addActivity(this);
	    myApp = (MyApp) getApplicationContext();
	    ViewUtils.inject(this);
	    titleText.setText("已上报天数");
	       
		Intent intent = getIntent();
	    Bundle  bl=intent.getExtras();
		           
	    // The caller must supply extras named seachMonth and orgid; unlike the unreported-days
	    // screen, no unit name is read.
	    queryDate = bl.getString("seachMonth");
	    orgId = bl.getString("orgid");
	    
	    getHzData();   	  
	}	

	/**
	 * <li>功能描述：向服务器请求数据
	 * 
	 * <li>返回类型：void 
	 */
	public void getHzData() {
		// Posts credentials, month, unit id and login name to the reported-entries endpoint.
		String url = HttpUtil.SERVER_ADDRESS + "appStatic/villageStatistics/ysbdatagrid";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("seachMonth", queryDate);
		params.addBodyParameter("orgid", orgId);
		params.addBodyParameter("loginName", myApp.getLoginName());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onStart() {
						System.out.println("==========onStart");
						progressDialog = ProgressDialog.show(mContext, "请稍等...",
								"数据加载中...", true);
					};

					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = DESUtils.decryptDES(responseInfo.result);
						// Rows are bound before the dialog closes, so the list is filled when it
						// becomes visible.
						setData(data);
						progressDialogClose();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						//关闭对话框
						progressDialogClose();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * <li>功能描述：数据处理
	 * 
	 * <li>@param data 返回的json 数据
	 * <li>返回类型：void 
	 */
	private void setData(String data) {
		
		// Emptying first stops old rows from piling up; a reply that is not JSON leaves the list
		// empty, shows a format message and keeps the layout hidden.
		listData.clear();
		
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data);
			ArrayList<HashMap<String, String>> dLst = jpu.getData();
			// With zero entries an adapter is still set and the layout shown, so the user sees an
			// empty list.
			if (dLst.size() > 0) {
				listData.addAll(jpu.getData());
			}
			
			TjDjAdapter adapter = new TjDjAdapter(this, listData);
			lstView.setAdapter(adapter);
			// The result area appears only after a JSON reply has been handled.
			layout.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * <li>功能描述：弹出提示信息
	 * 
	 * @param mess
	 */
	private void showDialog(String mess) {
		if (isFinishing()) return;
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	
	/**
	 * <li>功能描述：关闭进度条提示框
	 */	
	public void progressDialogClose()
	{
        // Cancels only a visible dialog, so a second close does nothing.
        if (progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing on destroy stops the dialog from outliving its window if the screen closes
		// while loading.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Rows come only from lists.get(position); getItem returns null and getItemId returns 0, so
	 * neither identifies a row.
	 */
	private class TjDjAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater; // 视图容器
		private ArrayList<HashMap<String, String>> lists;

		public TjDjAdapter(Context context, ArrayList<HashMap<String, String>> lists) {

			this.context = context;
			this.lists = lists;

			this.inflater = LayoutInflater.from(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> map = lists.get(position);
			// Recycled row views keep old content, so all five texts and their colours are set
			// again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tj_cjsbl_ysb_list_item, null);
			}
			convertView.setBackgroundColor(Color.WHITE);
			
			TextView sbdw = (TextView) convertView.findViewById(R.id.sbdw);
			TextView sbr = (TextView) convertView.findViewById(R.id.sbr);
			TextView sbsj = (TextView) convertView.findViewById(R.id.sbsj);
			TextView sfwf = (TextView) convertView.findViewById(R.id.sfwf);
			TextView wf= (TextView) convertView.findViewById(R.id.wf);
			
			sbdw.setTextColor(Color.BLACK);
			sbr.setTextColor(Color.BLACK);
			sbsj.setTextColor(Color.BLACK);
			sfwf.setTextColor(Color.BLACK);
			wf.setTextColor(Color.BLACK);
			
			// Reads the keys addOrgName, addreport, addtime, is_weifa and illname; a missing key
			// shows as empty text.
			sbdw.setText(map.get("addOrgName"));
			sbr.setText(map.get("addreport"));
			sbsj.setText(map.get("addtime"));
			sfwf.setText(map.get("is_weifa"));
			wf.setText(map.get("illname"));
			
			// Zero-based: positions 1, 3, 5 get near-opaque white and 0, 2, 4 light grey (247),
			// overriding the white set earlier in this method.
			if (position % 2 != 0){
				convertView.setBackgroundColor(Color.argb(250,255,255,255)); //奇数行白色
			}else{
				convertView.setBackgroundColor(Color.argb(250,247,247,247)); //偶数行浅灰色
			}		
			return convertView;

		}
	}
	
	@OnClick(R.id.goBack)
	public  void mButtBak(View v){
		finish();
	}

		
}
