/*
 * Lists BroadcastModel rows by name and puts a letter heading above the first row of each sort
 * letter, plus a check on the selected position. getView finds the heading by asking
 * getSectionForPosition for the row's first letter and then getPositionForSection for the first
 * row with that letter. Only the row that is its own answer shows the heading.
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
import cc.miterio.bywioi.yun.bo.BroadcastModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio stations sorted by their first pinyin letter; the first row of each letter shows the
 * letter as a heading, and the chosen row shows the check image.
 */
public class RingingRadioAdapter extends BaseAdapter {
	private List<BroadcastModel> list;
	private LayoutInflater inflater;
	private List<Integer> seleteds = new ArrayList<Integer>();

	public RingingRadioAdapter(Context context, List<BroadcastModel> list) {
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

	/**
	 * Leaves only this position selected.
	 */
	public void removeOtherSe(int position) {
		seleteds.clear();
		seleteds.add(position);
	}

	/**
	 * The first row whose sort letter starts with this character, or -1.
	 */
	public int getPositionForSection(int section) {
		// A linear scan, run for each drawn row; with rows grouped by letter, such as A, A, B,
		// section 'B' returns 2.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		// Also reached for -1, the section of a row without letters, because no char equals -1, so
		// such rows get no heading.
		return -1;
	}

	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Uses the raw first char, not upper-cased, as the section code.
		return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yun_radio_item, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.yun_item_letter);
			holder.name = (TextView) convertView.findViewById(R.id.yun_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.yun_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BroadcastModel model = list.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(model.getSortLetters());
		} else {
			// GONE rather than INVISIBLE, so rows inside a group take no heading space.
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getBroadcast());
		// Set on every call because the row view may be reused from another position.
		holder.check.setVisibility(seleteds.contains(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView letter;
		TextView name;
		ImageView check;
	}
}
