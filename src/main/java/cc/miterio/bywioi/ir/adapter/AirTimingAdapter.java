/*
 * Shows scheduled infrared timer entries as square grid cells, each with a device name, schedule
 * days, time, mode label and optional temperature. The constructor builds a uid-to-name map once
 * from the current user's outlets of type "2" and sizes each cell to half the screen width.
 * getView then formats each entry through getTime, getWeeks and getModel. The delete icon carries
 * its entry as a tag and shares the click listener passed in, so the caller reads the tag to know
 * which entry was tapped. setData replaces the list and redraws.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirTimingAdapter extends BaseAdapter {
	private List<DBIrTiming> timmings_list;
	
	private LayoutInflater layoutInflater;
	private Map<String, String> uidToIrName_map;
	private Context context;
	private String everyDay;
	/**
	 * These sizes are static, so constructing another adapter changes them for every instance.
	 */
	private static int itemWidth,itemHeight;
	private Resources resources;
	
	private View.OnClickListener clickListener;
	
	public AirTimingAdapter(Context context,List<DBIrTiming> timmings_list,View.OnClickListener clickListener){
		this.timmings_list = timmings_list;
		this.clickListener = clickListener;
		this.context = context;
		resources = context.getResources();
		//初始化wifi插座与uid映射
		WifiDevicesDao outletDao = new WifiDevicesDao(context);
		// The map is filled only here, so outlets added or renamed later appear only in a newly
		// created adapter.
		List<WifiDevices> outlets = outletDao.queryAllOutletsByType(MicroSmartApplication.getInstance().getU_id(), "2");
		uidToIrName_map = new HashMap<String, String>();
		for(WifiDevices outlet:outlets){
			uidToIrName_map.put(outlet.getUid(), outlet.getName());
		}
		layoutInflater = LayoutInflater.from(context);
		// The context must be an Activity, or this cast throws ClassCastException; on a
		// 1080-pixel-wide screen each cell is 540 by 540.
		itemWidth= PhoneUtil.getScreenPixels((Activity) context)[0]/2;
		itemHeight=itemWidth;
		everyDay=resources.getString(R.string.everyDay);
	}
	public void setData(List<DBIrTiming> timmingslist) {
		this.timmings_list = timmingslist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return timmings_list.size();
	}

	@Override
	public Object getItem(int position) {
		return timmings_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DBIrTiming timming = timmings_list.get(position);
		ViewHolder holder = null;
		
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.timing_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder.outletName_tv = (TextView) convertView.findViewById(R.id.outletName_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.onOff_iv = (TextView) convertView.findViewById(R.id.onOff_iv);
			holder.nightled_iv = (TextView) convertView.findViewById(R.id.lightledStatusA);
			holder.delete_timer_iv = (ImageView) convertView.findViewById(R.id.delete_timer_iv);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
	
		// Entries whose uid has no mapped outlet, or whose outlet name is empty, fall back to the
		// newIR string.
		String outletName = uidToIrName_map.get(timming.getUid());
		if(outletName == null || outletName.length()==0){
			outletName=  context.getString(R.string.newIR);
		}
		holder.outletName_tv.setText(outletName);
		
		String time = getTime(timming.getYear(), timming.getMonth(), timming
				.getDay(), timming.getHour(), timming.getMinute(), timming
				.getSecond(), timming.getWeek());
		String week=getWeeks(timming.getWeek());
	
		// Day lists over ten characters are split after the fourth character: a 12-character
		// string becomes four characters, a line break, then the other eight.
		if(week.length()>10){
			
			String weekTop=week.substring(0, 4);
			String weekBottom=week.substring(4, week.length());
			holder.date_tv.setText(weekTop+"\n"+weekBottom);
		}else{
			holder.date_tv.setText(week);
		}
		
		holder.time_tv.setText(time);

		int value = timming.getTemp();
		// A temperature of 0 shows no text.
		if (value == 0) {
			holder.onOff_iv.setText("");
		} else {
			holder.onOff_iv.setText(new StringBuilder().append(value).toString());
		}
		
		// The temperature view is shown only for modes 1 and 4, which getModel labels cold and
		// hot; every other mode removes it from the layout.
		if(timming.getModel()==1||timming.getModel()==4){
			holder.onOff_iv.setVisibility(View.VISIBLE);
		}else{
			holder.onOff_iv.setVisibility(View.GONE);
		}
		holder.nightled_iv.setText(getModel(timming.getModel()));
		// The tag lets the shared clickListener find the timing entry that the tapped delete icon
		// belongs to.
		holder.delete_timer_iv.setTag(timming);
		// The delete icon shows only for entries flagged isSelected. Both branches set visibility
		// because rows are recycled.
		if(timming.isSelected){
			holder.delete_timer_iv.setVisibility(View.VISIBLE);
		}else{
			holder.delete_timer_iv.setVisibility(View.GONE);
		}
		holder.delete_timer_iv.setOnClickListener(clickListener);
		return convertView;
	}
	/**
	 * Maps mode codes 1 to 6 to their label strings; any other code yields an empty string.
	 */
	private String getModel(int model){
		String modelString="";
		switch (model) {
		case 1:
			modelString = resources.getString(R.string.cold);
			break;
		case 2:
			modelString = resources.getString(R.string.humidification);
			break;
		case 3:
			modelString = resources.getString(R.string.ventilate);
			break;
		case 4:
			modelString = resources.getString(R.string.hot);
			break;
		case 5:
			modelString = resources.getString(R.string.auto);
			break;
		case 6:
			modelString = resources.getString(R.string.off);
			break;
		default:
			break;
		}
		return modelString;
	}
	
	/**
	 * Pads each field below 10 with a leading zero, so hour 7, minute 5 and second 0 give
	 * "07:05:00". When week is 0, the year-month-day is put in front; any other week value returns
	 * only the time.
	 */
	private String getTime(int year,int month,int day,int hour,int min,int sec,int week){
		String mon = ""+month;
		if(month<10){
			mon = "0" + month;
		}
		String d = ""+day;
		if(day<10){
			d = "0" + day;
		}
		String h = ""+hour;
		if(hour<10){
			h = "0" + hour;
		}
		String m = ""+min;
		if(min<10){
			m = "0" + min;
		}
		String s = ""+sec;
		if(sec<10){
			s = "0" + sec;
		}
		String ret = "";
		if(week == 0){
			ret = year +"-" + mon + "-" +d + " " + h + ":" + m + ":" + s;
		} else {
			ret =  h + ":" + m + ":" + s;
		}
		return ret;
	}
	
	private String getWeeks(int week){
		Log.d("TimingAdapter",  "week="+week);
		
		// A value of 255 returns the everyDay string directly without reading the bits.
		if(week == 255){
			return everyDay;
		}
		String weekArr[] =  context.getResources().getStringArray(R.array.weeks);
		for(String s:weekArr){
			System.out.print(s +",");
		}
		System.out.println();
		// The binary string is scanned from index 1, so index 0 is skipped. With an
		// eight-character string, index 1 picks weekArr[6] and index 7 picks weekArr[0], so names
		// come out in reverse array order.
		String weekStr =  StringUtil.byte2BinaryString((byte)week);
		byte[] weeks = weekStr.getBytes() ;
		StringBuilder stringBuilder = new StringBuilder();
		LogUtil.d("TimingAdapter",  "week="+week+",weekStr="+weekStr);
		for(int i=1,len=weeks.length;i<len;i++){
			char ch = (char)weeks[i];
			if(ch == '1'){
				stringBuilder.append(weekArr[7-i]+",");
				LogUtil.d("TimingAdapter",  weekArr[7-i]+",i="+i);
			}
		}
		String weeksStr = stringBuilder.toString();
		int strLen = weeksStr.length();
		// Drops the trailing comma; when no bit is set the result is an empty string.
		return strLen>0?stringBuilder.toString().substring(0,strLen-1):"";
	}

	private static class ViewHolder {

		private TextView outletName_tv;
		private TextView date_tv;
		private TextView time_tv;
		private TextView onOff_iv;
		private TextView nightled_iv;
		private ImageView delete_timer_iv;
		

	}
}
