/*
 * Binds SelectInfo items to rows with a title and an image that stands in for a radio button. The
 * image swaps between the radio_s and radio drawables according to the item's select flag.
 * Inflated rows are reused through a ViewHolder tag.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.util.PhoneUtil;

import java.util.List;

/**
 * 选择适配器
 * 
 */
public class RadioAdapter extends ArrayAdapter<SelectInfo> {
	private LayoutInflater layoutIn;
	/**
	 * Screen pixel values are read once in the constructor; only the second element is used, for
	 * the row height.
	 */
	private int[] temp;
	private static final int resourceID = R.layout.item_radio;

	public RadioAdapter(Activity context, List<SelectInfo> objects) {
		super(context, resourceID, objects);
		layoutIn = LayoutInflater.from(context);
		temp = PhoneUtil.getScreenPixels(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = layoutIn.inflate(resourceID, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					temp[1] * 88 / 1136);
			convertView.setLayoutParams(param);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.radio_title);
			vh.radio = (ImageView) convertView.findViewById(R.id.radio_rb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SelectInfo bs = getItem(position);
		vh.txtTitle.setText(bs.title);
		// Both drawables are set explicitly so a recycled row never keeps the previous item's
		// state.
		if (bs.select) {
			vh.radio.setImageResource(R.drawable.radio_s);
		} else {
			vh.radio.setImageResource(R.drawable.radio);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView txtTitle;
		ImageView radio;
	}
}
