/*
 * Read-only text field that draws a blue + and a red × in two button-wide strips at its right
 * edge. Taps there become addButtonListener or delButtonListener calls on the activity given
 * through setActivity. Key input is turned off, so the text changes only from code.
 */
package com.evberia.utils.tree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带添加(+)、删除(×)图标的输入框，点击图标回调所在页面的EditTextWithAddInterFace
 */
public class EditTextWithAdd extends EditText {

	private EditTextWithAddInterFace activity;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int btnWidth;	//每个图标的点击区宽度(px)

	public EditTextWithAdd(Context context) {
		super(context);
		init();
	}

	public EditTextWithAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		btnWidth = (int) (36 * density);
		// Right padding grows by two button widths so text never runs under the icons: density 2.0
		// gives 72 px buttons and 144 px extra.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + 2 * btnWidth, getPaddingBottom());
		paint.setTextSize(22 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		setKeyListener(null);	//不接受键盘输入，内容只由选择器和删除图标改变
	}

	/**
	 * 所在页面，须实现EditTextWithAddInterFace
	 */
	public void setActivity(Activity activity) {
		// Throws ClassCastException if the activity does not implement EditTextWithAddInterFace.
		this.activity = (EditTextWithAddInterFace) activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Placing the baseline a third of the text size below the middle roughly centres the
		// glyphs vertically.
		float y = getHeight() / 2f + paint.getTextSize() / 3f;
		// Adding scrollX keeps the icons at the visible right edge when the text scrolls.
		int right = getScrollX() + getWidth();
		paint.setColor(0xFF2B7BD6);
		canvas.drawText("+", right - btnWidth * 1.5f, y, paint);
		paint.setColor(0xFFCC0000);
		canvas.drawText("×", right - btnWidth / 2f, y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Touches in the icon strips are consumed for the whole gesture, but the callback fires
		// only on ACTION_UP. The rightmost strip is delete and the one left of it is add. Before
		// setActivity is called, these touches get normal EditText handling.
		if (activity != null && x >= getWidth() - 2 * btnWidth) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (x >= getWidth() - btnWidth) {
					activity.delButtonListener();
				} else {
					activity.addButtonListener();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
