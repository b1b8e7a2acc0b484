/*
 * Shows remote-control records as full-width list rows with a centred name, each row sized to a
 * fixed share of the screen height. setData swaps the list and triggers a redraw. Rows reuse a
 * holder kept in the view tag.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.util.PhoneUtil;

import java.util.List;

public class AirDeviceListAdapter extends BaseAdapter {
	private List<DBUserRemoteControl> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private String nullName;
	/**
	 * Both sizes are static, so constructing another adapter overwrites the values every instance
	 * sees.
	 */
	private static int itemWidth;
	private static int itemHeight;

	public AirDeviceListAdapter(Activity activity, List<DBUserRemoteControl> list) {
		this.list = list;
		this.context = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		int[] temp = PhoneUtil.getScreenPixels(activity);
		itemWidth = temp[0];
		// Integer scaling of the screen height by 89/1136: a 1136-pixel screen gives 89, and a
		// 1920-pixel screen gives 170880/1136 = 150.
		itemHeight = temp[1] * 89 / 1136;
	}
	public void setData(List<DBUserRemoteControl> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null, so setData must not receive null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when setData
		// supplies a different list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.layoutInflater.inflate(R.layout.airdevices_item, null);
			// Height and background are applied only when a row is first inflated, and recycled
			// rows keep them.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(param);
			convertView.setBackgroundResource(R.drawable.gender_box_selector);

			holder.textView = (TextView) convertView
					.findViewById(R.id.airDeviceTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DBUserRemoteControl device = list.get(position);

		String name = device.name;
		holder.textView.setText(name);
		holder.textView.setGravity(Gravity.CENTER);

		return convertView;
	}

	private static class ViewHolder {

		private TextView textView;

	}
}
