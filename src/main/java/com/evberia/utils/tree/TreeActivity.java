/*
 * Lets the user pick message recipients from an organisation and people tree. onCreate reads the
 * codes already chosen from the intent. It builds the tree from the array cached in MyApp, or
 * first fetches that array from the server and caches it. doFillTree turns the flat node array
 * into OnlineTreeNode trees, with people checkable and pre-checked, and opens two levels. Row taps
 * expand, collapse or toggle through the adapter. Confirming returns the checked people's names
 * and codes as comma-separated strings under result code 19, or shows a toast when none are
 * checked.
 */
package com.evberia.utils.tree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.evberia.zbaj.MyApplicationExit;
import com.evberia.zbaj.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择通知接收人：机构人员树，勾选人员后返回姓名和编码(逗号分隔)
 */
public class TreeActivity extends Activity implements AdapterView.OnItemClickListener {

	private MyApp myApp;
	private ListView treeList;			//树列表
	private OnlineTreeAdapter adapter;
	/**
	 * Key and value are the same code; only containsKey is used, as a set.
	 */
	private HashMap<String, String> selectedHM = new HashMap<String, String>();	//已选人员编码

	/**
	 * Passed as the resultCode to setResult, so the caller receives 19 there.
	 */
	final int SELECTUSERRESULT = 19;	//返回结果代码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tree);
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) getApplicationContext();

		String selectedUserCodes = getIntent().getStringExtra("selectedUserCodes");
		if (selectedUserCodes != null && !selectedUserCodes.equals("")) {
			// Split on commas without trimming, so a list like a, b yields a code with a leading
			// space that matches no node value.
			for (String code : selectedUserCodes.split(",")) {
				selectedHM.put(code, code);
			}
		}

		((TextView) findViewById(R.id.titleText)).setText("选择接收人");
		treeList = (ListView) findViewById(R.id.treeList);
		treeList.setOnItemClickListener(this);
		findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sure();
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The cached array is reused each time the screen opens, so the tree is fetched only while
		// MyApp holds none.
		if (myApp.getTreeJsonArray() == null) {
			getTreeJsonArray();
		} else {
			doFillTree(myApp.getTreeJsonArray());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is set before the adapter exists, but with no adapter the list has no rows
		// to tap.
		adapter.ExpandOrCollapse(position);
	}

	/**
	 * 从服务器获取机构人员树，并缓存到MyApp
	 */
	private void getTreeJsonArray() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS + "static/sys/information/getUserTree", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The body must be a JSON array. It is cached before building, so it
							// stays cached even if building fails.
							JSONArray array = new JSONArray(responseInfo.result);
							myApp.setTreeJsonArray(array);
							doFillTree(array);
						} catch (JSONException e) {
							showDialog("数据格式错误！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * 由节点数组{id, pId, name, isUser, userCode}建树，人员节点可勾选
	 */
	private void doFillTree(JSONArray array) {
		HashMap<String, OnlineTreeNode> nodeMap = new HashMap<String, OnlineTreeNode>();
		List<OnlineTreeNode> rootList = new ArrayList<OnlineTreeNode>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// Only the string 1 marks a person. A person's value is its userCode; other nodes
				// use their id.
				boolean isUser = "1".equals(json.optString("isUser"));
				OnlineTreeNode node = new OnlineTreeNode(json.getString("name"),
						isUser ? json.getString("userCode") : json.getString("id"));
				node.setCheckable(isUser);
				// Pre-checks people whose code was passed in; organisation nodes never start
				// checked.
				node.setChecked(isUser && selectedHM.containsKey(node.getValue()));
				// Keyed by id; a duplicate id keeps only the last node.
				nodeMap.put(json.getString("id"), node);
			}
			// A second pass is needed because a parent may come after its children in the array.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				OnlineTreeNode node = nodeMap.get(json.getString("id"));
				OnlineTreeNode parent = nodeMap.get(json.optString("pId"));
				// A missing or unknown pId makes the node a root.
				if (parent == null) {
					rootList.add(node);
				} else {
					parent.add(node);
					node.setParent(parent);
				}
			}
		} catch (JSONException e) {
			showDialog("数据格式错误！");
			return;
		}
		adapter = new OnlineTreeAdapter(this, rootList);
		adapter.setCheckBox(true);
		adapter.setExpandedCollapsedIcon(R.drawable.tree_ex, R.drawable.tree_ec);
		// Level 2 opens the roots, so their direct children are visible.
		adapter.setExpandLevel(2);
		treeList.setAdapter(adapter);
	}

	/**
	 * 确定：返回已勾选人员的姓名和编码
	 */
	private void sure() {
		String names = "";
		String codes = "";
		if (adapter != null) {
			for (OnlineTreeNode n : adapter.getSelectedNodes()) {
				// Skips non-person nodes, whose value is an id rather than a user code.
				if (n.isCheckable()) {
					// Names and codes are appended in the same depth-first order, so the nth name
					// matches the nth code: two picks give A,B and u1,u2.
					names += (names.equals("") ? "" : ",") + n.getText();
					codes += (codes.equals("") ? "" : ",") + n.getValue();
				}
			}
		}
		// Confirming with nothing checked keeps the screen open; only the back button closes it
		// without a result.
		if (codes.equals("")) {
			Toast.makeText(this, "没有选中任何人员", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		bl.putString("selectUserNames", names);
		bl.putString("selectUserCodes", codes);
		intent.putExtras(bl);
		setResult(SELECTUSERRESULT, intent);
		finish();
	}

	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", null).show();
	}
}
