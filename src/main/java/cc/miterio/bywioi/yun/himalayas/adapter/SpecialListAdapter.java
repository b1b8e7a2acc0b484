/*
 * Binds SpecialList records to selectable rows that show a title, a creation date, a play count
 * and an add icon. The caller's listener is attached to each add icon with the row position as its
 * tag. The caller reports choices back through removeOtherSe, addSelected and removeSelected,
 * which edit a list of selected positions that getView reads to pick the icon. These methods do
 * not call notifyDataSetChanged, so a selection change appears only after the list is redrawn.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<SpecialList> list;
	private Resources resources;
	private int phonewidth;
	private int phoneheight;
	private OnClickListener clickListener;
	/**
	 * Positions of rows marked as chosen. It may hold duplicates, because addSelected does not
	 * check for them.
	 */
	private List<Integer> seleteds;
	private int type;
	public SpecialListAdapter(Context context, List<SpecialList> list,OnClickListener clickListener,int type) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resources = context.getResources();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		this.clickListener=clickListener;
		seleteds=new ArrayList<>();
		this.type=type;
	}
	/**
	 * Single-choice mode: drops every earlier selection so that only this position remains.
	 */
	public void removeOtherSe(int position){
		seleteds.clear();
		seleteds.add(position);
	}
	public void addSelected(int position){
		seleteds.add(position);
	}
	/**
	 * Takes an Integer so that List.remove(Object) removes the matching value; with an int it
	 * would call remove(int) and drop whatever element sits at that index. Only the first
	 * occurrence is removed if duplicates exist.
	 */
	public void removeSelected(Integer position){
		if(seleteds.contains(position)){
			seleteds.remove(position);
		}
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The type fixed at construction picks the row layout: 1, 2, 5 and 6 use
			// speciallistchild_sec, and every other value uses speciallistchild.
			if(type==1||type==2||type==5||type==6){
				convertView = inflater.inflate(R.layout.speciallistchild_sec, null);
			}else{
				convertView = inflater.inflate(R.layout.speciallistchild, null);
			}
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.created_at=(TextView) convertView.findViewById(R.id.created_at);
			holder.plays_count=(TextView) convertView.findViewById(R.id.plays_count);
			holder.addModel=(ImageView) convertView.findViewById(R.id.addModel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		// Keeps the first ten characters of the creation string. A string shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		String timeValue=list.get(position).getCreated_at().substring(0, 10);
		holder.created_at.setText(timeValue);
		int playsCount=Integer.valueOf(list.get(position).getPlays_count());
		// Counts above 9999 are shown in units of ten thousand
		if(playsCount>9999){
			// For example, 12345 becomes 1.2345 and prints as 1.2 with the #.0 pattern, while
			// exactly 10000 prints as 1.0.
			double myriadCount=playsCount/10000.0;
			DecimalFormat decimalFormat=new DecimalFormat("#.0");
		    String myriadText=decimalFormat.format(myriadCount);
			holder.plays_count.setText(myriadText+context.getString(R.string.myriadPlay));
		}else{
			holder.plays_count.setText(playsCount+context.getString(R.string.secondPlay));
		}
		holder.addModel.setOnClickListener(clickListener);
		holder.addModel.setTag(position);
		// Resets to the unselected icon first, so a recycled row that showed a selection does not
		// keep it.
		holder.addModel.setImageResource(R.drawable.himalayaconcern_select);
		if(seleteds.contains(position)){
			holder.addModel.setImageResource(R.drawable.choose_model);
		}
		// Row height is 150/1138 of the screen height, e.g. 1920*150/1138 = 253 pixels. It is
		// applied on every bind, recycled rows included.
		android.widget.AbsListView.LayoutParams testtvlp = new AbsListView.LayoutParams(
				phonewidth, phoneheight * 150 / 1138);
		convertView.setLayoutParams(testtvlp);
		return convertView;
	}

	private class Holder {
		TextView title;
		TextView created_at;
		ImageView addModel;
		TextView plays_count;
	}
}
