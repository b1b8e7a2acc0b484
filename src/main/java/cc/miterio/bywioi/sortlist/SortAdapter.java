/*
 * Adapts a list of stations, expected to be ordered by sort letter, to rows of the sort_item
 * layout. Each row shows the station name. The letter header appears only on the first row whose
 * sort letter starts with that character, found by scanning the list with getPositionForSection.
 * The list is held by reference, and updateListView swaps it and refreshes the view.
 */
package cc.miterio.bywioi.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.yun.bo.BroadcastModel;

import java.util.List;

/**
 * The station list sorted by pinyin: the first row of each letter shows the letter above it.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<BroadcastModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<BroadcastModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<BroadcastModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final BroadcastModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.sort_title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sort_catalog);
			view.setTag(viewHolder);
		} else {
			// Recycled rows reuse the holder kept in the tag, so both views are set on every call.
			// For that reason the header is hidden explicitly below rather than left as it was.
			viewHolder = (ViewHolder) view.getTag();
		}
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		int section = getSectionForPosition(position);
		// The scan runs from the top for every row, so drawing a row costs time in proportion to
		// the list length.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getBroadcast());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, so "B" gives 66. An empty sort letter
		// throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置; -1 when none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			// Only the first character is compared, and the loop returns at the first matching
			// row.
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are offered, and the letter-to-row mapping goes only through the two
		// methods above.
		return null;
	}
}
