/*
 * Binds a list of string maps to notice rows, using the layout id given to the constructor or
 * cg_listnotice_row when that id is 0. getView reuses the holder stored in each row's tag and
 * reinjects its views. It then sets three texts and picks the type and read-state icons from the
 * map's informationType and isView values.
 */
package com.evberia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberia.zbaj.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class MyNoticeListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<? extends Map<String, ?>> list = null;
	/**
	 * Scratch fields that each getView call with a non-null map rewrites; they hold only the last
	 * bound row.
	 */
	private String text1 = null;
	private String text2 = null;
	private String text3 = null;
	private String isView = "";
	private String informationType = "";
	
	/**
	 * 0 means no custom layout. Any custom layout must contain the ids that getView's holder
	 * fields are injected from.
	 */
	private int row_view = 0;

	public MyNoticeListAdapter(Context context, List<? extends Map<String, ?>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	public MyNoticeListAdapter(Context context, List<? extends Map<String, ?>> list, int row_view) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.row_view = row_view;
		init();
	}

	/**
	 * Empty; both constructors still call it.
	 */
	public void init() {}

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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a new view is inflated; recycled views keep the
			// layout they were made with.
			if(row_view != 0){
				convertView = inflater.inflate(row_view, null);
			}else{
				convertView = inflater.inflate(R.layout.cg_listnotice_row, null);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setTag(holder);
		// Runs on every call, so the holder's fields are looked up again by id even for recycled
		// rows.
		ViewUtils.inject(holder, convertView);

		Map<String, ?> map = list.get(position);
		if (null != map) {
			// Values are cast to String; a missing key gives null, which setText shows as empty.
			text1 = (String) map.get("informationName");
			text2 = (String) map.get("creatDate");
			text3 = (String) map.get("userName");
			isView = (String) map.get("isView");
			informationType = (String) map.get("informationType");
			
			holder.tv1.setText(text1);
			holder.tv2.setText(text2);
			holder.tv3.setText(text3);
			
			//判断信息类型
			if("1".equals(informationType)){  //一般
				// Only "1", "2" and "3" set a type icon; any other value, including null, leaves
				// the background the row already had.
				holder.type.setBackgroundResource(R.drawable.yiban);
			}
			if("2".equals(informationType)){   //重大
				holder.type.setBackgroundResource(R.drawable.zhongda);
			}
			if("3".equals(informationType)){   //紧急
				holder.type.setBackgroundResource(R.drawable.jinji);
			}
			
			//判断已读未读
			if("N".equals(isView)){  //未读
				// Values other than "N" and "Y" leave the read-state background unchanged.
				holder.isRead.setBackgroundResource(R.drawable.weidu);
			}
			if("Y".equals(isView)){   //已读
				holder.isRead.setBackgroundResource(R.drawable.yidu);
			}

		}

		return convertView;
	}

	/** 
	 * 缓存已初始化的视图组件  
	 */
	public class ViewHolder {
		/**
		 * ViewUtils.inject fills each field from the id in its annotation, looked up in whichever
		 * row layout was inflated.
		 */
		@ViewInject(R.id.text0)
		public TextView tv0 = null;
		@ViewInject(R.id.text1)
		public TextView tv1 = null;
		@ViewInject(R.id.text2)
		public TextView tv2 = null;
		@ViewInject(R.id.text3)
		public TextView tv3 = null;
		@ViewInject(R.id.type)
		public ImageView type = null;
		@ViewInject(R.id.isRead)
		public ImageView isRead = null;
		@ViewInject(R.id.layout2)
		public RelativeLayout layout2 = null;
	}
}
