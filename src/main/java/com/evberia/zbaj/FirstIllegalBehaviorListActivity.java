package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 非法违法行为一级分类列表
 */
public class FirstIllegalBehaviorListActivity extends Activity {

	private Context mContext = this;
	private MyApp myApp;
	private ProgressDialog progressDialog;
	private int REQUEST_CODE = 2;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

	@ViewInject(R.id.lvList)
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firstillegalbehaviorlist);
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this);
		getData();
		ActivityManager();
	}

	@OnClick(R.id.goback)
	public void goBack(View v) {
		finish();
	}

	@OnItemClick(R.id.lvList)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> currMap = listData.get(position);
		Intent intent = new Intent();
		intent.setClass(mContext, SecondIllegalBehaviorListActivity.class);
		Bundle bl = new Bundle();
		bl.putString("parentId", currMap.get("id"));
		bl.putString("name", currMap.get("name"));
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS
				+ "appStatic/illegalmanage/getFirstIllegalBehaviorList", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.cancel();
						String data = DESUtils.decryptDES(responseInfo.result);
						if (!JsonParserUtil.isJson(data)) {
							showDialog("返回数值数据格式错误！");
							return;
						}
						JsonParserUtil jpu = new JsonParserUtil(data);
						if ("false".equals(jpu.getResult())) {
							showDialog(jpu.getMsg());
							return;
						}
						listData = jpu.getData();
						list.setAdapter(new SimpleAdapter(mContext, listData,
								R.layout.firstillegalbehavior_listdb_row,
								new String[] { "name" }, new int[] { R.id.name }));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", null).show();
	}

	public void ActivityManager() {
		HashMap<String, Activity> acMap = myApp.getAcMap();
		if (acMap.containsKey("FirstIllegalBehaviorListActivity")
				&& this != acMap.get("FirstIllegalBehaviorListActivity")) {
			acMap.get("FirstIllegalBehaviorListActivity").finish();
		}
		acMap.put("FirstIllegalBehaviorListActivity", this);
		myApp.setAcMap(acMap);
	}
}
