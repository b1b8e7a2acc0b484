/*
 * Lists strings, one row each, with a check image on every position held in seleteds. The
 * selection is kept by position, not by value, and setList leaves it as it is; getView reads it
 * again on each redraw.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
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
 * The networks the device sees; the checked row is the one it is joined to.
 */
public class NetworkStatusAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private LayoutInflater inflater;
	/**
	 * Positions as boxed Integers; a position may be added twice, and contains() still finds it.
	 */
	private List<Integer> seleteds = new ArrayList<Integer>();

	public NetworkStatusAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addSelected(int position) {
		seleteds.add(position);
	}

	public void removeSelected(Integer position) {
		// Takes an Integer so that List.remove removes this value, not the element at that index;
		// only one copy is removed.
		if (seleteds.contains(position)) {
			seleteds.remove(position);
		}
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

	public int getSeleSize() {
		return seleteds.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Rows are inflated once and reused, with their child views cached in a ViewHolder tag
			// so scrolling skips findViewById.
			convertView = inflater.inflate(R.layout.yun_select_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.yun_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.yun_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// INVISIBLE keeps the image's space, so names stay aligned whether a row is checked or
		// not.
		holder.check.setVisibility(seleteds.contains(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
