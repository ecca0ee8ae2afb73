/*
 * Lets the user choose a month and a two-level filter, then opens TjCjsblActivity with those
 * choices. onCreate fills the month field with the current year and month, then requests the
 * first-level list through getData. getData posts the user's credentials, DES-decrypts the reply
 * and hands it to fillData, which fills the matching spinner. Picking a first-level entry stores
 * its typeId and requests the second-level list with that id as orgId; picking a second-level
 * entry stores its typeId. Both spinners map a position to an entry by index, so each backing list
 * must stay in step with its adapter.
 */
package com.evberia.zbaj;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.parser.JsonParserUtil;
import com.evberia.utils.util.EditTextWithMonth;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 村级上报率查询条件
 *
 */
public class TjCjsblQueryActivity extends Activity {

	private MyApp myApp;
	Context mContext = this;
	
	/**
	 * Last decrypted response body; each successful request overwrites it before fillData runs.
	 */
	private String data = "";
	/**
	 * Backs the first spinner: spinner position i is entry i here, so the listener reads typeId by
	 * position.
	 */
	private List<HashMap<String, String>> xzData = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> czData = new ArrayList<HashMap<String, String>>();

	/**
	 * typeId of the current selection in each spinner; stays empty until something is chosen, and
	 * the placeholder entry also yields an empty id.
	 */
	private String xzTypeId = "";
	private String czTypeId = "";

	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;

	@ViewInject(R.id.hzDate)
	private EditTextWithMonth hzDate;
	@ViewInject(R.id.xz)
	private Spinner xzSpinner;
	@ViewInject(R.id.cz)
	private Spinner czSpinner;


	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉信息栏
		this.setContentView(R.layout.tj_cjsbl_query);
		MyApplicationExit.getInstance().addActivity(this);
	    ViewUtils.inject(this); //注解方式
	    //获取程序中保存值
		myApp = (MyApp) getApplicationContext();

		titleText.setText("查询条件");

		// The month field is prefilled with the current month in yyyy-MM form, e.g. year then a
		// two-digit month, so a query can be sent without editing it.
		Calendar calendar = Calendar.getInstance();		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date date = calendar.getTime();
		
		hzDate.setText(sdf.format(date));
		
		// Only the first-level list is loaded at start; the second-level list depends on the first
		// choice and is requested from the selection listener.
		getData("xz", HttpUtil.SERVER_ADDRESS + "appStatic/leaderIllegalSearchMobile/getXZ?orgId=" + myApp.getOrgId());
		
		// One listener class serves both spinners and tells them apart by the spinner's view id.
		xzSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		czSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		
	}


	@OnClick(R.id.goBack)
	public  void goBack(View view){
		this.finish();
	}
	
	@OnClick(R.id.doRest)
	public void doRest(View v){
		this.finish();
	}

	@OnClick(R.id.query)
	public void btnQuery(View v) {
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		bl.putString("hzDate", hzDate.getText().toString());
		bl.putString("xzTypeId", xzTypeId);		
		System.out.println(xzTypeId + "RRRRRRRRRRRRRRRRRRRRRRRRRR" + czTypeId);
		bl.putString("czTypeId", czTypeId);
		intent.putExtras(bl);
		intent.setClass(this, TjCjsblActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	@SuppressWarnings("unchecked")
	public void getData(final String type, String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					public void onStart() {
						Log.d("TAG", "数据加载中..");
					};

					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = DESUtils.decryptDES(responseInfo.result);
						fillData(type, data);
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("msg===", msg);
						Toast.makeText(mContext, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void fillData(String type, String data)
	{
		LogUtils.i("=data==" +data);
		if (JsonParserUtil.isJson(data)) {
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			// Only the literal "false" counts as a failure; any other flag value, including a
			// missing one, takes the data branch.
			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else { // 返回数据
				HashMap<String, ArrayList<HashMap<String, String>>> maplistData = jpu.getSelectData();

				// Placeholder row put first in either list, so position 0 shows "请选择" and maps to
				// an empty typeId.
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("typeId", "");
				hashmap.put("typeName", "请选择");
				
				if ("xz".equals(type))
				{
					xzData.add(hashmap);
					xzData.addAll(maplistData.get("xz"));	
					SimpleAdapter xzAdapter = new SimpleAdapter(this,
							xzData, R.layout.spinnerstyle,
							new String[] { "typeName" }, new int[] { R.id.text1 });
					xzSpinner.setAdapter(xzAdapter);
				}
				if ("cz".equals(type))
				{
					// A fresh list per response means the second spinner shows only the entries
					// for the latest first-level choice.
					czData = new ArrayList<HashMap<String, String>>();
					czData.add(hashmap);
					czData.addAll(maplistData.get("cz"));
					SimpleAdapter czAdapter = new SimpleAdapter(this,
							czData, R.layout.spinnerstyle,
							new String[] { "typeName" }, new int[] { R.id.text1 });
					czSpinner.setAdapter(czAdapter);
				}
	
			}
		}
	}
	
	/**
	 * <li>功能描述：弹出提示信息
	 * 
	 * @param mess
	 */
	private void showDialog(String mess) {
		// Skips the dialog once the activity is finishing, since showing one on a closing window
		// can throw.
		if (isFinishing()) return;
		new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	private class OnItemSelectedListenerImpl implements OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.xz:
				// Also runs for the placeholder: selecting position 0 sets xzTypeId to "" and
				// still requests the second-level list with an empty orgId.
				xzTypeId = xzData.get(position).get("typeId");
				getData("cz", HttpUtil.SERVER_ADDRESS + 
						"appStatic/leaderIllegalSearchMobile/getCZ?orgId="+
						xzTypeId);	
				break;
			case R.id.cz:
				// Looks up czData, so the index must match the adapter last set on czSpinner.
				czTypeId = czData.get(position).get("typeId");
				break;
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
						
		}

		
	}
	

}
