/*
 * Shows one accident report from the Intent extras and lets the user step to the previous or next
 * report by relaunching itself with the neighbouring entry of the list held in MyApp, which the
 * list screen's FillData stored there. onCreate fills the text views and marks an unread record as
 * read in the shared list and in the counters. It then builds the gallery URLs from the
 * semicolon-separated file names and parses the secondary-behaviour JSON into two list views
 * stretched to full height. ActivityManager runs on create, restart and resume and keeps one
 * instance registered under a fixed key, finishing an older one, so stepping through reports does
 * not stack screens.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.IllegalManageFirstAdapter;
import com.evberia.utils.adapter.IllegalManageYclAdapter;
import com.evberia.utils.cameraAdapter.HorizontalScrollViewAdapter;
import com.evberia.utils.cameraAdapter.MyHorizontalScrollView;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 事故上报详细信息页面
 */
public class AccidentReportDetailActivity extends Activity {

	//下面控件需要获取值
	@ViewInject(R.id.text02)
	private TextView text02;
	@ViewInject(R.id.fristillegalname)
	private TextView fristillegalname;
	@ViewInject(R.id.problem)
	private TextView problem;
	@ViewInject(R.id.is_weifa)
    private TextView is_weifa;
	@ViewInject(R.id.addreport)
    private TextView addreport;
	@ViewInject(R.id.addtime)
    private TextView addtime;
	@ViewInject(R.id.longitude)
    private TextView longitude;
	@ViewInject(R.id.latitude)
    private TextView latitude;
    @ViewInject(R.id.deal)
    private EditText deal;
	@ViewInject(R.id.TableLayoutTime)
    private LinearLayout tableLayoutTime;
	@ViewInject(R.id.TableLayoutSolve)
    private LinearLayout tableLayoutSolve;
	@ViewInject(R.id.punishTag)
    private TextView punishTag;
	@ViewInject(R.id.timelyTag)
    private TextView timelyTag;
	@ViewInject(R.id.solveTag)
    private TextView solveTag;
	@ViewInject(R.id.state)
    private TextView state;
	
    /**
     * Read from MyApp in onCreate; position indexes into it both for marking the record read and
     * for choosing the previous or next entry.
     */
    private ArrayList<HashMap<String, String>> listData;
	
	private String data = "";
	private ProgressDialog progressDialog;
	private Context mContext = this;
	private MyApp myApp;
	
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;
	private HorizontalScrollViewAdapter descImageAdapter;
	@ViewInject(R.id.tp)
	private LinearLayout tp;
	
	private String Id;
	private String pageNo;
	private String totalPages;
	private String totalCount;
	private String pageSize;
	private String imageNames;
	private String type;
	/**
	 * Index of this report within listData, taken from the extras and defaulting to 0 when absent.
	 */
	private int position ;
	@ViewInject(R.id.expandableListView)
	private ListView expandablelistview;
	/**
	 * Parsed from the "secondIllegalBehaviorList" extra; the same array backs both list adapters.
	 */
	private JSONArray secondIllegalBehaviorArray;
	private IllegalManageYclAdapter illegalManageSecondAdapter;
	@ViewInject(R.id.secondIllegalBehaviorLv)
	private ListView secondIllegalBehaviorLv;
	private IllegalManageFirstAdapter illegalManageFirstAdapter;
    @ViewInject(parentId = R.id.topLayout, value = R.id.titleText)
    private TextView titleText;

 
    int requestCode = 2;
    /**
     * Request code used when launching the previous or next report.
     */
    private int REQUEST_CODE = 2;
    final int TAKE_PICTURE = 10;
    final int BACK_DETAIL = 5;
    private String isPunish = "0";
    private String isTimely = "0";
    private String isSolve = "0";
    private String backtag = "0";
   
   /**
    * Rebuilt on every getImages call and handed to the gallery adapter.
    */
   private List<String> descListPhotoNames = null;
      
