/*
 * Builds the main menu, showing only the button tables that match the user's role string from the
 * app object; each button opens a list or search screen with request code 2. onCreate, onRestart
 * and onResume all apply the same role-to-table mapping and then call ActivityManager.
 * ActivityManager registers this instance in the app's shared activity map and finishes any other
 * instance found there. onCreate also creates red badges on three buttons, hands them to the app
 * object, and posts a task that asks the app to fetch a count.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;

import com.evberia.utils.gridAdapter.BadgeView;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class OperationActivity extends Activity {
	private MyApp myApp;	
	private String roleStr;
	/**
	 * Request code passed to every startActivityForResult call in this class.
	 */
	private   int REQUEST_CODE=2;
	@ViewInject(R.id.TableLayout01)
	private TableLayout TableLayout01;
	@ViewInject(R.id.TableLayout02)
	private TableLayout TableLayout02;
	@ViewInject(R.id.TableLayout03)
	private TableLayout TableLayout03;	
	@ViewInject(R.id.TableLayoutbm)
	private TableLayout TableLayoutbm;
	@ViewInject(R.id.TableLayoutbmld)
	private TableLayout TableLayoutbmld;	
	@ViewInject(R.id.zc_ysb)
	private Button buttonYSB=null;
	@ViewInject(R.id.zc_wcl)
	private Button buttonWCL=null;
	@ViewInject(R.id.zy_zhcx)
	private Button buttonZHCX=null;	

	//获取行政处罚待办数
	Handler handlercz = new Handler();
	/**
	 * Calls into myApp, so it must not run before onCreate has assigned myApp; it is posted only
	 * at the end of onCreate.
	 */
	Runnable getczNum = new Runnable(){
		public void run(){
			myApp.getCZNum();		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.operation);
		MyApplicationExit.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);					
		ViewUtils.inject(OperationActivity.this);
		// myApp must be assigned before roleStr is read from it.
		myApp=(MyApp) getApplicationContext();
		roleStr=myApp.getRoleStr();
		
		// Role mapping: "cjwgy" shows table 01 only, "bmfzr" shows 02 and bm, "bmfzld" shows 02
		// and bmld, and any other value, including null, shows 03 only. Comparing with the literal
		// first means a null roleStr falls through to the last branch without an exception.
		TableLayoutbm.setVisibility(View.GONE);
		TableLayoutbmld.setVisibility(View.GONE);
		if("cjwgy".equals(roleStr)){
			this.TableLayout01.setVisibility(View.VISIBLE);
			this.TableLayout02.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);			
		}else if("bmfzr".equals(roleStr)){
			this.TableLayout02.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.VISIBLE);
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);			
		}else if("bmfzld".equals(roleStr)){
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout02.setVisibility(View.VISIBLE);
			this.TableLayoutbmld.setVisibility(View.VISIBLE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);		
		}else{
			this.TableLayout02.setVisibility(View.GONE);	
			this.TableLayout01.setVisibility(View.GONE);		
			this.TableLayout03.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.GONE);	
			this.TableLayoutbmld.setVisibility(View.GONE);	
		}			
		ActivityManager();		
		
		// One badge per button: the pending, unhandled and combined-search buttons.
		BadgeView ysbBadge = 	new BadgeView(this, buttonYSB);
		BadgeView wclBadge = 	new BadgeView(this, buttonWCL);
		BadgeView ffwgBadge = 	new BadgeView(this, buttonZHCX);
		
		ysbBadge.setBadgePosition(11);
		ysbBadge.setBadgeBackgroundColor(Color.RED);
		ysbBadge.setTextSize(11);

		wclBadge.setBadgePosition(11);
		wclBadge.setBadgeBackgroundColor(Color.RED);
		wclBadge.setTextSize(11);

		ffwgBadge.setBadgePosition(11);
		ffwgBadge.setBadgeBackgroundColor(Color.RED);
		ffwgBadge.setTextSize(11);
		
		// Registering the badges with the app object lets code outside this activity update them.
		myApp.setYsbBadge(ysbBadge);
		myApp.setWclBadge(wclBadge);
		myApp.setFfwgBadge(ffwgBadge);
		
		// Feeds each stored not-read count back into its setter, after the badges above have been
		// registered.
		myApp.setNotReadysbNum(myApp.getNotReadysbNum());
		myApp.setNotReadwclNum(myApp.getNotReadwclNum());
		myApp.setNotReadffwgNum(myApp.getNotReadffwgNum());
		// post defers the count request until after onCreate returns.
		handlercz.post(getczNum);
	}

	@OnClick(R.id.btnBackto)
	public void mButtBak(View v) { 
		OperationActivity.this.finish();
	}
	
	@OnClick(R.id.zc_ffsb)
	public void mButtFfsb(View v) {
		// Only this button passes an extra, type "opear", to the screen it opens.
		Intent intent=new Intent().setClass(OperationActivity.this,IllegalManageUpActivity.class);
	
		Bundle bl = new Bundle();	
		bl.putString("type", "opear");
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}	
	@OnClick(R.id.zc_ysb)
	public void mButtYsb(View v) {
		Intent intent=new Intent().setClass(OperationActivity.this,OperationUpActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}	
	@OnClick(R.id.zc_wcl)
	public void mButtWcl(View v) {
		Intent intent=new Intent().setClass(OperationActivity.this,IllegalManageWCLlistActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}		
	
	@OnClick(R.id.zc_ycl)
	public void mButtYcl(View v) {
		Intent intent=new Intent().setClass(OperationActivity.this,IllegalManageYCLlistActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}		
	
	@OnClick(R.id.zc_thbm)
	public void mButtYth(View v) {
		Intent intent=new Intent().setClass(OperationActivity.this,IllegalManageYTHlistActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}		
	/**
	 * Opens the same screen as the zc_thbm button.
	 */
	@OnClick(R.id.zc_ysb_ld)
	public void mButtYthld(View v) {
		Intent intent=new Intent().setClass(OperationActivity.this,IllegalManageYTHlistActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}		
	@OnClick(R.id.zy_zhcx)
	public void mButtZhcx(View v) {
		// The zy_zhcx and zy_zhcx_ld buttons both open LeaderIllegalSearchActivity.
		Intent intent=new Intent().setClass(this,LeaderIllegalSearchActivity.class);
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}
	//领导界面
	@OnClick(R.id.zy_zhcx_ld)
	public void mButtZhcxld(View v) {
		Intent intent=new Intent().setClass(this,LeaderIllegalSearchActivity.class);
	
		Bundle bl = new Bundle();	
		intent.putExtras(bl);
		OperationActivity.this.startActivityForResult(intent,REQUEST_CODE);
	}		
	/**
	 * Applies the same role mapping as onCreate. onResume runs right after this, so both calls to
	 * ActivityManager happen on every return.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		TableLayoutbm.setVisibility(View.GONE);
		TableLayoutbmld.setVisibility(View.GONE);
		if("cjwgy".equals(roleStr)){
			this.TableLayout01.setVisibility(View.VISIBLE);
			this.TableLayout02.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);
		}else if("bmfzr".equals(roleStr)){
			this.TableLayout02.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.VISIBLE);
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);			
		}else if("bmfzld".equals(roleStr)){
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout02.setVisibility(View.VISIBLE);	
			this.TableLayoutbmld.setVisibility(View.VISIBLE);	
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);		
		}else{
			this.TableLayout02.setVisibility(View.GONE);	
			this.TableLayout01.setVisibility(View.GONE);		
			this.TableLayout03.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.GONE);	
			this.TableLayoutbmld.setVisibility(View.GONE);
		}		 
		ActivityManager();		
	}
	@Override
	protected void onResume() {
		super.onResume();
		TableLayoutbm.setVisibility(View.GONE);
		TableLayoutbmld.setVisibility(View.GONE);
		if("cjwgy".equals(roleStr)){
			this.TableLayout01.setVisibility(View.VISIBLE);
			this.TableLayout02.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);
		}else if("bmfzr".equals(roleStr)){
			this.TableLayout02.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.VISIBLE);
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout03.setVisibility(View.GONE);	
			this.TableLayoutbmld.setVisibility(View.GONE);			
		}else if("bmfzld".equals(roleStr)){
			this.TableLayout01.setVisibility(View.GONE);
			this.TableLayout02.setVisibility(View.VISIBLE);	
			this.TableLayoutbmld.setVisibility(View.VISIBLE);	
			this.TableLayout03.setVisibility(View.GONE);
			this.TableLayoutbm.setVisibility(View.GONE);		
		}else{
			this.TableLayout02.setVisibility(View.GONE);	
			this.TableLayout01.setVisibility(View.GONE);		
			this.TableLayout03.setVisibility(View.VISIBLE);	
			this.TableLayoutbm.setVisibility(View.GONE);
			this.TableLayoutbmld.setVisibility(View.GONE);		
		}			
		ActivityManager();
	}

	//判断activity是否已存在，并做关闭操作
	public void ActivityManager(){
		HashMap<String,Activity> acMap=myApp.getAcMap();
		if(acMap.containsKey("OperationActivity")){			
			if(this==acMap.get("OperationActivity")){				
				acMap.remove("OperationActivity");
			}else{				
				acMap.get("OperationActivity").finish();
				acMap.remove("OperationActivity");				
			}			
		}
		acMap.put("OperationActivity", this);
		// Writes the updated map back to the app object.
		myApp.setAcMap(acMap);
	}		
}
