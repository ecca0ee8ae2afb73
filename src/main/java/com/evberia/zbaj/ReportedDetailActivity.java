/*
 * Shows one already-reported event, filled from the Intent extras, and lets the user withdraw it.
 * onCreate copies the extras into text views. It builds gallery URLs from the semicolon-separated
 * file names and parses the behaviour list into a JSONArray. That array feeds the first-level list
 * and one of two second-level adapters, chosen by the chuli flag. Three yes/no checkbox pairs
 * share onCheckedChanged, which mirrors their states into the isPunish, isSolve and isTimely
 * strings. The withdraw button confirms, then POSTs the event ID with the user's credentials.
 * ActivityManager keeps the newest instance registered in MyApp's activity map and finishes any
 * older one.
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.IllegalManageFirstAdapter;
import com.evberia.utils.adapter.IllegalManageWclAdapter;
import com.evberia.utils.adapter.IllegalManageYclAdapter;
import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Titile : ReportedDetailActivity <br>
 * Description :已上报 事件评估界面 <br>
 */
public class ReportedDetailActivity extends Activity implements
		OnCheckedChangeListener {

	/**
	 * Holds the raw body of the last withdraw response; success is exactly the string "1".
	 */
	private String data = ""; // 定义data

	private ProgressDialog progressDialog;

	/**
	 * Dialogs and adapters are built with this activity as their context, so they share its
	 * lifetime.
	 */
	private Context mContext = this;

	private MyApp myApp;

	int requestCode = 2; // 定义请求码常量

	private int REQUEST_CODE = 2;

	@ViewInject(parentId=R.id.topLayout,value=R.id.titleText)
	private TextView titleText; // 标题

	@ViewInject(R.id.fristillegalname)
	private TextView fristillegalname; // 违法事件一级指标名称

	final int TAKE_PICTURE = 10;

	final int BACK_DETAIL = 5;

	@ViewInject(R.id.secondIllegalBehaviorLv)
	private ListView secondIllegalBehaviorLv;

	@ViewInject(R.id.expandableListView)
	private ListView expandablelistview;

	@ViewInject(R.id.problem)
	private TextView problem;

	@ViewInject(R.id.longitude)
	private TextView longitude;

	@ViewInject(R.id.latitude)
	private TextView latitude;

	@ViewInject(R.id.is_weifa)
	private TextView is_weifa;

	@ViewInject(R.id.addreport)
	private TextView addreport;

	@ViewInject(R.id.addtime)
	private TextView addtime;

	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;

	@ViewInject(R.id.tp)
	private LinearLayout tp;// 图片

	@ViewInject(R.id.rl_bottom)
	private LinearLayout rl_bottom;

	@ViewInject(R.id.deal)
	private EditText deal;// 处理情况

	@ViewInject(R.id.noPunish)
	private CheckBox noPunish;// 不可处置性
	@ViewInject(R.id.yesPunish)
	private CheckBox yesPunish;// 可处置性

	private HorizontalScrollViewAdapter descImageAdapter;

	@ViewInject(R.id.noSolve)
	private CheckBox noSolve;// 不可协同
	@ViewInject(R.id.yesSolve)
	private CheckBox yesSolve;// 可协同

	@ViewInject(R.id.noTimely)
	private CheckBox noTimely;// 不及时性
	@ViewInject(R.id.yesTimely)
	private CheckBox yesTimely;// 及时性

	@ViewInject(R.id.state)
	private TextView state;

	private String Id;

	@ViewInject(R.id.TableLayoutSolve)
	private LinearLayout TableLayoutSolve; // 能否协同处置外部资源

	@ViewInject(R.id.TableLayoutTime)
	private LinearLayout TableLayoutTime; // 是否具备时间要求

	@ViewInject(R.id.TableLayoutPunish)
	private LinearLayout TableLayoutPunish; // 是否可处置

	@ViewInject(R.id.TableLayoutSolve)
	private LinearLayout tableLayoutSolve;

	@ViewInject(R.id.TableLayoutTime)
	private LinearLayout tableLayoutTime;

	private IllegalManageFirstAdapter illegalManageFirstAdapter; // 违法事件一级指标

	private JSONArray secondIllegalBehaviorArray; // 二级违法事件行为

	private IllegalManageYclAdapter illegalManageSecondAdapter; // 违法管理一级指标已处理

	private IllegalManageWclAdapter illegalManageWCLAdapter; // 违法管理一级指标未处理

	private String imageNames; // 图片名称

	private String chuli;// 是否处理完成

	private String type; // 从后台途获取的type值
	/**
	 * The three flags use "1" for yes and "0" for no; the default "1" matches the yes boxes that
	 * onCreate checks before attaching listeners.
	 */
	private String isPunish = "1";//是否可处置
	private String isTimely = "1";//是否及时
	private String isSolve = "1";//是否可协同

	private String backtag = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reported_pinggu);

		MyApplicationExit.getInstance().addActivity(this);
		myApp = (MyApp) getApplicationContext(); // 通过MyApplication进行全局变量的传递

		// Must run before any @ViewInject field is touched, since every view reference below stays
		// null until injection.
		ViewUtils.inject(this);
		findViewById(R.id.tags).setVisibility(View.GONE);// 评估结果只在只读详情中显示

		// States are set before the listener is attached, so these initial calls do not enter
		// onCheckedChanged.
		noPunish.setChecked(false);
		yesPunish.setChecked(true);
		noPunish.setOnCheckedChangeListener(this);
		yesPunish.setOnCheckedChangeListener(this);

		noSolve.setChecked(false);
		yesSolve.setChecked(true);
		noSolve.setOnCheckedChangeListener(this);
		yesSolve.setOnCheckedChangeListener(this);

		noTimely.setChecked(false);
		yesTimely.setChecked(true);
		noTimely.setOnCheckedChangeListener(this);
		yesTimely.setOnCheckedChangeListener(this);

		Intent intent = this.getIntent();
		// Assumes the caller always supplies extras; a start without them fails on the first
		// bl.getString call.
		Bundle bl = intent.getExtras();

		// 事件编号
		fristillegalname.setText("1、" + bl.getString("fristillegalname"));
		this.titleText.setText(bl.getString("title"));
		Id = bl.getString("ID");
		problem.setText(bl.getString("problem"));
		longitude.setText(bl.getString("longitude"));
		latitude.setText(bl.getString("latitude"));
		is_weifa.setText(bl.getString("is_weifa"));
		addreport.setText(bl.getString("addreport"));
		addtime.setText(bl.getString("addtime"));
		imageNames = bl.getString("fileNames");

		chuli = bl.getString("chuli"); // 是否进行处理 Y:已处理事件 N:未处理事件
		type = bl.getString("type"); // 获取type传递

		state.setText(bl.getString("state"));

		// 仅当状态为“处理中”时可操作
		if ("处理中".equals(bl.getString("state"))) {
			rl_bottom.setVisibility(View.VISIBLE);
		} else {
			rl_bottom.setVisibility(View.GONE);
		}
		// 为gallery添加适配器并显示内容
		if (descImageAdapter == null) {
			descImageAdapter = new HorizontalScrollViewAdapter(mContext, "NET"); // NET代表网络照片
			// getImages may hide the picture row as a side effect when there are no file names.
			descImageAdapter.addSrc(getImages());
			descImageGally.setAdapter(descImageAdapter);
			descImageAdapter.notifyDataSetChanged();
		}

		// 获取违法事件行为的二级指标 并转换为JSONArray格式
		try {
			// If the extra is missing or not valid JSON, the catch below leaves both lists without
			// adapters and the activity stays open.
			secondIllegalBehaviorArray = new JSONArray(
					bl.getString("secondIllegalBehaviorList"));
			// 显示一级指标并给ListView赋值
			illegalManageFirstAdapter = new IllegalManageFirstAdapter(
					ReportedDetailActivity.this, secondIllegalBehaviorArray);
			secondIllegalBehaviorLv.setAdapter(illegalManageFirstAdapter);
			// 设置ListView高度
			setListViewHeightBasedOnChildren(secondIllegalBehaviorLv);
			illegalManageFirstAdapter.notifyDataSetChanged();

			// Only the exact string "Y" selects the handled adapter; null, "N" or anything else
			// takes the unhandled path.
			if ("Y".equals(chuli)) {
				// 显示区域
				illegalManageSecondAdapter = new IllegalManageYclAdapter(
						ReportedDetailActivity.this, secondIllegalBehaviorArray);
				expandablelistview.setAdapter(illegalManageSecondAdapter);
				setListViewHeightBasedOnChildren(expandablelistview);
				illegalManageSecondAdapter.notifyDataSetChanged();

			} else {
				// 未处理区域显示
				illegalManageWCLAdapter = new IllegalManageWclAdapter(
						ReportedDetailActivity.this, secondIllegalBehaviorArray);
				expandablelistview.setAdapter(illegalManageWCLAdapter);
				setListViewHeightBasedOnChildren(expandablelistview);
				illegalManageWCLAdapter.notifyDataSetChanged();
				
				// 未处理时显示底部操作区
				rl_bottom.setVisibility(View.VISIBLE);
				// 仅当处理为“N” 未处理时隐藏如下控件
				TableLayoutPunish.setVisibility(View.GONE);
				TableLayoutSolve.setVisibility(View.GONE);
				TableLayoutTime.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Registers this instance at creation; onRestart and onResume repeat it so the most
		// recently shown instance owns the key.
		ActivityManager();

	}

	/**
	 * Rebuilt from scratch on every getImages call, so repeated calls do not accumulate entries.
	 */
	private List<String> descListPhotoNames = null;

	/**
	 * function: 根据图片名拼接网络图片地址 <br>
	 * param: all null <br>
	 * return List<String>
	 * */
	private List<String> getImages() {
		descListPhotoNames = new ArrayList<String>();
		// Null and empty names both hide the picture row and return an empty list.
		if (!(imageNames == null || "".equals(imageNames))) {
			// For "a.jpg;b.jpg" this yields two URLs, SERVER_ADDRESS + "upload/img/a.jpg" and the
			// same for b.jpg; String.split drops trailing empty parts, so a final ";" adds
			// nothing.
			String[] imageArr = imageNames.split(";");
			for (int i = 0; i < imageArr.length; i++) {
				descListPhotoNames.add(HttpUtil.SERVER_ADDRESS + "upload/img/"
						+ imageArr[i]);
			}
		} else {
			tp.setVisibility(View.GONE);
		}
		return descListPhotoNames;
	}

	/**
	 * 
	 * Titile : goBack<br>
	 * Description :返回上级 <br>
	 * 
	 * @param view
	 *            按钮视图 <br>
	 */
	@OnClick(R.id.leftbtn)
	public void goBack(View view) {
		finish();
	}

	/**
	 * 
	 * Titile : mButtonSubmit <br>
	 * Description :撤回上报 <br>
	 * 
	 * @param view
	 *            提交视图 <br>
	 */
	@OnClick(R.id.rightbtnQRY)
	public void mButtonSubmit(View view) {
		// The "是" choice is wired to the negative button and is the only path to submit; "否" just
		// closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle("撤回确认")
				.setMessage("该事件撤回后将无法恢复,是否确认要撤回？")
				.setNegativeButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								submit();
							}

						}).setPositiveButton("否", null).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calling setChecked on a CompoundButton re-enters this listener whenever the state
		// actually changes, so one click can run nested calls before the outer one finishes.
		if (noPunish.isChecked()) {
			yesPunish.setChecked(false);
			yesSolve.setChecked(false);
			noSolve.setChecked(false);
			yesTimely.setChecked(false);
			noTimely.setChecked(false);
			isPunish = "0";
			isSolve = "0";
			isTimely = "0";
		} else {
			isPunish = "1";
			isSolve = "1";
			isTimely = "1";
			yesPunish.setChecked(true);
			yesSolve.setChecked(true);
			yesTimely.setChecked(true);
			noPunish.setChecked(false);
		}

		if (yesPunish.isChecked()) {
			isPunish = "1";
			noPunish.setChecked(false);
		}
		// The per-pair blocks keep each solve and timely pair mutually exclusive and set its flag
		// from the button that fired. Unchecking a yes box checks its no box, and the reverse.
		if (buttonView.equals(noSolve)) {
			if (isChecked) {
				isSolve = "0";
				yesSolve.setChecked(false);
			} else {
				isSolve = "1";
				noSolve.setChecked(false);
				yesSolve.setChecked(true);
			}
		}
		if (buttonView.equals(yesSolve)) {
			if (isChecked) {
				isSolve = "1";
				noSolve.setChecked(false);
			} else {
				isSolve = "0";
				noSolve.setChecked(true);
				yesSolve.setChecked(false);
			}
		}
		if (buttonView.equals(noTimely)) {
			if (isChecked) {
				isTimely = "0";
				yesTimely.setChecked(false);
			} else {
				isTimely = "1";
				noTimely.setChecked(false);
				yesTimely.setChecked(true);
			}
		}
		if (buttonView.equals(yesTimely)) {
			if (isChecked) {
				isTimely = "1";
				noTimely.setChecked(false);
			} else {
				isTimely = "0";
				noTimely.setChecked(true);
				yesTimely.setChecked(false);
			}
		}
	}

	public void submit() {
		// The withdraw request carries only the credentials and the event ID; the checkbox flags
		// are not sent.
		String saveUrl = HttpUtil.SERVER_ADDRESS
				+ "appStatic/leaderIllegalSearchMobile/withdrawn";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode()); // 用户编码
		params.addBodyParameter("appToken", myApp.getAppToken());// 口令
		params.addBodyParameter("ID", Id); // 事件ID，用于标识事件

		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		http.send(HttpRequest.HttpMethod.POST, saveUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Shown from onStart, so the spinner is up before the request leaves; both
						// result callbacks cancel it.
						progressDialog = ProgressDialog.show(mContext,
								"请稍等...", "数据提交中...", true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						data = responseInfo.result;
						// Any body other than exactly "1" is reported as a failed submission.
						if (data.equals("1")) {
							new AlertDialog.Builder(mContext)
									.setTitle("提示信息").setMessage("撤回成功")
									.setNegativeButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The activity closes only after the user
													// acknowledges success.
													finish();
												}
											}).show();
						} else {
							showDialog("提交失败");
						}
						progressDialogCancel();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialogCancel();
						showDialog("网络异常，请稍候再试或联系管理员");
					}
				});
	}

	/**
	 * The button listener is empty because AlertDialog dismisses itself after a button click.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("提示信息")
				.setMessage(mess).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
	}
	
	public void progressDialogCancel() {
		// Guards against a call made before onStart has created the dialog.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 设置ListView高度（用于嵌套在ScrollView中时）
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		android.widget.ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so each row reports its
		// natural height regardless of list width.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 50px with a 2px divider give 150 + 100 + 2*2 = 254px. With zero rows
		// the divider term is negative, giving 100 minus one divider height.
		params.height = totalHeight + 100
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度

		MarginLayoutParams marginParams = (MarginLayoutParams) params;
		marginParams.setMargins(10, 10, 10, 10); // 设置ListView全局布局左上右下边距

		// Setting the params back triggers a relayout with the new height and margins.
		listView.setLayoutParams(params);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager();
	}

	public void ActivityManager() {
		HashMap<String, Activity> acMap = myApp.getAcMap();
		// If a different instance is registered under the key, it is finished and replaced, so at
		// most one instance stays registered.
		if (acMap.containsKey("ReportedDetailActivity")) {
			if (this == acMap.get("ReportedDetailActivity")) {
				acMap.remove("ReportedDetailActivity");
			} else {
				acMap.get("ReportedDetailActivity").finish();
				acMap.remove("ReportedDetailActivity");
			}
		}
		acMap.put("ReportedDetailActivity", this);
		// The map is written back after the put, keeping MyApp's stored map in step with the
		// changes made here.
		myApp.setAcMap(acMap);
	}

}
