/*
 * Shows an address book held as a list of string maps, one row per contact, with name,
 * organisation, mobile and phone. Rows are recycled through convertView, and getItem returns the
 * map itself.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.zbaj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录列表数据适配器
 */
public class MyTxlListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> list;

	public MyTxlListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated with a null parent, so root layout params from the XML are dropped.
			view = inflater.inflate(R.layout.txl_listdb, null);
		}
		// A recycled row still holds the previous contact's text, so all four fields are set again
		// from this map on every call.
		HashMap<String, String> map = list.get(position);
		((TextView) view.findViewById(R.id.txlName)).setText(map.get("name"));
		((TextView) view.findViewById(R.id.txlOrgName)).setText(map.get("orgName"));
		((TextView) view.findViewById(R.id.txlMobile)).setText(map.get("mobile"));
		((TextView) view.findViewById(R.id.txlPhone)).setText(map.get("phone"));
		return view;
	}
}
