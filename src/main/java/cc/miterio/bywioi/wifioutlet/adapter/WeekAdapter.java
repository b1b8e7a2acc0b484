/*
 * Drives a list of the week string array entries, one row per entry, with each row's height scaled
 * from the height ScreenInfo reports. Rows are recycled through a ViewHolder kept in the row's
 * tag. A row counts as selected when its index is a key in the caller's map, and that decides its
 * icon and label color.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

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
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.Map;

/**
 * 具体选择周几的Adapter
 */
public class WeekAdapter extends BaseAdapter {

	private Context context;
	private String[] weeksArr;
	private ScreenInfo info;
	private Map<Integer, Integer> selectedWeek_map;//选中的周几
	private LayoutInflater inflater;

	/**
	 * The context must be an Activity, because it is cast to one for ScreenInfo; any other Context
	 * throws ClassCastException here.
	 */
	public WeekAdapter(Context context, Map<Integer, Integer> selectedWeek_map) {
		this.context = context;
		this.selectedWeek_map = selectedWeek_map;
		weeksArr = context.getResources().getStringArray(R.array.week);
		inflater = LayoutInflater.from(context);
		info = new ScreenInfo((Activity) context);
	}

	@Override
	public int getCount() {
		return weeksArr.length;
	}

	@Override
	public Object getItem(int position) {
		return weeksArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.week_item, null);
			// Multiplying before dividing keeps the integer ratio from collapsing to 0; a reported
			// height of 1920 gives 1920*88/1136 = 148 pixels.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, info.getHeight()
					* 88 / 1136);
			convertView.setLayoutParams(lp);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.week_tv);
			vh.cb = (ImageView) convertView.findViewById(R.id.selectWeek_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Text, color and icon are set on every call, recycled or not, so a reused row never keeps
		// the state of the index it showed before.
		vh.txtTitle.setText(weeksArr[position]);
		if (selectedWeek_map.containsKey(position)) {//数据内容已选 	
			if (position == 0) {
				vh.txtTitle.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				vh.txtTitle.setTextColor(context.getResources().getColor(R.color.blue));
			}
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_p));
		} else {
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_n));
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	/**
	 * Holds the two child views found once in a freshly inflated row, so a recycled row reaches
	 * them through its tag without another findViewById.
	 */
	private class ViewHolder {
		TextView txtTitle;
		ImageView cb;
	}

}
