/*
 * Composes a text message and sends it to a contact whose name and mobile come from the launching
 * intent's extras. onCreate sets url to the operation endpoint and keeps a copy in baseUrl. It
 * then fills the name and phone labels and calls getData straight away. getData posts the user
 * code and app token, decrypts the reply, and lets FillData either store listData and page or show
 * an error dialog. The send button checks content and number, hands the text to the default
 * SmsManager, toasts and closes.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  通讯录发送短信Activity
 * 
 */
public class TxlDxDetailActivity extends Activity {
    @ViewInject(value=R.id.titleText, parentId=R.id.topLayout)
    private TextView titleText;
    @ViewInject(R.id.scrollView)
    private ScrollView sv;//滑动到顶部
    /**
     * The activity is its own context, which the dialogs, toasts and ProgressDialog require.
     */
    Context mContext=this;
    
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
		
		@ViewInject(R.id.dx_content)
	    private EditText dx_content;
		@ViewInject(R.id.dx_name)
	    private TextView dx_name;
		/**
		 * This label is the only source of the destination number at send time.
		 */
		@ViewInject(R.id.dx_phone)
	    private TextView dx_phone;
		
	    private HorizontalScrollViewAdapter checkImageAdapter;
	    private HorizontalScrollViewAdapter descImageAdapter;
	    private HorizontalScrollViewAdapter publishImageAdapter;
	    private String disposepic;
	    
	    private String id;    
    	private String pageNo;
    	private String totalCount;
    	private String totalPages;
    	private HashMap<String,String> page=new HashMap<String,String>();
    	private String smsText;
	 	
    	private int REQUEST_CODE = 2;
		private String data ="";
		private ArrayList<HashMap<String, String>> listData;// 列表
		private SpecialAdapter listDbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.txl_dx);
		MyApplicationExit.getInstance().addActivity(this);
		//使输入框自适应键盘抬高
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) getApplicationContext();
		url = HttpUtil.SERVER_ADDRESS+"appStatic/caseReport/getOperation?1=1";
		// baseUrl keeps the initial endpoint so both request callbacks can restore url after each
		// reply.
		baseUrl = url;
		// Must follow setContentView, and must come before any use of sv, titleText or the dx_
		// views.
		ViewUtils.inject(this);
		sv.smoothScrollTo(0,0);
        titleText.setText("通讯录");
        
        //--------------------------将Bundle返回值绑定到页面-----------------------------
        Intent intent = getIntent();
        
		Bundle bl = intent.getExtras();
		// A launch without extras would throw here, so callers must pass at least name and mobile.
		id=bl.getString("id");
		dx_name.setText(bl.getString("name"));
		dx_phone.setText(bl.getString("mobile"));
		// The request starts only after the views are injected and the labels are filled. Its
		// callbacks show dialogs on this screen.
		getData();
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
				// For example, "x.jpg;y.jpg" gives two entries each prefixed with SERVER_ADDRESS.
				// disposepic must be set before this is called.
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
		// The credentials come from the shared MyApp application object.
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("==========onStart");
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
						// The reply is DES-encrypted and has to be decrypted before FillData can
						// recognise it as JSON.
						data = DESUtils.decryptDES(data);
						FillData();
						// Closing after FillData keeps the progress dialog up while the reply is
						// parsed.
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
	
	/**
	 * 解析返回数据
	 */
	private void FillData() {
		LogUtils.i(data);
		// Non-JSON shows a format error. A result of "false" shows the server's msg. Anything else
		// stores the data list and the paging map.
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
				listData = jpu.getData();
				page = jpu.getPage();
			}
		}
	}
	public void progressDialogClose(){
		// Assumes onStart already created progressDialog.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}  
	
	//返回
   @OnClick(R.id.topReturn) 
    public void goBack(View view) {
        finish();
    }
	    
	// 提示
	private void showDialog(String mess) {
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
			// Every row is assumed to be 45dp. For example, 4 rows at density 3.0 give 135 × 4 =
			// 540 px.
			int totalHeight = dip2px(45) * listAdapter.getCount();
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
		

	    public int dip2px(float dpValue) {
	        final float scale = mContext.getResources().getDisplayMetrics().density;
	        // The 0.5 rounds to the nearest pixel instead of always rounding down.
	        return (int) (dpValue * scale + 0.5f);
	    }
	    
	    
	 //短信
	@OnClick(R.id.ywhdbtndx_submit)
	public void mButtomSend(View view){
		smsText=dx_content.getText().toString();
		String phone=dx_phone.getText().toString();
		// Empty content is reported before a missing number, so the user sees at most one toast
		// per tap.
		if(smsText==null||smsText.equals("")){
			Toast.makeText(mContext, "短信内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(phone.equals("")){
			Toast.makeText(mContext, "您没有预留电话，暂时无法发送！", Toast.LENGTH_SHORT).show();
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// 超过70个字符时拆分为多条短信发送
		if (smsText.length() > 70) {
			List<String> contents = smsManager.divideMessage(smsText);
			for (String sms : contents) {
				smsManager.sendTextMessage(phone, null, sms, null,
						null);
			}
		} else {
			// Both PendingIntent arguments are null, so no sent or delivery report comes back to
			// this screen.
			smsManager.sendTextMessage(phone, null, smsText, null,
					null);
		}
		// The toast appears as soon as the parts are handed to SmsManager, without waiting for any
		// send result. finish then returns to the contact detail screen.
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		finish();
	}
    
    /**
     * getView passes the parent's view through unchanged, so rows render as plain SimpleAdapter
     * rows.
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
