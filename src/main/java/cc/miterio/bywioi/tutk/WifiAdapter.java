/*
 * Binds an array of SSID strings to list rows, showing each SSID in the row's wifi text view. The
 * context is cast to Activity to read the screen size, so it must be one.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.ScreenInfo;

public class WifiAdapter extends BaseAdapter {
	private LayoutInflater layoutIn;
	private String[] arySSID;
	private ScreenInfo screenInfo;
	public WifiAdapter(String[] arySSID, Context context) {
		this.arySSID=arySSID;
		layoutIn=LayoutInflater.from(context);
		screenInfo = new ScreenInfo((Activity) context);
	}
	@Override
	public int getCount() {
		return arySSID.length;
	}

	@Override
	public Object getItem(int position) {
		return arySSID[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the array skip binding and return convertView as given.
		if (position < arySSID.length) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = layoutIn.inflate(R.layout.item_wifiset, null);
				// Row height is 88/1136 of screen height with integer division: a 1920-pixel
				// screen gives 1920*88/1136 = 148.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,screenInfo.getHeight()*88/1136);
				convertView.setLayoutParams(param);
				vh.txtTitle = (TextView) convertView.findViewById(R.id.wifi);
				convertView.setTag(vh);
			} else {
				// Recycled rows reuse the holder stored in their tag instead of looking up the
				// text view again.
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txtTitle.setText(arySSID[position]);
		}
		return convertView;
	}
	private class ViewHolder {
		TextView txtTitle;
	}

}
