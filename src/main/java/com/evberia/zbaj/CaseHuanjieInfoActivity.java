package com.evberia.zbaj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 处理环节信息
 */
public class CaseHuanjieInfoActivity extends Activity {

	@ViewInject(R.id.caseNodeName)
	private TextView caseNodeName;// 环节名称
	@ViewInject(R.id.processorName)
	private TextView processorName;// 处理人
	@ViewInject(R.id.signTime)
	private TextView signTime;// 处理时间
	@ViewInject(R.id.extraContent)
	private TextView extraContent;// 处理意见

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.case_huanjie_info);
		MyApplicationExit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		Bundle bl = getIntent().getExtras();
		caseNodeName.setText(bl.getString("caseNodeName"));
		processorName.setText(bl.getString("processorName"));
		signTime.setText(bl.getString("signTime"));
		extraContent.setText(bl.getString("extraContent"));
	}

	@OnClick(R.id.btnClose)
	public void close(View v) {
		finish();
	}
}
