/*
 * Shows each WifiDevices entry as its name, followed by its clock value converted to a date string
 * in brackets.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class SyncClockOutletsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WifiDevices> outlets;

	public SyncClockOutletsAdapter(Context context, List<WifiDevices> outlets) {
		this.outlets = outlets;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return outlets.size();
	}

	@Override
	public Object getItem(int position) {
		return outlets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so nothing carries
		// over from a previously shown row.
		View view = inflater.inflate(R.layout.sync_clock_outlet_item, null);
		TextView textView = (TextView) view.findViewById(R.id.outletName_tv);
		WifiDevices outlet = outlets.get(position);

		String name = outlet.getName();
		// A missing or empty name falls back to a fixed label.
		if (name == null || name.length() == 0) {
			name = "新设备";
		}
		// device time counts seconds from 1900; convert to the Unix epoch
		long time = outlet.getTime() - 2208988800L;
		// For example, a device time of 2208988860 becomes 60 seconds and is passed to DateUtil as
		// 60000 milliseconds.
		textView.setText(name + "[" + DateUtil.millisecondToDateStr(time * 1000)
				+ "]");
		return view;
	}
}
