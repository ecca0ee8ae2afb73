/*
 * Collects contact search criteria and opens TxlListActivity with them. onCreate loads the option
 * lists for three spinners; each reply is decrypted, and fillData fills the matching spinner,
 * putting a "请选择" entry with an empty typeId first. The selection listener stores the chosen
 * typeId and chains dependent loads: a county choice reloads the towns filtered by countyId, and a
 * town choice loads the village groups (cz) filtered by both ids. search passes all ids plus the
 * name and phone text, while searchXTGLZ passes only the county id and an xtglz marker. Users
 * whose role string is "cjwgy" have the cxxtxl section hidden.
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
import android.widget.LinearLayout;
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

public class TxlSearchActivity extends Activity {
	@ViewInject(R.id.cxxtxl)
	private LinearLayout cxxtxl;
	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
    private TextView titleText;
	@ViewInject(R.id.txlqzf)
	private Spinner txlqzfSpinner;
	@ViewInject(R.id.txlxz)
	private Spinner txlxzSpinner;
	@ViewInject(R.id.txlcz)
	private Spinner txlczSpinner;
	@ViewInject(R.id.txlbm)
	private Spinner txlbmSpinner;
	@ViewInject(R.id.txlmc)
	private TextView txlmc;
	@ViewInject(R.id.txlsj)
	private TextView txlsj;
	private MyApp myApp;
	private String roleStr;
	Context mContext = this;
	
    int REQUEST_CODE=2;
	/**
	 * Holds the decrypted body of the most recent option-list response.
	 */
	private String data="";
	/**
	 * Option lists backing the spinners; index i matches spinner position i, and index 0 is always
	 * the placeholder.
	 */
	private List<HashMap<String,String>> qzfData = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> xzData = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> czData = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String,String>> bmData = new ArrayList<HashMap<String,String>>();
	/**
	 * Selected ids, "" until a choice is made or when the placeholder is picked; these are what
	 * the search buttons pass on.
	 */
	private String qzfTypeId="";
	private String xzTypeId="";
	private String czTypeId="";
	private String bmTypeId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tel_cx);
		MyApplicationExit.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//获取APP全局数据
        myApp= (MyApp) getApplicationContext();
        ViewUtils.inject(this);
        titleText.setText("通讯录查询");
        //获取区县：qzf  乡镇：xz  部门：bm  
        getData("qzf",HttpUtil.SERVER_ADDRESS+"appStatic/leaderIllegalSearchMobile/getQZF",null,null);
        getData("xz",HttpUtil.SERVER_ADDRESS+"appStatic/leaderIllegalSearchMobile/getXZ",null,null);
        getData("bm",HttpUtil.SERVER_ADDRESS+"appStatic/addressmobile/getBM",null,null);
        
        //为下拉框添加事件监听器          
        txlqzfSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        txlxzSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        txlczSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        txlbmSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        
        myApp= (MyApp) getApplicationContext();
        roleStr = myApp.getRoleStr();
        if("cjwgy".equals(roleStr)){
        	//隐藏
        	cxxtxl.setVisibility(View.GONE);
        }
	}
	/**初始化下拉框里的数据**/
	  public void getData(final String type,String url,String countyId,String townId) {
	        RequestParams params = new RequestParams();
	        params.addBodyParameter("userCode", myApp.getUserCode());
	        params.addBodyParameter("appToken", myApp.getAppToken());
	        // The county and town ids are sent only when non-empty, so passing null or a
	        // placeholder "" requests the unfiltered list.
	        if(!(null ==countyId || "".equals(countyId))){
	        	params.addBodyParameter("countyId", countyId);
	        }
	        if(!(null ==townId || "".equals(townId))){
	        	params.addBodyParameter("townId", townId);
	        }
	        HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
	        http.send(HttpRequest.HttpMethod.POST,url,params,
	                new RequestCallBack<String>() {   
	                	@Override
						public void onStart() {
	                		Log.d("TAG","数据加载中...");
						}  
	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	data = responseInfo.result;
	                    	//解密数据
	                    	data = DESUtils.decryptDES(data);
	                 		// The type tag travels with the request so fillData knows which
	                 		// spinner the reply belongs to.
	                 		fillData(type,data);
	                    }
	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	Log.d("msg===", msg);
	                    	Toast.makeText(mContext, "网络异常，请稍候再试或联系管理员", Toast.LENGTH_SHORT).show();
	                    }
	                });
	    }
	  
	  private void fillData(String type,String data) {
		  LogUtils.i("=data=="+data);
	    	// A reply that is not JSON is ignored with no message, unlike a "false" result, which
	    	// shows a dialog.
	    	if (JsonParserUtil.isJson(data)) {
				JsonParserUtil jpu=new JsonParserUtil(data);
				String resultFlag=jpu.getResult();
				String msg=jpu.getMsg();
				if("false".equals(resultFlag)){
					showDialog(msg);
				}else{
					//获取下拉框数据
					HashMap<String,ArrayList<HashMap<String,String>>> maplistData=jpu.getSelectData();
					// A new placeholder map is built on each call, with an empty typeId so that
					// choosing it clears the stored id.
					HashMap<String,String> hashmap = new HashMap<String,String>();
					hashmap.put("typeId", "");
					hashmap.put("typeName", "请选择");
					//区县
					if ("qzf".equals(type)) {
						// The list is replaced, not appended, so reloading towns after a county
						// change drops the old options.
						qzfData = new ArrayList<HashMap<String,String>>();
						qzfData.add(hashmap);
						// The response map must contain a key equal to the type tag, for example
						// "qzf", for the options to be added.
						qzfData.addAll(maplistData.get("qzf"));
						SimpleAdapter qzfAdapter = new SimpleAdapter(this, qzfData,
								R.layout.spinnerstyle, new String[] { "typeName" },
								new int[] { R.id.text1 });
						txlqzfSpinner.setAdapter(qzfAdapter);
					}
					//乡镇
					if ("xz".equals(type)) {
						xzData = new ArrayList<HashMap<String,String>>();
						xzData.add(hashmap);
						xzData.addAll(maplistData.get("xz"));
						SimpleAdapter xzAdapter = new SimpleAdapter(this, xzData,
								R.layout.spinnerstyle, new String[] { "typeName" },
								new int[] { R.id.text1 });
						txlxzSpinner.setAdapter(xzAdapter);
					}
					//村组
					if ("cz".equals(type)) {
						czData = new ArrayList<HashMap<String,String>>();
						czData.add(hashmap);
						czData.addAll(maplistData.get("cz"));
						SimpleAdapter czAdapter = new SimpleAdapter(this, czData,
								R.layout.spinnerstyle, new String[] { "typeName" },
								new int[] { R.id.text1 });
						txlczSpinner.setAdapter(czAdapter);
					}
					//部门
					if ("bm".equals(type)) {
						bmData = new ArrayList<HashMap<String,String>>();
						bmData.add(hashmap);
						bmData.addAll(maplistData.get("bm"));
						SimpleAdapter bmAdapter = new SimpleAdapter(this, bmData,
								R.layout.spinnerstyle, new String[] { "typeName" },
								new int[] { R.id.text1 });
						txlbmSpinner.setAdapter(bmAdapter);
					}
				}
	    	}
	    }
	    //显示提示对话框
	    private void showDialog(String mess) {
	    	new AlertDialog.Builder(mContext).setTitle("提示信息")
	    	.setMessage(mess)
	    	.setNegativeButton("确定",new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {}
	    	}).show();
	    }
	   @OnClick(R.id.button)
		private void search(View view){
			// The name and phone fields are read when the button is clicked; the ids are whatever
			// was last selected.
			Intent intent = new Intent();
			intent.setClass(this, TxlListActivity.class);
			Bundle bl = new Bundle();
			bl.putString("txlqzfTypeId",qzfTypeId);
			bl.putString("txlxzTypeId",xzTypeId);
			bl.putString("txlczTypeId", czTypeId);
			bl.putString("txlbmTypeId", bmTypeId);
			LogUtils.i("txlbmTypeId="+bmTypeId);
			bl.putString("txlmc", txlmc.getText().toString());
			bl.putString("txlsj",txlsj.getText().toString());
			intent.putExtras(bl);
			startActivityForResult(intent, REQUEST_CODE);
		}
	   
	   /**按 xtglz 查询通讯录**/
	   @OnClick(R.id.button_xtglz)
		private void searchXTGLZ(View view){
			Intent intent = new Intent();
			intent.setClass(this, TxlListActivity.class);
			Bundle bl = new Bundle();
			bl.putString("txlqzfTypeId",qzfTypeId);
			bl.putString("txlxzTypeId",null);
			bl.putString("txlczTypeId", null);
			bl.putString("txlbmTypeId", null);
			bl.putString("txlmc", null);
			bl.putString("txlsj",null);
			// A non-null xtglz extra makes TxlListActivity query the getXTGLZ endpoint instead of
			// getLawData; all criteria except the county id are sent as null.
			bl.putString("xtglz","xtglz");
			intent.putExtras(bl);
			startActivityForResult(intent, REQUEST_CODE);
		}
	  @OnClick(R.id.tv_back)
	    public void  goBack(View view){
	    	 finish();
	    }
	    @OnClick(R.id.starttime)
	    public void starttime(View view){
	    	 new OnDateClickListener(this, R.id.starttime);
	    }
	    @OnClick(R.id.endtime)
	    public void endtime(View view){
	    	 new OnDateClickListener(this, R.id.endtime);
	    }
	    
	    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener{
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view, int position,
					 					long id) {
				 // Example: picking county position 2 sets qzfTypeId from qzfData.get(2), then
				 // requests towns with that countyId and no townId.
				 switch (parent.getId()) {
				 case R.id.txlqzf:
					 qzfTypeId = qzfData.get(position).get("typeId");
					 getData("xz",HttpUtil.SERVER_ADDRESS+"appStatic/leaderIllegalSearchMobile/getXZ",qzfTypeId,null);
					 break;
				 case R.id.txlxz:
					 xzTypeId =  xzData.get(position).get("typeId");
					 // A town choice loads village groups using both the current county id and the
					 // new town id.
					 getData("cz",HttpUtil.SERVER_ADDRESS+"appStatic/leaderIllegalSearchMobile/getCZ",qzfTypeId,xzTypeId);
					 break;
				 case R.id.txlcz:
					 // Choices in the village-group and department spinners only store the id and
					 // trigger no further request.
					 czTypeId = czData.get(position).get("typeId");
					break;
				 case R.id.txlbm:
					  bmTypeId = bmData.get(position).get("typeId");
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
