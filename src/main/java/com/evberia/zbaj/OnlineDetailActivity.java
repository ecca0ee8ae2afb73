/*
 * Shows the details of an online question passed in through intent extras and loads its processing
 * history from the server. onCreate injects the views, fills the text fields from the extras,
 * starts an asynchronous POST with caseId, and builds three image adapters from the
 * semicolon-separated disposepic paths. On success the response is DES-decrypted, and FillData
 * parses it with JsonParserUtil. It shows msg when result is "false" and otherwise binds the rows
 * to the list and stores the paging fields. Tapping a row opens CaseHuanjieInfoActivity with that
 * row's fields.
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

/*
 * 在线问答 详情页面
 * */
public class OnlineDetailActivity extends Activity {
	/**
	 * Created in the request's onStart, so it exists before either onSuccess or onFailure calls
	 * progressDialogClose.
	 */
	private ProgressDialog progressDialog;
	///////////////图片显示模块变量////////////////////
	private HorizontalScrollViewAdapter descImageAdapter;		//图片的adapter
	private HorizontalScrollViewAdapter publishImageAdapter;	//图片的adapter
	private HorizontalScrollViewAdapter checkImageAdapter;		
	/**
	 * Annotated fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;		//现场多图显示
	private List<String> descListPhotoNames = null;		//图片地址集合
	private List<String> punishListPhotoNames = null;
	private List<String> checkListPhotoNames = null;

	@ViewInject(R.id.lvList)
	private ListView list;
	
	@ViewInject(R.id.scrollView)
	private ScrollView sv;
	
	private MyApp myApp;
	/**
	 * Rows from the last successful response; ItemClick indexes it by list position, so it must
	 * stay the adapter's backing list.
	 */
	private ArrayList<HashMap<String, String>> listData;
	
