/*
 * Shows one situation report from the fields that InfromActivity.itemClick puts in the extras,
 * plus a horizontal gallery of its images. The text fields are set straight from the extras. The
 * semicolon-separated disposepic value is turned into full image URLs by getImages and handed to a
 * HorizontalScrollViewAdapter.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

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

/**
 * 情况通报详情
 */
public class InfromDetailActivity extends Activity {
	/**
	 * Context used to build the image adapter.
	 */
	Context  mContext = this;
	
	@ViewInject(parentId=R.id.topLayout, value=R.id.titleText)
	private TextView titleText;
	
	@ViewInject(R.id.scrollView)
	private ScrollView sv;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.title_qktb)
	private TextView title;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.content_qktb)
	private TextView content;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.orgName)
	private TextView orgName;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.happentime_qktb)
	private TextView happentime;
	
	@ViewInject(R.id.addUser)
	private TextView addUser;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.happenplace_qktb)
	private TextView happenplace;
	
	@ViewInject(parentId=R.id.infoLayout, value=R.id.opinion_qktb)
	private TextView opinion;
	
	private ProgressDialog progressDialog;
	
	// 当前页
	private String pageNo;
	// 总页数
	private String totalPages;
	// 总数量
	private String totalCount;
	//图片
	@ViewInject(R.id.galley)
	private MyHorizontalScrollView descImageGally;
	/**
	 * Built once in onCreate with the "NET" argument and the image URLs from getImages.
	 */
	private HorizontalScrollViewAdapter descImageAdapter;
	
	//数据Url
	private String url;
	private String baseUrl;
	//id
	private String id;
	private String disposepic;
	
	private MyApp myApp;
	private ArrayList<HashMap<String, String>> listData;
	private HashMap<String, String> page = new HashMap<String, String>();
	private String data = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infrom_detail);
		MyApplicationExit.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		myApp = (MyApp) getApplicationContext();
		
		url = HttpUtil.SERVER_ADDRESS + "appStatic/informmobile/getInformInfor?1=1";
		
		baseUrl = url;
		
		ViewUtils.inject(this);
		titleText.setText("情况通报");
		Intent intent = this.getIntent();
		Bundle bl = intent.getExtras();
		// These keys must match those written by InfromActivity.itemClick; a missing key yields
		// null from getString, and setText shows that as an empty field.
		id = bl.getString("id");
		title.setText(bl.getString("title"));
		content.setText(bl.getString("content"));
		happentime.setText(bl.getString("happentime"));
		happenplace.setText(bl.getString("happenplace"));
		opinion.setText(bl.getString("opinion"));
		addUser.setText(bl.getString("adduser"));
		orgName.setText(bl.getString("orgName"));
		// Kept in a field for getImages, which onCreate calls right after.
		disposepic = bl.getString("disposepic");
		// The adapter is filled with URLs before it is attached, so the gallery gets every image
		// source when the adapter is set.
		if(descImageAdapter==null){
			descImageAdapter=new HorizontalScrollViewAdapter(mContext, "NET");
			descImageAdapter.addSrc(getImages("1"));
			descImageGally.setAdapter(descImageAdapter);
			descImageAdapter.notifyDataSetChanged();
		}
	}
	//图片地址列表
	private List<String>descListPhotoNames=null;
	/**
	 * Splits disposepic on ";" and prefixes each part with the server address, replacing
	 * descListPhotoNames on each call. For example, "a.jpg;b.jpg" gives SERVER_ADDRESS + "a.jpg"
	 * and SERVER_ADDRESS + "b.jpg". Because split drops trailing empty parts, "a.jpg;" gives one
	 * URL.
	 */
	private List<String> getImages(String type) {
		descListPhotoNames = new ArrayList<String>();
		//按分号拆分图片路径并拼接服务器地址
		String [] pic=disposepic.split(";");
		for (String str : pic) {
			descListPhotoNames.add(HttpUtil.SERVER_ADDRESS + str);
		}
		return descListPhotoNames;
	}

	@OnClick(R.id.backBtn)
	public void goBack(View view) {
		this.finish();
	}
}
