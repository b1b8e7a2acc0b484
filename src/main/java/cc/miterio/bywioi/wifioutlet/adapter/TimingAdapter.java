/*
 * Binds Timing schedules into square grid cells, each showing the outlet name, a date or weekday
 * line, a time and whether the outlet is switched on or off. The constructor loads the user's
 * outlets once to build a uid-to-name map. getView formats each item through getTime and getWeeks,
 * both of which read the timing's week field. A week of 0 makes getTime print a full date, 0xFF
 * makes getWeeks return the everyDay string, and other values list the weekdays whose bits are
 * set.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

import android.app.Activity;
import android.content.Context;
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
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimingAdapter extends BaseAdapter {

	private Context context;
	private List<Timing> timmings_list;
	private LayoutInflater layoutInflater;
	private View.OnClickListener clickListener;
	private Map<String,String> uidToOutletName_map;
	/**
	 * These are static, so all instances share one cell size, and the most recent constructor's
	 * screen width wins.
	 */
	private static int size;
	private static int itemWidth;
	private static int itemHeight;
	private String everyDay;

	public TimingAdapter(Activity context, List<Timing> timmings_list,
			View.OnClickListener click) {
		super();
		this.timmings_list = timmings_list;
		clickListener = click;
		WifiDevicesDao outletDao=new WifiDevicesDao(context);
		List<WifiDevices> outlets =outletDao.queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
		uidToOutletName_map=new HashMap<String,String>();
		for(WifiDevices outlet:outlets){
			uidToOutletName_map.put(outlet.getUid(), outlet.getName());
		}
		outlets.clear();
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		size = timmings_list.size();
		// Cells are square at half the first screen-pixel value, for example 540 by 540 when that
		// value is 1080.
		itemWidth = PhoneUtil.getScreenPixels(context)[0] / 2;
		itemHeight = itemWidth;
		everyDay=context.getString(R.string.everyDay);
	}
	
	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged before the grid shows it.
	 */
	public void setData(List<Timing> list){
		this.timmings_list=list;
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
		Timing timming=timmings_list.get(position);
		int type=timming.getUtype();
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.timing_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder.outletName_tv = (TextView) convertView
					.findViewById(R.id.outletName_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.onOff_iv = (TextView) convertView.findViewById(R.id.onOff_iv);
			holder.nightled_iv = (TextView) convertView
					.findViewById(R.id.lightledStatusA);
			holder.delete_timer_iv = (ImageView) convertView
					.findViewById(R.id.delete_timer_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
			
			String name = uidToOutletName_map.get(timming.getUid());
			// A missing or empty outlet name falls back to the newOutlet string.
			if (name == null || name.length() == 0) {
				name = context.getString(R.string.newOutlet);
			}
			System.out
					.println("定时：插座名称=" + name);
			
			convertView.setBackgroundResource(R.drawable.tran_bg);
			holder.outletName_tv.setText(name);
			String time = getTime(timming.getYear(), timming.getMonth(),
					timming.getDay(), timming.getHour(), timming.getMinute(),
					timming.getSecond(), timming.getWeek());
			String week = getWeeks(timming.getWeek());
			// A weekday list longer than 10 characters is split after its fourth character onto
			// two lines: a 13-character list shows characters 0 to 3, a line break, then 4 to 12.
			if(week.length()>10){
				String	week_top=week.substring(0, 4);
				String	week_bottom=week.substring(4, week.length());
				holder.date_tv.setText(week_top+"\n"+week_bottom);
			}else{
				holder.date_tv.setText(week);
			}
			holder.time_tv.setText(time);
			int value=timming.getValue();
			// A value of 0 shows off, and any other value shows on.
			if(value==0){
				holder.onOff_iv.setText(R.string.off);
			}else{
				holder.onOff_iv.setText(R.string.on);
			}
			// Type 1 labels the cell as the night light, and type 0 repeats the outlet name.
			if(type==1){
				holder.nightled_iv.setText(R.string.Night_Light);
			}
			if (type==0) {
				holder.nightled_iv.setText(name);
			}
			// The icon's tag holds its Timing, and the icon is the view the shared click listener
			// receives.
			holder.delete_timer_iv.setTag(timming);
			if (timming.isSelected) {
				holder.delete_timer_iv.setVisibility(View.VISIBLE);
			} else {
				holder.delete_timer_iv.setVisibility(View.GONE);
			}

			holder.delete_timer_iv.setOnClickListener(clickListener);
		return convertView;
	}

	/**
	 * Pads month, day, hour, minute and second with a leading zero when below 10; the year is used
	 * as given. Any nonzero week gives only the time, so hour 7, minute 5, second 0 becomes
	 * 07:05:00, while week 0 puts year-month-day before it.
	 */
	private String getTime(int year, int month, int day, int hour, int min,
			int sec, int week) {
		String mon = month + "";
		if (month < 10) {
			mon = "0" + month;
		}
		String d = day + "";
		if (day < 10) {
			d = "0" + day;
		}
		String h = hour + "";
		if (hour < 10) {
			h = "0" + hour;
		}
		String m = min + "";
		if (min < 10) {
			m = "0" + min;
		}
		String s = sec + "";
		if (sec < 10) {
			s = "0" + sec;
		}
		String ret = "";
		if (week == 0) {
			ret = year + "-" + mon + "-" + d + " " + h + ":" + m + ":" + s;
		} else {
			ret = h + ":" + m + ":" + s;
		}
		return ret;
	}

	/**
	 * Returns everyDay for 0xFF. Otherwise the cast to byte keeps the low 8 bits of week before
	 * they are turned into a string of characters.
	 */
	private String getWeeks(int week){
		Log.d("TimingAdapter","week="+week);
		if (week == 0xFF) {
			return everyDay;
		} else {
			String[] weekArr = context.getResources().getStringArray(
					R.array.weeks);
			for (String str : weekArr) {
				System.out.print(str + ",");
			}
			System.out.println();
			// each set bit after the first marks a weekday
			String weekStr = StringUtil.byte2BinaryString((byte) week);
			byte[] bs = weekStr.getBytes();
			StringBuilder sb = new StringBuilder();
			LogUtil.d("TimingAdapter", "week=" + week + ",weekStr="
					+ weekStr);
			// Character 0 is skipped, and character i maps to weekArr[7 - i]: the eighth character
			// picks weekArr[0] and character 1 picks weekArr[6]. weekArr needs at least seven
			// entries and the string at most eight characters, or the index leaves the array.
			for (int i = 1, len = bs.length; i < len; i++) {
				char ch = (char) bs[i];
				if (ch == '1') {
					sb.append(weekArr[7 - i] + ",");
					LogUtil.d("TimingAdapter", weekArr[7 - i] + ",i=" + i);
				}
			}
			String wks = sb.toString();
			int len = wks.length();
			// Drops the trailing comma from the list; with no '1' characters the result is an
			// empty string.
			if (len > 0) {
				wks = sb.toString().substring(0, len - 1);
			} else {
				wks = "";
			}
			return wks;
		}
	}

	private static class ViewHolder {
		private TextView outletName_tv;
		private TextView date_tv;
		private TextView time_tv;
		private ImageView delete_timer_iv;
		private TextView nightled_iv;
		private TextView onOff_iv;
	}
}
