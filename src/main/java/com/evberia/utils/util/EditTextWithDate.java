package com.evberia.utils.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 点击弹出日期选择框的输入框(yyyy-MM-dd)
 */
public class EditTextWithDate extends EditText {

	protected String pattern = "yyyy-MM-dd";

	public EditTextWithDate(Context context) {
		super(context);
		init();
	}

	public EditTextWithDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(false);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDateClickListener.show(getContext(), EditTextWithDate.this, pattern);
			}
		});
	}
}
