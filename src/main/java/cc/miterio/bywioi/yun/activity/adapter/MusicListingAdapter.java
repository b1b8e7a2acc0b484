/*
 * Supplies plain text rows showing the name of each ManageListData entry, with no selection state.
 * setList swaps the backing list and redraws at once. Positions index directly into whichever list
 * is current.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.List;

public class MusicListingAdapter extends BaseAdapter {
	
	private List<ManageListData> list ; 
	private LayoutInflater inflater ;
	private Context context ;
	private int phonewidth ;
	
	public MusicListingAdapter(Context context , List<ManageListData> list) {
		this.context = context ;
		this.list = list ;
		inflater = LayoutInflater.from(context) ;
		phonewidth = PhoneTool.obtainResolution(context)[0];
	}
	public void setList(List<ManageListData> ls){
		list = ls;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold viewhold ;
		if(convertView==null){
			viewhold = new Viewhold() ;
			convertView = inflater.inflate(R.layout.item_list, null) ;
			// Rows are 108/1136 of the screen height, e.g. 1920*108/1136 = 182 pixels on a
			// 1920-pixel-tall screen. The context must be an Activity for this cast to succeed.
			AbsListView.LayoutParams layoutParams=  new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  (new ScreenInfo((Activity) context).getHeight())*108/1136);
			convertView.setLayoutParams(layoutParams);
			viewhold.name = (TextView) convertView.findViewById(R.id.item_channel_name) ;
			convertView.setTag(viewhold) ;
		}else{
			viewhold = (Viewhold) convertView.getTag() ;
		}
		if(list.size()!=0)
			viewhold.name.setText(list.get(position).getName()) ;
		return convertView;
	}
	
	private class Viewhold{
		private TextView name ;
	}

}
