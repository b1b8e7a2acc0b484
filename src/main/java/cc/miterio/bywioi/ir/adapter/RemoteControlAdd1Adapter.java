/*
 * Binds SelectInfo items to rows with a device name and a check box whose state comes from the
 * item's select flag. Inflated rows are reused through a ViewHolder tag.
 */
package cc.miterio.bywioi.ir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.SelectInfo;

import java.util.List;

/**
 * 遥控器添加适配器
 * 
 */
public class RemoteControlAdd1Adapter extends ArrayAdapter<SelectInfo> {
	private LayoutInflater layoutIn;
	private static final int recouresID = R.layout.item_remotecontrol_add;

	public RemoteControlAdd1Adapter(Context context, List<SelectInfo> objects) {
		super(context, recouresID, objects);
		layoutIn = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutIn.inflate(recouresID, null);
			vh = new ViewHolder();
			vh.txtName = (TextView) convertView.findViewById(R.id.remoteControl_add_txtDevice);
			vh.cb = (CheckBox) convertView.findViewById(R.id.remoteControl_add_cb);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SelectInfo re = getItem(position);
		vh.txtName.setText(re.title);
		// No listener is attached, so ticking the box here does not write back to select; the flag
		// only flows from item to view.
		vh.cb.setChecked(re.select);
		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
		CheckBox cb;
	}
}
