/*
 * Binds a list of string maps to rows of the cg_listdb_row layout, showing a title, orgid and
 * asktime with a thumbnail. getView reuses the holder kept in each row's tag, reinjects its views
 * and fills three texts from the map. When picShort is a usable path, it loads that path from
 * HttpUtil.SERVER_ADDRESS with the BitmapUtils instance built in init. CustomBitmapLoadCallBack
 * then fades the bitmap in through fadeInDisplay; otherwise the row shows the nullimg placeholder.
 * The constructor calls init, so the loader exists before any row binds.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.utils.util.HttpUtil;
import com.evberia.zbaj.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class OnlineListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that every getView call with a non-null map overwrites; they carry only the
	 * last bound row's values.
	 */
	private String text1 = null;
	private String text2 = null;
	private String text3 = null;
	private String picShort ="";
	private String isBack ="";
	private String isOvertime = "";
	private String isSupervise = "";
	private BitmapUtils bitmapUtils;
	
	private Context context = null;

	public OnlineListAdapter(Context context, List<? extends Map<String, ?>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

		init();
	}


	/**
	 * Loading and failed placeholders are both nullimg; RGB_565 uses two bytes per pixel instead
	 * of four, which halves bitmap memory.
	 */
	public void init() {
		bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.nullimg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullimg);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when earlier items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a fresh holder; a recycled row brings back the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cg_listdb_row, null);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		// Runs for recycled rows too, so the holder's fields are looked up again by id on every
		// call.
		ViewUtils.inject(holder, convertView);

		Map<String, ?> map = list.get(position);
		// With a null map, the row keeps the texts and image it showed before.
		if (null != map) {
			// Values are cast to String, so a non-String value throws ClassCastException; a
			// missing key gives null, which setText shows as empty.
			text1 = (String) map.get("title");
			text2 = (String) map.get("orgid");
			text3 = (String) map.get("asktime");
			picShort = (String) map.get("picShort");
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			// Null, empty or "nullimg" paths skip loading; otherwise a path such as "/p/1.png" is
			// loaded from HttpUtil.SERVER_ADDRESS + "/p/1.png".
			if(picShort != null && !"".equals(picShort) && !"nullimg".equals(picShort)){
				display(holder.dbImg,HttpUtil.SERVER_ADDRESS + picShort);
			}else{
				// The placeholder goes in the background and the image drawable is cleared, so a
				// bitmap from a recycled row does not cover it.
				holder.dbImg.setBackgroundResource(R.drawable.nullimg);
				holder.dbImg.setImageDrawable(null);
			}
		}

		return convertView;
	}

	/**
	 * A single shared instance forms the first layer of every fade.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            Color.TRANSPARENT);
	/**
	 * The view starts showing only the transparent layer, and the bitmap layer's alpha rises from
	 * 0 to 255 over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] { TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * Loading is asynchronous; the callback decides how the finished bitmap reaches the view.
	 */
	public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView, url, 
        		new CustomBitmapLoadCallBack());
    }
	
	/**
	 * onLoadCompleted hands the bitmap to fadeInDisplay; onLoading and onLoadFailed have empty
	 * bodies, so progress and failure reports change nothing in the view from here.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container, bitmap);
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
                long total, long current) {
        }
        
		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			
		}
    }

	/** 
	 * 缓存已初始化的视图组件  
	 */
	public class ViewHolder {
		/**
		 * ViewUtils.inject fills each field from the id in its annotation within cg_listdb_row.
		 */
		@ViewInject(R.id.dbImg)
		public ImageView dbImg = null;
		@ViewInject(R.id.text1)
		public TextView tv1 = null;
		@ViewInject(R.id.text2)
		public TextView tv2 = null;
		@ViewInject(R.id.text3)
		public TextView tv3 = null;
		@ViewInject(R.id.typeImg1)
		public ImageView typeImg1 = null;
		@ViewInject(R.id.typeImg2)
		public ImageView typeImg2 = null;
		@ViewInject(R.id.typeImg3)
		public ImageView typeImg3 = null;
	}
}
