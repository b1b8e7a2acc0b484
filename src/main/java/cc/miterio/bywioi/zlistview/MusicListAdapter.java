/*
 * Adapts a plain array of names to a Spinner, where getItem returns the name itself and the id is
 * the position. The closed spinner and its drop-down each inflate their own platform layout only
 * when no view is passed in for reuse, and then write the name into that layout's text1 view.
 */
package cc.miterio.bywioi.zlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The folder names of the device disk in a Spinner.
 */
public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private String[] names;

	public MusicListAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// A null array gives an empty spinner rather than an exception, but getItem and both view
		// methods index the array directly, so they must only see positions below this count.
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view already holds this layout, so only its text needs replacing.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
		return convertView;
	}
}
