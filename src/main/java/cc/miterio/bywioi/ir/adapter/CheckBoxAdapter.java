/*
 * Lists SelectInfo entries as rows with a type icon, a title and a checkbox image, serving
 * getCount, getItem and getView straight from the list given to the constructor. Row height is
 * scaled from the screen size read once at construction. The icon is chosen by position alone,
 * while the title and the checkbox image come from each entry.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.util.PhoneUtil;

import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Screen size from PhoneUtil.getScreenPixels, read once; only its second entry is used, to
	 * scale the row height.
	 */
	private int[] temp;
	private List<SelectInfo> list;
	
	public CheckBoxAdapter(Activity activity, List<SelectInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(activity);
		temp = PhoneUtil.getScreenPixels(activity);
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
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.add_control_item, null);
			// The height is the second screen value scaled against 1136 and truncated: with 1920
			// it is 1920*85/1136 = 143 pixels.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, temp[1]*85/1136);
			convertView.setLayoutParams(param);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.control_type_icon);
			holder.typeName = (TextView) convertView.findViewById(R.id.control_type_tv);
			holder.typeSelect = (ImageView) convertView.findViewById(R.id.control_type_cb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The icon depends only on the row's position, so reordering the list changes which entry
		// shows which icon.
		holder.typeIcon.setImageResource(getResId(position));
		holder.typeName.setText(list.get(position).title);
		if(list.get(position).select){
			holder.typeSelect.setImageResource(R.drawable.cb_control_b2);
		} else {
			holder.typeSelect.setImageResource(R.drawable.cb_control_a2);
		}
		return convertView;
	}
	
	private class Holder {
		private ImageView typeIcon;
		private TextView typeName;
		private ImageView typeSelect;
	}
	
	private int getResId(int position){
		// Positions 0, 1 and 2 get the tv, air and topbox icons; position 3 and every later
		// position get the custom icon.
		return position == 0? R.drawable.tv_control_icon2:(position == 1? R.drawable.air_control_icon2:(position == 2? R.drawable.topbox_control_icon2:R.drawable.custom_control_icon2));
	}
}
