/*
 * Binds a list of string maps to rows of the cg_listdb_row layout for a list view. getView reuses
 * a row's ViewHolder through the view tag and reinjects its views. It then reads each map's keys
 * to set three texts, three flag icons, an optional read-state icon and a thumbnail. A usable
 * picShort path is loaded by the BitmapUtils instance built in init, and CustomBitmapLoadCallBack
 * fades the result in through fadeInDisplay. Both constructors call init, so the loader exists
 * before the first getView.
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

public class MyListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that every getView call with a non-null map overwrites; they only hold the
	 * values of the last bound row.
	 */
	private String text1 = null;
	private String text2 = null;
	private String text3 = null;
	private String picShort ="";
	private String isBack ="";
	private String isOvertime = "";
	private String isSupervise = "";
	/**
	 * Set only by the three-argument constructor; only the exact value "YTH" lets getView change
	 * the read-state icon.
	 */
	private String type = "";
	private BitmapUtils bitmapUtils;
	
	private Context context = null;

	/**
	 * Leaves type empty, so rows made by this adapter never get a read-state icon.
	 */
	public MyListAdapter(Context context, List<? extends Map<String, ?>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

		init();
	}

	public MyListAdapter(Context context, List<? extends Map<String, ?>> list,
			String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(context);
		init();
	}

	/**
	 * Both the loading and the failed placeholder are nullimg; RGB_565 stores two bytes per pixel
	 * instead of the four of ARGB_8888. Calling init again replaces the loader.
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
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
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
		// With a null map, every view in the row keeps what it showed before.
		if (null != map) {
			// Each value is cast to String, so a non-String value under these keys throws
			// ClassCastException; a missing key gives null, which setText shows as empty.
			text1 = (String) map.get("fristillegalname");
			text2 = (String) map.get("addtime");
			text3 = (String) map.get("state");
			picShort = (String) map.get("picShort");
			isBack = (String) map.get("isBack");
			isOvertime = (String) map.get("isOvertime");
			isSupervise = (String) map.get("isSupervise");
			
			//判断是否存在重办、超期、督办图标
			if("1".equals(isBack)){
				// An icon shows only for the exact string "1"; the else branches set GONE so a
				// recycled row does not keep an icon from an earlier item.
				holder.typeImg1.setVisibility(View.VISIBLE);
				holder.typeImg1.setBackgroundResource(R.drawable.chongban);
			}else{
				holder.typeImg1.setVisibility(View.GONE);
			}
			if("1".equals(isOvertime)){
				holder.typeImg2.setVisibility(View.VISIBLE);
				holder.typeImg2.setBackgroundResource(R.drawable.chaoqi);
			}else{
				holder.typeImg2.setVisibility(View.GONE);
			}
			if("1".equals(isSupervise)){
				holder.typeImg3.setVisibility(View.VISIBLE);
				holder.typeImg3.setBackgroundResource(R.drawable.duban);
			}else{
				holder.typeImg3.setVisibility(View.GONE);
			}
			
			//判断已读未读
			String isView = (String) map.get("isView");
			// Neither branch hides isReadda, so an isView other than "N" or "Y" leaves the
			// background the row already had.
			if("N".equals(isView) && "YTH".equals(type)){  //未读
				holder.isReadda.setBackgroundResource(R.drawable.weidu);
			}
			if("Y".equals(isView) && "YTH".equals(type)){   //已读
				holder.isReadda.setBackgroundResource(R.drawable.yidu);
			}
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			// Null, empty or "nullimg" paths skip loading; otherwise a path such as "/a.jpg" is
			// loaded from HttpUtil.SERVER_ADDRESS + "/a.jpg".
			if(picShort != null && !"".equals(picShort) && !"nullimg".equals(picShort)){
				display(holder.dbImg,HttpUtil.SERVER_ADDRESS + picShort);
			}else{
				// The placeholder goes in the background and the image drawable is cleared, so a
				// bitmap shown earlier in a recycled row does not cover it.
				holder.dbImg.setBackgroundResource(R.drawable.nullimg);
				holder.dbImg.setImageDrawable(null);
			}
		}

		return convertView;
	}

	/**
	 * One static instance serves as the first layer of every fade.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            Color.TRANSPARENT);
	/**
	 * TransitionDrawable starts showing only the transparent layer, then raises the bitmap layer's
	 * alpha from 0 to 255 over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] { TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * The load runs asynchronously, and the custom callback decides how the finished bitmap
	 * reaches the view.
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
		 * ViewUtils.inject fills each field with the view whose id is in its annotation.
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
		@ViewInject(R.id.isReadda)
		public ImageView isReadda = null;
	}
}
