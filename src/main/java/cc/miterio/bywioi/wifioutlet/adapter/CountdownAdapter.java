/*
 * Binds Countdown records into square grid cells, each showing the outlet name, the remaining time
 * and whether the countdown will switch the outlet on or off. The constructor loads the current
 * user's outlets once to build a uid-to-name map, so a later rename shows only in a new adapter.
 * getView also keeps the caller's uid-to-TextView map pointing at the time field that currently
 * displays each uid.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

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
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountdownAdapter extends BaseAdapter {


	private Context context;
	private List<Countdown> countdowns_list;

	/**
	 * Owned by the caller and shared with it: getView writes the on-screen time view for each uid
	 * into this map.
	 */
	private Map<String,TextView> uidToCountDownTvs_map;
	private View.OnClickListener clickListener;

	private Map<String,String> uidToOutletName_map;
	/**
	 * These are static, so every instance shares one width and height, and the latest
	 * constructor's screen size wins.
	 */
	private static int size;
	private static int itemWidth;
	private static int itemHeight;
	private LayoutInflater inflater;
	private String newSocket;

	public CountdownAdapter(Activity context, List<Countdown> countdowns_list,
			Map<String,TextView> uidToCountDownTvs_map,View.OnClickListener click) {
		super();
		this.context = context;
		this.countdowns_list = countdowns_list;
		clickListener = click;
		newSocket=context.getString(R.string.newOutlet);
		WifiDevicesDao outletDao=new WifiDevicesDao(context);
		List<WifiDevices> outlets =outletDao.queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
		uidToOutletName_map=new HashMap<String,String>();
		for(WifiDevices outlet:outlets){
			uidToOutletName_map.put(outlet.getUid(), outlet.getName());
		}
		outlets.clear();
		this.uidToCountDownTvs_map=uidToCountDownTvs_map;
		size = countdowns_list.size();
		// Each cell is square, half of the first screen-pixel value on a side: for example 540 by
		// 540 when that value is 1080.
		itemWidth = PhoneUtil.getScreenPixels(context)[0] / 2;
		itemHeight = itemWidth;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only swaps the list; the grid shows the new data after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<Countdown> list){
		this.countdowns_list=list;
	}


	@Override
	public int getCount() {
		return countdowns_list.size();
	}

	@Override
	public Object getItem(int position) {
		return countdowns_list.get(position);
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
			convertView = inflater.inflate(R.layout.timing_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemWidth, itemHeight);
			convertView.setLayoutParams(param);
			holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.deviceName_tv = (TextView) convertView
					.findViewById(R.id.outletName_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.nightled_iv = (TextView) convertView
					.findViewById(R.id.lightledStatusA);
			holder.switch_iv = (TextView) convertView
					.findViewById(R.id.onOff_iv);
			holder.delete_timer_iv = (ImageView) 
					convertView.findViewById(R.id.delete_timer_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Countdown countdown=countdowns_list.get(position);
		String uid=countdown.getUid();
		int command=countdown.getCommand();
		 holder.date_tv.setText(R.string.surplusTime);		
				String deviceName = uidToOutletName_map.get(uid);
				// A missing or empty name falls back to the newOutlet string.
				if (deviceName == null||deviceName.length()==0) {
					deviceName = newSocket;
				}
				holder.deviceName_tv.setText(deviceName);
				holder.nightled_iv.setText(deviceName);
				// 0xff means the countdown is not running
				if(command==0xff){
					holder.time_tv.setText("00:00:00");
					holder.switch_iv.setText(R.string.notOpen);
				}else{
					int second=countdown.getSecond();
					holder.time_tv.setText(DateUtil.getTimeStr(second));
					// Command 0 shows off, and any other value except 0xff shows on.
					if(countdown.getCommand()==0){
						holder.switch_iv.setText(R.string.off);
					}else{
						holder.switch_iv.setText(R.string.on);
					}
				}
		// isSelected decides whether the delete icon shows. The icon's tag holds its Countdown,
		// and that icon is the view the shared click listener receives.
		if(countdown.isSelected){
			
			holder.delete_timer_iv.setVisibility(View.VISIBLE);
		}else{
			
			holder.delete_timer_iv.setVisibility(View.GONE);
		}

		holder.delete_timer_iv.setTag(countdown);
		holder.delete_timer_iv.setOnClickListener(clickListener);
	
		// A recycled cell reuses the same time view for a different uid, so every earlier entry
		// pointing at it is removed first. Removing from values() drops one match per call, hence
		// the loop until it returns false.
		while (uidToCountDownTvs_map.values().remove(holder.time_tv)) {
		}
		// put replaces any earlier entry, so two countdowns with the same uid leave only the cell
		// bound last in the map.
		uidToCountDownTvs_map.put(uid, holder.time_tv);
		return convertView;
	}

	private class Holder {
		TextView date_tv;
		TextView deviceName_tv;
		TextView time_tv;
		ImageView delete_timer_iv;
		TextView nightled_iv;
		TextView switch_iv;
	}
}
