/*
 * Supplies image thumbnails for MyHorizontalScrollView from a list of strings read as URLs in NET
 * mode or as file paths otherwise. Each getView builds a new fixed-size ImageView. Network images
 * are loaded through the shared BitmapHelp instance, and local files are decoded downsampled.
 * Tapping a thumbnail opens ImageviewActivity with the same string.
 */
package com.evberia.utils.cameraAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evberia.zbaj.ImageviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向图片条的适配器，LOCAL为本地图片路径，NET为网络图片地址
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

	private Context mContext;
	private String mode;
	private List<String> srcList = new ArrayList<String>();
	private int size;	//缩略图边长(px)

	public HorizontalScrollViewAdapter(Context context, String mode) {
		this.mContext = context;
		this.mode = mode;
		// 80 dp converted to pixels: density 2.0 gives a 160 px square.
		this.size = (int) (80 * context.getResources().getDisplayMetrics().density);
	}

	public void addSrc(String src) {
		srcList.add(src);
	}

	public void addSrc(List<String> srcs) {
		srcList.addAll(srcs);
	}

	public void clearAllSrc() {
		srcList.clear();
	}

	@Override
	public int getCount() {
		return srcList.size();
	}

	@Override
	public Object getItem(int position) {
		return srcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is ignored; the strip passes null
		// and keeps each view.
		final String src = srcList.get(position);
		ImageView imageView = new ImageView(mContext);
		// LinearLayout params match the horizontal LinearLayout these views are added to.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(4, 4, 4, 4);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Any mode other than NET, including null, is treated as a local file path.
		if ("NET".equals(mode)) {
			BitmapHelp.getBitmapUtils(mContext.getApplicationContext()).display(imageView, src);
		} else {
			// 先取尺寸，再按缩略图大小取样解码
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, opts);
			int sample = 1;
			// Doubles the sample while the halved longest side still reaches size. For a 4000 px
			// photo and size 160, 2000, 1000, 500 and 250 pass and 125 stops, so sample is 16 and
			// the decode is about 250 px.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
				sample *= 2;
			}
			// A fresh Options object drops inJustDecodeBounds, so this second decode returns
			// pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			imageView.setImageBitmap(BitmapFactory.decodeFile(src, opts));
		}
		// 点击查看大图
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageviewActivity.class);
				// The viewer receives the URL or the path unchanged under the path extra.
				intent.putExtra("path", src);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
