/*
 * Shows a JSONArray of objects as checkable rows of num and name, and keeps the checked objects in
 * a map keyed by each object's id. The map is the caller's own instance, received by the
 * constructor and returned by getSelectedhm. So checks made in the list reach the caller, and ids
 * the caller puts in the map show as checked when rows bind. getView sets each row's checkbox
 * listener before it sets the checked state, which keeps map and checkbox in step on recycled
 * rows.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.zbaj.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondIllegalBehaviorListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private JSONArray list = null;
	/**
	 * These are set inside the try in getView and read after it, so a row whose keys fail to parse
	 * shows the values left from the last row that parsed.
	 */
	private String num;
	private String name = null;
	/**
	 * Maps an object's id string to the JSON object of the row checked for it.
	 */
	private HashMap<String,JSONObject> selectedhm;
	final int TAKE_PICTURE = 10;
	private Context context = null;

	public SecondIllegalBehaviorListAdapter(Context context, JSONArray list,HashMap<String,JSONObject>  selectedhm) {
		this.context = context;
		this.list = list;
		this.selectedhm = selectedhm;
		inflater = LayoutInflater.from(context);

		init();
	}


	public void init() {}

	@Override
	public int getCount() {
		// The row count follows the array's current length on each call.
		return list.length();
	}

	@Override
	public Object getItem(int position) {
		// JSONArray.get throws JSONException for an index out of range, and that case returns null
		// here.
		Object object = null;
		try {
			object=list.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.secondillegalbehavior_listdb_row, null);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		// Runs on every call, so the holder's fields are looked up again by id even for recycled
		// rows.
		ViewUtils.inject(holder, convertView);
		 
		try {
			// An element that is not a JSONObject throws ClassCastException, which the
			// JSONException catch does not handle.
			final JSONObject json = (JSONObject) list.get(position);
			if (null != json) {
				// getString throws JSONException when a key is missing and turns non-string values
				// into text, so a num of 3 becomes "3".
				final String id = json.getString("id");
				num = json.getString("num");
				name = json.getString("name");
				// The listener captures this row's id and object, so it must be replaced on every
				// bind, or a recycled checkbox would update an earlier row's entry.
				holder.ckselected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// Checking stores the object only if its id is absent, so the first
							// object stored for an id stays; unchecking removes the id.
							if(!selectedhm.containsKey(id)){
								selectedhm.put(id, json);
							}
						}else{
							if(selectedhm.containsKey(id)){
								selectedhm.remove(id);
							}
						}
					}
				});
				// Runs after the new listener is in place, so the listener this fires finds the
				// map already matching and changes nothing.
				holder.ckselected.setChecked(selectedhm.containsKey(id));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			
		// Outside the try, so these two run even when parsing failed.
		holder.numTv.setText(num);
		holder.nameTv.setText(name);
		return convertView;
	}

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.R.color.transparent);
	/**
	 * Cross-fades from TRANSPARENT_DRAWABLE to the bitmap over 500 ms; CustomBitmapLoadCallBack is
	 * its only caller here.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[] { TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	public void display(ImageView imageView, String url) {
    }
	
	/**
	 * onLoadCompleted hands the bitmap to fadeInDisplay; the other two overrides have empty
	 * bodies.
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
		 * ViewUtils.inject fills each field from the id in its annotation within
		 * secondillegalbehavior_listdb_row.
		 */
		@ViewInject(R.id.num)
		public TextView numTv = null;
		@ViewInject(R.id.name)
		public TextView nameTv = null;
		@ViewInject(R.id.ckselected)
		public CheckBox ckselected = null;
		
	}
	
	/**
	 * Returns the same map given to the constructor, so changes made through either reference are
	 * seen by both.
	 */
	public HashMap<String,JSONObject>  getSelectedhm(){
		return selectedhm;
	}
}
