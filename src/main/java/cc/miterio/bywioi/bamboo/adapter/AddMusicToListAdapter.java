/*
 * Supplies ListView rows for a list of song lists, each row showing an icon, the list's name and
 * its formatted song count. The constructor reads the screen size once through PhoneTool, and
 * getView uses the height to size the icon square on every newly inflated row. Rows keep their
 * ViewHold in the view tag, so a recycled row skips the findViewById lookups. A list whose name
 * equals "Like" is shown with a localized title and its own icon.
 */
package cc.miterio.bywioi.bamboo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.bo.MySongList;

import java.util.List;

public class AddMusicToListAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	private Context context;
	private List<MySongList> list;
	private int phonewidth;
	private int phoneheight;
/**
 * The context is cast to Activity, so any other kind of Context throws ClassCastException; element
 * 0 of the returned pair is kept as width and element 1 as height.
 */
public AddMusicToListAdapter(Context context, List<MySongList> list){
	this.context=context;
	this.list=list;
	inflater= LayoutInflater.from(context);
	phonewidth =PhoneTool.getViewWandH((Activity) context)[0];
	phoneheight=PhoneTool.getViewWandH((Activity) context)[1];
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
		ViewHold viewHold;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.bammusic_list, null);
			viewHold= new ViewHold();
			// Scales the icon to 100 px per 1136 px of screen height, with integer division: on a
			// 1920-high screen 192000/1136 gives a 169x169 square.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(phoneheight*100/1136
					, phoneheight*100/1136);
			viewHold.music_img=(ImageView) convertView.findViewById(R.id.music_img);
			viewHold.music_img.setLayoutParams(layoutParams);
			viewHold.titleName=(TextView) convertView.findViewById(R.id.titleName);
			viewHold.songNumber=(TextView) convertView.findViewById(R.id.songNumber);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold) convertView.getTag();
		}
		// Title and icon are set on every call, not only after inflation, because a recycled row
		// still shows the previous position's values.
		if(list.get(position).getSongname().equals("Like")){
			viewHold.titleName.setText(context.getResources().getString(R.string.bamlike));
		}else{
			viewHold.titleName.setText(list.get(position).getSongname());
		}
		// The total string is used as a format pattern with the list's count as its only argument.
		String total = context.getResources().getString(R.string.total);
		String string = String.format(total, list.get(position).getCount());
		viewHold.songNumber.setText(string);
		if(list.get(position).getSongname().equals("Like")){
			viewHold.music_img.setImageResource(R.drawable.likelist_icon);
		}else {
			viewHold.music_img.setImageResource(R.drawable.otherlist_icon);
		}
		return convertView;
	}
	
	public class ViewHold{
		ImageView music_img;//歌单缩略图
		TextView titleName;//歌单名称
		TextView songNumber;//歌单里的歌曲总数
	}

}
