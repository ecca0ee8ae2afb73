/*
 * Lazily creates one shared BitmapUtils on the first call, set to show the same placeholder while
 * loading and on failure. Every later call returns that same instance.
 */
package com.evberia.utils.cameraAdapter;

import android.content.Context;

import com.evberia.zbaj.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用的网络图片加载工具
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * Only the context from the first call is kept; later contexts are ignored.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
			bitmapUtils.configDefaultLoadingImage(R.drawable.nullimg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullimg);
		}
		return bitmapUtils;
	}
}
