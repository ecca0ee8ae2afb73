/*
 * Shows a checkable tree of organisations and departments and returns one chosen leaf to the
 * calling screen. onCreate reads the comma-separated preselected codes into selectedHM and builds
 * the toolbar. It then takes the tree JSON cached on the application object, or fetches it by
 * POST, decrypts it and caches it. doFillTree turns the top-level entries into root nodes, and
 * creatTreeNode recurses into "childrens", checking any node whose code is in selectedHM. The
 * confirm button reads the selected nodes from the adapter and returns the Text and Value of a
 * leaf with result code 20.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.tree.OnlineTreeAdapter;
import com.evberia.utils.tree.OnlineTreeNode;
import com.evberia.utils.tree.ToolbarAdapter;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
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
 * 单选树
 */
public class OnlineBehaviorTreeActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Application object that supplies the user code and app token and holds the cached tree JSON
	 * between openings of this screen.
	 */
	private MyApp myApp;						//全局变量
	private Context mContext = this;			//当前context
	private OnlineBehaviorTreeActivity oThis = this;		//当前对象
	private ListView code_list;					//代码树显示的列表对象
	private ProgressDialog progressDialog;		//提示框
	private LinearLayout toolBar;				//工具条
	private JSONArray treeJsonArray = null;		//代码树的json结构
	/**
	 * Used as a set: the key and value are both the code, so duplicate codes in the input collapse
	 * to one entry, and only containsKey is consulted.
	 */
	private HashMap<String,String> selectedHM;		//已经选中的代码

	/**
	 * Passed to setResult as the result code, so the caller receives 20 in onActivityResult.
	 */
	final int  SELECTNODESREQUEST = 20;		//返回结果代码

	private String data = "";		//数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_tree);
		MyApplicationExit.getInstance().addActivity(this);
		
		myApp = (MyApp) getApplicationContext();
		
		Intent intent = getIntent();
		// The launching intent must carry extras; if this string is null or empty, no node starts
		// checked.
		String selectedUserCodes = intent.getExtras().getString("selectedUserCodes");

		selectedHM = new HashMap<String,String>();

		if(selectedUserCodes != null && !selectedUserCodes.equals("")){
			// For example, "A1,B2" puts keys A1 and B2 into selectedHM.
			String[] selectedUserCodesArray = selectedUserCodes.split(",");
			for(String selectedUserCode:selectedUserCodesArray){
				selectedHM.put(selectedUserCode, selectedUserCode);
			}
		}

		//获取相关控件
		toolBar = (LinearLayout) findViewById(R.id.toolBar);
		code_list = (ListView) findViewById(R.id.code_list);
		code_list.setOnItemClickListener(this);
		progressDialog = new ProgressDialog(oThis);

		// Four toolbar cells; the click switch in setToolBar handles only positions 0 (confirm)
		// and 3 (back), matching pos_array.
		String[] name_array = { "确定", "", "", "返回" };
		int[] pos_array = { 0, 3 };

		setToolBar(name_array, pos_array);


		// Only a null cache triggers the network request; once a response has been parsed, later
		// openings build the tree from the cached array.
		treeJsonArray = myApp.getTreeOnlineJsonArray();
		if(treeJsonArray == null){
			getTreeJsonArray();
		}else {
			doFillTree();
		}

	}

	/* (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		((OnlineTreeAdapter)parent.getAdapter()).ExpandOrCollapse(position);
	}

	/**
	 * 从服务器获取代码树的json数据
	 */
	public void getTreeJsonArray() {
		// The user code goes both in the query string and in the POST body, next to the app token.
		String Url = HttpUtil.SERVER_ADDRESS
				+ "appStatic/online/getOrgDepartmentList?userCode="
				+ myApp.getUserCode();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, Url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response body is DES-encrypted; after decryption it must parse as a
						// JSON array of top-level entries.
						data = DESUtils.decryptDES(responseInfo.result);
						System.out.println(data);
						try {
							JSONArray jsonData = new JSONArray(data);
							// The parsed array is stored on the application object first, and the
							// field is read back from it, so this screen and later openings use
							// the same cached value.
							myApp.setTreeOnlineJsonArray(jsonData);
							treeJsonArray = myApp.getTreeOnlineJsonArray();
							doFillTree();
						} catch (JSONException e) {
							// On a parse error nothing is cached, so the next opening of the
							// screen requests the data again.
							showDialog("数据格式错误！");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * 根据树的json数据创建树结构
	 */
	private void doFillTree() {
		// Each top-level entry needs orgName, ID and hasChildren. A missing key throws into the
		// catch, and the adapter is still built from the roots collected before the failure.
		List<OnlineTreeNode> rootList = new ArrayList<OnlineTreeNode>();

		// 获取数据，创建所有的节点
		String name = "";
		String code = "";
		try {
			for (int i = 0; i < treeJsonArray.length(); i++) {
				JSONObject json = (JSONObject) treeJsonArray.get(i);
				name = json.getString("orgName");
				code = json.getString("ID");
				boolean hasChildren = json.getBoolean("hasChildren");
				OnlineTreeNode rootNode = new OnlineTreeNode(name,code);
				rootNode.setIcon(R.drawable.icon_police);
				if(hasChildren){
					// creatTreeNode appends the children to rootNode and returns that same node,
					// so the reassignment keeps the same object.
					rootNode = creatTreeNode(json,rootNode);
				}
				if(selectedHM.containsKey(code)){
					rootNode.setChecked(true);
				}
				rootList.add(rootNode);
			}
		} catch (Exception e) {
			showDialog("数据格式错误！");
			e.printStackTrace();
		}
		OnlineTreeAdapter ta = new OnlineTreeAdapter(oThis, rootList);
		ta.setCheckBox(true);
		ta.setExpandedCollapsedIcon(R.drawable.tree_ex, R.drawable.tree_ec);
		ta.setExpandLevel(2);
		code_list.setAdapter(ta);
		progressDialogClose();
	}

	/**
	 * 递归创建树节点
	 * @param json
	 * @param parentNode
	 * @return
	 * @throws Exception
	 */
	public OnlineTreeNode creatTreeNode(JSONObject json,OnlineTreeNode parentNode) throws Exception{

		// Child objects take their label from item_contents rather than orgName. Recursion goes as
		// deep as the "childrens" nesting, and each level returns the parent it was given.
		JSONArray childrens = json.getJSONArray("childrens");
		for(int j = 0;j<childrens.length();j++){
			JSONObject children = (JSONObject)childrens.get(j);
			String name = children.getString("item_contents");
			String code = children.getString("ID");
			boolean hasChildren = children.getBoolean("hasChildren");
			OnlineTreeNode node = new OnlineTreeNode(name,code);
			node.setIcon(R.drawable.icon_police);
			if(hasChildren){
				node = creatTreeNode(children, node);
			}
			// The child is linked both ways, added to the parent and given its parent reference,
			// before its checked state is set from selectedHM.
			parentNode.add(node);
			node.setParent(parentNode);
			if(selectedHM.containsKey(code)){
				node.setChecked(true);
			}
		}
		return parentNode;
	}

	/**
	 * 设置工具条方法
	 */
	private void setToolBar(final String []name_array,int[] pos_array) {
		// Clearing first means a repeated call replaces the grid instead of stacking a second one.
		toolBar.removeAllViews();
		GridView toolbarGrid = new GridView(this);
		toolbarGrid.setNumColumns(4);
		toolbarGrid.setGravity(Gravity.CENTER);
		ToolbarAdapter adapter = new ToolbarAdapter(this, name_array, null,
				pos_array);
		toolbarGrid.setAdapter(adapter);
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				switch (position) {
					case 0://确定
						//获取已选择的代码树节点
						if(code_list.getAdapter() == null) break;
						List<OnlineTreeNode> nodes = ((OnlineTreeAdapter)code_list.getAdapter()).getSelectedNodes();
						String msg = "";
						String selectUserName = "";
						String selectUserCode = "";
						for(int i = 0;i<nodes.size();i++){
							OnlineTreeNode n = nodes.get(i);
							// Only leaves are returned. A selected non-leaf just shows a toast, so
							// choosing a department D and a person P shows the toast and still
							// returns P.
							if(n.isLeaf()){
								if(!msg.equals("")){
									msg += ",";
								}
								// msg only decides whether any leaf was selected. The returned
								// values come from the last leaf in the loop: leaves X(1) and Y(2)
								// give msg "X(1),Y(2)" and return Text=Y, Value=2.
								msg+=(n.getText()+"("+n.getValue()+")");
								selectUserName = n.getText();
								selectUserCode = n.getValue();
							}else{
								Toast.makeText(oThis, "改类别下有子分类,请选择子分类", Toast.LENGTH_SHORT).show();
							}
						}
						if(msg.equals("")){
							Toast.makeText(oThis,"没有选中任何项", Toast.LENGTH_SHORT).show();
						}else{
							Intent backIntent = new Intent();
							Bundle bl = new Bundle();
							bl.putString("Text", selectUserName);
							bl.putString("Value", selectUserCode);
							backIntent.putExtras(bl);
							setResult(SELECTNODESREQUEST, backIntent);
							oThis.finish();
						}
						break;


					case 3://返回
						oThis.finish();
						break;
					default:
						break;
				}
			}
		});
		toolBar.addView(toolbarGrid);
	}

	/**
	 * 提示框
	 * @param mess
	 */
	private void showDialog(String mess){
		new AlertDialog.Builder(oThis)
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
	 * 关闭进度条对话框，在关闭进度条前，进行安全判断
	 */
	public void progressDialogClose() {
		// The isShowing check means the method can be called whether or not the dialog is
		// currently displayed.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}
