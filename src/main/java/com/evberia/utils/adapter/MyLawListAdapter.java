/*
 * Binds a list of string-keyed maps to rows of the cg_listdb_row layout, one map per row, showing
 * a title, a date, a type, three status badges, a read flag and a thumbnail. Each badge flag
 * defaults to "0" when its key is absent, and a badge is shown only for the exact string "1". The
 * constructor keeps the list and calls init, which builds the BitmapUtils used by display. The
 * thumbnail path comes from the realName key and is joined to the server address, and
 * CustomBitmapLoadCallBack fades the loaded bitmap in over a transparent first layer.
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

public class MyLawListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null ;
	/**
	 * The caller's list is used directly rather than copied, and it must not be null, since
	 * getCount calls size on it.
	 */
	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that each getView call rewrites with the current row's values before binding.
	 */
	private String text1 = null ;
	private String text2 = null ;
	private String text3 = null;
	private String picShort = ""; 
	private String isBack = ""; 
	private String isOvertime = ""; 
	private String isSupervise = ""; 
	private BitmapUtils bitmapUtils;

	public MyLawListAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		this.context = context;
		this.list = data;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	/**
	 * Rows show nullimg while a thumbnail loads and when loading fails, and bitmaps decode as
	 * RGB_565 at 2 bytes per pixel.
	 */
	public void init(){
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullimg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullimg);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return list.size();// 构件的页面数量
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);// 以便列表选取元素
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an id stays tied to an item only while the list order is
		// unchanged.
		return position;// 以便列表选取元素
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// 获取listview对应的行布局
		ViewHolder holder;
		// With no recycled row, a new holder and layout are made; otherwise the holder kept in the
		// tag is reused.
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.cg_listdb_row, null);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		view.setTag(holder);
		// Fills every holder field, including isReadda, from the row's views by id before any of
		// them is used below.
		ViewUtils.inject(holder, view);
		
		Map<String, ?> map = this.list.get(position);
		// A null map skips binding and returns the row unchanged.
		if(map!=null){
			// Values are cast to String, so a non-String value throws ClassCastException; a
			// missing key gives null, which setText shows as empty.
			this.text1 = (String) map.get("title");
			this.text2 = (String) map.get("creatDate");
			this.text3 =  (String) map.get("lawType");	
			// The image path is read from realName and kept in picShort, so the thumbnail check
			// below tests that value.
			this.picShort =  (String) map.get("realName");	
			
			// Each flag resets to "0" for every row and changes only when its key exists; a key
			// mapped to null still leaves null, which the "1" test treats as hidden.
			isBack = "0";
			if (map.containsKey("isBack")) {
				isBack =  (String) map.get("isBack");
			}
			isOvertime = "0";
			if (map.containsKey("isOvertime")) {
				isOvertime =  (String) map.get("isOvertime");				
			}			
			isSupervise = "0";
			if (map.containsKey("isSupervise")) {
				isSupervise =  (String) map.get("isSupervise");				
			}
			
			// 复用的行可能已被隐藏，需要重新显示
			if ("1".equals(isBack)) {
				holder.typeImg1.setVisibility(View.VISIBLE);
				holder.typeImg1.setBackgroundResource(R.drawable.chongban);
			}else{
				// A hidden badge is GONE, so it takes up no space in the row.
				holder.typeImg1.setVisibility(View.GONE);
			}
			if ("1".equals(isOvertime)) {
				holder.typeImg2.setVisibility(View.VISIBLE);
				holder.typeImg2.setBackgroundResource(R.drawable.chaoqi);
			}else{
				holder.typeImg2.setVisibility(View.GONE);
			}
			if ("1".equals(isSupervise)) {
				holder.typeImg3.setVisibility(View.VISIBLE);
				holder.typeImg3.setBackgroundResource(R.drawable.duban);
			}else{
				holder.typeImg3.setVisibility(View.GONE);
			}
			
			//已读未读旗帜的设置
			String isView = (String)map.get("isView");
			// Only "N" or "Y" changes the flag; any other value, including null, keeps the row's
			// current background.
			if("N".equals(isView)){
				holder.isReadda.setBackgroundResource(R.drawable.weidu);
			}
			if("Y".equals(isView)){
				holder.isReadda.setBackgroundResource(R.drawable.yidu);
			}
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			// A thumbnail is fetched only for a non-empty path other than the literal "nullimg";
			// for example, a realName of "img/b.png" loads SERVER_ADDRESS + "img/b.png".
			if (picShort == null || "".equals(picShort) || "nullimg".equals(picShort)) {
				// The placeholder goes into the background and the foreground is cleared, so a
				// recycled row drops its earlier thumbnail.
				holder.dbImg.setBackgroundResource(R.drawable.nullimg);
				holder.dbImg.setImageDrawable(null);
			}else{
				display(holder.dbImg, HttpUtil.SERVER_ADDRESS + picShort);
			}
		}
		return view;
	}
	/**
	 * 数据展示
	 *
	 */
	public class ViewHolder {
		@ViewInject(R.id.dbImg)
		public ImageView dbImg = null;
		@ViewInject(R.id.text1)
		public TextView tv1 = null;
		@ViewInject(R.id.text2)
		public TextView tv2 = null ;		
		@ViewInject(R.id.text3)
		public TextView tv3 = null;		
		@ViewInject(R.id.typeImg1)
		public ImageView typeImg1 = null;	
		@ViewInject(R.id.typeImg2)
		public ImageView typeImg2 = null;
		@ViewInject(R.id.typeImg3)
		public ImageView typeImg3 = null;
		//是否查看
		@ViewInject(R.id.isReadda)
		public ImageView isReadda = null;
	}
	
	//图片渐入处理
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // The transparent first layer gives way to the loaded bitmap over 500 ms.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * A single transparent drawable is shared as the start layer of every fade.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Each call starts an asynchronous load with a new callback, which runs the fade when the
     * bitmap arrives.
     */
    public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView,
                url,
                new CustomBitmapLoadCallBack());
    }
    
    /**
     * Only the success hook acts; the failure and progress hooks here do nothing.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container, bitmap);
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }
    }
}
