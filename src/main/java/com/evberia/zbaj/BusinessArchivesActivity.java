/*
 * Shows a menu screen whose rows depend on the user's role; each button opens another screen with
 * startActivityForResult, an empty Bundle and request code 2. onCreate hides all four optional
 * rows, then reveals some based on MyApp's role string and isaj flag. It attaches red badges to
 * the accident-report and law buttons, registers them with MyApp, and posts a task that asks MyApp
 * for the law count. getMenuData is a separate path: it posts the user's credentials, shows a
 * progress dialog while waiting and passes the decrypted reply to setData.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableRow;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.gridAdapter.BadgeView;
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

public class BusinessArchivesActivity extends Activity{
	@ViewInject(R.id.qktb)
	private Button qktb;
	@ViewInject(R.id.dyhz)
	private Button dyhz;
	@ViewInject(R.id.TableRow_diyu_zql)
	private TableRow TableRow_diyu_zql;
	@ViewInject(R.id.TableRow_mrtj)
	private TableRow TableRow_mrtj;
	@ViewInject(R.id.TableRow_mrtj_sgbg)
	private TableRow TableRow_mrtj_sgbg;
	@ViewInject(R.id.TableRow_sgbg)
	private TableRow TableRow_sgbg;
	@ViewInject(R.id.zqlhz)
	private Button zqlhz;
	@ViewInject(R.id.meiritongji)
	private Button meiritongji;
	@ViewInject(R.id.meiritongji2)
	private Button meiritongji2;
	@ViewInject(R.id.sgbg)
	private Button sgbg;
	@ViewInject(R.id.sgbg2)
	private Button sgbg2;
	private String roleStr;
	private Button TxlBtn;
	Context mContext = this;
	int REQUEST_CODE = 2;
	private ProgressDialog progressDialog;
	private MyApp myApp;
	@ViewInject(R.id.law)
	private Button buttonDa = null;
	Handler handlerda = new Handler();
	Runnable getdaNum = new Runnable() {
		@Override
		public void run() {
			myApp.getFLFGNum();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.businessarchives);
		MyApplicationExit.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ViewUtils.inject(this); // 注入view和事件   
		this.myApp = (MyApp) getApplicationContext();
		roleStr = myApp.getRoleStr();
		TxlBtn = (Button)findViewById(R.id.txl);
		// All four rows start hidden, so each role branch below only switches on what it needs.
		TableRow_diyu_zql.setVisibility(View.GONE);
		TableRow_mrtj.setVisibility(View.GONE);
		TableRow_mrtj_sgbg.setVisibility(View.GONE);
		TableRow_sgbg.setVisibility(View.GONE);
		// Example outcomes: bmfzr or bmfzld shows TableRow_diyu_zql plus TableRow_mrtj_sgbg when
		// isaj is true, or TableRow_mrtj when it is false. cjwgy reaches no branch that shows
		// anything, so all four rows stay hidden. Any other role, null included since equals(null)
		// is false, shows TableRow_diyu_zql and TableRow_mrtj.
		if ("bmfzr".equals(roleStr)) {
			TableRow_diyu_zql.setVisibility(View.VISIBLE);
			if (myApp.isIsaj()) {
				TableRow_mrtj_sgbg.setVisibility(View.VISIBLE);
				// The badge is attached to the sgbg button and handed to MyApp; the stored unread
				// accident-report count is then passed back through MyApp's setter right after the
				// badge is registered.
				BadgeView actRBadge = new BadgeView(mContext,sgbg);
				actRBadge.setBadgePosition(11);
				actRBadge.setBadgeBackgroundColor(Color.RED);
				actRBadge.setTextSize(11);
				myApp.setAccidentReportBadge(actRBadge);
				myApp.setNotReadaccidentReportNum(myApp.getNotReadaccidentReportNum());
			} else {
				TableRow_mrtj.setVisibility(View.VISIBLE);
			}
		}
		
		// Same steps as the bmfzr branch, so the two roles get identical rows and badge.
		if ("bmfzld".equals(roleStr)) {
			TableRow_diyu_zql.setVisibility(View.VISIBLE);
			if (myApp.isIsaj()) {
				TableRow_mrtj_sgbg.setVisibility(View.VISIBLE);
				BadgeView actRBadge = new BadgeView(mContext,sgbg);
				actRBadge.setBadgePosition(11);
				actRBadge.setBadgeBackgroundColor(Color.RED);
				actRBadge.setTextSize(11);
				myApp.setAccidentReportBadge(actRBadge);
				myApp.setNotReadaccidentReportNum(myApp.getNotReadaccidentReportNum());
			} else {
				TableRow_mrtj.setVisibility(View.VISIBLE);
			}
		}
		
		// For these three roles this block changes nothing, leaving visibility to the branches
		// above.
		if ("cjwgy".equals(roleStr)||"bmfzr".equals(roleStr)||"bmfzld".equals(roleStr)) {
			
		} else {
			TableRow_diyu_zql.setVisibility(View.VISIBLE);
			TableRow_mrtj.setVisibility(View.VISIBLE);
		}
		
		// The law badge is created for every role, unlike the accident-report badge, and the same
		// set-after-register step is applied to the unread law count.
		BadgeView daBadge2 = new BadgeView(mContext, buttonDa);
		daBadge2.setBadgePosition(11);
		daBadge2.setBadgeBackgroundColor(Color.RED);
		daBadge2.setTextSize(11);
		myApp.setDaBadge2(daBadge2);
		myApp.setNotReadDaNum(myApp.getNotReadDaNum());
		// handlerda was created on the main thread with the activity, so getdaNum runs there once
		// the looper reaches this message, after onCreate has returned.
		handlerda.post(getdaNum);
	}
	
	@OnClick(R.id.law)
	private void lawButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,LawListActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.txl)
	private void txlButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,TxlSearchActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.dyhz)
	private void dyhzButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,TjMrhzActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.zqlhz)
	private void zqlhzButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,TjSbzqlActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.meiritongji)
	private void meiritongjiButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,TjMrgxdjActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	/**
	 * Opens the same screen as meiritongji, just as sgbg2 opens the same screen as sgbg; only the
	 * button ids differ.
	 */
	@OnClick(R.id.meiritongji2)
	private void meiritongji2Button(View view) {
		Intent intent = new Intent();
		intent.setClass(this,TjMrgxdjActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.sgbg)
	private void sgbgButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,AccidentReportSearchActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.sgbg2)
	private void sgbg2Button(View view) {
		Intent intent = new Intent();
		intent.setClass(this,AccidentReportSearchActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.qktb)
	private void qktbButton(View view) {
		Intent intent = new Intent();
		intent.setClass(this,InfromActivity.class);
		Bundle bl = new Bundle();
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@OnClick(R.id.backButton)
	public void mButtBak(View v){
		// Back starts a new MainUIActivity and finishes this one rather than returning through the
		// task stack.
		Intent intent=new Intent();
		intent.setClass(this, MainUIActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void getMenuData() {
		String mUrl = HttpUtil.SERVER_ADDRESS + "appStatic/MenuListByRole/getMenuList";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", myApp.getUserCode());    
		params.addBodyParameter("appToken", myApp.getAppToken());    
		params.addBodyParameter("loginName", myApp.getLoginName());    
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);         
		http.send(HttpRequest.HttpMethod.POST,mUrl,params,new RequestCallBack<String>(){  
			@Override
			public void onStart() {
				System.out.println("==========onStart");
				// progressDialog is only assigned here, and progressDialogClose reads it, so
				// closing depends on onStart having run for a request.
				progressDialog = ProgressDialog.show(mContext, "请稍等...", "数据加载中...", true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String data = DESUtils.decryptDES(responseInfo.result);
				setData(data);
				progressDialogClose();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialogClose();
				showDialog("网络异常，请稍候再试或联系管理员");
			}
		});
	}
	private void setData(String data) {
		// A reply that is not JSON shows a format-error dialog; a JSON reply is parsed through the
		// parser's getData.
		if (!JsonParserUtil.isJson(data)) {
			showDialog("返回数值数据格式错误！");
		} else {
			JsonParserUtil jpu = new JsonParserUtil(data);
			jpu.getData();
		}
	}
	
	private void showDialog(String mess) {
		new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
		}).show();
	}
	
	public void progressDialogClose() {
		// Cancels only while showing, so a second call after the dialog has closed does nothing.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}
