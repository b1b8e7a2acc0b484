/*
 * Supplies the fixed left menu with three entries: home page, add new device and data sync. Each
 * row has an icon and a label taken from resources, and its height scales with the screen height.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.PhoneUtil;

public class LeftMenuAdapter extends BaseAdapter {
	
	
		 private Resources res;
		 private String[] content;
		 private LayoutInflater inflater;
		 private AbsListView.LayoutParams lp = null;
		private int[] r;
		private int itemH;

		 public LeftMenuAdapter(Activity c) {
			 res = c.getResources();
			 content = obtainData(res);
			 inflater = LayoutInflater.from(c);
			 r = PhoneUtil.getViewWandH(c);
			 // Row height is 80/1136 of the height at index 1 of PhoneUtil.getViewWandH: a 1136 px
			 // screen gives 80 px, and a 1920 px screen gives 1920 * 80 / 1136 = 135 px.
			 itemH = r[1] * 80/1136;
		 }

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.left_menu_item, null);
				holder.name_tv = (TextView) convertView.findViewById(R.id.menu_text);
				holder.icon=(ImageView)convertView.findViewById(R.id.menu_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Layout params, text size, background, icon and label are all reapplied on every
			// call, so a recycled row needs no reset.
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					itemH);
			holder.name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					res.getDimensionPixelSize(R.dimen.text_eighteensp));
			holder.icon.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.color.menu_itme_selector);
			holder.icon.setImageResource(setIcon(position));
			holder.name_tv.setText(content[position]);
			convertView.setLayoutParams(lp);
			return convertView;
		}

		/**
		 * Maps a row position to its icon. Positions 0 to 2 match the three labels from
		 * obtainData, and any other position returns 0.
		 */
		private int setIcon(int pos){
			int res = 0;
			switch (pos) {
			case 0:
				res = R.drawable.headpass;
				break;
			case 1:
				res = R.drawable.add_device;
				break;
			case 2:
			    res = R.drawable.yunbackup;
			    break;
			}
			return res;
		}
		
		/**
		 * The label order here must match the icon order in setIcon, since both are indexed by the
		 * same position.
		 */
		private String[] obtainData(Resources res){
			String[] temp = null;
			temp = new String[] { res.getString(R.string.homepage), 
					res.getString(R.string.add_newdevice), 
					res.getString(R.string.dataSync_string) };
			return temp;
		}
		
		private class Holder {
			private TextView name_tv;
			private ImageView icon;
		}

}
