/*
 * Builds a search form of eight drop-down filters and a start/end date pair, then passes the
 * chosen filter ids to LeaderIllegalListActivity. Four spinners get fixed option lists in
 * onCreate, and the other four are filled from POST requests whose DES-encrypted JSON replies are
 * decrypted and parsed in fillData. One shared selection listener records each spinner's chosen
 * typeId in its own field and chains requests: picking a qzf row reloads the xz list filtered by
 * that id, and picking an xz row loads the cz list. The search button reads all stored ids and the
 * two date texts when it is clicked.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.parser.JsonParserUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.evberia.utils.util.OnDateClickListener;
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

public class LeaderIllegalSearchActivity extends Activity {
	// 选择项
	@ViewInject(R.id.iscc)// 是否初查
	private Spinner isccSpinner;

	@ViewInject(R.id.isJSCCFK)// 是否建设初查反馈
	private Spinner isJsccSpinner;

	@ViewInject(R.id.clzt)// 处理状态
	private Spinner clztSpinner;

	@ViewInject(R.id.iswf)// 是否违法
	private Spinner iswfSpinner;

	/**
	 * Filled from the server; its selection is sent as countyId when the xz and cz lists are
	 * reloaded.
	 */
	@ViewInject(R.id.qzf)
	private Spinner qzfSpinner;

	/**
	 * Filled from the server; its selection is sent as townId when the cz list is loaded.
	 */
	@ViewInject(R.id.xz)
	private Spinner xzSpinner;

	@ViewInject(R.id.cz)
	private Spinner czSpinner;// 村组

	@ViewInject(R.id.hyly)
	private Spinner hylySpinner;// 线索来源

	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;// 标题

	@ViewInject(R.id.starttime)
	private TextView starttime;// 开始时间

	@ViewInject(R.id.endtime)
	private TextView endtime;// 结束时间
	/**
	 * Supplies userCode and appToken to every request, so it must be assigned before getData first
	 * runs, as onCreate does.
	 */
	private MyApp myApp;

	/**
	 * Each id is whatever the listener last stored; an empty string means the placeholder row or
	 * no selection yet. Keys such as "qzfTypeId", "start" and "end" must match the ones the list
	 * activity reads.
	 */
	@OnClick(R.id.goSearch)
	private void search(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LeaderIllegalListActivity.class);
		Bundle bl = new Bundle();
		myApp = (MyApp) getApplicationContext();
		bl.putString("qzfTypeId", qzfTypeId);
		bl.putString("xzTypeId", xzTypeId);
		bl.putString("czTypeId", czTypeId);
		bl.putString("isccTypeId", isccTypeId);
		bl.putString("isJsccTypeId", isJsccTypeId);
		bl.putString("clztTypeId", clztTypeId);
		bl.putString("iswfTypeId", iswfTypeId);
		bl.putString("hylyTypeId", hylyTypeId);
		LogUtils.i("hylyTypeId=" + hylyTypeId);
		LogUtils.i("iswfTypeId=" + iswfTypeId);
		bl.putString("start", starttime.getText().toString());//开始时间
		bl.putString("end",endtime.getText().toString());//结束时间
		intent.putExtras(bl);
		// The request code is 2, from REQUEST_CODE.
		startActivityForResult(intent, REQUEST_CODE);
	}

	@OnClick(R.id.backBtn)
	public void goBack(View view) {
		finish();
	}

	/**
	 * Hands this activity and the start-time view id to OnDateClickListener; the created object is
	 * not kept.
	 */
	@OnClick(R.id.starttime)
	public void starttime(View view) {
		new OnDateClickListener(this, R.id.starttime);
	}

	@OnClick(R.id.endtime)
	public void endtime(View view) {
		// Same as starttime, but for the end-time view.
		new OnDateClickListener(this, R.id.endtime);
	}

	/**
	 * Used as the dialog's context in showDialog.
	 */
	Context mContext = this;
	int REQUEST_CODE = 2;
	/**
	 * Overwritten by each decrypted reply, so after several parallel requests it holds only the
	 * one that finished last.
	 */
	private String data = "";// 所有网络请求，返回的data
	/**
	 * Each list's index matches the spinner position, so the listener can use position to look up
	 * the row's typeId.
	 */
	private List<Map<String, String>> isccData = new ArrayList<Map<String, String>>();// 是否初查
	private List<Map<String, String>> isJsccData = new ArrayList<Map<String, String>>();// 是否建设初查反馈
	private List<Map<String, String>> clztData = new ArrayList<Map<String, String>>();// 处理状态
	private List<Map<String, String>> iswfData = new ArrayList<Map<String, String>>();// 是否违法
	/**
	 * Replaced with a new list on every server reply for that type, so a lookup by position always
	 * uses the list behind the current adapter.
	 */
	private List<HashMap<String, String>> qzfData = new ArrayList<HashMap<String, String>>();//区站服
	private List<HashMap<String, String>> xzData = new ArrayList<HashMap<String, String>>();//乡镇
	private List<HashMap<String, String>> czData = new ArrayList<HashMap<String, String>>();//村组
	private List<HashMap<String, String>> hylyData = new ArrayList<HashMap<String, String>>();//线索来源

	/**
	 * All ids start empty, so a filter that was never chosen is sent to the list screen as "".
	 */
	private String qzfTypeId = "";// 区站服ID
	private String xzTypeId = "";// 当前选中乡镇ID
	private String czTypeId = "";// 当前选中村组ID
	private String isccTypeId = "";// 当前是否初查ID
	private String isJsccTypeId = "";// 当前建设初查反馈ID
	private String iswfTypeId = "";// 当前是否违法ID
	private String clztTypeId = "";// 处理状态ID
	private String hylyTypeId = "";// 线索来源ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaderillegalsearch);
		MyApplicationExit.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) getApplicationContext();
		// Binds the @ViewInject fields and @OnClick methods; titleText and every spinner are null
		// until this runs.
		ViewUtils.inject(this);
		titleText.setText("非法违法情况查询");
		// isccSpinner数据
		Map<String, String> hashmapIscc0 = new HashMap<String, String>();
		hashmapIscc0.put("typeId", "");
		hashmapIscc0.put("typeName", "请选择");
		isccData.add(hashmapIscc0);
		Map<String, String> hashmapIscc1 = new HashMap<String, String>();
		hashmapIscc1.put("typeId", "1");
		hashmapIscc1.put("typeName", "已查处");
		isccData.add(hashmapIscc1);
		Map<String, String> hashmapIscc2 = new HashMap<String, String>();
		hashmapIscc2.put("typeId", "0");
		hashmapIscc2.put("typeName", "未查处");
		isccData.add(hashmapIscc2);

		Map<String, String> hashmapIswf0 = new HashMap<String, String>();
		hashmapIswf0.put("typeId", "");
		hashmapIswf0.put("typeName", "请选择");

		// clztSpinner数据
		Map<String, String> hashmapClzt0 = new HashMap<String, String>();
		hashmapClzt0.put("typeId", "");
		hashmapClzt0.put("typeName", "请选择");
		clztData.add(hashmapClzt0);

		Map<String, String> hashmapClzt1 = new HashMap<String, String>();
		hashmapClzt1.put("typeId", "0");
		hashmapClzt1.put("typeName", "未处理");
		clztData.add(hashmapClzt1);

		Map<String, String> hashmapClzt2 = new HashMap<String, String>();
		hashmapClzt2.put("typeId", "1");
		hashmapClzt2.put("typeName", "已处理");
		clztData.add(hashmapClzt2);

		Map<String, String> hashmapClzt3 = new HashMap<String, String>();
		hashmapClzt3.put("typeId", "2");
		hashmapClzt3.put("typeName", "已退回");
		clztData.add(hashmapClzt3);

		// 是否建设初查反馈数据
		Map<String, String> hashmapJs0 = new HashMap<String, String>();
		hashmapJs0.put("typeId", "");
		hashmapJs0.put("typeName", "请选择");
		isJsccData.add(hashmapJs0);

		Map<String, String> hashmapJs1 = new HashMap<String, String>();
		hashmapJs1.put("typeId", "0");
		hashmapJs1.put("typeName", "是");
		isJsccData.add(hashmapJs1);

		Map<String, String> hashmapJs2 = new HashMap<String, String>();
		hashmapJs2.put("typeId", "1");
		hashmapJs2.put("typeName", "否");
		isJsccData.add(hashmapJs2);
		// 是否违法数据

		Map<String, String> hashmapIswf1 = new HashMap<String, String>();
		hashmapIswf1.put("typeId", "0");
		hashmapIswf1.put("typeName", "是");
		iswfData.add(hashmapIswf1);
		Map<String, String> hashmapIswf2 = new HashMap<String, String>();
		hashmapIswf2.put("typeId", "1");
		hashmapIswf2.put("typeName", "否");
		iswfData.add(hashmapIswf2);

		Map<String, String> hashmapIswf3 = new HashMap<String, String>();
		hashmapIswf3.put("typeId", "");
		hashmapIswf3.put("typeName", "全部");
		iswfData.add(hashmapIswf3);

		// 新建一个simpleAdapter适配器
		SimpleAdapter isccAdapter = new SimpleAdapter(LeaderIllegalSearchActivity.this, isccData,
				R.layout.spinnerstyle, new String[] { "typeName" },
				new int[] { R.id.text1 });
		// 把isccAdapter设置给isccSpinner
		isccSpinner.setAdapter(isccAdapter);
		// One listener class serves all eight spinners; it tells them apart by the spinner's view
		// id.
		isccSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());

		// 新建一个simpleAdapter适配器
		SimpleAdapter clztAdapter = new SimpleAdapter(LeaderIllegalSearchActivity.this, clztData,
				R.layout.spinnerstyle, new String[] { "typeName" },
				new int[] { R.id.text1 });
		// 把clztAdapter设置给clztSpinner
		clztSpinner.setAdapter(clztAdapter);
		clztSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());

		// 是否建设初查反馈新建一个simpleAdapter适配器
		SimpleAdapter isJsccAdapter = new SimpleAdapter(LeaderIllegalSearchActivity.this, isJsccData,
				R.layout.spinnerstyle, new String[] { "typeName" },
				new int[] { R.id.text1 });
		// 把isJsccAdapter设置给isJsccSpinner
		isJsccSpinner.setAdapter(isJsccAdapter);
		isJsccSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());

		// 新建一个simpleAdapter适配器
		SimpleAdapter iswfAdapter = new SimpleAdapter(LeaderIllegalSearchActivity.this, iswfData,
				R.layout.spinnerstyle, new String[] { "typeName" },
				new int[] { R.id.text1 });
		// 把iswfAdapter设置给iswfSpinner
		iswfSpinner.setAdapter(iswfAdapter);
		iswfSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		// getData
		getData("qzf", HttpUtil.SERVER_ADDRESS
				+ "appStatic/leaderIllegalSearchMobile/getQZF", null, null);
		getData("xz", HttpUtil.SERVER_ADDRESS
				+ "appStatic/leaderIllegalSearchMobile/getXZ", null, null);
	
		getData("hyly", HttpUtil.SERVER_ADDRESS
				+ "appStatic/leaderIllegalSearchMobile/getHYLY", null, null);
		// Only the selection listeners are attached here; the adapters for these four spinners are
		// set in fillData once each reply arrives.
		qzfSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		xzSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		czSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		hylySpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());//线索来源
	}

	/**
	 * type tells fillData which spinner to fill. countyId and townId are sent only when they are
	 * neither null nor empty, so calling with nulls asks for the unfiltered list.
	 */
	public void getData(final String type, String url, String countyId,
			String townId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		if(countyId!=null&&!"".equals(countyId)){
			params.addBodyParameter("countyId", countyId);
		}
		if(townId!=null&&!"".equals(townId)){
			params.addBodyParameter("townId", townId);
		}
		// A new client is made for each call, using the shared connection timeout from HttpUtil.
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.d("TAG", "数据加载中..");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply body is DES-encrypted, so it is decrypted before any JSON
						// check, and the plain text is kept in the data field.
						data = DESUtils.decryptDES(responseInfo.result);
						fillData(type, data);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("msg===", msg);
						// On failure no spinner changes; it keeps whatever list it had before.
						Toast.makeText(LeaderIllegalSearchActivity.this, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Text that is not JSON is ignored without a message. When the result flag is the string
	 * "false", the server message is shown in a dialog. Otherwise the entry under the key equal to
	 * type is added after a placeholder row.
	 */
	private void fillData(String type, String data) {
		LogUtils.i("=data==" + data);
		// 下拉数据填充
		if (JsonParserUtil.isJson(data)) {
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			if ("false".equals(resultFlag)) {
				this.showDialog(msg);
			} else {
				HashMap<String, ArrayList<HashMap<String, String>>> mapData = jpu.getSelectData();
				// One placeholder map is made per reply and sits at index 0, so server entries
				// start at position 1; for example, position 2 is the second server entry.
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("typeId", "");
				hashmap.put("typeName", "请选择");
				if ("qzf".equals(type)) {
					// A new list and adapter replace the old ones instead of changing them in
					// place; the field is set before setAdapter so that the listener reads the new
					// list.
					qzfData = new ArrayList<HashMap<String, String>>();
					qzfData.add(hashmap);
					qzfData.addAll(mapData.get("qzf"));
					// 新建一个simpleAdapter适配器
					SimpleAdapter qzfAdapter = new SimpleAdapter(
							LeaderIllegalSearchActivity.this, qzfData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					// 把qzfAdapter设置给qzfSpinner
					qzfSpinner.setAdapter(qzfAdapter);
				}
				if ("xz".equals(type)) {
					xzData = new ArrayList<HashMap<String, String>>();
					xzData.add(hashmap);
					xzData.addAll(mapData.get("xz"));
					// 新建一个simpleAdapter适配器
					SimpleAdapter xzAdapter = new SimpleAdapter(
							LeaderIllegalSearchActivity.this, xzData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					// 把xzAdapter设置给xzSpinner
					xzSpinner.setAdapter(xzAdapter);
				}
				if ("cz".equals(type)) {
					czData = new ArrayList<HashMap<String, String>>();
					czData.add(hashmap);
					czData.addAll(mapData.get("cz"));
					// 新建一个simpleAdapter适配器
					SimpleAdapter czAdapter = new SimpleAdapter(
							LeaderIllegalSearchActivity.this, czData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					// 把czAdapter设置给czSpinner
					czSpinner.setAdapter(czAdapter);
				}
				
				if ("hyly".equals(type)) {
					hylyData = new ArrayList<HashMap<String, String>>();
					hylyData.add(hashmap);
					hylyData.addAll(mapData.get("hyly"));
					// 新建一个simpleAdapter适配器
					SimpleAdapter hylyAdapter = new SimpleAdapter(
							LeaderIllegalSearchActivity.this, hylyData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					// 把hylyAdapter设置给hylySpinner
					hylySpinner.setAdapter(hylyAdapter);
				}
			}
		}
	}

	/**
	 * Stores the typeId of the chosen row in the matching field, and for qzf and xz also starts
	 * loading the dependent list.
	 */
	private class OnItemSelectedListenerImpl implements
			AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.qzf:// 区站服
				// Choosing a qzf row, including the placeholder with id "", reloads xz; an empty
				// id is left out of the request, which asks for the unfiltered list.
				qzfTypeId = qzfData.get(position).get("typeId");
				getData(
						"xz",
						HttpUtil.SERVER_ADDRESS
								+ "appStatic/leaderIllegalSearchMobile/getXZ",
						qzfTypeId, null);
				break;
			case R.id.xz:// 乡镇
				// Both the current qzf id and the chosen xz id are sent, so the cz list depends on
				// both selections.
				xzTypeId = xzData.get(position).get("typeId");
				getData(
						"cz",
						HttpUtil.SERVER_ADDRESS
								+ "appStatic/leaderIllegalSearchMobile/getCZ",
						qzfTypeId, xzTypeId);
				break;
			case R.id.cz:// 村组
				// The cz list is reloaded only by xz changes, and a stale czTypeId stays stored
				// until a cz row is picked again.
				czTypeId = czData.get(position).get("typeId");
				break;
			case R.id.hyly://线索来源
				hylyTypeId =hylyData.get(position).get("typeId");
				LogUtils.i("========"+hylyTypeId);
				break;
			case R.id.clzt:// 处理状态
				clztTypeId = clztData.get(position).get("typeId");
				break;
			case R.id.isJSCCFK:// 是否初查反馈
				isJsccTypeId = isJsccData.get(position).get("typeId");
				break;
			case R.id.iscc:// 是否初查
				isccTypeId = isccData.get(position).get("typeId");
				break;
			case R.id.iswf:// 是否违法
				iswfTypeId = iswfData.get(position).get("typeId");
				break;
			}
		}
		/**
		 * Clearing a selection leaves the last stored id unchanged.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	/**
	 * Shows the server message when a reply has result "false"; the 确定 button has no action of its
	 * own, so pressing it only closes the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext)
				.setTitle("提示信息")
				.setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
