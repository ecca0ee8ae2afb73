/*
 * Red rounded text label that starts hidden and is toggled with show and hide. Given a target view
 * that has a ViewGroup parent, it inserts a FrameLayout at the target's index with the target's
 * layout params. The target goes inside full size, with the badge above it at the top right.
 * setBadgePosition later moves the badge by changing its FrameLayout gravity.
 */
package com.evberia.utils.gridAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件角上的未读数徽标
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// 4 dp in pixels serves as side padding and, doubled, as the corner radius: density 3.0
		// gives 12 px padding and a 24 px radius.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		background.setColor(Color.RED);
		background.setCornerRadius(pad * 2);
		setBackgroundDrawable(background);
		// Starts GONE, so the badge takes no space until show is called.
		setVisibility(View.GONE);
		// Without a target, or when the target has no ViewGroup parent yet, no wrapper is made and
		// the badge is not placed anywhere.
		if (target != null && target.getParent() instanceof ViewGroup) {
			// 用FrameLayout替换目标控件，把目标和徽标放进去
			ViewGroup parent = (ViewGroup) target.getParent();
			// Index and params are read before removal, so the wrapper takes exactly the target's
			// slot and size.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			if (lp != null) {
				parent.addView(container, index, lp);
			} else {
				parent.addView(container, index);
			}
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Added after the target, so the badge draws on top of it.
			container.addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
	}

	/**
	 * 徽标位置(POSITION_*，其他值按右上角)
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		// Only a badge inside a FrameLayout, as in the wrapper case, can move; otherwise the call
		// changes nothing.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
			requestLayout();
		}
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		// The drawable set as background is this same object, so recolouring it needs only a
		// redraw.
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
