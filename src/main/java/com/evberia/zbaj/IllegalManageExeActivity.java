/*
 * Shows one illegal-behaviour record taken from the launching intent's extras and lets a
 * department submit how it was handled. onCreate copies the extras into the text views, passes the
 * fileNames extra to IllegalManageDetailActivity.showPhotos and expands the JSON list of pending
 * behaviours into rows. submit checks the handling text, then posts it with three yes/no flags and
 * MyApp's user code and token. A reply of "1" sets RESULT_OK, and the screen closes after the user
 * confirms.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evberia.utils.adapter.IllegalManageWclAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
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


import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Titile : IllegalManageExeActivity <br>
 * Description :部门处理未处理的非法违法行为 <br>
 */
public class IllegalManageExeActivity extends Activity {

	private Context mContext = this;
	private MyApp myApp;
	private ProgressDialog progressDialog;
	/**
	 * Record id read from the "ID" extra in onCreate; submit sends it back unchanged so the server
	 * knows which record was handled.
	 */
	private String Id;

	@ViewInject(R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.fristillegalname)
	private TextView fristillegalname;
	@ViewInject(R.id.problem)
	private TextView problem;
	@ViewInject(R.id.addreport)
	private TextView addreport;
	@ViewInject(R.id.addtime)
	private TextView addtime;
	@ViewInject(R.id.longitude)
	private TextView longitude;
	@ViewInject(R.id.latitude)
	private TextView latitude;
	@ViewInject(R.id.state)
	private TextView state;
	@ViewInject(R.id.tp)
	private LinearLayout tp;// 图片
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;
	@ViewInject(R.id.behaviorList)
	private LinearLayout behaviorList;// 非法违法行为
	@ViewInject(R.id.deal)
	private EditText deal;// 处理情况
	@ViewInject(R.id.rgPunish)
	private RadioGroup rgPunish;// 是否处罚
	@ViewInject(R.id.rgSolve)
	private RadioGroup rgSolve;// 是否解决
	@ViewInject(R.id.rgTimely)
	private RadioGroup rgTimely;// 是否及时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illegalmanage_exe);
		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) getApplicationContext();
		ViewUtils.inject(this);

		Bundle bl = getIntent().getExtras();
		Id = bl.getString("ID");
		// A missing "title" extra falls back to the fixed heading, so callers can open this screen
		// under their own title.
		titleText.setText(bl.getString("title") == null ? "非法违法行为处理" : bl.getString("title"));
		String name = bl.getString("fristillegalname");
		// Callers may send the name under either "fristillegalname" or "illname"; the first wins
		// when both are present.
		fristillegalname.setText(name == null ? bl.getString("illname") : name);
		problem.setText(bl.getString("problem"));
		addreport.setText(bl.getString("addreport"));
		addtime.setText(bl.getString("addtime"));
		longitude.setText(bl.getString("longitude"));
		latitude.setText(bl.getString("latitude"));
		state.setText(bl.getString("statetag"));

		// 图片
		IllegalManageDetailActivity.showPhotos(mContext, descImageGally, tp, bl.getString("fileNames"));

		// 待处理的非法违法行为
		String secondList = bl.getString("secondIllegalBehaviorList");
		if (secondList != null) {
			try {
				IllegalManageWclAdapter adapter = new IllegalManageWclAdapter(mContext, new JSONArray(secondList));
				// Each row is built with no view to reuse and added straight to the LinearLayout,
				// so a JSON array of three objects yields three child rows.
				for (int i = 0; i < adapter.getCount(); i++) {
					behaviorList.addView(adapter.getView(i, null, behaviorList));
				}
			} catch (JSONException e) {
				// The array is parsed before any row is added, so malformed JSON only logs and
				// leaves the list empty.
				e.printStackTrace();
			}
		}
	}

	@OnClick(R.id.leftbtn)
	public void goBack(View view) {
		finish();
	}

	/**
	 * 提交处理结果
	 */
	@OnClick(R.id.btnSubmit)
	public void submit(View view) {
		// The text is trimmed only for this check: an entry of spaces alone is refused without a
		// request, while the value sent below keeps its spaces.
		if ("".equals(deal.getText().toString().trim())) {
			showDialog("请填写处理情况");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("ID", Id);
		params.addBodyParameter("deal", deal.getText().toString());
		// A flag is "1" only when its yes button is checked; a group left unchecked reports -1 as
		// its checked id and is sent as "0".
		params.addBodyParameter("punishTag", rgPunish.getCheckedRadioButtonId() == R.id.yesPunish ? "1" : "0");
		params.addBodyParameter("solveTag", rgSolve.getCheckedRadioButtonId() == R.id.yesSolve ? "1" : "0");
		params.addBodyParameter("timelyTag", rgTimely.getCheckedRadioButtonId() == R.id.yesTimely ? "1" : "0");

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS + "appStatic/dailywork/saveDeal", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据提交中...", true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.cancel();
						String data = responseInfo.result;
						// The server answers the plain string "1" on success; any other body is
						// treated as an error message.
						if ("1".equals(data)) {
							// The result is set before the dialog, so the caller receives
							// RESULT_OK once the confirm button finishes the activity.
							setResult(RESULT_OK);
							new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("处理成功")
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).show();
						} else {
							// A non-empty reply is shown as the server sent it; an empty or
							// missing body falls back to the generic failure text.
							showDialog(data == null || "".equals(data) ? "提交失败" : data);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						// Transport failures show one fixed network message; the library's msg is
						// not displayed.
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage(mess)
				.setNegativeButton("确定", null).show();
	}
}
