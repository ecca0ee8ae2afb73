/*
 * Fills the handled-event row for each offence with the numbered name, the handling department,
 * the result and the handling time. It reuses the base adapter's row recycling.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evberia.zbaj.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已处理事件：各非法违法行为的处理部门和处理结果
 */
public class IllegalManageYclAdapter extends IllegalManageFirstAdapter {

	//每项: name 行为名称, deptName 处理部门, deal 处理情况, dealTime 处理时间
	public IllegalManageYclAdapter(Context context, JSONArray array) {
		super(context, array, R.layout.illegalmanageycl_row);
	}

	/**
	 * Numbering follows the list position, as in the pending variant, so position 0 shows 1、
	 * before the name.
	 */
	@Override
	protected void bind(View view, int position, JSONObject json) {
		((TextView) view.findViewById(R.id.rowIllegalName)).setText((position + 1) + "、" + json.optString("name"));
		((TextView) view.findViewById(R.id.rowDeptName)).setText(json.optString("deptName"));
		((TextView) view.findViewById(R.id.rowDeal)).setText(json.optString("deal"));
		((TextView) view.findViewById(R.id.rowDealTime)).setText(json.optString("dealTime"));
	}
}
