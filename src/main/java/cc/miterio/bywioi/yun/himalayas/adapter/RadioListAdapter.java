/*
 * Shows a list of RadioList tracks with the title, the first ten characters of the creation time
 * and a formatted play count. The row whose title equals albumTrackName is highlighted. The
 * adapter also keeps a list of selected positions, which callers edit with the add, remove and
 * clear methods and query with isItemSelected; getView colors rows only by the title match. Each
 * row is forced to the full phone width and a height scaled from phoneheight.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.RadioList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 节目列表适配器
 */
public class RadioListAdapter extends BaseAdapter {

	private Context context;
	private List<RadioList> list;
	private LayoutInflater inflater;
	private Resources resources;
	private int phonewidth;
	private int phoneheight;
	/**
	 * Selected positions. Duplicates can occur, since addSelected does not check for them.
	 */
	private List<Integer> seleteds;
	/**
	 * Title to highlight; null leaves text colors untouched.
	 */
	private String albumTrackName;

	public RadioListAdapter(Context context, List<RadioList> list, String albumTrackName) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		seleteds = new ArrayList<Integer>();
		this.albumTrackName = albumTrackName;
	}

	/**
	 * 往集合里添加item，就是点击时所选择的item position
	 * 
	 * @param position
	 *            所选择的item位置
	 */
	public void addSelected(int position) {
		seleteds.add(position);
	}

	/**
	 * 若集合中存在该position，则将其移除
	 * 
	 * @param position
	 *            要移除的item位置
	 */
	public void removeSelected(Integer position) {
		if (seleteds.contains(position)) {
			// The Integer parameter makes this call remove(Object), which drops the first matching
			// value rather than the element at that index. If a position was added twice, each
			// call removes only one copy.
			seleteds.remove(position);
		}
	}

	/**
	 * 清空集合，重新添加一个
	 * 
	 * @param position
	 *            要添加的item位置
	 */
	public void removeOtherSe(int position) {
		// Afterwards exactly one position is selected.
		seleteds.clear();
		seleteds.add(position);
	}

	public void removeselected() {
		seleteds.clear();
	}

	/**
	 * 各个子集用此方法来判断自己是不是要改变颜色
	 * 
	 * @param position
	 *            item位置
	 * @return 是否已被选择
	 */
	public boolean isItemSelected(int position) {
		return seleteds.contains(position);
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

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.radiolistadapter, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.created_at = (TextView) convertView.findViewById(R.id.created_at);
			holder.plays_count = (TextView) convertView.findViewById(R.id.plays_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.title.setText(list.get(position).getTitle());
		String timeValue;
		timeValue = list.get(position).getCreated_at();
		// Keeps the first ten characters; a shorter created_at string throws
		// StringIndexOutOfBoundsException.
		timeValue = timeValue.substring(0, 10);
		holder.created_at.setText(timeValue);

		int playsCount = Integer.valueOf(list.get(position).getPlays_count());
		// Counts above 9999 are shown in units of ten thousand with one decimal: 123456 becomes
		// 12.3456, which is formatted as 12.3. A count of 9999 is shown unchanged.
		if (playsCount > 9999) {
			double a;
			a = playsCount / 10000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			String temp = df.format(a);
			holder.plays_count.setText(temp + "万 次播放");

		} else {
			holder.plays_count.setText(playsCount + " 次播放");
		}
		// 设置item颜色
		if (albumTrackName != null) {
			if (list.get(position).getTitle().equals(albumTrackName)) {
				holder.title.setTextColor(Color.rgb(2, 194, 145));
				holder.created_at.setTextColor(Color.rgb(2, 194, 145));
				holder.plays_count.setTextColor(Color.rgb(2, 194, 145));
			} else {
				holder.title.setTextColor(Color.rgb(255, 255, 255));
				holder.created_at.setTextColor(Color.rgb(255, 255, 255));
				holder.plays_count.setTextColor(Color.rgb(255, 255, 255));
			}
		}
		// Inflating with a null root leaves the row without list layout params, so they are set
		// here. The row is the full phone width and phoneheight*80/1138 high, e.g. 134 px at 1920.
		AbsListView.LayoutParams testtvlp = new AbsListView.LayoutParams(phonewidth,
				(phoneheight * 80) / 1138);

		convertView.setLayoutParams(testtvlp);
		return convertView;
	}

	private class Holder {
		TextView title;
		TextView created_at;
		TextView plays_count;
	}

}
