/*
 * Binds a list of string-keyed maps to rows of the accidentreportlist_row layout, one map per row,
 * showing a user, a time, a state, a read flag and a thumbnail. The constructor keeps the list and
 * calls init, which builds the BitmapUtils that display needs, so init must run before any row is
 * drawn. getView reuses or inflates a row, copies the map values into the row's views, and either
 * shows the nullimg placeholder or asks BitmapUtils to fetch the server address joined with
 * picShort. When a fetch finishes, CustomBitmapLoadCallBack fades the bitmap in over a transparent
 * first layer.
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
 * 安全事故快报列表数据适配器
 *
 */
public class AccidentReportListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null ;
	/**
	 * The constructor assigns the caller's list here without copying it, so getCount and getView
	 * read that same list; it must not be null, since getCount calls size on it.
	 */
	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that each getView call overwrites with the current row's values before using
	 * them.
	 */
	private String text1 = null ;
	private String text2 = null ;
	private String text3 = null ;
	private String picShort = "" ;
	private String isBack = ""; 
	private String isOvertime = ""; 
	private String isSupervise = ""; 
	private BitmapUtils bitmapUtils;

	public AccidentReportListAdapter(Context context,
			List<? extends Map<String, ?>> data) {
		this.context = context;
		this.list = data;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	/**
	 * Rows show nullimg while a thumbnail loads and when loading fails; RGB_565 decodes at 2 bytes
	 * per pixel instead of the 4 of ARGB_8888, so a 100x100 thumbnail takes 20,000 bytes instead
	 * of 40,000.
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
		// The position doubles as the row id, so an id names a row only while the list order stays
		// the same.
		return position;// 以便列表选取元素
	}


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		// 获取listview对应的行布局
		ViewHolder holder;
		// A null view means no recycled row is offered, so a new holder and layout are made;
		// otherwise the holder stored in the tag by an earlier call is taken back.
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.accidentreportlist_row, null);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		view.setTag(holder);
		// Fills the holder's @ViewInject fields from the views with matching ids in this row,
		// which must happen before the holder fields are used below.
		ViewUtils.inject(holder, view);
		
		
		//把list里的Map分别取值显示到页面.
		
		Map<String, ?> map = this.list.get(position);
		// A null map skips all binding, so the row is returned showing whatever it showed before.
		if(map!=null){
			// Each value is cast to String, so a non-String value under these keys throws
			// ClassCastException; a missing key gives null, which setText shows as empty text.
			text1 = (String) map.get("user");
			text2 = (String) map.get("addTime");
			text3 =  (String) map.get("state");
			picShort =  (String) map.get("picShort");
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			//是否有图片判断 为空就默认位空图片
			if (picShort == null || "".equals(picShort) || "nullimg".equals(picShort)) {
				// The placeholder goes into the background and the foreground drawable is cleared,
				// so a reused row does not keep the previous row's thumbnail on top.
				holder.dbImg.setBackgroundResource(R.drawable.nullimg);
				holder.dbImg.setImageDrawable(null);
			}else{
				//设置图片
				display(holder.dbImg, HttpUtil.SERVER_ADDRESS + picShort);				
			}
			//已读未读旗帜的设置
			String isView = (String)map.get("isView");
			// Only the exact strings "N" and "Y" change the flag; any other value, including null,
			// leaves the row's current background in place.
			if("N".equals(isView)){
				holder.isReadda.setBackgroundResource(R.drawable.weidu);
			}
			if("Y".equals(isView)){
				holder.isReadda.setBackgroundResource(R.drawable.yidu);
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
		//用户
		@ViewInject(R.id.text1)
		public TextView tv1 = null;
		//创建时间
		@ViewInject(R.id.text2)
		public TextView tv2 = null;
		//状态
		@ViewInject(R.id.text3)
		public TextView tv3 = null;	
		//是否查看
		@ViewInject(R.id.isReadda)
		public ImageView isReadda = null;
	}
	
	//图片渐入处理
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Layer 0 is fully transparent and layer 1 is the loaded bitmap, so starting the
        // transition fades the thumbnail in from nothing over 500 ms.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * One shared transparent drawable serves as the start layer of every fade made by any
	 * instance.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Starts an asynchronous load of url into imageView with a new callback for each call, while
     * the loading image set in init is shown.
     */
    public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView,
                url,
                new CustomBitmapLoadCallBack());
    }
    
    /**
     * Overrides only the success hook to use the fade; the failure and progress hooks here do
     * nothing.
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
