package com.evberia.utils.gridAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evberia.utils.util.MyApp;
import com.evberia.zbaj.R;

import java.util.HashMap;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    public List<HashMap<String, Object>> menuList;
    public List badgeList;
 
    public MyApp myApp;
    private LayoutInflater inflater;
    private Context mContext = null;
    public GridAdapter(Context context,
            List<HashMap<String, Object>> menuList,List badgeList, int resource,
            String[] from, int[] to,MyApp myApp) {

        this.mContext = context;
        this.menuList = menuList;
        this.badgeList = badgeList;
        this.myApp = myApp;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder = new ViewHolder();  
    	View view = inflater.inflate(R.layout.grid_item, null); 
    	holder.iv = (ImageView)view.findViewById(R.id.ItemImage);
    	holder.badge = new BadgeView(mContext, holder.iv);
    	holder.badge.setTextSize(15);
    	myApp.getBadgeViewMap().put(position+"",holder.badge); 
    	
    	String badgeCount ="0";
    	  if(badgeList != null && badgeList.size() >0){ //有值显示红点
          	
          	  if(badgeList.get(position)!=null){
          		  badgeCount = badgeList.get(position).toString();
                 
                }
          	 if(badgeCount != null && !"0".equals(badgeCount) ){
               	  holder.badge.setText(badgeCount);
                  holder.badge.show();
          	 }
          }
    	  view.setTag(holder);
    	holder.iv.setImageResource(Integer.decode(menuList.get(position).get("ItemImage").toString()));
    	
    	return view;
    }
  
    private class ViewHolder {  
        ImageView iv;  
        BadgeView badge;
    }  
}
