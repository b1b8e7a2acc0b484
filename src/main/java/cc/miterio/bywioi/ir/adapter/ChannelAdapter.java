/*
 * Fills a two-column channel grid from programme items, showing each channel's current and next
 * programme with times, its logo, and its stored number, name and favourite flag. Stored records
 * are matched to each item by channel code through Helper.getDBIrChannelNo. Tapping the heart
 * opens a full-screen popup that flips the favourite flag, saves the record through UserDatabase
 * and redraws. Tapping the cell body starts ForecastActivity with the matched record. Logos load
 * through xUtils BitmapUtils, with a placeholder shown while loading or on failure.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.activity.ForecastActivity;
import cc.miterio.bywioi.ir.activity.ProgramInfoActivity;
import cc.miterio.bywioi.ir.bo.ChannelJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PopupWindowUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<ChannelJsonItem>{
	private static final int RESOURCE_ID = R.layout.item_channel;
	private Boolean islikechecked=false;
	private Context context;
	private List<ChannelJsonItem> channels;
	/**
	 * Stored channel records; an item whose code has no match here shows a blank title and number
	 * and cannot be marked favourite.
	 */
	private List<DBIrChannelNo> channelNos;
	private UserDatabase userDB;
	private BitmapUtils bitmapUtils;
	/**
	 * One display config is shared by all rows, and its placeholders are set again on each bind.
	 */
	private BitmapDisplayConfig config;
	private LayoutInflater inflater;
	private Dialog dialog;
	private int itemWidth;
	/**
	 * popView and popupWindow hold only the most recently opened favourite popup; each
	 * showAddLikeDialog call replaces both.
	 */
	private View popView; // 弹出窗口
	private PopupWindow popupWindow;
	
	public ChannelAdapter(Context context , List<ChannelJsonItem> channels , List<DBIrChannelNo> channelNos) {
		super(context, RESOURCE_ID, channels);
		
		this.context = context;
		this.channels = channels;
		this.channelNos = channelNos;
		
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		
		userDB = new UserDatabase(context);
		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Cell width is half the screen width after removing 15 pixels, with integer division: a
		// 1080-pixel screen gives (1080-15)/2 = 532.
		itemWidth = (width-15) / 2;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		final int tempPosition = position;
		
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_channel, null);
			vh.imgLike = (ImageView) convertView.findViewById(R.id.channel_imgLike);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.channel_txtName);
			vh.txtNumber = (TextView) convertView.findViewById(R.id.channel_txtNumber);
			
			vh.txtFirst1 = (TextView) convertView.findViewById(R.id.channel_txtFirst1);
			vh.txtFirst2 = (TextView) convertView.findViewById(R.id.channel_txtFirst2);
			vh.txtNext1 = (TextView) convertView.findViewById(R.id.channel_txtNext1);
			vh.txtNext2 = (TextView) convertView.findViewById(R.id.channel_txtNext2);
			
			vh.txtFirstTime = (TextView) convertView.findViewById(R.id.channel_txtFirstTime);
			vh.txtNextTime = (TextView) convertView.findViewById(R.id.channel_txtNextTime);
			
			vh.firstView = (LinearLayout) convertView.findViewById(R.id.channel_firstView);
			vh.nextView = (LinearLayout) convertView.findViewById(R.id.channel_nextView);
			
			vh.item_group_ll = (LinearLayout) convertView
					.findViewById(R.id.item_group_ll);
			vh.channel_logo = (ImageView) convertView
					.findViewById(R.id.channel_logo);
			vh.channel_ll = (LinearLayout) convertView
					.findViewById(R.id.channel_ll);
			// The group height is 0.9 of the cell width, truncated to int, so a width of 532 gives
			// 478. It is set only on inflate, and recycled rows keep it.
			int height = (int) (0.9 * itemWidth);
			ViewGroup.LayoutParams lp = vh.item_group_ll.getLayoutParams();
			lp.height = height;
			vh.item_group_ll.setLayoutParams(lp);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		ChannelJsonItem channel = getItem(position);
		// Matched by c1 (channel code). When no stored number matches, the title and number are blanked
		// and the heart shows as not favourite.
		final DBIrChannelNo channelNo = Helper.getDBIrChannelNo(channelNos, channel.c1);
		if (channelNo != null) {
			vh.txtTitle.setText(channelNo.channel_name);
			vh.txtNumber.setText(channelNo.channel_no);
			if (channelNo.is_love.equals("1")) {
				vh.imgLike.setImageDrawable(context.getResources().getDrawable(R.drawable.img_love_s));
			}else {
				vh.imgLike.setImageDrawable(context.getResources().getDrawable(R.drawable.img_love));
			}
		}else {
			vh.txtTitle.setText("");
			vh.txtNumber.setText("");
			vh.imgLike.setImageDrawable(context.getResources().getDrawable(R.drawable.img_love));
		}
		
		vh.txtFirstTime.setText(channel.t1+" ");
		vh.txtNextTime.setText(channel.t2+" ");
		
		// Names over six characters go on two lines: the first from Helper.longStringCut, the
		// second from index 6 to the end. p2 (next programme) below is split the same way.
		if (channel.p1.length() > 6) {
			vh.txtFirst1.setText(Helper.longStringCut(channel.p1, 6));
			vh.txtFirst2.setText(channel.p1.substring(6, channel.p1.length()));
			vh.txtFirst2.setVisibility(View.VISIBLE);
		}else {
			vh.txtFirst1.setText(channel.p1);
			vh.txtFirst2.setVisibility(View.GONE);
		}
		
		if (channel.p2.length() > 6) {
			vh.txtNext1.setText(Helper.longStringCut(channel.p2, 6));
			vh.txtNext2.setText(channel.p2.substring(6, channel.p2.length()));
			vh.txtNext2.setVisibility(View.VISIBLE);
		}else {
			vh.txtNext1.setText(channel.p2);
			vh.txtNext2.setVisibility(View.GONE);
		}
		
		// The listener captures the bound position and this row's heart view, so the popup acts on
		// the item the row showed when it was last bound.
		final ViewHolder holder = vh;
		vh.imgLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddLikeDialog(tempPosition, holder.imgLike);
			}
		});
		
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		// The item's logo path is appended to a fixed base address. The shared config shows the
		// placeholder drawable during loading and on failure.
		bitmapUtils.display(vh.channel_logo, "http://img.example" + channel.channelLogo, config);
		
		vh.channel_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The matched stored record, or null when none matched, is passed as the channelNo
				// extra.
				Intent intent=new Intent(context, ForecastActivity.class);
				intent.putExtra("channelNo", channelNo);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Starts ProgramInfoActivity with the programme id, name and number as string extras.
	 */
	private void goProgramInfo(String id,String number,String name) {
        Intent intent = new Intent(context, ProgramInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }
	
	private void showAddLikeDialog(int position, ImageView img) {
		// The item and its record are looked up again by position, so they reflect the list
		// contents at the moment of the tap.
		ChannelJsonItem channelItem = channels.get(position);
		final DBIrChannelNo channelNo = Helper.getDBIrChannelNo(channelNos, channelItem.c1);
		// channels without a stored channel number cannot be marked as favourite
		if (channelNo == null) {
			return;
		}
		
		popView = null;
		popupWindow = null;
		popView = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_like, null);
		popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		TextView txtTitle = (TextView) popView.findViewById(R.id.dialog_title);
		String isLike = channelNo.is_love;
		// The title offers removal when the flag is "1" and addition for any other value.
		if (isLike.equals("1")) {
			txtTitle.setText(R.string.delete_favorate);
		}else {
			txtTitle.setText(R.string.add_favorate);
		}
		
		
		Button btnOk = (Button) popView.findViewById(R.id.dialog_ok);
		Button btnCancel = (Button) popView.findViewById(R.id.dialog_cancel);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popupWindow is read from the field at click time, which is the popup built by
				// this call unless another has been opened since.
				popupWindow.dismiss();
				String state;
				// OK turns "0" into "1" and any other value into "0". It updates the record object
				// held in channelNos and writes it through saveOrUpdateDBIrChannelNo. It then sets
				// the heart image at once and redraws all rows.
				if (isLike.equals("0")) {
					state = "1";
				}else {
					state = "0";
				}
				channelNo.is_love = state;
				userDB.saveOrUpdateDBIrChannelNo(channelNo);
				if (state.equals("1")) {
					img.setImageDrawable(context.getResources().getDrawable(R.drawable.img_love_s));
				}else {
					img.setImageDrawable(context.getResources().getDrawable(R.drawable.img_love));
				}
				notifyDataSetChanged();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}
	
	public  void setIsLikeChecked(Boolean b){
		islikechecked=b;
	}
	
	@Override
	public int getCount() {
		// The count comes from the same list given to the superclass, so it matches the positions
		// getItem serves.
		return channels.size();
	}
	
	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		LinearLayout channel_ll;
		ImageView channel_logo;
		ImageView imgLike;
		TextView txtTitle;
		TextView txtNumber;
		
		TextView txtFirst1;
		TextView txtFirst2;
		TextView txtNext1;
		TextView txtNext2;
		
		TextView txtFirstTime;
		TextView txtNextTime;
		
		LinearLayout firstView;
		LinearLayout nextView;
		LinearLayout item_group_ll;
	}

}
