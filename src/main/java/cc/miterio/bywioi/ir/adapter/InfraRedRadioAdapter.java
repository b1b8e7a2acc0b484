/*
 * Binds a list of SelectInfo items to rows that hold a title and a radio button, for picking one
 * entry. The constructor fixes a shared row height from the screen pixels. getView reuses inflated
 * rows through a ViewHolder tag, then fills in the title and the checked state. Items with no
 * title show a fallback string.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.util.PhoneUtil;

import java.util.List;

/**
 * 控制板的选择适配器
 */
public class InfraRedRadioAdapter extends ArrayAdapter<SelectInfo> {
	private String nullName;
	private LayoutInflater layoutIn;
	/**
	 * These fields are static, so every new adapter overwrites them for all instances. itemHeight
	 * is the second value from getScreenPixels scaled by 89/1136; for example, 1920 gives
	 * 1920*89/1136 = 150 after integer division.
	 */
	private static int itemHeight, itemWidth;
	private static final int resourceID = R.layout.infrareditem_radio;

	public InfraRedRadioAdapter(Activity context, List<SelectInfo> objects) {
		super(context, resourceID, objects);
		layoutIn = LayoutInflater.from(context);
		nullName = context.getString(R.string.newDevice);
		int[] temp = PhoneUtil.getScreenPixels(context);
		itemWidth = temp[0];
		itemHeight = temp[1] * 89 / 1136;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutIn.inflate(resourceID, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					itemHeight);
			convertView.setLayoutParams(param);
			vh = new ViewHolder();
			vh.txtTitle = (TextView) convertView
					.findViewById(R.id.infraRedradio_title);
			vh.radio = (RadioButton) convertView
					.findViewById(R.id.infraRedradio_rb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SelectInfo bs = getItem(position);

		String name = bs.title;
		// A null or empty title falls back to the newDevice string, which the constructor reads
		// once.
		if (name == null || name.length() == 0) {
			name = nullName;
		}

		vh.txtTitle.setText(name);
		vh.radio.setChecked(bs.select);
		return convertView;
	}

	private class ViewHolder {
		TextView txtTitle;
		RadioButton radio;
	}

}
