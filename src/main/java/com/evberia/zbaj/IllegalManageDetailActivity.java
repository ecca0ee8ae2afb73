package com.evberia.zbaj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * Titile : IllegalManageDetailActivity <br>
 * Description :非法违法行为详情(只读) <br>
 * 与评估界面相同，只是不显示撤回按钮和底部操作区；
 * 各列表传来的附加值不全时先补齐
 */
public class IllegalManageDetailActivity extends ReportedDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.getStringExtra("state") == null) {
			intent.putExtra("state", intent.getStringExtra("statetag"));
		}
		if (intent.getStringExtra("title") == null) {
			intent.putExtra("title", "非法违法行为详情");
		}
		if (intent.getStringExtra("fristillegalname") == null) {
			intent.putExtra("fristillegalname", intent.getStringExtra("illname"));
		}
		if (intent.getStringExtra("secondIllegalBehaviorList") == null) {
			intent.putExtra("secondIllegalBehaviorList", "[]");
		}
		super.onCreate(savedInstanceState);
		findViewById(R.id.rightbtnQRY).setVisibility(View.GONE);
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
	}
}