    /** Called when the activity is first created. */
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the call throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accidentreportdetail);
        MyApplicationExit.getInstance().addActivity(this);
       
        myApp = (MyApp) this.getApplicationContext();
        listData = myApp.getFfwflistData();
        
        // Must come after setContentView and before any @ViewInject field is used, or those fields
        // are still null.
        ViewUtils.inject(this); //注入view和事件
  
        
        Intent intent = getIntent();
        // The extras are assumed present; any key that is missing makes getString return null, so
        // the matching view shows empty text.
        Bundle bl = intent.getExtras();

        
        // Prefixes the first-level name with the item number "1、".
        fristillegalname.setText("1、"+bl.getString("fristillegalname"));
        
        titleText.setText(bl.getString("title"));
        
        Id = bl.getString("ID");
    	problem.setText(bl.getString("problem"));
    	longitude.setText(bl.getString("longitude"));
    	latitude.setText(bl.getString("latitude"));
    	is_weifa.setText(bl.getString("is_weifa"));
    	addreport.setText(bl.getString("addreport"));
    	addtime.setText(bl.getString("addtime"));
        imageNames = bl.getString("fileNames");
        type = bl.getString("type");
        punishTag.setText(bl.getString("punishTag"));
        timelyTag.setText(bl.getString("timelyTag"));
        solveTag.setText(bl.getString("solveTag"));
        state.setText(bl.getString("state"));
     
        //将上一个Activity传回的信息的position保存下来
        position = bl.getInt("position",0);
        
        //将上一个Activity传回的信息的totalCount保存下来
        totalCount = bl.getString("totleCount");
        
        // The "is_weifa" extra is required, because equals is called on it directly.
        String iswfTypeId = bl.getString("is_weifa");
        
        System.out.println("position:"+position+"----isView:"+bl.getString("isView"));
        // Runs only for a "是" record that arrived unread. Arriving from the list it is skipped,
        // because itemClick has already bundled "Y". Arriving from reportup or reportdown it runs,
        // because they bundle the value read before they flip the map, for example "N".
        if(iswfTypeId.equals("是") && "N".equals(bl.getString("isView"))){
        	// Requires position to be a valid index in listData.
        	listData.get(position).put("isView", "Y");
        	bl.putString("isView", "Y");
        	// Both unread counters drop by one, together with the server-side read call just
        	// below.
        	myApp.setNotReadffwgNum(myApp.getNotReadffwgNum()-1);
        	myApp.setNotReadczNum(myApp.getNotReadczNum()-1);
        	myApp.readFfwg(bl.getString("ID"));
        }
        
        // Null on a freshly created instance, so the gallery is built once per creation.
        if (descImageAdapter == null) {
        	descImageAdapter = new HorizontalScrollViewAdapter(mContext,"NET");
			// getImages also hides the image area when there are no file names, so it must run
			// after injection.
			descImageAdapter.addSrc(getImages());
			descImageGally.setAdapter(descImageAdapter);
			descImageAdapter.notifyDataSetChanged();
		}

        // A malformed JSON string ends in the catch below, which leaves both lists without
        // adapters.
        try {
			 secondIllegalBehaviorArray = new JSONArray(bl.getString("secondIllegalBehaviorList"));
			 illegalManageFirstAdapter = new IllegalManageFirstAdapter(mContext,secondIllegalBehaviorArray);
			 secondIllegalBehaviorLv.setAdapter(illegalManageFirstAdapter);
			 // Sized after the adapter is set, because the height is computed from the adapter's
			 // rows.
			 setListViewHeightBasedOnChildren(secondIllegalBehaviorLv);
			 illegalManageFirstAdapter.notifyDataSetChanged();				
			 illegalManageSecondAdapter = new IllegalManageYclAdapter(mContext,secondIllegalBehaviorArray);
			 expandablelistview.setAdapter(illegalManageSecondAdapter);
			 setListViewHeightBasedOnChildren(expandablelistview);
			 illegalManageSecondAdapter.notifyDataSetChanged();					
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        //app管理activity（加到最后）
        ActivityManager();
        
    }

    
    
    /**
     * Splits imageNames on ';' and prefixes each name with the server's image folder. For example,
     * "a.jpg;b.jpg" gives two URLs ending in upload/img/a.jpg and upload/img/b.jpg. Trailing empty
     * pieces are dropped by split, but a leading ';' yields one URL ending at the folder. For null
     * or empty input the image area is hidden and an empty list is returned.
     */
    private List<String> getImages(){
    	descListPhotoNames = new  ArrayList<String>();
    	if(imageNames!= null && !"".equals(imageNames)){//有图片时拼接图片地址，否则隐藏图片区域
    		String[] imageArr = imageNames.split(";");
        	for(int i=0;i<imageArr.length;i++){
           		descListPhotoNames.add(HttpUtil.SERVER_ADDRESS+"upload/img/"+imageArr[i]);
           	}
    	}else{
    		tp.setVisibility(View.GONE);
    	}
    	
    	return descListPhotoNames;
    }

	/**
	 * 返回
	 */
   @OnClick(R.id.backLayout)
	public void  goBack(View view) {
	   AccidentReportDetailActivity.this.finish();
   }

	/**
	 * Dialog提示框
	 */
	private void showDialog(String mess) {
		// The single button only closes the dialog; its listener does nothing else.
		new AlertDialog.Builder(this).setTitle("提示信息").setMessage(mess).setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 取消进度条
	 */
	public void progressDialogCancel() {
		// The null guard makes this a no-op when no progress dialog has been created.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	
	/**
	 * Gives the ListView a fixed height equal to the sum of its row heights plus the dividers
	 * between them, so every row shows without the list scrolling. For example, 3 rows of 40 px
	 * with a 2 px divider give 120 + 2 × 2 = 124. With zero rows the result is minus one divider
	 * height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) { 
            return; 
        } 
 
        int totalHeight = 0; 
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目 
            View listItem = listAdapter.getView(i, null, listView); 
            // Measuring with 0 for both specs means UNSPECIFIED, so each row reports its natural
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
        } 
 
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        params.height = totalHeight  + listView.getDividerHeight() * (listAdapter.getCount() - 1); 
        //listView.getDividerHeight()获取子项间分隔符占用的高度 
        //params.height最后得到整个ListView完整显示需要的高度
        
        MarginLayoutParams marginParams = (MarginLayoutParams)params;
        // The margins are in pixels, 10 on each side, and are applied to the same params object.
        marginParams.setMargins(10, 10, 10, 10);
        
        // Setting the params again is what triggers a new layout pass with the new height.
        listView.setLayoutParams(params); 
    } 
	
	 @Override
	 protected void onRestart() {
	 	super.onRestart();
	 	// Re-registers this instance on every return to the screen, so the map entry always points
	 	// at the visible one.
	 	ActivityManager();
	 }

	 @Override
	 protected void onResume() {
	 	super.onResume();
	 	ActivityManager();
	 }
		
	 //ActivityManager管理
	 public void ActivityManager(){
	 	// Uses a fixed key for every instance. For example, if report A opens report B through
	 	// "next", B's call finishes A, so Back from B skips A.
	 	HashMap<String, Activity> acMap = myApp.getAcMap();
	 	String classKey = "ReportedYpgDetailActivity";
	 	if(acMap.containsKey(classKey)){//判断在activity集合中是否存在当前Activity
	 		// When the entry is already this instance, it is only removed and then put back below.
	 		if(this == acMap.get(classKey)){//如果是当前Activity则从集合中删除
	 			acMap.remove(classKey);
	 		}else{//如果不是当前这个Activity则结束以前的，再移除
	 			acMap.get(classKey).finish();
	 			acMap.remove(classKey);
	 		}
	 	}
	 	acMap.put(classKey, this);
	 	// Writes the map back to MyApp after the change.
	 	myApp.setAcMap(acMap);
	 }
 
	 
    /**
	 * 事故举报上一条监听器
	 */
	@OnClick(R.id.reportup)
	public void  reportup(View view) {
		// 已是第一条时没有上一条
		if (position - 1 < 0) {
			// Returns at position 0, so the first report has no previous one.
			return;
		}
		HashMap<String, String> currMap = listData.get(position-1);
		
		Intent intent = new Intent();
        Bundle bl = new Bundle();
        intent.setClass(mContext, AccidentReportDetailActivity.class);
     
        // The key is spelled "totleCount" because that is the key onCreate reads.
        bl.putString("totleCount", totalCount);
        bl.putInt("position", (position-1));
        bl.putString("ID", currMap.get("ID"));
    	bl.putString("problem", currMap.get("problem"));
    	bl.putString("longitude", currMap.get("longitude"));
    	bl.putString("latitude", currMap.get("latitude"));
    	bl.putString("is_weifa", currMap.get("is_weifa"));
    	bl.putString("state", currMap.get("state"));
    	// The list's "user" and "addTime" fields are renamed to the keys that onCreate reads.
    	bl.putString("addreport", currMap.get("user"));
    	bl.putString("addtime", currMap.get("addTime"));
    	bl.putString("illname", currMap.get("illname"));
    	bl.putString("picShort", currMap.get("picShort"));
    	bl.putString("fileNames", currMap.get("fileNames"));
    	bl.putString("fristillegalid", currMap.get("fristillegalid"));
    	bl.putString("fristillegalname", currMap.get("fristillegalname"));
    	bl.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
    	bl.putString("tel", currMap.get("tel"));
    	// Carries the current screen's title over, because the list maps have no title.
    	bl.putString("title", titleText.getText().toString());
    	bl.putString("punishTag",currMap.get("punishTag"));
    	bl.putString("timelyTag",currMap.get("timelyTag"));
    	bl.putString("solveTag",currMap.get("solveTag"));
    	bl.putString("illegalid",currMap.get("illegalid"));
    	bl.putString("chuli", currMap.get("chuli"));
    	// The bundle gets the value as read, so an unread "N" reaches the new instance and
    	// triggers its read branch; only the shared map is flipped to "Y" here.
    	String isView = currMap.get("isView");
    	bl.putString("isView", isView);
    	if ("N".equals(isView)){
    		currMap.put("isView", "Y");
    	}
        
        
        intent.putExtras(bl);
        // The new instance's ActivityManager finishes this one, so only the latest report stays
        // open.
        startActivityForResult(intent, REQUEST_CODE);
		
	}
	
	
	/**
	 * 事故举报下一条监听器
	 */
	@OnClick(R.id.reportdown)
	public void  reportdown(View view) {
		// 已是最后一条时没有下一条
		if (position + 1 >= listData.size()) {
			return;
		}
		// Builds the same bundle as reportup, except that position goes forward by one.
		HashMap<String, String> currMap = listData.get(position+1);
		
		Intent intent = new Intent();
        Bundle bl = new Bundle();
        intent.setClass(mContext, AccidentReportDetailActivity.class);
     
        bl.putString("totleCount", totalCount);
        bl.putInt("position", (position+1));
        bl.putString("ID", currMap.get("ID"));
    	bl.putString("problem", currMap.get("problem"));
    	bl.putString("longitude", currMap.get("longitude"));
    	bl.putString("latitude", currMap.get("latitude"));
    	bl.putString("is_weifa", currMap.get("is_weifa"));
    	bl.putString("state", currMap.get("state"));
    	bl.putString("addreport", currMap.get("user"));
    	bl.putString("addtime", currMap.get("addTime"));
    	bl.putString("illname", currMap.get("illname"));
    	bl.putString("picShort", currMap.get("picShort"));
    	bl.putString("fileNames", currMap.get("fileNames"));
    	bl.putString("fristillegalid", currMap.get("fristillegalid"));
    	bl.putString("fristillegalname", currMap.get("fristillegalname"));
    	bl.putString("secondIllegalBehaviorList", currMap.get("secondIllegalBehaviorList"));
    	bl.putString("tel", currMap.get("tel"));
    	bl.putString("title", titleText.getText().toString());
    	bl.putString("punishTag",currMap.get("punishTag"));
    	bl.putString("timelyTag",currMap.get("timelyTag"));
    	bl.putString("solveTag",currMap.get("solveTag"));
    	bl.putString("illegalid",currMap.get("illegalid"));
    	bl.putString("chuli", currMap.get("chuli"));
    	String isView = currMap.get("isView");
    	bl.putString("isView", isView);
    	if ("N".equals(isView)){
    		currMap.put("isView", "Y");
    	}
        
        
        intent.putExtras(bl);
        // As in reportup, the launched instance replaces this one through ActivityManager.
        startActivityForResult(intent, REQUEST_CODE);
		
	}
 
}
