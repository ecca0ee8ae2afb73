// Stand-in replacing xUtils 2 (not served by any registry): loads an image from an http URL or a local path
// on a worker thread, decodes it with BitmapFactory and hands it to the callback on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		config.loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		config.loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.bitmapConfig = bitmapConfig;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri,
			final DefaultBitmapLoadCallBack<T> callBack) {
		if (config.loadingImage != 0 && container instanceof ImageView)
			((ImageView) container).setImageResource(config.loadingImage);
		// Every call reads and decodes the whole image again, with no memory or disk cache; xUtils
		// BitmapUtils caches decoded bitmaps, so its results may come from MEMORY_CACHE or
		// DISK_CACHE rather than URI.
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			long size = 0;
			try {
				InputStream in;
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					in = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : null;
				} else
					in = new FileInputStream(uri);
				if (in != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					HttpUtils.copy(in, bytes, -1, null);
					size = bytes.size();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPreferredConfig = config.bitmapConfig;
					bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size(), opts);
				}
			} catch (Exception e) {
				bitmap = null;
			}
			final Bitmap result = bitmap;
			final long total = size;
			HttpUtils.post(() -> {
				if (result != null) {
					// onLoading fires just once, after the whole read, with current equal to
					// total.
					callBack.onLoading(container, uri, config, total, total);
					callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
				} else {
					@SuppressWarnings("deprecation")
					Drawable failed = config.loadFailedImage == 0 ? null
							: context.getResources().getDrawable(config.loadFailedImage);
					callBack.onLoadFailed(container, uri, failed);
				}
			});
		});
	}
}
