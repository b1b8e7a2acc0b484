/*
 * Adapter for the song picker: it shows the title of each media-store map and shows the check
 * image on rows whose positions are in seleteds. The activity toggles rows through addSelected and
 * removeSelected, and must call notifyDataSetChanged to redraw. Positions are stored instead of
 * the maps, so they are indexes into the list given at construction.
 */
package cc.miterio.bywioi.addmusic;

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
import java.util.Map;

/**
 * The phone's songs (GetMusicData rows) with a check mark on the chosen rows.
 */
public class MyAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Chosen row positions, each stored at most once, kept in the order they were chosen.
	 */
	private List<Integer> seleteds = new ArrayList<Integer>();

	public MyAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if (!seleteds.contains(position)) {
			seleteds.add(position);
		}
	}

	/**
	 * The Integer parameter selects List.remove(Object), so this removes the value, not the
	 * element at that index: with [4, 0], removeSelected(0) leaves [4].
	 */
	public void removeSelected(Integer position) {
		seleteds.remove(position);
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
			convertView = inflater.inflate(R.layout.bam_select_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.bam_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.bam_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// String.valueOf turns a missing title into the text "null" instead of throwing.
		holder.name.setText(String.valueOf(list.get(position).get("TITLE")));
		holder.check.setVisibility(seleteds.contains(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
