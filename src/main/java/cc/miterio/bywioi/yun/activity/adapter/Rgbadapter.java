/*
 * Shows a grid of WifiDevices, each cell holding a check image and a name. The checked state comes
 * from a parallel int array indexed by the same position. checklist must hold at least one entry
 * per device. The caller keeps the array and can change it, since only its reference is stored
 * here.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class Rgbadapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutinflater;
	private List<WifiDevices> d_yunduos;
	private int[] checklist;
	private int itemW;
	private int itemh;
	public Rgbadapter(Context context, List<WifiDevices> d_yunduos, int[] checklist) {
		this.context = context;
		this.d_yunduos = d_yunduos;
		this.checklist = checklist;
		layoutinflater = LayoutInflater.from(context);
		int[] r = PhoneTool.getViewWandH((Activity) context);
		// Cells are a fifth of the screen width wide and 85/640 of it tall, e.g. a 1080-pixel
		// width gives 216 by 143 pixels.
		itemW = r[0] / 5;
		itemh = r[0] * 85 / 640;
	}

	@Override
	public int getCount() {
		return d_yunduos.size();
	}

	@Override
	public Object getItem(int position) {
		return d_yunduos.get(position);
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
			convertView = layoutinflater.inflate(R.layout.rgbadapter_layout, null);
			holder.rgbcheck = (ImageView) convertView.findViewById(R.id.rgbcheck);
			holder.textView = (TextView) convertView.findViewById(R.id.lightname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// These layout params are applied on every bind, so recycled cells always get the current
		// size.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemh);
		convertView.setLayoutParams(lp);
		// Only the value 1 counts as checked; any other value shows the unchecked image.
		if (checklist[position] == 1) 
			holder.rgbcheck.setImageResource(R.drawable.rgbchecked);
		else
			holder.rgbcheck.setImageResource(R.drawable.rgbunchecked);
		// A device with an empty name falls back to the newCloud string resource.
		if(!"".equals(d_yunduos.get(position).getName())){
			holder.textView.setText(d_yunduos.get(position).getName());
		}else{
			holder.textView.setText(R.string.newCloud);
		}
		return convertView;
	}

	private class Holder {
		private ImageView rgbcheck;
		private TextView textView;
	}
}
