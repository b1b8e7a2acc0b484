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
 * Rows of a choice popup; a row is checked when its position is a key of the selected map.
 */
public class ChoosePopAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private ScreenInfo info;
	private Map<Integer, Integer> selected_map;
	private LayoutInflater inflater;

	public ChoosePopAdapter(Context context, Map<Integer, Integer> selected_map, String[] items) {
		this.context = context;
		this.selected_map = selected_map;
		this.items = items;
		inflater = LayoutInflater.from(context);
		info = new ScreenInfo((Activity) context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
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
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, info.getHeight() * 88 / 1136));
			vh.txtTitle = (TextView) convertView.findViewById(R.id.week_tv);
			vh.cb = (ImageView) convertView.findViewById(R.id.selectWeek_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.txtTitle.setText(items[position]);
		if (selected_map.containsKey(position)) {
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.blue));
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_p));
		} else {
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.white));
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_n));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView txtTitle;
		ImageView cb;
	}
}
