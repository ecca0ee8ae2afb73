/*
 * Shows a menu of four buttons that each open ReportedListActivity with a different "type" extra,
 * and puts red count badges on three of them. onCreate injects the views, builds the badges and
 * hands them to the shared MyApp, then pushes the stored unread counts back through MyApp's
 * setters. ActivityManager runs on create, restart and resume so that MyApp's activity map holds
 * only this instance under its key.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evberia.utils.gridAdapter.BadgeView;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class OperationUpActivity extends Activity {
	@ViewInject(R.id.btn_yth)
	private Button btn_yth;
	private int REQUEST_CODE = 2;
	@ViewInject(R.id.btn_wpg)
	private Button buttonWPG = null;
	/**
	 * Bound to the same view id as btn_yth, so both fields point to one button; the badge is
	 * attached through this field.
	 */
	@ViewInject(R.id.btn_yth)
	private Button buttonYTH = null;
	@ViewInject(R.id.btn_wxpg)
	private Button buttonWXPG = null;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.operation_yishangbao);
		MyApplicationExit.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Injection must come before the BadgeView calls below, since the button fields stay null
		// until ViewUtils fills them.
		ViewUtils.inject(this);
		myApp = (MyApp) getApplicationContext();
		ActivityManager();
		BadgeView bvbuttonWPG = new BadgeView(this, buttonWPG);
		BadgeView bvbuttonYTH = new BadgeView(this, buttonYTH);
		BadgeView bvbuttonWXPG = new BadgeView(this, buttonWXPG);
		bvbuttonWPG.setBadgePosition(11);
		bvbuttonWPG.setBadgeBackgroundColor(Color.RED);
		bvbuttonWPG.setTextSize(11);
		bvbuttonYTH.setBadgePosition(11);
		bvbuttonYTH.setBadgeBackgroundColor(Color.RED);
		bvbuttonYTH.setTextSize(11);
		bvbuttonWXPG.setBadgePosition(11);
		bvbuttonWXPG.setBadgeBackgroundColor(Color.RED);
		bvbuttonWXPG.setTextSize(11);

		// MyApp keeps these badge views so code outside this activity can reach them after
		// onCreate returns.
		myApp.setWpgBadge(bvbuttonWPG);
		myApp.setYthBadge(bvbuttonYTH);
		myApp.setWxpgBadge(bvbuttonWXPG);

		// Each count is set to its own current value, so any effect comes only from the setter; it
		// runs after the badges are registered so that effect can reach the new views.
		myApp.setNotReadwpgNum(myApp.getNotReadwpgNum());
		myApp.setNotReadythNum(myApp.getNotReadythNum());
		myApp.setNotReadwxpgNum(myApp.getNotReadwxpgNum());

	}

	@OnClick(R.id.titleBack)
	public void mButtBak(View v) {
		finish();
	}

	@OnClick(R.id.btn_ypg)
	public void mButtYpg(View v) {
		// The four click handlers differ only in the "type" string, which ReportedListActivity
		// receives as its Bundle extra.
		Intent intent1 = new Intent().setClass(OperationUpActivity.this,
				ReportedListActivity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "YPG");
		intent1.putExtras(bl);
		startActivityForResult(intent1, REQUEST_CODE);
	}

	@OnClick(R.id.btn_wpg)
	public void mButtWpg(View v) {
		Intent intent1 = new Intent().setClass(OperationUpActivity.this,
				ReportedListActivity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "WPG");
		intent1.putExtras(bl);
		startActivityForResult(intent1, REQUEST_CODE);
	}
	
	@OnClick(R.id.btn_wxpg)
	public void mButtWxpg(View v) {
		Intent intent1 = new Intent().setClass(OperationUpActivity.this,
				ReportedListActivity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "WXPG");
		intent1.putExtras(bl);
		startActivityForResult(intent1, REQUEST_CODE);
	}

	@OnClick(R.id.btn_yth)
	public void mButtYth(View v) {
		Intent intent1 = new Intent().setClass(OperationUpActivity.this,
				ReportedListActivity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "YTH");
		intent1.putExtras(bl);
		startActivityForResult(intent1, REQUEST_CODE);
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

	// Keeps a single registered instance of this activity, finishing any older one.
	public void ActivityManager() {
		HashMap<String, Activity> acMap = myApp.getAcMap();
		if (acMap.containsKey("OperationUpActivity")) {
			// If the map already holds this same instance, it is only removed and put back below,
			// with no finish call.
			if (this == acMap.get("OperationUpActivity")) {
				acMap.remove("OperationUpActivity");
			} else {
				// A different, older instance is closed before this one takes over the key.
				acMap.get("OperationUpActivity").finish();
				acMap.remove("OperationUpActivity");
			}
		}
		acMap.put("OperationUpActivity", this);
		myApp.setAcMap(acMap);
	}

}
