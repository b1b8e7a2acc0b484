/*
 * Renders SelectInfo items as a title with a check image, choosing the select_week_p or
 * select_week_n drawable from each item's select flag. Row views are recycled through a ViewHolder
 * kept in the view's tag, so child views are looked up only when a row is first inflated.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.SelectInfo;

import java.util.List;

/**
 * 自定义多选ArrayAdapter
 * 
 */
public class CheckAdapter extends ArrayAdapter<SelectInfo> {
	private LayoutInflater layoutIn;
	private static final int resourceID = R.layout.item_check;

	public CheckAdapter(Context context, List<SelectInfo> objects) {
		super(context, resourceID, objects);
		layoutIn = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutIn.inflate(resourceID, null);
			vh = new ViewHolder();
			vh.txtTitle = (TextView) convertView.findViewById(R.id.check_title);
			vh.cb = (ImageView) convertView.findViewById(R.id.check_cb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SelectInfo bs = getItem(position);
		vh.txtTitle.setText(bs.title);
		// The image is set in both branches on every bind, so a recycled row always shows the
		// current item's state.
		if (bs.select) {
			vh.cb.setImageResource(R.drawable.select_week_p);
		} else {
			vh.cb.setImageResource(R.drawable.select_week_n);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView txtTitle;
		ImageView cb;
	}
}
