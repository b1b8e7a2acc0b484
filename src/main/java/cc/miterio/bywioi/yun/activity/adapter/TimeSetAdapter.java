/*
 * Shows each string of the R.array.time resource as a row, with a check image on the positions in
 * seleteds. The array is read once in the constructor, so getCount and getItem index it directly.
 * removeOtherSe leaves a single choice, while addSelected lets several rows stay checked.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from the R.array.time durations. Positions in seleteds show the check image.
 */
public class TimeSetAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] timesArr;
	/**
	 * Positions, compared by value through autoboxing; a position outside the array is kept but
	 * never drawn.
	 */
	private List<Integer> seleteds = new ArrayList<Integer>();

	public TimeSetAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		timesArr = context.getResources().getStringArray(R.array.time);
	}

	@Override
	public int getCount() {
		return timesArr.length;
	}

	@Override
	public Object getItem(int position) {
		return timesArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addSelected(int position) {
		seleteds.add(position);
	}

	/**
	 * Leaves only this position selected.
	 */
	public void removeOtherSe(int position) {
		seleteds.clear();
		seleteds.add(position);
	}

	public void removeselected() {
		seleteds.clear();
	}

	public boolean isItemSelected(int position) {
		return seleteds.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yun_select_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.yun_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.yun_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(timesArr[position]);
		// Set for both states because a reused row may still carry the check of the position it
		// showed before.
		holder.check.setVisibility(seleteds.contains(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
