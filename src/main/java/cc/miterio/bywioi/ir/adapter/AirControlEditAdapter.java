/*
 * Binds remote-control records into list rows made of a name label and a checkbox. The row layout
 * is inflated only when no view is recycled, and its two child views are cached in a holder kept
 * as the view tag. Each bind rewrites the label text and the check state from the record at that
 * position.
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
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;

import java.util.List;

public class AirControlEditAdapter extends ArrayAdapter<DBUserRemoteControl> {
	private static final int recouresID = R.layout.item_remotecontrol_edit;
	private LayoutInflater layoutIn;
	private Context context;
	
	public AirControlEditAdapter (Context context , List<DBUserRemoteControl> objects) {
		super(context, recouresID, objects);
		this.layoutIn = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if (convertView == null) {
			convertView = layoutIn.inflate(recouresID, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.remoteControl_edit_txtDevice);
			vh.cb = (CheckBox) convertView.findViewById(R.id.remoteControl_edit_cb);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		DBUserRemoteControl device = getItem(position);
		vh.text.setText(device.name);
		// The check state is set on every bind, since a recycled row would otherwise keep the
		// previous record's state.
		vh.cb.setChecked(device.isSelect);
		vh.text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView text;
		CheckBox cb;
	}
}
