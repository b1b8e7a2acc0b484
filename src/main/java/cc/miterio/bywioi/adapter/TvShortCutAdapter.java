/*
 * Lists saved channel numbers as rows, each showing a zero-padded number, the channel name and,
 * when a matching programme entry exists, its now-playing line. Rows come from channelNos;
 * contents is only searched by channel id, so a channel without an entry gets an empty programme
 * line. Tapping a number opens a full-screen popup with three cyclic digit wheels. Each wheel
 * writes into one of three shared position fields, and the confirm button joins them into the new
 * number, saves it through UserDatabase and refreshes the list. Taps on a row's switch area go to
 * the listener passed in, with the row's channel on its tag.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import java.util.List;

public class TvShortCutAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ContentJsonItem> contents;// 推荐节目
	/**
	 * Source of the rows: its size is the row count and its order is the row order.
	 */
	private List<DBIrChannelNo> channelNos;
	private View.OnClickListener clickListener;
	/**
	 * Screen size, used to scale the row height and the wheel text.
	 */
	private ScreenInfo info;
	private PopupWindow popupWindow;
	/**
	 * Digits chosen in the edit popup, leading digit first. They are set when the popup opens,
	 * changed by the wheels and read by the confirm button.
	 */
	private int positionOne;
	private int positionTwo;
	private int positionThree;
	
	/**
	 * The context must be an Activity because it is cast for ScreenInfo; any other Context type
	 * throws ClassCastException here.
	 */
	public TvShortCutAdapter(Context context, List<ContentJsonItem> contentInfos, List<DBIrChannelNo> channelNos, 
			View.OnClickListener clickListener) {
		this.context = context;
		this.channelNos = channelNos;
		this.clickListener = clickListener;
		this.contents = contentInfos;
		inflater = LayoutInflater.from(context);
		info = new ScreenInfo((Activity) context);
	}
	
	/**
	 * Replaces both lists and asks the list to redraw, so row count and programme lookups both
	 * follow the new data.
	 */
	public void setData(List<ContentJsonItem> contentInfos, List<DBIrChannelNo> channelNos) {
		this.channelNos = channelNos;
		this.contents = contentInfos;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_tv_shortcut, null);	
			// Row height is 88/1136 of the screen height in integer math; a 1920 px tall screen
			// gives 1920 * 88 / 1136 = 148 px.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, info.getHeight() * 88 / 1136);
			convertView.setLayoutParams(layoutParams);
			vh.channel_number = (TextView) convertView.findViewById(R.id.item_channel_number);
			vh.channel_name = (TextView) convertView.findViewById(R.id.item_channel_name);
			vh.channel_program = (TextView) convertView.findViewById(R.id.item_channel_program);
			vh.channel_switch = (LinearLayout) convertView.findViewById(R.id.item_channel_switch);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final DBIrChannelNo channelNo = channelNos.get(position);
		// This may return null when no programme entry has this channel id; the null case clears
		// the programme text below.
		ContentJsonItem content = Helper.getContentJsonItem(contents, channelNo.channel_id);
		String channelnoStr;
		// channel_no is stored as text, so a value that is not an integer throws
		// NumberFormatException here. The number is padded to three digits: 5 becomes 005, 42
		// becomes 042, and 123 stays 123.
		int channelno = Integer.valueOf(channelNo.channel_no);
		if (channelno < 10) {
			channelnoStr = "00" + channelno;
		} else if (channelno < 100) {
			channelnoStr = "0" + channelno;
		} else {
			channelnoStr = channelno + "";
		}
		vh.channel_number.setText(channelnoStr);
		// The listener is set again on every bind, because a recycled view would otherwise keep
		// the channel of an earlier row.
		vh.channel_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditChannelNoDialog(channelNo);
			}
		});
		vh.channel_name.setText(channelNo.channel_name + "");
		// The now-playing line joins the entry's p1 and t1 with the now_play string. With no entry
		// the text is cleared, so a recycled row keeps no earlier programme.
		if (content != null) {
			vh.channel_program.setText(content.p1 + " " + content.t1 + " " + context.getString(R.string.now_play));
		} else {
			vh.channel_program.setText("");
		}
		// The shared click listener finds the tapped channel through the tag set on the next line.
		vh.channel_switch.setOnClickListener(clickListener);
		vh.channel_switch.setTag(channelNo);
		return convertView;
	}
	
	@Override
	public int getCount() {
		return channelNos.size();
	}
	
	@Override
	public Object getItem(int position) {
		return channelNos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches a row's views on its tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView channel_number, channel_name, channel_program;
		LinearLayout channel_switch;
	}
	
	/**
	 * Presets the wheels to the channel's current digits, reading the first three entries of
	 * Helper.getNumbers as digits with the first entry as the leading one.
	 */
	private void showEditChannelNoDialog(final DBIrChannelNo channelNo) {
		String[] items = Helper.getNumbers(Integer.valueOf(channelNo.channel_no));
		positionOne = Integer.parseInt(items[0]);
		positionTwo = Integer.parseInt(items[1]);
		positionThree = Integer.parseInt(items[2]);
		View view = LayoutInflater.from(context).inflate(R.layout.editbirthday_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);
		ImageView setBirthdayConfirm = (ImageView) view.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining and parsing drops leading zeros. For example, wheels at 0, 4, 2 give
				// 042, which is stored as 42 and shown again as 042 after the refresh.
				String numberstr = positionOne + "" + positionTwo + "" + positionThree;
				int numberint = Integer.parseInt(numberstr);
				channelNo.channel_no = numberint + "";
				// The saved object is the same one held in channelNos, so the redraw shows the new
				// number.
				UserDatabase userDatabase = new UserDatabase(context);
				userDatabase.saveOrUpdateDBIrChannelNo(channelNo);
				TvShortCutAdapter.this.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		ImageView birthday_pop_cancel = (ImageView) view.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		TextView birthday_pop_title = (TextView) view.findViewById(R.id.birthday_pop_title);
		birthday_pop_title.setText("调整频道号");
		WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
		// Each wheel shows 0 to 9 with three rows visible and wraps past 9 back to 0. Its text
		// size is 3% of the screen height.
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setAdapter(new NumericWheelAdapter(0, 9));
		day_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		// day_wv holds the last digit, month_wv the middle one and year_wv the leading one,
		// matching the order in which confirm joins them.
		day_wv.setCurrentItem(positionThree);
		WheelView month_wv = (WheelView) view.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setAdapter(new NumericWheelAdapter(0, 9));
		month_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		month_wv.setCurrentItem(positionTwo);
		WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setCyclic(true);
		year_wv.setAdapter(new NumericWheelAdapter(0, 9));
		year_wv.TEXT_SIZE = info.getHeight() * 3 / 100;
		year_wv.setCurrentItem(positionOne);
		// Listeners are added after setCurrentItem, so the presets do not pass through them; the
		// position fields already hold those values.
		year_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionOne = newValue;
			}
		});
		month_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionTwo = newValue;
			}
		});
		day_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionThree = newValue;
			}
		});
	}
}
