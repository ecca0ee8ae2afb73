/*
 * Adapter for toolbar cells built from parallel name and icon arrays. Only indexes listed in
 * positions are enabled and visible. Other cells keep their slot but are drawn invisible, so the
 * layout does not shift.
 */
package com.evberia.utils.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evberia.zbaj.R;

/**
 * 工具条按钮适配器：只有pos_array中的位置显示为按钮
 */
public class ToolbarAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] names;
	private int[] images;		//按钮图标，可为null
	private int[] positions;	//有效按钮的位置

	public ToolbarAdapter(Context context, String[] names, int[] images, int[] positions) {
		this.names = names;
		this.images = images;
		this.positions = positions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Tells the list that some items are disabled, so it asks isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Linear search: a duplicate entry changes nothing, and an empty positions array disables
		// every cell.
		for (int p : positions) {
			if (p == position) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_toolbar, null);
		}
		TextView text = (TextView) view.findViewById(R.id.item_text);
		text.setText(names[position]);
		// The icon sits above the text. When images is given, it needs at least as many entries as
		// names.
		text.setCompoundDrawablesWithIntrinsicBounds(0, images == null ? 0 : images[position], 0, 0);
		// INVISIBLE rather than GONE, so a disabled cell still takes its space.
		view.setVisibility(isEnabled(position) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
