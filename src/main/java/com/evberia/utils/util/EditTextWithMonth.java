package com.evberia.utils.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点击弹出日期选择框的输入框，只取年月(yyyy-MM)
 */
public class EditTextWithMonth extends EditTextWithDate {

	public EditTextWithMonth(Context context) {
		super(context);
		pattern = "yyyy-MM";
	}

	public EditTextWithMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		pattern = "yyyy-MM";
	}

	public EditTextWithMonth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pattern = "yyyy-MM";
	}
}
