/*
 * Backs a list of UID strings with at most one selected row. getView writes each UID and shows the
 * check image only on the row whose position equals selected.
 */
package cc.miterio.bywioi.tutk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import java.util.List;

/**
 * Single-select list of the camera UIDs found on the LAN; the selected row shows a check mark.
 */
public class KaListAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;
	/**
	 * -1 means no row is selected.
	 */
	private int selected = -1;

	public KaListAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves exactly one selected position.
	 */
	public void removeOtherSe(int position) {
		// Only stores the position. The check moves when rows are next drawn, for example after
		// notifyDataSetChanged.
		selected = position;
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
		if (convertView == null) {
			// Rows are recycled, which is why the check visibility is set on every call and not
			// only for the selected row.
			convertView = inflater.inflate(R.layout.item_kalist, null);
		}
		((TextView) convertView.findViewById(R.id.kalist_uid)).setText(list.get(position));
		((ImageView) convertView.findViewById(R.id.kalist_check))
				.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
