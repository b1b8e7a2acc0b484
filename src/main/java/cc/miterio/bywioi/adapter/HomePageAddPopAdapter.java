/*
 * Serves a fixed menu of four labelled icons for the home page's add popup. Labels come from
 * string resources, and the icon for each position comes from getIcon. Each cell is one third of
 * the screen width wide and three quarters of that tall. Views are recycled through a Holder
 * stored as the row tag.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.ScreenInfo;

public class HomePageAddPopAdapter extends BaseAdapter {
	private Resources resources;
	private String[] content;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams lp;
	private int itemH;
	private ScreenInfo screenInfo;
	
	public HomePageAddPopAdapter(Context context) {
		resources=context.getResources();
		content=obtainData(resources);
		inflater=LayoutInflater.from(context);
		// The context must be an Activity for ScreenInfo, or this cast throws ClassCastException.
		screenInfo = new ScreenInfo((Activity) context);
		// At a width of 1080, itemH is 360, so each cell is 360x270 (360*3/4).
		itemH = screenInfo.getWidth()/3;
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
		Holder holder;
		if (convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.operation_item, null);
			// The same size is rebuilt for every new row, so sharing this one field is harmless.
			lp = new AbsListView.LayoutParams(itemH, itemH * 3/4 );
			convertView.setLayoutParams(lp);
			holder.icon=(ImageView) convertView.findViewById(R.id.top_img);
			holder.name=(TextView) convertView.findViewById(R.id.buttom_text);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		holder.name.setText(content[position]);
		holder.icon.setImageResource(getIcon(position)); 
		return convertView;
	}
	/**
	 * 初始化数据
	 * @param res
	 * @return
	 */
	private String[] obtainData(Resources res){
		// The order here must match the cases in getIcon, which pairs each position with its icon.
		String[] data={res.getString(R.string.wifi_config_search),res.getString(R.string.camera),res.getString(R.string.vidicon),res.getString(R.string.yun_duo)};
		return data;
	}
	/**
	 * 图标与列表对应
	 * @param position
	 * @return
	 */
	private int  getIcon(int position){
		// Starts from the first entry's icon, so any position past 3 still shows a valid image.
		int result=R.drawable.pop_wifi_icon;
		switch (position) {
		case 0:
			result=R.drawable.pop_wifi_icon;
			break;
		case 1:
			result=R.drawable.pop_camera_icon;
			break;
		case 2:
			result=R.drawable.pop_control_icon;
			break;
		case 3:
			result=R.drawable.yunmusic;
			break;
		default:
			break;
		}
		return result;
	}
	
	private class Holder{
		ImageView icon;
		TextView name;
	}

}