	@ViewInject(parentId=R.id.topLayout,value=R.id.titleText)
	private TextView titleText;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.industry)
	private TextView industry;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseno)
	private TextView caseno;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseType)
	private TextView caseType;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.replyid)
	private TextView replyid;
	
	@ViewInject(parentId=R.id.infoLayout,value=R.id.caseDesc)
	private TextView caseDesc;
	
	private SpecialAdapter listDbAdapter;
	/**
	 * url is reset to baseUrl after every response, success or failure, so baseUrl holds the
	 * unchanged request address.
	 */
	private String url, baseUrl;

	Context mContext = this;
	/**
	 * Paging map from the last successful response; FillData copies pageNo, last and count out of
	 * it.
	 */
	private HashMap<String, String> page = new HashMap<String, String>();
	private String data = "";
	private String id;
	private String disposepic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_detail);
		MyApplicationExit.getInstance().addActivity(this);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		myApp = (MyApp) getApplicationContext();
		url = HttpUtil.SERVER_ADDRESS + "appStatic/caseReport/getOperation?1=1";
		baseUrl = url;
		
		// Must run before sv, titleText and the info TextViews are used, and it also wires the
		// @OnClick and @OnItemClick handlers.
		ViewUtils.inject(this);							//注入view和事件
		sv.smoothScrollTo(0, 0);						//设置scrollView到顶端
		titleText.setText("在线问答");
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// Required extras are id, industry, content, title, orgid, reply and disposepic. Note that
		// caseno shows title and caseType shows orgid.
		id = bl.getString("id");
		industry.setText(bl.getString("industry"));
		caseDesc.setText(bl.getString("content"));
		caseno.setText(bl.getString("title"));
		caseType.setText(bl.getString("orgid"));
		replyid.setText(bl.getString("reply"));
		
		// Must be non-null, because getImages splits it for every adapter built below.
		disposepic = bl.getString("disposepic");
		
		// The request is asynchronous, so the image adapters below are built before any response
		// arrives.
		getData();
		
		//初始化图片列表
		if(descImageAdapter == null){
			descImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");
			descImageAdapter.addSrc(getImages("1"));
			descImageGally.setAdapter(descImageAdapter);
			descImageAdapter.notifyDataSetChanged();
		}
		if(publishImageAdapter == null){
			publishImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");
			publishImageAdapter.addSrc(getImages("2"));
			publishImageAdapter.notifyDataSetChanged();
		}
		if(checkImageAdapter == null){
			checkImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");
			checkImageAdapter.addSrc(getImages("32"));
			checkImageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载网络图片
	 * @param type
	 * @return
	 */
	private List<String> getImages(String type) {
		// Each call replaces descListPhotoNames, so the field ends up holding the list from the
		// last call. For example, "a.jpg;b.jpg" gives SERVER_ADDRESS+"a.jpg" and
		// SERVER_ADDRESS+"b.jpg", while "a.jpg;" gives only one URL because split drops trailing
		// empty pieces.
		descListPhotoNames = new ArrayList<String>();
		String pic[] = disposepic.split(";") ;
		for (String str : pic) {
			descListPhotoNames.add(HttpUtil.SERVER_ADDRESS+str);
		}
		return descListPhotoNames;
	}
	
	/**
	 * 请求网络，拿到页面数据
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		// caseId is the id extra read in onCreate, which runs before this method.
		params.addBodyParameter("caseId", id);
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("==========onStart");
						// Indeterminate, with the flag set to true, and shown on mContext until
						// progressDialogClose cancels it.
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
						// The body is decrypted before FillData, which expects plain JSON text in
						// data.
						data= DESUtils.decryptDES(data);
						FillData();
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
	
	private void FillData() {
		LogUtils.i(data);
		// The text is checked as JSON first, so a failed decryption or a non-JSON body shows a
		// format message instead of being parsed.
		if (!JsonParserUtil.isJson(data)) { // 检测返回数据格式是否正确
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data); // 解析返回结果
			// result表示结果，为false表示错误
			// msg表示消息
			// data表示数据内容
			// page表示分页信息
			String resultFlag = jpu.getResult(); // 获取结果flag
			String msg = jpu.getMsg(); // 获取结果信息
			// Only the literal string "false" counts as an error; any other value, null included,
			// goes to the data branch.
			if ("false".equals(resultFlag)) { // 当结果错误时，提示信息
				showDialog(msg);
			} else {
				listData = jpu.getData();
				page = jpu.getPage();
				// Each row map shows caseNodeName in text1 and signTime in text2 of case_lc_row.
				listDbAdapter = new SpecialAdapter(this, listData,
						R.layout.case_lc_row, new String[] { "caseNodeName",
								"signTime" }, new int[] { R.id.text1,
								R.id.text2 });
				list.setAdapter(listDbAdapter);
				listDbAdapter.notifyDataSetChanged();
				// The list sits inside a ScrollView, so its height is set from the row count
				// rather than left to scroll by itself.
				setListViewHeightBasedOnChildren(list);
				// The paging values stay strings straight from the page map; the fields are
				// declared just below.
				pageNo = page.get("pageNo"); // 当前页数
				totalPages = page.get("last"); // 总页数
				totalCount = page.get("count"); // 总条数
			}
		}
	}
	private String pageNo;
	private String totalCount;
	private String totalPages;

	/**
	 * 办理过程列表的adapter
	 */
	public class SpecialAdapter extends SimpleAdapter {

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Returns SimpleAdapter's view unchanged, so rows look exactly as the from/to mapping
			// binds them.
			View view = super.getView(position, convertView, parent);
			return view;
		}

	}
	
	/**
	 * 关闭进度条对话框，在关闭进度条前，进行安全判断
	 */
	public void progressDialogClose() {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	
	@OnClick(R.id.button_left)
	public void goBack(View view){
		finish();
	}
	
	/**
	 * 提示框
	 * @param mess
	 */
	private void showDialog(String mess){
		new AlertDialog.Builder(mContext)
		.setTitle("消息提示")
		.setMessage(mess)
		.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}
	
	/**
	 * 按每行45dp设置ListView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView != null) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Every row is assumed to be 45dp high. At density 2.0 with 3 rows, dip2px(45) is
				// 90, giving a height of 270 px.
				params.height = dip2px(45) * listAdapter.getCount();
				listView.setLayoutParams(params);
			}
		}
	}
	
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 45dp at
		// density 1.5 is 67.5 + 0.5 = 68.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@OnItemClick(R.id.lvList)
	public void ItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			// position indexes listData directly, which matches because the adapter was built on
			// that same list.
			HashMap<String, String> currMap = listData.get(position);
			Intent intent = new Intent();
			intent.setClass(mContext, CaseHuanjieInfoActivity.class);
			Bundle bl = new Bundle();
			bl.putString("caseNodeName", currMap.get("caseNodeName"));
			bl.putString("processorName", currMap.get("processorName"));
			bl.putString("signTime", currMap.get("signTime"));
			bl.putString("extraContent", currMap.get("extraContent"));
			intent.putExtras(bl);
			// The four detail fields of the clicked row are passed on, and request code 2 is used.
			startActivityForResult(intent, 2);
	}
}
