/*
 * Backs a list view with a list of strings, one row for each string, shown in a single text view.
 * refresh swaps in a new list and redraws, and a null list shows no rows.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import java.util.List;

/**
 * Rows of the search history: one search word a row.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	/**
	 * Held by reference, so edits the caller makes to this list reach the screen only after
	 * refresh or notifyDataSetChanged.
	 */
	private List<String> list;
	private LayoutInflater inflater;

	public SearchHistoryAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/** Shows a new list of search words. */
	public void refresh(List<String> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; recycled rows skip this step.
			convertView = inflater.inflate(R.layout.searchhistory_item, parent, false);
		}
		// The text view is looked up on every call, since no view holder is kept on the row.
		TextView name = (TextView) convertView.findViewById(R.id.searchhistory_name);
		name.setText(list.get(position));
		return convertView;
	}
}
