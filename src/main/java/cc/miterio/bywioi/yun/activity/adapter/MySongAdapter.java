/*
 * Lists the entries of the yunweek string array resource, one white text row per entry, and takes
 * no data from callers. The array is read once in the constructor, so getCount, getItem and
 * getView all index that same fixed array.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.List;

public class MySongAdapter extends BaseAdapter {
	private List<ManageListData> list ; 
	private Context context ;
	private LayoutInflater inflater ;
	private String[] date ;
	
	public MySongAdapter(Context context ) {
		this.context = context ;
		inflater = LayoutInflater.from(context) ;
		date = context.getResources().getStringArray(R.array.yunweek);
	}
	
	@Override
	public int getCount() {
		return date.length;
	} 

	@Override
	public Object getItem(int position) {
		return date[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold viewhold ;
		if(convertView==null){
			viewhold = new Viewhold() ;
			convertView = inflater.inflate(R.layout.item_list, null) ;
			// Row height is 108/1136 of the screen height, set only when a row is inflated; this
			// needs an Activity context.
			AbsListView.LayoutParams layoutParams=  new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  (new ScreenInfo((Activity) context).getHeight())*108/1136);
			convertView.setLayoutParams(layoutParams);
			viewhold.name = (TextView) convertView.findViewById(R.id.item_channel_name) ;
			convertView.setTag(viewhold) ;
		}else{
			viewhold = (Viewhold) convertView.getTag() ;
		}
		viewhold.name.setText(date[position]) ;
		viewhold.name.setTextColor(Color.WHITE);
		return convertView;
	}
	
	private class Viewhold{
		private TextView name ;
	}

}
