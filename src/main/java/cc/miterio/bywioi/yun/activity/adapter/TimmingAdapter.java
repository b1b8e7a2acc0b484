/*
 * Shows timer entries as rows with an HH:MM time, a line of weekday abbreviations and an on/off
 * switch image. For each row, getView first decodes the timer's week value into selectedWeek_map
 * with weekIntToMap. getWeeks then turns that map into text and empties it, so the two must run in
 * that order and the map is scratch state shared across rows. Taps on the switch go to the
 * listener given to the constructor, which can read the row's Timing from the switch's tag.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimmingAdapter extends BaseAdapter {
	private Context context;
    private List<Timing>list;
    LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private int phonewidth;
    private int phoneheight;
	public TimmingAdapter(Context context,List<Timing>list,View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		this.clickListener=clickListener;
	 	 // PhoneTool receives the context cast to Activity, so the context must be one.
	 	 phonewidth=PhoneTool.getViewWandH((Activity)context)[0];
    	 phoneheight=PhoneTool.getViewWandH((Activity)context)[1];
    	// The field has no initializer, so at construction this branch always creates a new map.
    	if (selectedWeek_map==null)
    		selectedWeek_map=new HashMap<Integer, Integer>();
    	else
    		selectedWeek_map.clear();
    	
	}
    public void refresh(List<Timing> newList){
    	this.list=newList;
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
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.timmingitem, null);
			viewHolder=new ViewHolder();
			viewHolder.time=(TextView) convertView.findViewById(R.id.time);
			viewHolder.week=(TextView) convertView.findViewById(R.id.week);
			viewHolder.timingcontrol=(ImageView) convertView.findViewById(R.id.timingcontrol);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		Timing timing=list.get(position);
		int wk=timing.getWeek();
		weekIntToMap(wk);
		String week=getWeeks(wk);
		StringBuilder sb=new StringBuilder();
		// Zero-padding keeps each part two digits: hour 7, minute 5 becomes 07:05.
		sb.append(String.format("%02d", timing.getHour()));
		sb.append(":");
		sb.append(String.format("%02d", timing.getMinute()));
		viewHolder.time.setText(sb.toString());
		viewHolder.week.setText(week);
		// A value of 0 shows kaiguan1; any other value shows kaiguan2.
		if(timing.getValue() ==0){
			viewHolder.timingcontrol.setImageResource(R.drawable.kaiguan1);
		}else{
			viewHolder.timingcontrol.setImageResource(R.drawable.kaiguan2);
		}
		viewHolder.timingcontrol.setOnClickListener(clickListener);
		// The tag carries the Timing, so the one shared listener can tell which timer was tapped.
		viewHolder.timingcontrol.setTag(timing);
		// Row height scales from a 1920 reference: 210 pixels on a 1920-pixel-high screen, 140 on
		// a 1280-pixel one.
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(phonewidth, phoneheight*210/1920);
		convertView.setLayoutParams(lp);
		return convertView;
	}
	private Map<Integer, Integer> selectedWeek_map;
	static private class ViewHolder{
		TextView time;
		TextView week;
		ImageView timingcontrol;
	}
	/** 将int型转换为Map型 */
	private void weekIntToMap(int wk){
		// For 0 and 255 the map stays empty; getWeeks answers those two values with fixed strings.
		if (wk == 0) {
		} else if (wk == 255) {
		} else {
			// The (byte) cast keeps only the low eight bits of wk.
			String strb = StringUtil.byte2BinaryString((byte) wk);
			byte[] bs = strb.getBytes();
			int len =strb.length();

			// Index 0 is skipped. A '1' at index 1 stores key 1, and a '1' at index i from 2 up
			// stores key 9 - i, so index 2 gives key 7 and index 7 gives key 2.
			for (int i = 1; i < len; i++) {
				if ((char) bs[i] == '1') {
					if (i == 1)
						selectedWeek_map.put(1, 7);
					else
						selectedWeek_map.put(8 - i + 1, 8 - i);
				}
			}
		}
	}
	/** 转换为显示信息 */
	private String getWeeks(int wk){
		if (wk == 0) {
			// 0 and 255 return resource strings without reading the map.
			return context.getString(R.string.single);
		} else if (wk == 255) {
			return context.getString(R.string.everyday);
		} else {
			StringBuilder sb = new StringBuilder();
			// 更新每周日期
			String[] week = context.getResources() .getStringArray(R.array.week_abbreviation);
			// Each key picks entry key - 1 of week_abbreviation, so key 1 maps to the first
			// abbreviation.
			for (Integer key: selectedWeek_map.keySet()) {
				sb.append(week[key - 1] + " ");
			}

			// Clearing here readies the shared map for the next row's weekIntToMap call.
			selectedWeek_map.clear();
			return sb.toString();
		}
		
	}
}
