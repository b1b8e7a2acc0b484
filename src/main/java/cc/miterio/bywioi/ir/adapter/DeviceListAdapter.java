/*
 * Lists remote-control devices by name, giving the first, last and middle rows separate top,
 * bottom and center layouts. getItemViewType and getView apply the same position tests, so a
 * recycled row always has the layout its new position needs. Only the name field is bound.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	private List<DBUserRemoteControl> devices;
	private LayoutInflater layoutIn;

	public DeviceListAdapter(Context context, List<DBUserRemoteControl> devices) {
		this.devices = devices;
		this.layoutIn = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Three types, one per layout that getView can inflate.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is tested first, so a single device gets type 0; two devices get types 0 and
		// 1, and no center row appears.
		if (position == 0) {
			return 0;
		} else if (position == devices.size() - 1) {
			return 1;
		}
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler vh;
		if (convertView == null) {
			// The layout is picked only when a row is first inflated; getItemViewType makes a
			// recycled row one of the same layout. With one item, position 0 takes the top layout.
			if (position == 0) {
				convertView = layoutIn.inflate(R.layout.item_device_top, null);
			} else if (position == devices.size() - 1) {
				convertView = layoutIn.inflate(R.layout.item_device_bottom, null);
			} else {
				convertView = layoutIn.inflate(R.layout.item_device_center, null);
			}
			vh = new ViewHoler();
			vh.txtDeviceName = (TextView) convertView.findViewById(R.id.device_airCondition);
			convertView.setTag(vh);
		} else {
			vh = (ViewHoler) convertView.getTag();
		}
		DBUserRemoteControl device = devices.get(position);
		vh.txtDeviceName.setText(device.name);

		return convertView;
	}

	private class ViewHoler {
		TextView txtDeviceName;
	}
}
