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
 * 未处理事件：各非法违法行为的待处理部门
 */
public class IllegalManageWclAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private JSONArray array;	//每项: name 行为名称, deptName 处理部门, tel 联系电话

	public IllegalManageWclAdapter(Context context, JSONArray array) {
		this.array = array;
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
			view = inflater.inflate(R.layout.illegalmanagewcl_row, null);
		}
		JSONObject json = array.optJSONObject(position);
		((TextView) view.findViewById(R.id.rowIllegalName)).setText((position + 1) + "、" + json.optString("name"));
		((TextView) view.findViewById(R.id.rowDeptName)).setText(json.optString("deptName"));
		((TextView) view.findViewById(R.id.rowTel)).setText(json.optString("tel"));
		return view;
	}
}
