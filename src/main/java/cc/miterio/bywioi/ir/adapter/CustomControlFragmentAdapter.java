/*
 * Shows DBCustomContrl entries as fixed-height tiles, drawing the last entry as an empty tile with
 * the add background instead of its name. setData swaps in a whole new list and triggers a redraw;
 * getItemId is just the position.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.List;

public class CustomControlFragmentAdapter extends BaseAdapter {

	private List<DBCustomContrl> list;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so every instance shares it and each constructor overwrites it with screen
	 * height*120/1136: 1136 gives 120, 1920 gives 202.
	 */
	private static int itemHeight;
	private ScreenInfo screenInfo;
	public CustomControlFragmentAdapter(Context context, List<DBCustomContrl> list) {
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		// The context must be an Activity; the cast throws otherwise.
		this.screenInfo=new ScreenInfo((Activity) context);
		this.itemHeight=screenInfo.getHeight()*120/1136;
	}

	public void setData(List<DBCustomContrl> customContrls) {
		this.list = customContrls;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.airdevices_item, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			convertView.setLayoutParams(params);
			viewholder.textView = (TextView) convertView.findViewById(R.id.airDeviceTV);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		DBCustomContrl device = list.get(position);
		// The last position is always the add tile, whatever its entry holds; with a single entry,
		// no name is shown at all.
		if (position == list.size() - 1) {
			viewholder.textView.setText("");
			viewholder.textView.setBackgroundResource(R.drawable.custom_controladdbg_selector);
		}else{
			viewholder.textView.setText(device.getName());
			viewholder.textView.setBackgroundResource(R.drawable.custom_controlbtnbg_selector);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView textView;
	}

}
