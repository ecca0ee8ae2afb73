/*
 * Shows one image whose location arrives as the "path" extra, either downloading it with xUtils
 * BitmapUtils or decoding it from local storage. Remote loads finish through
 * CustomBitmapLoadCallBack, which fades the bitmap in from a transparent start.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.utils.cameraAdapter.BitmapHelp;
import com.evberia.utils.util.FileUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 图片显示
 */
public class ImageviewActivity extends Activity {

	@ViewInject(value = R.id.imview)
	ImageView imView;
	Bitmap bmImg;
	private String path;
	/**
	 * Static, so every instance shares it and each onCreate replaces it.
	 */
	public static BitmapUtils bitmapUtils;
	@ViewInject(value = R.id.titleText, parentId = R.id.topLayout)
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.image_view);
		MyApplicationExit.getInstance().addActivity(this);
		// 软键盘弹出时平移窗口
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 使注解有效
		ViewUtils.inject(this);

		titleText.setText("图片");
		// 加载图片
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());

		// 读取传过来的信息
		final Intent intent = this.getIntent();

		path = intent.getExtras().getString("path");

		// A path of four characters or fewer is not loaded, and the view stays empty.
		if (path.length() > 4) {
			String subPath = path.substring(0, 4);
			Log.d("subPath", subPath);
			// Only a path starting with "http" is fetched over the network. Any other path is read
			// as a local file.
			if ("http".equals(subPath)) {
				// Requests the full image in place of the compressed copy, so "photo_cp.jpg"
				// becomes "photo.jpg". Every "_cp." in the path is replaced.
				path=path.replace("_cp.", ".");
				bitmapUtils.display(imView, path,
						new CustomBitmapLoadCallBack(imView));
			} else
				imView.setImageBitmap(FileUtil.getBitmapInLocal(path));
		}

	}

	// 根据路径返回位图
	public Bitmap returnBitMapByPath(String path) {
		// Decodes the file at full size. BitmapFactory returns null when the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(path);
	}

	@OnClick(R.id.ivGoBack)
	public void goback(View v) {
		finish();
	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ImageView holder;

		private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
				Color.TRANSPARENT);

		public CustomBitmapLoadCallBack(ImageView holder) {
			this.holder = holder;
		}

		/**
		 * Left empty so that nothing is drawn while the download is in progress.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			this.fadeInDisplay(container, bitmap);
		}

		// 动画效果
		private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							TRANSPARENT_DRAWABLE,
							new BitmapDrawable(imageView.getResources(), bitmap) });
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		}
	}

}
