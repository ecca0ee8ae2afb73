/*
 * Binds a list of string-keyed maps to rows of the cg_listdb_row layout, showing a title, an
 * author and a time from the title, adduser and addtime keys, plus a thumbnail. The constructor
 * keeps the list and calls init, whose BitmapUtils must exist before display runs. getView reuses
 * or inflates a row, fills the texts, and either shows the nullimg placeholder or loads the server
 * address joined with picShort. CustomBitmapLoadCallBack then fades the loaded bitmap in over a
 * transparent first layer.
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

/**
 * 简报下载列表数据适配器
 *
 */
public class InfromListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null ;
	/**
	 * The caller's list is used directly rather than copied, and it must not be null, since
	 * getCount calls size on it.
	 */
	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that each getView call overwrites with the current row's values.
	 */
	private String text1 = null ;
	private String text2 = null;
	private String text3 = null ;
	private String picShort = "" ;
	private String isBack = ""; 
	private String isOvertime = ""; 
	private String isSupervise = ""; 
	private BitmapUtils bitmapUtils;

	public InfromListAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		this.context = context;
		this.list = data;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	/**
	 * Thumbnails show nullimg while loading and on failure, and decode as RGB_565, which is half
	 * the memory of ARGB_8888.
	 */
	public void init(){
		//图片加载处理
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
		return list.get(position);// 以便列表选取元素
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the list order rather than the items.
		return position;// 以便列表选取元素
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// 获取listview对应的行布局
		ViewHolder holder;
		// A null view means a new holder and layout; a recycled view gives back the holder stored
		// in its tag.
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.cg_listdb_row, null);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		view.setTag(holder);
		// Fills the holder's fields from the row's views by their @ViewInject ids, which must
		// happen before the setText calls below use them.
		ViewUtils.inject(holder, view);
		
		//把list里的Map分别取值显示到页面.
		Map<String, ?> map = this.list.get(position);
		// A null map leaves the row as it was.
		if(map!=null){
			// Values are cast to String; a missing key gives null, which setText renders as empty,
			// while a non-String value throws ClassCastException.
			text1 = (String) map.get("title");
			text2 = (String) map.get("adduser");
			text3 =  (String) map.get("addtime");
			picShort =  (String) map.get("picShort");
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			//是否有图片判断 为空就默认位空图片
			if (picShort == null || "".equals(picShort) || "nullimg".equals(picShort)) {
				// The placeholder is set as background and the foreground is cleared, so a
				// recycled row loses its old thumbnail.
				holder.dbImg.setBackgroundResource(R.drawable.nullimg);
				holder.dbImg.setImageDrawable(null);
			}else{
				//设置图片
				display(holder.dbImg, HttpUtil.SERVER_ADDRESS + picShort);			
			}
		}
		return view;
	}
	
	/**
	 * 数据显示
	 *
	 */
	public class ViewHolder {
		//缩略图
		@ViewInject(R.id.dbImg)
		public ImageView dbImg = null;
		//标题
		@ViewInject(R.id.text1)
		public TextView tv1 = null;
		//创建人
		@ViewInject(R.id.text2)
		public TextView tv2 = null ;
		//创建时间
		@ViewInject(R.id.text3)
		public TextView tv3 = null;	
		//标记图标
		@ViewInject(R.id.typeImg1)
		public ImageView typeImg1 = null;	
		@ViewInject(R.id.typeImg2)
		public ImageView typeImg2 = null;
		@ViewInject(R.id.typeImg3)
		public ImageView typeImg3 = null;
	}
	
	//图片渐入处理
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // The fade runs from a fully transparent layer to the bitmap over 500 ms.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * One transparent drawable is shared as the first layer of every fade.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Loads url into imageView asynchronously, showing the loading image from init until the
     * callback fires.
     */
    public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView,
                url,
                new CustomBitmapLoadCallBack());
    }
    
    /**
     * Only the success hook acts, by running the fade; failure and progress are left empty.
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
