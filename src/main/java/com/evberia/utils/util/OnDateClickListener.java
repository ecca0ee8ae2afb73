package com.evberia.utils.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 弹出日期选择框，选中的日期(yyyy-MM-dd)写入指定控件
 */
public class OnDateClickListener {

	public OnDateClickListener(Activity activity, int viewId) {
		show(activity, (TextView) activity.findViewById(viewId), "yyyy-MM-dd");
	}

	/**
	 * 以控件中的日期为初值弹出选择框，按pattern写回
	 */
	static void show(Context context, final TextView view, final String pattern) {
		final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		final Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(view.getText().toString()));
		} catch (Exception e) {
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				c.set(year, month, day);
				view.setText(sdf.format(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
