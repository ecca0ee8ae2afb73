/*
 * Shows one contact's details, taken from the launching intent's extras, and offers to call or
 * text that contact. onCreate copies loginName, name, sex, mobile, phone and orgName into text
 * views. The call button reads the shown mobile back and asks for confirmation before dialing. The
 * SMS button forwards the same extras to TxlDxDetailActivity. The class also carries a request
 * path: getData posts credentials, onSuccess decrypts the reply, and FillData stores listData and
 * page from the JSON. A list row click passes that row's case-node fields to
 * CaseHuanjieInfoActivity.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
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
import java.util.List;
import java.util.Map;

/**
 *  通讯录人员详情Activity
 * 
 */
public class TxlDetailActivity extends Activity {
    @ViewInject(value=R.id.titleText, parentId=R.id.topLayout)
    private TextView titleText;
    @ViewInject(R.id.scrollView)
    private ScrollView sv;//滑动到顶部
    /**
     * The activity itself is used as the context, because the AlertDialogs and ProgressDialog
     * shown here need an activity context rather than the application.
     */
    Context mContext=this;
    
    /**
     * getData posts to url, and both callbacks reset url to baseUrl, so a url changed for one
     * request is restored once that request ends, whether it succeeds or fails.
     */
    private String url,baseUrl;
    private MyApp myApp;
	private ProgressDialog progressDialog;
    
	 @ViewInject(R.id.user_loginName)
	    private TextView user_loginName;        // 登录名
	    @ViewInject(R.id.user_sex)
	    private TextView user_sex;     // 性别
	    @ViewInject(R.id.user_mobile)
	    private TextView user_mobile;        // 手机号码
	    @ViewInject(R.id.user_orgName)
	    private TextView user_orgName;     // 部门
	    @ViewInject(R.id.user_phone)
	    private TextView user_phone;        // 电话
	    @ViewInject(R.id.user_name)
	    private TextView username;     // 姓名
	    @ViewInject(R.id.lvList)
	    private ListView list;	
	    @ViewInject(R.id.galley)
	    private MyHorizontalScrollView descImageGally;
	    
	    private HorizontalScrollViewAdapter checkImageAdapter;
	    private HorizontalScrollViewAdapter descImageAdapter;
	    private HorizontalScrollViewAdapter publishImageAdapter;
	    private String disposepic;
	    
	    private String id;    
    	private String pageNo;
    	private String totalCount;
    	private String totalPages;
    	private HashMap<String,String> page=new HashMap<String,String>();
    	private String mobile;
	 	
