/*
 * Horizontally scrolling strip that shows every item of a HorizontalScrollViewAdapter side by side
 * in one horizontal LinearLayout. When the adapter reports a change through the registered
 * observer, the strip removes all its views and asks the adapter for each one again. No view is
 * recycled between rebuilds.
 */
package com.evberia.utils.cameraAdapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的图片条，内容由HorizontalScrollViewAdapter提供
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private HorizontalScrollViewAdapter mAdapter;
	/**
	 * Registered on the current adapter, so a notifyDataSetChanged on the adapter rebuilds this
	 * strip.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	public void setAdapter(HorizontalScrollViewAdapter adapter) {
		// The old adapter is unregistered first, so its later changes no longer rebuild this
		// strip.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	/**
	 * 按适配器当前内容重建图片条
	 */
	public void notifyDataSetChanged() {
		// Views are removed before the null check, so a strip without an adapter ends up empty.
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
