/*
 * Lets the user narrow an accident-report search through three chained spinners, then opens
 * AccidentReportListActivity with the chosen ids. onCreate requests the qzf and xz lists. Each
 * getData call posts to the server, decrypts the reply and hands it to fillData, which rebuilds
 * the matching spinner's list and adapter. Picking a qzf item stores its typeId and reloads xz
 * filtered by it, picking an xz item loads cz filtered by both ids, and picking cz only stores its
 * id. search reads the three typeId fields, where an empty string means nothing chosen.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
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

public class AccidentReportSearchActivity extends Activity{
	@ViewInject(parentId = R.id.topLayout,value = R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.qzf)
	private Spinner qzfSpinner;
	@ViewInject(R.id.xz)
	private Spinner xzSpinner;
	@ViewInject(R.id.cz)
	private Spinner czSpinner;
	Context mContext = this;
	private MyApp myApp;
	int REQUEST_CODE = 2;
	private String data="";
	/**
	 * Backing lists for the three adapters; once filled, row 0 of each is the placeholder, so a
	 * spinner position indexes straight into its list.
	 */
	private List<HashMap<String, String>> qzfData=new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> xzData=new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> czData=new ArrayList<HashMap<String, String>>();
	/**
	 * Current selections sent by search; they start empty and become empty again whenever the
	 * placeholder row is picked.
	 */
	private String qzfTypeId="";
	private String xzTypeId="";
	private String czTypeId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accidentreportsearch);
		MyApplicationExit.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this); // 注入view和事件   
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		mNotificationManager.cancel(1019);
		this.titleText.setText("事故报告查询");
		String  qzfUrl = HttpUtil.SERVER_ADDRESS + "appStatic/leaderIllegalSearchMobile/getQZF"; 
		// This first xz load carries no county id, so towns come back unfiltered until a qzf item
		// is picked.
		getData("qzf",qzfUrl,null,null);
		String  xzUrl = HttpUtil.SERVER_ADDRESS + "appStatic/leaderIllegalSearchMobile/getXZ"; 
		getData("xz",xzUrl,null,null);
		qzfSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		xzSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		czSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
	}
	
	@SuppressWarnings("unchecked")
	public void getData(final String type,String url,String countyId,String townId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode",myApp.getUserCode());
		params.addBodyParameter("appToken",myApp.getAppToken());
		if (countyId!=null&&!"".equals(countyId)) {
			params.addBodyParameter("countyId",countyId);
		}
		if (townId!=null&&!"".equals(townId)) {
			params.addBodyParameter("townId",townId);
		}
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		//请求数据
		http.send(HttpRequest.HttpMethod.POST,url,
			 params,new RequestCallBack<String>(){
				@Override
				public void onStart() {
					Log.d("TAG", "数据加载中..");
				}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The shared data field is overwritten by every reply, but fillData receives the
				// decrypted text as an argument, so each response is parsed from its own value.
				data = DESUtils.decryptDES(responseInfo.result);
				fillData(type,data);	
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("msg===",msg);	
				Toast.makeText(mContext, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Does nothing when the text is not JSON. A result flag of "false" shows the server message
	 * and leaves the spinners alone. Otherwise a fresh list made of the placeholder plus the
	 * server rows under the key equal to type replaces the old one, behind a new SimpleAdapter
	 * that shows typeName. Any type other than qzf, xz or cz changes nothing.
	 */
	private void fillData(String type, String data) {
		LogUtils.i("=data=="+data);
		if(JsonParserUtil.isJson(data)){
			JsonParserUtil jpu = new JsonParserUtil(data);
			String resultFlag = jpu.getResult();
			String msg = jpu.getMsg();
			if ("false".equals(resultFlag)) {
				showDialog(msg);
			} else {
				// 使用SimpleAdapter展示数据
				HashMap<String, ArrayList<HashMap<String, String>>> maplistData = jpu.getSelectData();
				// Placeholder row whose empty typeId is what the listener stores when position 0
				// is picked.
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("typeId", "");
				hashmap.put("typeName", "请选择");
				if ("qzf".equals(type)) {
					qzfData = new ArrayList<HashMap<String, String>>();
					qzfData.add(hashmap);
					qzfData.addAll(maplistData.get("qzf"));
					SimpleAdapter qzfAdapter = new SimpleAdapter(this, qzfData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					qzfSpinner.setAdapter(qzfAdapter);
				}
				if ("xz".equals(type)) {
					xzData = new ArrayList<HashMap<String, String>>();
					xzData.add(hashmap);
					xzData.addAll(maplistData.get("xz"));
					SimpleAdapter xzAdapter = new SimpleAdapter(this, xzData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					xzSpinner.setAdapter(xzAdapter);
				}
				if ("cz".equals(type)) {
					czData = new ArrayList<HashMap<String, String>>();
					czData.add(hashmap);
					czData.addAll(maplistData.get("cz"));
					SimpleAdapter czAdapter = new SimpleAdapter(this, czData,
							R.layout.spinnerstyle, new String[] { "typeName" },
							new int[] { R.id.text1 });
					czSpinner.setAdapter(czAdapter);
				}
			}
		}
	}
	
	//提示信息对话框
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Returning is enough, because an AlertDialog closes itself when one
							// of its buttons is pressed.
							return;
						}
		}).show();
	}
	
	@OnClick(R.id.search)
	private void search(View view){
		Intent intent = new Intent();
		intent.setClass(AccidentReportSearchActivity.this,AccidentReportListActivity.class);  
		Bundle bl =  new Bundle();
		myApp = (MyApp) getApplicationContext();
		// All three ids are put in, even empty ones, so the list screen gets empty strings rather
		// than missing extras for unchosen levels.
		bl.putString("qzfTypeId", qzfTypeId);
		bl.putString("xzTypeId", xzTypeId);
		bl.putString("czTypeId", czTypeId);
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@OnClick(R.id.backButton)
	public void  goBack(View view){
		finish();
	}
	
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.qzf:
				// Example: position 2 reads qzfData.get(2), the second server row since row 0 is
				// the placeholder, and xz is then reloaded with that id as countyId.
				qzfTypeId = qzfData.get(position).get("typeId");
				//重新加载乡镇
				String  xzUrl = HttpUtil.SERVER_ADDRESS + "appStatic/leaderIllegalSearchMobile/getXZ"; 
				getData("xz",xzUrl,qzfTypeId,null);
				break;
			case R.id.xz:
				xzTypeId = xzData.get(position).get("typeId");
				String  czUrl = HttpUtil.SERVER_ADDRESS + "appStatic/leaderIllegalSearchMobile/getCZ"; 
				// The cz request pairs the stored qzf id with the new xz id, so it is filtered by
				// both levels.
				getData("cz",czUrl,qzfTypeId,xzTypeId);
				break;
			case R.id.cz:
				czTypeId = czData.get(position).get("typeId");
				break;
			default:
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	
}
