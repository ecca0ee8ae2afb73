/*
 * Collects a start and end date and forwards them to one of several statistics screens, chosen by
 * the queryFlag extra the caller supplies. onCreate reads queryFlag and orgid from the launching
 * intent. btnQuery builds a fresh intent carrying the two dates, adds orgid only for the two child
 * screens, starts the chosen screen and then finishes itself. As a result, this query screen does
 * not stay on the back stack behind the results.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evberia.utils.util.EditTextWithDate;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TjsbzqlQueryActivity extends Activity{
	private MyApp myApp;
	//开始日期
    @ViewInject(R.id.startDate)  
    private EditTextWithDate startDate;
    @ViewInject(R.id.endDate)  
    private EditTextWithDate endDate;
    @ViewInject(value=R.id.titleText, parentId=R.id.topLayout)	
	private TextView titleText;
    //查询标识
    private String queryFlag;
    private String orgId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	//去除title  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏,全屏显示 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.tj_sbzql_query);
        // Registers this screen with the shared MyApplicationExit instance, as the other
        // activities here do.
        MyApplicationExit.getInstance().addActivity(this); 
        
        myApp=(MyApp) getApplicationContext();
    	// Must run after setContentView: the @ViewInject fields stay null and the @OnClick
    	// handlers stay unbound until this call, so titleText cannot be used before it.
    	ViewUtils.inject(this);
    	titleText.setText("查询条件");
        Intent intent = getIntent();
        // getExtras returns null when the caller attached no extras, and the next line would then
        // throw, so callers must always pass queryFlag.
        Bundle bl = intent.getExtras(); 
        queryFlag=bl.getString("queryFlag");
        orgId=bl.getString("orgid");
    }
	
	//返回
	@OnClick(R.id.topReturn)
	public void goBack(View view) {
		finish();
	}
	
	//重置
	@OnClick(R.id.restBtn)
	public void doRest(View v){
		// Reset closes the screen the same way the return button does; the date fields are not
		// cleared here.
		finish();
	}
    
    //查询按钮
	@OnClick(R.id.queryBtn)
    public void btnQuery(View v){
		//获取页面条件
		Intent intent = new Intent();
		Bundle pramsReturn=new Bundle();
		// The dates are forwarded as the raw field text with no format or order check, so an empty
		// field arrives as an empty string.
		pramsReturn.putString("startDate", startDate.getText().toString());
		pramsReturn.putString("endDate", endDate.getText().toString());
		if("TjSbzqlActivity".equals(queryFlag)){//准确率汇总
			intent.putExtras(pramsReturn);
    		intent.setClass(TjsbzqlQueryActivity.this, TjSbzqlActivity.class);
		}else if("TjMrhzActivity".equals(queryFlag)){//地域汇总
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjMrhzActivity.class);
		}else if("TjMrhzChildActivity".equals(queryFlag)){//地域汇总子页面
			// Only the two child screens receive orgid, which narrows them to one organisation;
			// the summary screens get the dates alone.
			pramsReturn.putString("orgid", orgId);
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjMrhzChildActivity.class);
		}else if("TjSbzqlChildActivity".equals(queryFlag)){//准确率汇总子页面
			pramsReturn.putString("orgid", orgId);
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjSbzqlChildActivity.class);
		}else if("TjCljgActivity".equals(queryFlag)){//处理结果
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjCljgActivity.class);
		}else if("TjWgyActivity".equals(queryFlag)){//网格员评估
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjWgyActivity.class);
		}else if("TjSblbActivity".equals(queryFlag)){//类别汇总
			intent.putExtras(pramsReturn);
			intent.setClass(TjsbzqlQueryActivity.this, TjSblbActivity.class);
		}
		
        startActivity(intent);
        // Finishing after startActivity replaces the query screen with the results, so pressing
        // back skips the query screen.
        finish();
    }
}
