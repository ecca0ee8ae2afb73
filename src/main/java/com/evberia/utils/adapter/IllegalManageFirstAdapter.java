/*
 * Adapts a JSONArray of offence rows for a list view. getView reuses a recycled row or inflates
 * the layout chosen at construction, then passes the row, its position and its JSON object to
 * bind. Subclasses override bind to fill their own layouts. The public constructor uses the
 * numbered name row.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.zbaj.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件所报的非法违法行为(二级指标)列表
 */
public class IllegalManageFirstAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray array;	//每项: num 序号, name 行为名称
	private int rowLayout;

	public IllegalManageFirstAdapter(Context context, JSONArray array) {
		this(context, array, R.layout.illegalmanagefirst_row);
	}

	/** 同一列表的其他行样式(处理结果、待处理部门)由子类填写 */
	protected IllegalManageFirstAdapter(Context context, JSONArray array, int rowLayout) {
		this.array = array;
		this.rowLayout = rowLayout;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated with a null parent, so root layout params from the XML are not applied. A
			// recycled view is reused as is, so bind has to set every field it shows.
			view = inflater.inflate(rowLayout, null);
		}
		bind(view, position, array.optJSONObject(position));
		return view;
	}

	/**
	 * The number comes from the list position, not from the item's num value: position 0 shows
	 * (1).
	 */
	protected void bind(View view, int position, JSONObject json) {
		((TextView) view.findViewById(R.id.rowIllegalNum)).setText("(" + (position + 1) + ")");
		((TextView) view.findViewById(R.id.rowIllegalName)).setText(json.optString("name"));
	}
}
