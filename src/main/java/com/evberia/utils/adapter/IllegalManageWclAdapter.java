/*
 * Fills the pending-department row for each offence with the numbered name, the handling
 * department and the contact phone. It reuses the base adapter's row recycling and only supplies
 * its own layout and binding.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evberia.zbaj.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未处理事件：各非法违法行为的待处理部门
 */
public class IllegalManageWclAdapter extends IllegalManageFirstAdapter {

	//每项: name 行为名称, deptName 处理部门, tel 联系电话
	public IllegalManageWclAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.illegalmanagewcl_row);
	}

	/**
	 * Number and name share one view: position 2 with name X shows 3、X. A missing key shows empty
	 * text, since optString defaults to an empty string.
	 */
	@Override
	protected void bind(View view, int position, JSONObject json) {
		((TextView) view.findViewById(R.id.rowIllegalName)).setText((position + 1) + "、" + json.optString("name"));
		((TextView) view.findViewById(R.id.rowDeptName)).setText(json.optString("deptName"));
		((TextView) view.findViewById(R.id.rowTel)).setText(json.optString("tel"));
	}
}
