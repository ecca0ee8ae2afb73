/*
 * ListView whose rows scroll sideways together with a header. A GestureDetector fixes each
 * gesture's direction on its first scroll step. Vertical gestures go to the list as usual.
 * Horizontal ones move the second child of mListHead and of every visible row to one clamped x.
 * mListHead is set from outside, and each row is cast to a ViewGroup whose second child is
 * scrolled.
 */
package com.evberia.utils.listAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可横向滚动的列表：表头mListHead与各行的第二个子视图一起横向滚动
 */
public class HVListView extends ListView {

	public LinearLayout mListHead;	//表头，第二个子视图为可横向滚动部分
	private GestureDetector mGesture;
	private boolean decided;		//本次手势方向是否已判定
	private boolean horizontal;	//本次手势是否为横向

	public HVListView(Context context) {
		this(context, null);
	}

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!decided) {
					decided = true;
					// The first scroll step decides for the whole gesture: dx 12 with dy 5 makes
					// it horizontal, and later vertical drift is ignored until the next
					// ACTION_DOWN.
					horizontal = Math.abs(distanceX) > Math.abs(distanceY);
				}
				if (horizontal) {
					// distanceX is the previous position minus the current one, so dragging left
					// gives a positive value and moves the columns left.
					scrollColumns((int) distanceX);
				}
				return horizontal;
			}
		});
	}

	/**
	 * 表头可滚动部分当前的横向位置
	 */
	public int getHeadScrollX() {
		if (mListHead == null) {
			return 0;
		}
		return mListHead.getChildAt(1).getScrollX();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The decision is reset before the detector sees the new gesture's first event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			decided = false;
			horizontal = false;
		}
		boolean wasHorizontal = horizontal;
		mGesture.onTouchEvent(ev);
		if (horizontal) {
			// Sent once, when the gesture turns horizontal, so a pressed row or a started list
			// scroll is released.
			if (!wasHorizontal) {
				// 转为横向滚动时取消列表和行对本次触摸的处理
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// Horizontal gestures are consumed here and reach neither the list's own scrolling nor
			// the rows.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void scrollColumns(int dx) {
		if (mListHead == null) {
			return;
		}
		View head = mListHead.getChildAt(1);
		int max = 0;
		if (head instanceof ViewGroup && ((ViewGroup) head).getChildCount() > 0) {
			ViewGroup g = (ViewGroup) head;
			// The furthest scroll is the last column's right edge minus the visible width: columns
			// ending at 900 in a 600 px head allow x from 0 to 300. A head wider than its columns
			// gives 0.
			max = Math.max(0, g.getChildAt(g.getChildCount() - 1).getRight() - head.getWidth());
		}
		int x = Math.max(0, Math.min(max, head.getScrollX() + dx));
		head.scrollTo(x, 0);
		// Only rows currently attached are moved; rows built later keep their own scroll unless
		// set from getHeadScrollX.
		for (int i = 0; i < getChildCount(); i++) {
			((ViewGroup) getChildAt(i)).getChildAt(1).scrollTo(x, 0);
		}
	}
}
