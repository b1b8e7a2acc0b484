/*
 * Shows a fixed list of five labels, each row with the same icon and its label, and every row one
 * seventh of the screen height tall. The constructor builds the data and the row height once, and
 * getView uses both for each row. getView reuses recycled rows through a Holder kept in the view's
 * tag.
 */
package cc.miterio.bywioi.fragment;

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

public class RightMenuAdapter extends BaseAdapter{
	
	private Resources res;
	private String[] content;
	private LayoutInflater inflater;
	private int itemH;
	private ScreenInfo screenInfo;
	private AbsListView.LayoutParams lp=null;
	
	public RightMenuAdapter(Context context ){
		res=context.getResources();
		content=obtainData(res);
		inflater=LayoutInflater.from(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.screenInfo=new ScreenInfo((Activity) context);
		// Integer division, so a screen height of 1400 gives rows of 200 px.
		itemH=screenInfo.getHeight()/7;
	}
	/**
	 * Returns the same five labels each call, whatever resources are passed.
	 */
	private String[]   obtainData(Resources res){
		String[] data={"测试1","测试2","测试3","测试4","测试5"} ;
		return data;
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
		// A new row is inflated only when no recycled view is offered, and its Holder goes in the
		// tag so reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.health_left_menu_item,null);
			// The row was inflated without a parent, so it carries no list layout params until
			// this fixed height of itemH is set here.
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH );
			convertView.setLayoutParams(lp);
			holder.icon=(ImageView) convertView.findViewById(R.id.healthLeftMenuItem_iv);
			holder.name_tv=(TextView) convertView.findViewById(R.id.healthLeftMenuItem_tv);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.icon.setImageResource(setIcon(position));
		holder.name_tv.setText(content[position]);
		return convertView;
	}
	
	
	private class Holder{
		private ImageView icon;
		private TextView name_tv;
	}
	
	/**
	 * Positions 0 to 4 all map to the same drawable, and any other position returns 0.
	 */
	private int setIcon(int position){
		int iconId=0;
		switch (position) {
		case 0:
			iconId=R.drawable.about_wioi;
			break;
		case 1:
			iconId=R.drawable.about_wioi;
			break;
		case 2:
			iconId=R.drawable.about_wioi;
			break;
		case 3:
			iconId=R.drawable.about_wioi;
			break;
		case 4:
			iconId=R.drawable.about_wioi;
			break;

		default:
			break;
		}
		return iconId;
	}

}
