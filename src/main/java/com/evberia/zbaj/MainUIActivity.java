/*
 * Builds the main menu grid from three parallel arrays of names, target activities and icons, and
 * keeps each cell's unread count in badgeList, which the GridAdapter is given. getData asks MyApp
 * to fetch the counts and refreshes the badges once they arrive. onResume refreshes them again
 * from the values MyApp already holds. A tap starts the cell's activity and adds a type extra for
 * the two cells that share CaseDbListActivity.
 */
package com.evberia.zbaj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evberia.utils.gridAdapter.BadgeView;
import com.evberia.utils.gridAdapter.GridAdapter;
import com.evberia.utils.update.VersionUpdate;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录后的主界面：功能菜单九宫格
 */
public class MainUIActivity extends BaseActivity {

	/**
	 * The three MENU arrays are indexed together by grid position and must keep the same length
	 * and order; each holds eleven entries.
	 */
	private static final String[] MENU_NAMES = { "处置", "档案", "通知", "设置", "在线问答", "已上报", "未处理",
			"村居上报率", "类别汇总", "部门处理", "网格员评估" };
	private static final Class<?>[] MENU_CLASSES = { OperationActivity.class, BusinessArchivesActivity.class,
			YcInformationListActivity.class, SystemSetActivity.class, OnlineActivity.class,
			CaseDbListActivity.class, CaseDbListActivity.class, TjCjsblActivity.class, TjSblbActivity.class,
			TjCljgActivity.class, TjWgyActivity.class };
	private static final int[] MENU_IMAGES = { R.drawable.menu_chuzhi, R.drawable.menu_dangan, R.drawable.menu_tongzhi,
			R.drawable.menu_shezhi, R.drawable.menu_zaixian, R.drawable.menu_yishangbao, R.drawable.menu_weichuli,
			R.drawable.menu_cjsbl, R.drawable.menu_sblb, R.drawable.menu_cljg, R.drawable.menu_wgy };

	@ViewInject(R.id.gridview)
	private GridView gridview;

	private MyApp myApp;
	private GridAdapter gridAdapter;
	/**
	 * The adapter holds this same list object, so showBadges clears and refills it rather than
	 * replacing it.
	 */
	private ArrayList<Object> badgeList = new ArrayList<Object>();// 各菜单的未读数
	private int REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
		MyApplicationExit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		myApp = (MyApp) getApplicationContext();

		ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < MENU_NAMES.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", MENU_IMAGES[i]);
			menuList.add(map);
		}
		gridAdapter = new GridAdapter(this, menuList, badgeList, R.layout.grid_item,
				new String[] { "ItemImage" }, new int[] { R.id.ItemImage }, myApp);
		gridview.setAdapter(gridAdapter);
		// GridAdapter每次生成格子都会新建徽标，布局后把处置、档案、通知的徽标登记到MyApp
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				HashMap<String, BadgeView> badges = myApp.getBadgeViewMap();
				// Keys "0" to "2" are the positions of the first three cells, and a key not yet
				// present yields null. This listener runs after every layout pass, so the
				// registration is redone whenever the grid is laid out again.
				myApp.setCzBadge(badges.get("0"));
				myApp.setDaBadge(badges.get("1"));
				myApp.setInformationBadge(badges.get("2"));
			}
		});

		getData();
		new VersionUpdate(this).getServerVerCode(this);// 检查新版本
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBadges();
	}

	/**
	 * 按MyApp中的未读数刷新菜单徽标
	 */
	private void showBadges() {
		badgeList.clear();
		badgeList.add(myApp.getNotReadczNum());
		badgeList.add(myApp.getNotReadDaNum());
		badgeList.add(myApp.getNotReadInformationNum());
		// Cells 3 and 4 never show a count.
		badgeList.add(0);
		badgeList.add(0);
		badgeList.add(myApp.getNotReadysbNum());
		badgeList.add(myApp.getNotReadwclNum());
		// The seven counts above are padded with zeros up to the eleven cells, so cells 7 to 10
		// read 0.
		for (int i = badgeList.size(); i < MENU_NAMES.length; i++) {
			badgeList.add(0);
		}
		gridAdapter.notifyDataSetChanged();
	}

	@OnItemClick(R.id.gridview)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MENU_CLASSES[position]);
		Bundle bl = new Bundle();
		// Cells 5 and 6 open the same list activity, and the type extra, ysb or wcl, tells them
		// apart; every other cell gets an empty bundle.
		if ("已上报".equals(MENU_NAMES[position])) {
			bl.putString("type", "ysb");
		}
		if ("未处理".equals(MENU_NAMES[position])) {
			bl.putString("type", "wcl");
		}
		intent.putExtras(bl);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 取各菜单的未读数
	 */
	public void getData() {
		myApp.getNum("getData", new Runnable() {
			public void run() {
				showBadges();
			}
		});
	}
}
