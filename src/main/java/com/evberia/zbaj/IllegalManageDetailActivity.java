package com.evberia.zbaj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.IllegalManageFirstAdapter;
import com.evberia.utils.adapter.IllegalManageWclAdapter;
import com.evberia.utils.adapter.IllegalManageYclAdapter;
import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
import com.evberia.utils.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Titile : IllegalManageDetailActivity <br>
 * Description :非法违法行为详情(只读) <br>
 * 与评估界面同一布局，不显示底部操作区，撤回按钮改作“流程”，打开事件的办理流程；
 * 已处理、已退回的事件显示各行为的处理情况(退回原因)，其余显示处理部门
 */
public class IllegalManageDetailActivity extends Activity {

	@ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
	private TextView titleText;
	@ViewInject(R.id.fristillegalname)
	private TextView fristillegalname;
	private String illegalName;// 一级类别名称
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
	@ViewInject(R.id.state)
	private TextView state;
	@ViewInject(R.id.tp)
	private LinearLayout tp;// 图片
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;
	@ViewInject(R.id.secondIllegalBehaviorLv)
	private ListView secondIllegalBehaviorLv;// 非法违法行为
	@ViewInject(R.id.expandableListView)
	private ListView expandablelistview;// 处理部门或处理情况
	@ViewInject(R.id.punishTag)
	private TextView punishTag;
	@ViewInject(R.id.solveTag)
	private TextView solveTag;
	@ViewInject(R.id.timelyTag)
	private TextView timelyTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reported_pinggu);
		MyApplicationExit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.rightbtnQRY)).setText("流程");
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);

		Bundle bl = getIntent().getExtras();
		String stateName = bl.getString("state") == null ? bl.getString("statetag") : bl.getString("state");
		illegalName = bl.getString("fristillegalname") == null ? bl.getString("illname") : bl.getString("fristillegalname");
		titleText.setText(bl.getString("title") == null ? "非法违法行为详情" : bl.getString("title"));
		fristillegalname.setText("1、" + illegalName);
		problem.setText(bl.getString("problem"));
		longitude.setText(bl.getString("longitude"));
		latitude.setText(bl.getString("latitude"));
		is_weifa.setText(bl.getString("is_weifa"));
		addreport.setText(bl.getString("addreport"));
		addtime.setText(bl.getString("addtime"));
		state.setText(stateName);
		// 评估结果，已评估的事件才有
		if (bl.getString("punishTag") == null || "".equals(bl.getString("punishTag"))) {
			findViewById(R.id.tags).setVisibility(View.GONE);
		}
		punishTag.setText(bl.getString("punishTag"));
		solveTag.setText(bl.getString("solveTag"));
		timelyTag.setText(bl.getString("timelyTag"));

		// 图片
		showPhotos(this, descImageGally, tp, bl.getString("fileNames"));

		// 非法违法行为及其处理部门、处理情况
		String secondList = bl.getString("secondIllegalBehaviorList");
		try {
			JSONArray array = new JSONArray(secondList == null ? "[]" : secondList);
			fit(secondIllegalBehaviorLv, new IllegalManageFirstAdapter(this, array));
			fit(expandablelistview, "Y".equals(bl.getString("chuli")) || "已处理".equals(stateName) || "已退回".equals(stateName)
					? new IllegalManageYclAdapter(this, array) : new IllegalManageWclAdapter(this, array));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 绑定适配器并按各行高度设置ListView高度（嵌套在ScrollView中） */
	private void fit(ListView listView, BaseAdapter adapter) {
		listView.setAdapter(adapter);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight() + listView.getDividerHeight();
		}
		listView.getLayoutParams().height = height;
	}

	@OnClick(R.id.leftbtn)
	public void goBack(View view) {
		finish();
	}

	/** 事件的办理流程：上报、处理或退回各环节 */
	@OnClick(R.id.rightbtnQRY)
	public void showSteps(View view) {
		Bundle bl = getIntent().getExtras();
		String fileNames = bl.getString("fileNames") == null ? "" : bl.getString("fileNames");
		Intent intent = new Intent(this, CaseDetailActivity.class);
		intent.putExtra("caseId", bl.getString("ID"));
		intent.putExtra("caseNumber", bl.getString("ID"));
		intent.putExtra("nodename", state.getText().toString());
		intent.putExtra("caseBigType", illegalName);
		intent.putExtra("relativePerson", bl.getString("addreport"));
		intent.putExtra("content", bl.getString("problem"));
		intent.putExtra("illegalpic", "".equals(fileNames) ? "" : "upload/img/" + fileNames.replace(";", ";upload/img/"));
		intent.putExtra("disposepic", "");
		intent.putExtra("checkpic", "");
		startActivity(intent);
	}

	/**
	 * 事件照片(服务器upload/img/下，以;分隔)显示在图片条中，没有照片时隐藏照片栏
	 */
	static void showPhotos(Context context, MyHorizontalScrollView gally, View tp, String imageNames) {
		if (imageNames == null || "".equals(imageNames)) {
			tp.setVisibility(View.GONE);
			return;
		}
		List<String> urls = new ArrayList<String>();
		for (String imageName : imageNames.split(";")) {
			urls.add(HttpUtil.SERVER_ADDRESS + "upload/img/" + imageName);
		}
		HorizontalScrollViewAdapter descImageAdapter = new HorizontalScrollViewAdapter(context, "NET"); // NET代表网络照片
		descImageAdapter.addSrc(urls);
		gally.setAdapter(descImageAdapter);
		descImageAdapter.notifyDataSetChanged();
	}
}
