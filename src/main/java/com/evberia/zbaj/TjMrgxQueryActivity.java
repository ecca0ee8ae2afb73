/*
 * Lets the user choose one date and opens TjMrgxdjActivity with it. onCreate fills hzDate with
 * yesterday's date in yyyy-MM-dd form, and btnQuery passes the field's current text as the extra
 * hzDate and then finishes, so this screen does not stay on the back stack.
 */
package com.evberia.zbaj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evberia.utils.util.EditTextWithDate;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查询条件选择
 */
@SuppressLint("SimpleDateFormat") public class TjMrgxQueryActivity extends Activity {
	
	//布局中的控件ID绑定
	@ViewInject(parentId=R.id.topLayout,value=R.id.titleText)
	private TextView  titleText;     //标题
	@ViewInject(R.id.hzDate)
	private EditTextWithDate  hzDate; 
	     
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题及系统时间
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.tj_mrgx_query);
		MyApplicationExit.getInstance().addActivity(this);
		//模块注入
		ViewUtils.inject(this);
		titleText.setText("查询条件");
		// Calendar.add carries into larger fields, so on the first day of a month or year the
		// default becomes the last day of the previous month or year.
		Calendar calendar = Calendar.getInstance(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		//获取前一天日期
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date date = calendar.getTime();
		hzDate.setText(sdf.format(date));
	}
	
	/**
	 * 返回按钮
	 */
	@OnClick(R.id.leftButt)
	public void goBack(View view){
		finish();
	}
	
	/**
	 * 重置按钮
	 */
	@OnClick(R.id.cxbtn)
	public void doRest(View v) {
		// Reset closes the screen just as the back button does; it does not restore the default
		// date.
		finish();
	}
	
	/**
	 * 查询按钮
	 */
	@OnClick(R.id.btn_query)
	public void  btnQuery(View v){
		Intent intent = new Intent();
		Bundle bl = new Bundle();
		// The text is passed as it stands, whether or not it still matches the yyyy-MM-dd pattern.
		bl.putString("hzDate", hzDate.getText().toString());
		//存入数据到Intent中
		intent.putExtras(bl);
		intent.setClass(TjMrgxQueryActivity.this, TjMrgxdjActivity.class);
		TjMrgxQueryActivity.this.startActivity(intent);
		TjMrgxQueryActivity.this.finish();
	}
}
