/*
 * Lists reports filed for one query day and one organisation id, on a screen titled 已上报
 * (reported). onCreate reads seachDay and orgid from the intent extras and calls getHzData, which
 * POSTs them with the user code, app token and login name held by MyApp. The reply goes through
 * DESUtils.decryptDES into setData, which refills listData from the parsed JSON and binds
 * TjDjAdapter, whose rows show five fields per entry. The progress dialog created in onStart is
 * closed on success and on failure alike, and load errors are reported through showDialog.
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
 * 已上报列表
 */
public class TjMrgxdYsbActivity extends Activity{
	/**
	 * Assigned only in the request's onStart callback and closed through progressDialogClose.
	 */
	private ProgressDialog progressDialog;   //数据加载进度条
	
	@ViewInject(R.id.lv)
	private  ListView lstView ;
	
	//布局中的控件ID绑定
	@ViewInject(R.id.titleText)
	private TextView titleText;        //标题

	//变量区域
	private MyApp myApp;               //系统生命周期内的全局变量
	/**
	 * The activity itself, used as the owner of the progress and alert dialogs.
	 */
	private Context mContext=this;     //上下文
	private int REQUEST_CODE = 2;
	/**
	 * Query day from the seachDay extra, sent to the server under the same key.
	 */
	private String queryDate;
	/**
	 * Organisation id from the orgid extra, sent under the same key.
	 */
	private String orgId;
	//数据源列表
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>(); 
	
	//列表所在布局
	@ViewInject(R.id.layout1)
	private ScrollView layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题及系统时间
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fullscreen flag and the no-title request must precede setContentView, because window
		// features cannot be requested once content exists.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tj_ysb_list);
		//加入退出管理
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) this.getApplicationContext();
		//模块注入
		ViewUtils.inject(this);
		titleText.setText("已上报");
		Intent intent = getIntent();
		// The launcher must pass extras with seachDay and orgid; if there are no extras, getExtras
		// returns null and the lookup below throws.
		Bundle bl = intent.getExtras();
		queryDate = bl.getString("seachDay");
		orgId = bl.getString("orgid");
		//数据加载
		getHzData();
	}
	
	/**
	 * 数据加载
	 */
	public void  getHzData(){
		// The POST body carries the query day and organisation id, plus the credentials from
		// MyApp.
		String url=HttpUtil.SERVER_ADDRESS+"appStatic/dailyStatistics/ysbdatagrid";			//接口请求URL
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode",myApp.getUserCode());  	  //用户編号
		params.addBodyParameter("appToken",myApp.getAppToken());  	//应用令牌
		params.addBodyParameter("seachDay",queryDate);  	//获取查询日期
		params.addBodyParameter("orgid",orgId);  	//获取单位编号
		params.addBodyParameter("loginName",myApp.getLoginName());  		//登录名
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// Each load builds a new HttpUtils with the shared timeout; the callbacks drive the
		// progress dialog, the list and the error alert.
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println("==========onStart");
				progressDialog = ProgressDialog.show(mContext, "请稍等...","数据加载中...", true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The body passes through DESUtils.decryptDES before parsing, and setData runs
				// before the dialog is closed.
				String data = DESUtils.decryptDES(responseInfo.result);
				setData(data);
				progressDialogClose();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				// A failed request leaves listData as it was and shows only the generic network
				// alert.
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}
	
	 /**
	  * 设置和解析数据
	  */
	  private void setData(String data) {
		 // Cleared before the JSON check, so a reply that is not JSON leaves listData empty and,
		 // through the shared reference, the adapter's count at zero too.
		 listData.clear();
		  //判断数据格式是否为json格式
		  if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
		  }else{
			JsonParserUtil jpu=new JsonParserUtil(data);
			ArrayList<HashMap<String, String>> dLst =jpu.getData();
			// With zero entries nothing is copied, but an empty adapter is still bound and the
			// layout is still made visible.
			if(dLst.size()>0){
			 listData.addAll(jpu.getData());
			}
			// TjDjAdapter keeps a reference to listData, not a copy, so changes to listData change
			// what the adapter reports.
			TjDjAdapter adapter=new TjDjAdapter(this,listData);
		    lstView.setAdapter(adapter);
		    layout.setVisibility(View.VISIBLE);
		  }
	}
	
	/**
	 * 弹出层
	 * */
	private void showDialog(String mess){
		// Returns without an alert when the activity is finishing, so a late network callback does
		// not attach a dialog to a closing window.
		if (isFinishing()) return;
		new AlertDialog.Builder(mContext)
		.setTitle("消息提示")
		.setMessage(mess)
		.setNegativeButton("确定", 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
	}
	
	/**
	 * 进度条关闭
	 */
	public void progressDialogClose(){
		if(progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
	
	/**
	 * 返回按钮
	 */
	@OnClick(R.id.leftButt)
	public void mButtBak(View v){
		// Back only finishes, returning to whichever screen launched this list.
		finish();
	}

	/**
	 * 数据输出列表适配器
	 * */
	private class TjDjAdapter  extends BaseAdapter  {
		private  LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> lists;
		private Context context;
		
		
		public TjDjAdapter(Context  context, ArrayList<HashMap<String, String>> lists) {
			this.context = context;
			this.lists = lists;
			inflater = LayoutInflater.from(context); 
		}

		@Override
		public int getCount() {
			return lists.size();  
		}
		@Override
		public Object     getItem(int position) {
			return null; 
		}
		@Override
		public long getItemId(int position) {
			return 0;   
		}
		/**
		 * Inflates tj_ysb_list_item only when no recycled row is passed in; colors are reapplied
		 * on each call because a reused row keeps its previous position's settings.
		 */
		@Override
		public View         getView(int position, View convertView, ViewGroup parent) {   
			
			HashMap<String, String>  map =lists.get(position);		
			if(convertView==null){         
				convertView = inflater.inflate(R.layout.tj_ysb_list_item, null);
			}
			convertView.setBackgroundColor(Color.WHITE);
			//NOD:数据行没有点击事件处理
			
			//通过绑定的控件使用对应的字段
			TextView sbdw = (TextView) convertView.findViewById(R.id.sbdw);
			TextView sbr = (TextView) convertView.findViewById(R.id.sbr);
			TextView sbsj = (TextView) convertView.findViewById(R.id.sbsj);
			TextView sfwf = (TextView) convertView.findViewById(R.id.sfwf);
			TextView wf = (TextView) convertView.findViewById(R.id.wf);
			sbdw.setTextColor(Color.BLACK);
			sbr.setTextColor(Color.BLACK);
			sbsj.setTextColor(Color.BLACK);
			sfwf.setTextColor(Color.BLACK);
			wf.setTextColor(Color.BLACK);
			// Keys per text view: sbdw addOrgName, sbr addreport, sbsj addtime, sfwf is_weifa, wf
			// illname; values are shown as returned, with no formatting.
			sbdw.setText( map.get("addOrgName"));
			sbr.setText( map.get("addreport"));
			sbsj.setText( map.get("addtime"));
			sfwf.setText( map.get("is_weifa"));
			wf.setText( map.get("illname"));
			
			// Striped rows: position 0 is even and gets argb(250,247,247,247), a light grey;
			// position 1 is odd and gets argb(250,255,255,255), white; both use alpha 250 of 255.
			if(position%2!=0){
				convertView.setBackgroundColor(Color.argb(250,255,255,255));
			}else{
				convertView.setBackgroundColor(Color.argb(250,247,247,247));
			}
			return convertView;
		}
	}
	
}
