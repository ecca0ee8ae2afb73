// Stand-in replacing xUtils 2 (not served by any registry): logging through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void i(String msg) {
		Log.i("LogUtils", String.valueOf(msg));
	}
}
