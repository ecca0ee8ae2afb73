/*
 * Shows one case: most fields come straight from the launching intent's extras, and the case's
 * processing steps are fetched from the server by caseId. getData posts the user code, app token
 * and caseId, then decrypts the DES reply. FillData binds each step's node name and sign time to a
 * row, then sets the list height from the row count. Three image galleries are built from
 * semicolon-separated picture paths in the extras, each turned into a full address on the server.
 * Tapping a step opens a screen with that step's details.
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
import android.widget.ImageView;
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

public class CaseDetailActivity extends Activity {
	
	@ViewInject(value=R.id.scrollView)
	private ScrollView sv;
	
	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.status)
	private TextView status;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.caseno)
	private TextView caseno;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.caseType)
	private TextView caseType;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.bigType)
	private TextView bigType;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.smallType)
	private TextView smallType;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.address)
	private TextView address;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.relativePerson)
	private TextView relativePerson;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.caseDesc)
	private TextView caseDesc;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.levelName)
	private TextView levelName;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.requireTime)
	private TextView requireTime;
	
	@ViewInject(R.id.punishMeasure)
	private TextView punishMeasure;
	
	@ViewInject(R.id.lvList)
	private ListView list;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.duban)
	private ImageView duban;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.chongban)
	private ImageView chongban;
	
	@ViewInject(parentId = R.id.infoLayout, value = R.id.chaoqi)
	private ImageView chaoqi;
	
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;
	private HorizontalScrollViewAdapter descImageAdapter;
	
	@ViewInject(R.id.publishGalley)
	private MyHorizontalScrollView publishGalley;
	private HorizontalScrollViewAdapter publishImageAdapter;
	
	@ViewInject(R.id.checkGalley)
	private MyHorizontalScrollView checkGalley;
	private HorizontalScrollViewAdapter checkImageAdapter;
	
	private MyApp myApp;
	private String pageNo;
	private String totalPages;
	private String totalCount;
	private String url;// 接口
	private String baseUrl;// 接口
	private String data = "";
	private SpecialAdapter listDbAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Steps of the case from the latest reply; ItemClick reads rows from it by position.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private String caseId;
	/**
	 * Picture lists as received in the extras, separated by ";" and relative to the server
	 * address.
	 */
	private String illegalpic;
	private String disposepic;
	private String checkpic;
	Context mContext = this;
	private HashMap<String , String> page = new HashMap<String, String>();
	/**
	 * Each getImages call assigns a new list here and returns it, so each gallery gets its own
	 * list.
	 */
	private List<String> descListPhotoNames = null; 
	private List<String> punishListPhotoNames = null; 
	private List<String> checkListPhotoNames = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.case_detail);
		MyApplicationExit.getInstance().addActivity(CaseDetailActivity.this);// 加入activity
		// ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		myApp = (MyApp) this.getApplicationContext();
		url = HttpUtil.SERVER_ADDRESS + "appStatic/caseReport/getOperation?1=1";
		baseUrl = url;
		// Fields marked ViewInject stay null until this call, so all view setup below must come
		// after it.
		ViewUtils.inject(CaseDetailActivity.this);
		// Starts the scroll view at its top.
		sv.smoothScrollTo(0, 0);
		titleText.setText("事件详情");
		// 获取程序入口过来的参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry extras; getData posts the caseId read here.
		caseId = bundle.getString("caseId");
		String nodename = bundle.getString("nodename");
		status.setText(nodename);
		caseno.setText(bundle.getString("caseNumber"));
		caseType.setText(bundle.getString("casetype"));
		bigType.setText(bundle.getString("caseBigType"));
		smallType.setText(bundle.getString("caseSmallType"));
		address.setText(bundle.getString("address"));
		relativePerson.setText(bundle.getString("relativePerson"));
		caseDesc.setText(bundle.getString("content"));
		levelName.setText(bundle.getString("levelName"));
		requireTime.setText(bundle.getString("requireTime"));
		punishMeasure.setText(bundle.getString("punishMeasure"));
		illegalpic = bundle.getString("illegalpic");
		disposepic=bundle.getString("disposepic");
		checkpic=bundle.getString("checkpic");
		String isSupervise = bundle.getString("isSupervise");
		String isOvertime = bundle.getString("isOvertime");
		String isBack = bundle.getString("isBack");
		// Each flag shows its badge only for the value "1". Any other value, a missing one
		// included, hides the badge with GONE so it takes no space.
		if("1".equals(isBack)){
			chongban.setBackgroundResource(R.drawable.chongban);
		}else{
			chongban.setVisibility(View.GONE);
		}
		if("1".equals(isOvertime)){
			chaoqi.setBackgroundResource(R.drawable.chaoqi);
		}else{
			chaoqi.setVisibility(View.GONE);
		}
		if("1".equals(isSupervise)){
			duban.setBackgroundResource(R.drawable.duban);
		}else{
			duban.setVisibility(View.GONE);
		}
		
		// The step request runs asynchronously; the galleries below are built from extras and do
		// not wait for it.
		getData();
		
		//descImageGally
		if (descImageAdapter == null) {
			descImageAdapter = new HorizontalScrollViewAdapter(mContext, "NET");
			descImageAdapter.addSrc(getImages("1"));
		}
		descImageGally.setAdapter(descImageAdapter);
		descImageAdapter.notifyDataSetChanged();
		//publishGalley
		if (publishImageAdapter == null) {
			publishImageAdapter = new HorizontalScrollViewAdapter(mContext, "NET");
			publishImageAdapter.addSrc(getImages("2"));
		}
		publishGalley.setAdapter(publishImageAdapter);
		publishImageAdapter.notifyDataSetChanged();
		//checkGalley
		if (checkImageAdapter == null) {
			checkImageAdapter = new HorizontalScrollViewAdapter(mContext, "NET");
			// getImages treats every code other than "1" and "2" as the check pictures, so "32"
			// selects checkpic.
			checkImageAdapter.addSrc(getImages("32"));
		}
		checkGalley.setAdapter(checkImageAdapter);
		checkImageAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Splits the chosen picture string on ";" and puts the server address in front of each part;
	 * e.g. "a.jpg;b.jpg" gives SERVER_ADDRESS + "a.jpg" and SERVER_ADDRESS + "b.jpg".
	 */
	private List<String> getImages(String type) {
		descListPhotoNames = new ArrayList<String>();
		String [] pic = null;
		if("1".equals(type)){
			pic=illegalpic.split(";");
		}else if("2".equals(type)){
			pic=disposepic.split(";");
		}else{
			pic=checkpic.split(";");
		}
		for (String picName : pic) {
			descListPhotoNames.add(HttpUtil.SERVER_ADDRESS+picName);
		}
		return descListPhotoNames;
	}

	/* 获取数据
	 * 
	 */	
	public void getData() {
		 // Follows the same request flow as the list screen's getData: a POST with the default
		 // connection timeout, and a progress dialog from onStart until either callback. url is
		 // reset to baseUrl afterwards.
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("userCode", myApp.getUserCode());
		 params.addBodyParameter("appToken", myApp.getAppToken());
		 params.addBodyParameter("caseId",caseId);
			
		 HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
			http.send(HttpRequest.HttpMethod.POST,
					url,
					params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							System.out.println("==========onStart");
							progressDialog = ProgressDialog.show(mContext,
									"请稍等...", "数据加载中...", true);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							data = responseInfo.result;
							// The reply must be DES-decrypted before FillData can test it as JSON.
							data = DESUtils.decryptDES(data);
							FillData();
							progressDialogClose();
							url = baseUrl;// 待url用完后恢复
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialogClose();
							url = baseUrl;// 待url用完后恢复
							showDialog("网络异常，请稍候再试或联系管理员");
						}
						
					});
		
	}
	/**
	 * 1 将返回数据加载到fm容器中
	 */
	private void FillData() {
		// A body that is not JSON, or a result of "false", only shows a dialog. Otherwise the
		// steps replace listData and the paging fields are stored.
		LogUtils.i(data);
		
		if (!JsonParserUtil.isJson(data))
			showDialog("返回数值数据格式错误！");
		else {
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();// 返回信息是否出错

			String msg = jpu.getMsg();

			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else {
				listData = new ArrayList<HashMap<String, String>>();
				listData = jpu.getData();
				page = jpu.getPage();
				// Rows use the case_lc_row layout, with caseNodeName in text1 and signTime in
				// text2.
				listDbAdapter = new SpecialAdapter(this,
						listData, R.layout.case_lc_row,	new String[] { "caseNodeName","signTime" },
						new int[] { R.id.text1,R.id.text2});
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
				// Must come after setAdapter, because the height is computed from the adapter's
				// item count.
				setListViewHeightBasedOnChildren(list);
				pageNo = page.get("pageNo");
				totalPages = page.get("last");
				totalCount = page.get("count");
			}
		}
	}
	/*
	 * 关闭进度条
	 */
	public void progressDialogClose() {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
	}
	/*
	 * 返回
	 */
	@OnClick(R.id.goBack)
	public void goBack(View v) {
		finish();		
	}

	/*
	 * 通用消息提示框
	 */
	private void showDialog(String mess) {
	
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
	
					}
				}).show();
	}
	
	/**
	 * Sets the list height to the row count times a fixed 45dp per row, which assumes every row is
	 * that tall; e.g. 4 rows at density 2.0 give 90 × 4 = 360px. Does nothing if the list or its
	 * adapter is null.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		if(listView != null) {
		ListAdapter listAdapter = listView.getAdapter();
		 if (listAdapter != null) {
			 ViewGroup.LayoutParams params = listView.getLayoutParams();
			 params.height = dip2px(45)*listAdapter.getCount();
			 listView.setLayoutParams(params);
			 }
		}
	 }
	
	/**
	 * Converts dp to pixels by the screen density and adds 0.5 so the int cast rounds to the
	 * nearest pixel; e.g. 45dp at density 1.5 gives 67.5 + 0.5 = 68.
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	//3 事件列表数据
	@OnItemClick(R.id.lvList)
	public void ItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Passes the tapped step's node name, processor, sign time and extra content to
		// CaseHuanjieInfoActivity, with request code 2.
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		intent.setClass(mContext,CaseHuanjieInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("caseNodeName", currMap.get("caseNodeName"));
		bundle.putString("processorName", currMap.get("processorName"));
		bundle.putString("signTime", currMap.get("signTime"));
		bundle.putString("extraContent", currMap.get("extraContent"));
		intent.putExtras(bundle);
		startActivityForResult(intent,2);
		
	}
	
	/**
	 * Behaves as a plain SimpleAdapter, since getView only passes the call to the base class.
	 */
	public class SpecialAdapter extends SimpleAdapter {
		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
	
}
