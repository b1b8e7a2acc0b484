/*
 * Supplies rows for a short preview of song lists, capped at three entries, each with an icon, a
 * name and a formatted song count. The screen width and height are read once in the constructor
 * and used to size both the icon and the whole row. setList swaps the backing list and triggers a
 * redraw, so callers refresh by handing over a new list. A list named "Like" gets a localized
 * title and its own icon.
 */
package cc.miterio.bywioi.bamboo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.bo.MySongList;

import java.util.List;

public class BambooSourceAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private Context context;
	private List<MySongList> list;
	 private List<MySongList> lists;
	private int phonewidth;
	private int phoneheight;

	/**
	 * The cast means the context must be an Activity, otherwise ClassCastException is thrown.
	 */
	public BambooSourceAdapter(Context context, List<MySongList> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
	}

	// 刷新list
		public void setList(List<MySongList> list) {
			// Replaces the reference rather than the contents, then notifies the view so getCount
			// and getView run against the new list.
			this.list = list;
			notifyDataSetChanged();
		}
	@Override
	public int getCount() {
		// 最多显示3项
		if(list.size()<=3){
		return list.size();
		}else {
		return 3;
		}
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
		ViewHold viewHold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bamsource_list, null);
			viewHold = new ViewHold();
			// Icon width scales on a 640-wide base and its height on a 1136-high base: a 1080x1920
			// screen gives 108000/640 = 168 by 192000/1136 = 169.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(phonewidth*100/640,
					phoneheight*100/1136);
			viewHold.bam_img = (ImageView) convertView
					.findViewById(R.id.bam_img);
			viewHold.bam_img.setLayoutParams(layoutParams);
			viewHold.listTitleName = (TextView) convertView
					.findViewById(R.id.listTitleName);
			viewHold.listTitleNumber = (TextView) convertView
					.findViewById(R.id.listTitleNumber);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// Set on every call because a recycled row still carries the last position's text and
		// image.
		if (list.get(position).getSongname().equals("Like")) {
			viewHold.listTitleName.setText(context.getResources().getString(
					R.string.bamlike));
		} else {
			viewHold.listTitleName.setText(list.get(position).getSongname());
		}
		String total = context.getResources().getString(R.string.total);
		String string = String.format(total, list.get(position).getCount());
		viewHold.listTitleNumber.setText(string);
		if (list.get(position).getSongname().equals("Like")) {
			viewHold.bam_img.setImageResource(R.drawable.likelist_icon);
		} else {
			viewHold.bam_img.setImageResource(R.drawable.otherlist_icon);
		}
		 // Sizes each row to the full screen width and 100 per 1138 of the screen height, e.g.
		 // 192000/1138 = 168 px on a 1920-high screen; it runs for recycled rows as well as new
		 // ones.
		 android.widget.AbsListView.LayoutParams testtvlp=new AbsListView.LayoutParams(phonewidth, phoneheight*100/1138);  
		convertView.setLayoutParams(testtvlp);
		
		return convertView;
	}

	public class ViewHold {
		ImageView bam_img;
		TextView listTitleName;
		TextView listTitleNumber;
	}

	

}
