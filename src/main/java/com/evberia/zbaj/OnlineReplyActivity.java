/*
 * Shows one case's details, taken from the launching intent's extras, loads its processing steps
 * from the server into a list, and posts a typed reply back. onCreate fills the text fields from
 * the extras and then starts getData, which posts the case id with the user's credentials. The
 * DES-decrypted JSON answer goes through FillData into the step list, whose height is then fixed
 * so every row shows inside the scroll view. submit sends the reply text and closes the screen
 * once the server answers "1". The shared progressDialog field is set in each request's onStart
 * and closed when that request ends.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class OnlineReplyActivity extends Activity{
	/**
	 * Context used for the dialogs, the image adapters and the density lookup in dip2px.
	 */
	Context mContext=this;
	private MyApp myApp;
	private ProgressDialog progressDialog;
	@ViewInject(parentId=R.id.topLayout,value = R.id.titleText)
	private TextView titleText; 
	/**
	 * Address used by getData; baseUrl keeps the value set in onCreate, and url is reset to it
	 * after every response.
	 */
	private String url;
	private String baseUrl;
	private String id;
	/**
	 * The three paging values are copied from the page map in FillData, from the keys "pageNo",
	 * "last" and "count".
	 */
	private String pageNo;
	private String totalPages;
	private String totalCount;
	private String saveUrl;
	
	/**
	 * Rows returned by the server; ItemClick indexes this list by list position, so it must stay
	 * the same list the adapter shows.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private HashMap<String,String> page=new HashMap<String,String>();
	private SpecialAdapter listDbAdapter;
	@ViewInject(R.id.lvList)
	private ListView list;
	@ViewInject(R.id.scrollView)
	private ScrollView sv;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.industry)
	private TextView industry;	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseDesc)
	private TextView caseDesc;
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseno)
	private TextView caseno;
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseType)
	private TextView caseType;
	@ViewInject(R.id.galley)  
	private MyHorizontalScrollView descImageGally;  
	@ViewInject(parentId=R.id.infoLayout,value = R.id.ywhdzxdf)
	private EditText ywhdzxdf; 

	private HorizontalScrollViewAdapter descImageAdapter;
	private   List<String> descListPhotoNames=null;
	private String disposepic;	
	private List<String> punishListPhotoNames=null;
    private List<String> checkListPhotoNames=null;	
    
    private HorizontalScrollViewAdapter publishImageAdapter;	
	private HorizontalScrollViewAdapter checkImageAdapter;	
	
	/**
	 * Delegates every call to SimpleAdapter unchanged.
	 */
	public class SpecialAdapter extends SimpleAdapter {

		public SpecialAdapter(Context context,
                   List<? extends Map<String, ?>> data, int resource,
                   String[] from, int[] to){
			super(context, data, resource, from, to);

		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			return view;
		};
	}
	
	/**
	 * Body of the last response: getData stores the decrypted text here, while submit stores the
	 * raw text.
	 */
	private String data="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_reply);	
		MyApplicationExit.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	
		myApp=(MyApp) getApplicationContext();
		url=HttpUtil.SERVER_ADDRESS+"appStatic/caseReport/getOperation?1=1";
		baseUrl=url;
		// Annotated views stay null until injection, so this must come after setContentView and
		// before sv and the text fields are used.
		ViewUtils.inject(OnlineReplyActivity.this);
		sv.smoothScrollTo(0, 0);	
		
		titleText.setText("在线问答");
		Intent intent = getIntent();
		Bundle bl=intent.getExtras();
		// The launching intent must carry extras; the "id" value is sent as caseId by getData and
		// as ID by submit.
		id=bl.getString("id");		
	    industry.setText(bl.getString("industry"));
	    caseDesc.setText(bl.getString("content"));
	    caseno.setText(bl.getString("title"));
	    caseType.setText(bl.getString("orgid"));
	    // Pre-fills the reply box only when a non-empty earlier reply was passed in.
	    if(bl.getString("reply")!=null&&!bl.getString("reply").equals("")){
	    	ywhdzxdf.setText(bl.getString("reply"));
	    }
	    // Must be set before the getImages calls below, since every call splits this string.
	    disposepic=bl.getString("disposepic");
	    
		// The request runs asynchronously, so the image adapters below are built without waiting
		// for it.
		this.getData();
		//案件描述图片
		if(descImageAdapter==null){
			//如果没有adapter，则需要new一个
			descImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");	
			descImageAdapter.addSrc(this.getImages("1"));
			// Only this adapter is attached to a view here; the other two are filled but attached
			// to nothing in this method.
			descImageGally.setAdapter(descImageAdapter);	
			//加载图片	
			descImageAdapter.notifyDataSetChanged();
		}
		//发布信息图片
		if(publishImageAdapter==null){
			//如果没有adapter，则需要new一个
			publishImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");	
			publishImageAdapter.addSrc(this.getImages("2"));
			//加载图片	
			publishImageAdapter.notifyDataSetChanged();
		}	
		
		//处罚执行图片
		if(checkImageAdapter==null){
			//如果没有adapter，则需要new一个
			checkImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");	
			checkImageAdapter.addSrc(this.getImages("32"));
			//加载图片	
			checkImageAdapter.notifyDataSetChanged();
		}	
	}
	//处置点图片地址			
	private List<String> getImages(String type) {
		descListPhotoNames=new ArrayList<String>();
		String pic[] = disposepic.split(";");
	    for(String str:pic){
	    	descListPhotoNames.add(HttpUtil.SERVER_ADDRESS + str);
	    }
		return descListPhotoNames;
	}	
	/**
	 * Posts the user code, app token and case id to url, then hands the decrypted answer to
	 * FillData.
	 */
	public void getData(){
		//记载当前界面信息
		RequestParams params = new RequestParams();	
		params.addBodyParameter("userCode",myApp.getUserCode());
		params.addBodyParameter("appToken",myApp.getAppToken());
		params.addBodyParameter("caseId",id);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {       	
			@Override  
			public void onStart() { 
				System.out.println("==========onStart");
				// progressDialog is assigned here; progressDialogClose reads it without a null
				// check, so it relies on onStart having run first.
				progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
			}        	
			@Override  
			public void onLoading(long total, long current, boolean isUploading) {} 
			@Override  
			public void onSuccess(ResponseInfo<String> responseInfo) {   
				data = responseInfo.result;
				// The answer is DES-encrypted, so it is decrypted before FillData checks it for
				// JSON.
				data = DESUtils.decryptDES(data);
				FillData();
				progressDialogClose();		
				url=baseUrl;
			}        	
			@Override  
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				url=baseUrl;
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}

	/**
	 * Checks that data is JSON, shows the server's message when the result flag is "false", and
	 * otherwise binds the rows and reads the paging values.
	 */
	private void FillData(){
		LogUtils.i(data);
		if(!JsonParserUtil.isJson(data)){
			showDialog("返回数值数据格式错误！");
		}else{
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			// Only the exact string "false" is treated as a failure; any other flag, including
			// null, counts as success.
			if ("false".equals(resultFlag)) {
				this.showDialog(msg);
			} else {
				listData = jpu.getData();
				page=jpu.getPage();
				// Each row shows "caseNodeName" in text1 and "signTime" in text2 from the
				// case_lc_row layout.
				listDbAdapter = new SpecialAdapter(
						this,listData, R.layout.case_lc_row,
						new String[]{"caseNodeName","signTime"}, new int[]{R.id.text1,
								R.id.text2});
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();				
				// Must run after setAdapter, because the height is computed from the adapter's row
				// count.
				this.setListViewHeightBasedOnChildren(list);
												
				pageNo=page.get("pageNo");
				totalPages=page.get("last");
				totalCount=page.get("count");				
			}
		}
	}

	public void progressDialogClose() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	@OnClick(R.id.btnBackto)
	public void goBack(View v) {
		OnlineReplyActivity.this.finish();
	}
	/**
	 * The single button only dismisses the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						}).show();
    }
	/**
	 * Gives the list a fixed height of 45dp per row so it shows all rows inside the enclosing
	 * ScrollView. For example, at density 2.0 with 3 rows, dip2px(45) is 90 and the height becomes
	 * 270 pixels. Rows taller than 45dp are cut off, and the method does nothing when the list or
	 * its adapter is null.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		if(listView==null){
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// 每行按固定45dp计算总高度
		int totalHeight=(dip2px(45))*listAdapter.getCount();
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height= totalHeight;
		listView.setLayoutParams(params);
	}
	
	/**
	 * Scales by the display density and adds 0.5 before truncating, so the result is rounded to
	 * the nearest pixel: 45dp at density 1.5 gives 67.5 + 0.5 = 68.
	 */
	public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue* scale+0.5f);
    }

	/**
	 * Opens CaseHuanjieInfoActivity with four fields of the tapped row, using request code 2.
	 */
	@OnItemClick(R.id.lvList)
	public void ItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes listData directly, so the adapter must be showing this same list.
		HashMap<String,String> currMap=listData.get(position);
		Intent intent = new Intent();
		intent.setClass(mContext, CaseHuanjieInfoActivity.class);
		Bundle bl = new Bundle();	
		bl.putString("caseNodeName", currMap.get("caseNodeName"));
		bl.putString("processorName", currMap.get("processorName"));
		bl.putString("signTime", currMap.get("signTime"));
		bl.putString("extraContent", currMap.get("extraContent"));
		intent.putExtras(bl);
		startActivityForResult(intent,2);
	}
	@OnClick(R.id.buttomRest)
	public void mButtomRest(View v){
		ywhdzxdf.setText("");
	}
	@OnClick(R.id.buttomSubmit)
	public void mButtonSubmit(View v){
		this.submit();
	}
	
	public void submit(){
		//提交回复
		saveUrl=HttpUtil.SERVER_ADDRESS+"appStatic/online/chulOnlineData";	
	   // Only an exactly empty text is rejected; a reply of spaces is still sent.
	   if(ywhdzxdf.getText().toString().equals("")){
		   showDialog("回复不能为空");	   
	   }else{	
		RequestParams params = new RequestParams();	
		params.addBodyParameter("userCode",myApp.getUserCode());
		params.addBodyParameter("appToken",myApp.getAppToken());
		params.addBodyParameter("ID",id);
		params.addBodyParameter("reply",ywhdzxdf.getText().toString());
		
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// Posts the user code, app token, case id and reply text to the save address; the answer
		// is read as plain text, with no decryption.
		http.send(HttpRequest.HttpMethod.POST,saveUrl,params,new RequestCallBack<String>() {       	
			@Override  
			public void onStart() { 
				progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据提交中...", true);
			}        	
			@Override  
			public void onLoading(long total, long current, boolean isUploading) {} 
			@Override  
			public void onSuccess(ResponseInfo<String> responseInfo) {   
				data = responseInfo.result;
				// Success only when the body is exactly "1"; any other body shows the failure
				// dialog.
				if(data.equals("1")){
					new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("提交成功")
					.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// The screen closes only after the user confirms the success
									// dialog.
									finish();
								}
							}).show();
				}else{
					showDialog("提交失败");
				}
				// Unlike progressDialogClose, this checks for null before cancelling.
				progressDialogCancel();
			}        	
			@Override  
			public void onFailure(HttpException error, String msg) {
				progressDialogCancel();
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	   }
	}
	
	public void progressDialogCancel() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}	
	
	
}
