// Stand-in replacing xUtils 2 (not served by any registry): the display settings of BitmapUtils.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	public int loadingImage;
	public int loadFailedImage;
	public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
}