    	/**
    	 * Passed to startActivityForResult for both the case-node screen and the SMS screen.
    	 */
    	private int REQUEST_CODE = 2;
		private String data ="";
		private ArrayList<HashMap<String, String>> listData;// 列表
		private SpecialAdapter listDbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.txl_detail);
		MyApplicationExit.getInstance().addActivity(this);
		//使输入框自适应键盘抬高
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this);
		// Keeps the scroll position at the top when the screen opens.
		sv.smoothScrollTo(0,0);
        titleText.setText("通讯录");
        
        //--------------------------将Bundle返回值绑定到页面-----------------------------
        Intent intent = getIntent();
        
		Bundle bl = intent.getExtras();
		// Like the query screen, this requires extras on the launching intent; a null bundle would
		// throw here.
		id=bl.getString("id");
		user_loginName.setText(bl.getString("loginName"));
		username.setText(bl.getString("name"));
		user_sex.setText(bl.getString("sex"));   
		user_mobile.setText(bl.getString("mobile"));
		user_phone.setText(bl.getString("phone"));
		user_orgName.setText(bl.getString("orgName"));
	}
	  @SuppressWarnings("unused")
	private List<String> descListPhotoNames = null;// 现场回执图片名称
		private List<String> punishListPhotoNames = null;// 现场处罚图片名称
		private List<String> checkListPhotoNames = null;// 现场检查图片名称
	
	/**
	 *拼接处置照片的完整地址
	 *@param type
	 *@return List<String> 
	 */	
			private List<String> getImages(String type) {
				descListPhotoNames = new ArrayList<String>();
				// For example, "a.jpg;b.jpg" gives SERVER_ADDRESS+"a.jpg" and
				// SERVER_ADDRESS+"b.jpg". String.split drops trailing empty entries, so "a.jpg;"
				// yields a single path. disposepic must be non-null before this is called.
				String[] pic = disposepic.split(";");
				for (String str : pic) {
					descListPhotoNames.add(HttpUtil.SERVER_ADDRESS+ str);
				}
				return descListPhotoNames;
			}
	 //查询全部带分页
	@SuppressWarnings("deprecation")
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("==========onStart");
						// The four-argument show is indeterminate and not cancelable, so the
						// dialog blocks input until progressDialogClose runs.
						progressDialog = ProgressDialog.show(mContext, "请稍等...",
								"数据加载中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						// The body is DES-encrypted text and must be decrypted before FillData
						// checks it for JSON. FillData reads the data field rather than taking a
						// parameter.
						data = DESUtils.decryptDES(data);
						FillData();
						// The dialog is closed only after parsing, so it stays visible while
						// FillData runs.
						progressDialogClose();
						url = baseUrl;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogClose();
						url = baseUrl;
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}
	public void progressDialogClose(){
		// Relies on onStart having created progressDialog; calling this before any request has
		// started would dereference null.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	/**
	 * 解析返回数据
	 */
	private void FillData() {
		LogUtils.i(data);
		// Non-JSON text shows a format error. A result of "false" shows the server's msg. Any
		// other result, including a missing one, takes the success branch.
		if (!JsonParserUtil.isJson(data))
		{
			showDialog("返回数值数据格式错误！");
		}else{
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else {
				// This replaces the previous list wholesale, and row clicks index into it by
				// position.
				listData = jpu.getData();
				page = jpu.getPage();
			}
		}
	}  
	
	//返回
   @OnClick(R.id.topReturn) 
    public void goBack(View view) {
        finish();
    }
	    
	// 提示
	private void showDialog(String mess) {
		// The only button just dismisses the dialog; the message is informational.
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(
				mess).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	    /** 动态设置listView的高度 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			if (listView == null)
				return;
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			// Assumes every row is exactly 45dp tall. For example, 3 rows on a density-2.0 screen
			// give 90 × 3 = 270 px.
			int totalHeight = dip2px(45) * listAdapter.getCount();
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
		

	    public int dip2px(float dpValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 45dp at
	        // density 1.5 gives 67.5 + 0.5 = 68.
	        return (int) (dpValue * scale + 0.5f);
	    }

		@OnItemClick(R.id.lvList)
		public void ItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position must match listData's order, so the adapter has to be built from this same
			// list.
			HashMap<String, String> currMap = listData.get(position);
			
			Intent intent = new Intent();
			intent.setClass(this, CaseHuanjieInfoActivity.class);
			
			Bundle pramsMap = new Bundle();
				pramsMap.putString("caseNodeName",currMap.get("caseNodeName"));
				pramsMap.putString("processorName",currMap.get("processorName"));
				pramsMap.putString("signTime",currMap.get("signTime"));
				pramsMap.putString("extraContent", currMap.get("extraContent"));
			intent.putExtras(pramsMap);
			startActivityForResult(intent, this.REQUEST_CODE);
		}

	 //拨打电话
    @OnClick(R.id.user_dx)
    public void mButtomTel(View view){
    	mobile=user_mobile.getText().toString();
    	// The number is read from the displayed view, so it is whatever mobile the caller passed
    	// in. An empty value stops with a toast instead of opening the dialog.
    	if(mobile==null||mobile.equals("")){
    		Toast.makeText(mContext, "您没有预留电话，暂时无法呼出！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// The confirming "是" sits in the negative-button slot and places the call. "否" has no
    	// listener and only dismisses the dialog.
    	new AlertDialog.Builder(mContext).setTitle("呼叫确认")
				.setMessage("您要呼叫是号码是'"+mobile+"',是否确认呼出？")
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials immediately without the dialer's own confirmation and
						// requires the CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
								.parse("tel:" + mobile));
						startActivity(phoneIntent);
					}
				}).setPositiveButton("否", null).show();
    }
    
    //短信
    @OnClick(R.id.user_wx)
    public void mButtomDx(View view){
    	// Reuses this screen's own launching intent, retargeted to the SMS screen. That way name
    	// and mobile reach it unchanged.
    	Intent intent = getIntent();
        Bundle bl = intent.getExtras(); 
        intent.setClass(this, TxlDxDetailActivity.class);
        intent.putExtras(bl);
        startActivityForResult(intent, REQUEST_CODE);
    }   
    /**
     * getView returns the parent's view untouched, so this behaves exactly like SimpleAdapter.
     */
    public class SpecialAdapter extends SimpleAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            return view;
        }
        public SpecialAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }
}
