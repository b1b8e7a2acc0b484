/*
 * Fills a list with the repeat choices of a string array resource, one row for each string, and
 * marks every row whose position is a key in a map the caller owns. The adapter only reads that
 * map, so a caller that changes it must call notifyDataSetChanged before the marks follow. Marked
 * rows get blue text and the select_week_p image, and all other rows get white text and
 * select_week_n.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import java.util.Map;

/**
 * The YunDuo repeat choices of R.array.yunweek: row 0 once, rows 1 to 7 Sunday to Saturday, row 8
 * every day. A row is ticked when its position is a key of the caller's map.
 */
public class YunWeekAdapter extends BaseAdapter {
	private Context context;
	private String[] weeksArr;
	private LayoutInflater inflater;
	/**
	 * Only containsKey is used, so the map's values never matter here. A null map leaves every row
	 * unmarked.
	 */
	private Map<Integer, Integer> selectedWeek_map;

	public YunWeekAdapter(Context context, Map<Integer, Integer> selectedWeek_map) {
		this.context = context;
		this.selectedWeek_map = selectedWeek_map;
		// The array is read once here, so getCount stays at its length for the adapter's whole
		// life.
		weeksArr = context.getResources().getStringArray(R.array.yunweek);
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.yunduo_week_item, null);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.yunduo_week_tv);
			vh.cb = (ImageView) convertView.findViewById(R.id.yunduo_selectWeek_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.txtTitle.setText(weeksArr[position]);
		// Both branches set the colour and the image because a recycled row still carries the look
		// of the row it last showed.
		if (selectedWeek_map != null && selectedWeek_map.containsKey(position)) {
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.blue));
			vh.cb.setImageResource(R.drawable.select_week_p);
		} else {
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.white));
			vh.cb.setImageResource(R.drawable.select_week_n);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView txtTitle;
		ImageView cb;
	}
}
