/*
 * A list adapter that draws one row per map, filling five text views from the keys name,
 * reportRight, reportBack, reportAll and precision, and alternating the row background by
 * position. getCount follows the list size. The caller therefore changes the rows by editing that
 * list and then notifying the adapter.
 */
package com.evberia.zbaj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 列表适配器
 */
class TjCAdapter extends BaseAdapter {
	private Context context;            //运行上下文
	/**
	 * The caller's list reference is kept, not copied, so edits the caller makes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,String>> lists;    //信息集合
	private LayoutInflater inflater;                  //视图容器

	public TjCAdapter(Context context,ArrayList<HashMap<String,String>> lists) {
		this.context = context;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		// getItem and getItemId give no row data; getView reads rows straight from lists.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String,String> map = lists.get(position);

		//自定义视图
		if (convertView == null) {
			// A new row is inflated only when none is recycled; a recycled row keeps its layout
			// and is just re-filled below.
			convertView = inflater.inflate(R.layout.tj_sbzql_list_item, null);

		}
		// This white fill is always replaced by the position-based color set further down.
		convertView.setBackgroundColor(Color.WHITE);
		TextView tjmc = (TextView) convertView.findViewById(R.id.tjmc);
		TextView sbzq = (TextView) convertView.findViewById(R.id.sbzq);
		TextView th = (TextView) convertView.findViewById(R.id.th);
		TextView sbzs = (TextView) convertView.findViewById(R.id.sbzs);
		TextView zql = (TextView) convertView.findViewById(R.id.zql);
		
		
		tjmc.setTextColor(Color.BLACK);
		sbzq.setTextColor(Color.BLACK);
		th.setTextColor(Color.BLACK);
		sbzs.setTextColor(Color.BLACK);
		zql.setTextColor(Color.BLACK);
		
		
		
		// 绑定数据
		tjmc.setText(map.get("name"));
		sbzq.setText(map.get("reportRight"));
		th.setText(map.get("reportBack"));
		sbzs.setText(map.get("reportAll"));
		zql.setText(map.get("precision"));
		// 设置背景
		if (position % 2 != 0) {
			convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
		} else {
			convertView.setBackgroundColor(Color.argb(250, 247, 247, 247));
		}

		return convertView;
	}
}
