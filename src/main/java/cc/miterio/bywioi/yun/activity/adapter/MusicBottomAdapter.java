/*
 * Supplies fixed-height text rows for a list of ManageListData names and colours each row by a set
 * of selected row positions. Callers mark positions with addSelected, removeOtherSe or the remove
 * methods. Those methods do not redraw, so callers still need notifyDataSetChanged afterwards,
 * while setList redraws by itself.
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
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.ArrayList;
import java.util.List;

public class MusicBottomAdapter extends BaseAdapter {
	private List<ManageListData> list ; 
	private LayoutInflater inflater ;
	private Context context ;
	private int phonewidth ;
	private List<Integer> seleteds ;
	public MusicBottomAdapter(Context context , List<ManageListData> list) {
		this.context = context ;
		this.list = list ;
		inflater = LayoutInflater.from(context) ;
		phonewidth = PhoneTool.obtainResolution(context)[0];
		seleteds = new ArrayList<Integer>() ;
	}
	public void setList(List<ManageListData> ls){
		list = ls;
		notifyDataSetChanged();
	}
	public void addSelected(int position){
		seleteds.add(position) ;
	}
	/**
	 * With an Integer argument, List.remove(Object) is chosen, so the stored position equal to the
	 * argument is removed, not the entry at that index.
	 */
	public void removeSelected(Integer position){
		if(seleteds.contains(position))
			seleteds.remove(position) ;
	}
	/**
	 * Reduces the selection to the one given position, for example leaving only 5 after
	 * removeOtherSe(5).
	 */
	public void removeOtherSe(int position){
		seleteds.clear();
		seleteds.add(position) ;
	}
	public void removeselected(){
		seleteds.clear();
	}
	public boolean isItemSelected(int position){
		return seleteds.contains(position) ;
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
			// Row height is 68/1136 of the screen height, e.g. 1920*68/1136 = 114 pixels. It is
			// set only when a row is first inflated, and reused rows keep it.
			AbsListView.LayoutParams layoutParams=  new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  (new ScreenInfo((Activity) context).getHeight())*68/1136);
			convertView.setLayoutParams(layoutParams);
			viewhold.name = (TextView) convertView.findViewById(R.id.item_channel_name) ;
			convertView.setTag(viewhold) ;
		}else{
			viewhold = (Viewhold) convertView.getTag() ;
		}
		if(list.size()!=0)
			viewhold.name.setText(list.get(position).getName()) ;
		// Both colours are set on every call because a recycled row may still carry the highlight
		// of the row it showed before.
		if(seleteds.contains(position)){
			viewhold.name.setTextColor(Color.rgb(2, 194, 145));
		}else{
			viewhold.name.setTextColor(Color.rgb(255, 255, 255));
		}
		return convertView;
	}
	
	private class Viewhold{
		private TextView name ;
	}

}
