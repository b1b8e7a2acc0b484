/*
 * Lists channels as editable rows and lets the user change a channel's number with a three-digit
 * wheel popup. getView fills each recycled row from a DBIrChannelNo: the logo through BitmapUtils,
 * the name, a number and a selection image. The row's channel goes into view tags so the two
 * caller-supplied listeners can find it. Tapping the number opens showEditChannelNoDialog, which
 * seeds positionOne to positionThree, lets the wheels overwrite them and on confirm writes the new
 * number into the list item, saving through UserDatabase only when the channel is selected;
 * notifyDataSetChanged then redraws the rows.
 */
package cc.miterio.bywioi.ir.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class ControlChannelListAdapter extends ArrayAdapter<DBIrChannelNo> {

	private static final int RESOURCE_ID = R.layout.item_control_channel_edit;

	/**
	 * Picks what each row's number shows: the stored channel_no when true, the 1-based list
	 * position when false.
	 */
	private boolean isNewChannel = false;

	/**
	 * Supplied by the caller; each gets the row's DBIrChannelNo through the clicked view's tag
	 * (the title for the first, the selection image for the second).
	 */
	private View.OnClickListener controlCtrlTextListener, clickListener;

	private Context context;
	private List<DBIrChannelNo> chans;
	private UserDatabase userDb;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private Dialog dialog;
	private PopupWindow popupWindow;
	private ScreenInfo screenInfo;
	private Handler handler;
	private class ViewHolder {
		TextView txtTitle, txtNumber;
		ImageView imgIcon,move;
	}
	/**
	 * Digits currently chosen in the popup, first to third. The wheel listeners write them and the
	 * confirm button reads them, so only one popup's values live here at a time; each opening
	 * overwrites them from the channel being edited.
	 */
	int positionOne;
	int positionTwo;
	int positionThree;
	public ControlChannelListAdapter(Activity context, List<DBIrChannelNo> chans, boolean isNewChannel, View.OnClickListener controlCtrlTextListener,
			View.OnClickListener clickListener) {
		super(context, RESOURCE_ID, chans);
		this.context = context;
		this.chans = chans;
		this.isNewChannel = isNewChannel;
		this.controlCtrlTextListener = controlCtrlTextListener;
		this.clickListener = clickListener;
		userDb = new UserDatabase(context);
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		screenInfo=new ScreenInfo(context);
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder vh;
		// 向ListView填充布局
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_control_channel_edit, null);
			// Row height scales a 1136-pixel design height: a 1136-pixel screen gives 89, a
			// 1920-pixel screen gives 1920*89/1136 = 150 after integer division.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(),screenInfo.getHeight()*89/1136);
			convertView.setLayoutParams(param);
			vh = new ViewHolder();
			vh.imgIcon = (ImageView) convertView.findViewById(R.id.item_channel_icon_iv);
			vh.txtTitle = (TextView) convertView.findViewById(R.id.item_channel_name_tv);
			vh.txtNumber = (TextView) convertView.findViewById(R.id.item_channel_number_tv);
			vh.move=(ImageView) convertView.findViewById(R.id.item_channel_isSelect_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		DBIrChannelNo channel = getItem(position);
		// One shared config serves every row, so the same placeholder covers both the loading and
		// the failed state of each logo.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.channel_logo_null));
		// The logo address is a fixed host prefix followed by channel_img_src as stored on the
		// channel.
		bitmapUtils.display(vh.imgIcon, "http://img.vendor.example" + channel.channel_img_src, config);
		vh.txtTitle.setText(channel.channel_name);
		vh.txtTitle.setTag(channel);
		vh.txtTitle.setOnClickListener(this.controlCtrlTextListener);

		// 编辑频道
		if (isNewChannel) {
			vh.txtNumber.setText(channel.channel_no + "");
		} else {
			vh.txtNumber.setText((position + 1) + "");
		}
		// The listener captures this row's position, so a recycled row always edits the item it is
		// bound to now.
		vh.txtNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditChannelNoDialog(position);
			}
		});
		// Only pitch_on == 1 gets the checked image; any other value, including 0, gets the
		// unchecked one.
		if(channel.pitch_on == 1){
			vh.move.setImageResource(R.drawable.cb_control_b);
		}else{
			vh.move.setImageResource(R.drawable.cb_control_a);
		}
		vh.move.setTag(channel);
		vh.move.setOnClickListener(this.clickListener);

		return convertView;
	}

	/**
	 * 显示设置频道号码Dialog
	 *
	 * @param position 列表项位置
	 */
	private void showEditChannelNoDialog(final int position) {
		// Reads chans by position; this is the same list handed to super, so indexes match
		// getItem. Integer.valueOf throws if channel_no is not numeric.
		final DBIrChannelNo channel = chans.get(position);
		String[] items = Helper.getNumbers(Integer.valueOf(channel.channel_no));
		// The first three entries from Helper.getNumbers become the starting wheel digits.
		positionOne=Integer.parseInt(items[0]);
		positionTwo=Integer.parseInt(items[1]);
		positionThree=Integer.parseInt(items[2]);
		View view = LayoutInflater.from(context).inflate(R.layout.editbirthday_pop, null);
		  popupWindow = null;
		// The popup covers the whole screen with a transparent background and shows its content
		// anchored to the bottom.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);
		ImageView setBirthdayConfirm=(ImageView) view.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Digits are joined then parsed, so wheels at 0, 4, 5 give "045" and then 45;
				// leading zeros are dropped.
				String numberstr = positionOne+""+positionTwo+""+positionThree;
				int numberint =Integer.parseInt(numberstr);
		
				// For a selected channel the number is swapped: every other selected channel
				// already holding the new number takes this channel's old number, and both are
				// saved. Example: A=5 and B=12, set A to 12, then B becomes 5 and A becomes 12.
				if (channel.isSelected) {
					for (int i = 0; i < chans.size(); i++) {
						DBIrChannelNo channelNo;
						// Compared with the parsed value's string, so a stored "45" matches wheels
						// reading 0, 4, 5.
						if (chans.get(i).isSelected && chans.get(i).channel_no.equals(String.valueOf(numberint))) {
							channelNo = chans.get(i);
							channelNo.channel_no = channel.channel_no;
							userDb.saveOrUpdateDBIrChannelNo(channelNo);
						}
					}
					channel.channel_no = String.valueOf(numberint);
					userDb.saveOrUpdateDBIrChannelNo(channel);
				} else {
					channel.channel_no = String.valueOf(numberint);
				}
				notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		ImageView birthday_pop_cancel=(ImageView) view.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
		TextView birthday_pop_title=(TextView) view.findViewById(R.id.birthday_pop_title);
		birthday_pop_title.setText("调整频道号");
		final WheelView day_wv=(WheelView) view.findViewById(R.id.day_wv);
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setAdapter(new NumericWheelAdapter(0, 9));
		// Digit size is 3% of screen height, e.g. 34 on a 1136-pixel screen.
		day_wv.TEXT_SIZE=screenInfo.getHeight()*3/100;
		// The layout's day, month and year wheels hold the third, second and first digits; the
		// wheels are cyclic, so 9 rolls to 0.
		day_wv.setCurrentItem(positionThree);
		final WheelView month_wv=(WheelView) view.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setAdapter(new NumericWheelAdapter(0, 9));
		month_wv.TEXT_SIZE=screenInfo.getHeight()*3/100;
		month_wv.setCurrentItem(positionTwo);
		final WheelView year_wv=(WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setCyclic(true);
		year_wv.setAdapter(new NumericWheelAdapter(0, 9));
		year_wv.TEXT_SIZE=screenInfo.getHeight()*3/100;
		year_wv.setCurrentItem(positionOne);
		// Each listener stores the wheel's new index, which equals the digit because the adapters
		// run 0 to 9.
		year_wv.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				positionOne = newValue;
				
			}
		});
		
		month_wv.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				positionTwo = newValue;
				
			}
		});
		
		day_wv.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				positionThree = newValue;
				
			}
		});
		
	}

	/**
	 * Builds a dialog with three digit fields stepped by plus and minus buttons; OK joins them
	 * into the channel's number in memory only, with no userDb write.
	 */
	private void showEditNumberDialog(final int position) {
		dialog = new Dialog(context, R.style.dialogStyle);
		View view = inflater.inflate(R.layout.dialog_channel_edit, null);
		dialog.setContentView(view);
		final EditText et1 = (EditText) view.findViewById(R.id.channel_edit_et1);
		final EditText et2 = (EditText) view.findViewById(R.id.channel_edit_et2);
		final EditText et3 = (EditText) view.findViewById(R.id.channel_edit_et3);
		// TYPE_NULL keeps the soft keyboard off, so the digits change only through the buttons and
		// always stay 0 to 9.
		et1.setInputType(InputType.TYPE_NULL);
		et2.setInputType(InputType.TYPE_NULL);
		et3.setInputType(InputType.TYPE_NULL);
		final DBIrChannelNo channel = chans.get(position);
		String[] items = Helper.getNumbers(Integer.valueOf(channel.channel_no));
		et1.setText(items[0]);
		et2.setText(items[1]);
		et3.setText(items[2]);

		ImageButton btn1Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn1Plus);
		ImageButton btn2Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn2Plus);
		ImageButton btn3Plus = (ImageButton) view.findViewById(R.id.channel_edit_btn3Plus);
		btn1Plus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int temp = Integer.parseInt(et1.getText().toString());
				// Plus wraps 9 to 0; the minus buttons below wrap 0 to 9.
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et1.setText(temp + "");
			}
		});
		btn2Plus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				int temp = Integer.parseInt(et2.getText().toString());
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et2.setText(temp + "");
			}
		});
		btn3Plus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				int temp = Integer.parseInt(et3.getText().toString());
				if (temp < 9) {
					temp++;
				} else {
					temp = 0;
				}
				et3.setText(temp + "");
			}
		});

		ImageButton btn1Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn1Sub);
		ImageButton btn2Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn2Sub);
		ImageButton btn3Sub = (ImageButton) view.findViewById(R.id.channel_edit_btn3Sub);
		btn1Sub.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int temp = Integer.parseInt(et1.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et1.setText(temp + "");
			}
		});
		btn2Sub.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int temp = Integer.parseInt(et2.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et2.setText(temp + "");
			}
		});
		btn3Sub.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int temp = Integer.parseInt(et3.getText().toString());
				if (temp > 0) {
					temp--;
				} else {
					temp = 9;
				}
				et3.setText(temp + "");
			}
		});
		Button btnOk = (Button) view.findViewById(R.id.dialog_channel_ok);
		Button btnCancel = (Button) view.findViewById(R.id.dialog_channel_cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// As in the popup, "0", "4", "5" joins to "045" and is stored as "45".
				String str = et1.getText().toString() + et2.getText() + et3.getText();
				int number = Integer.parseInt(str);
				channel.channel_no = String.valueOf(number);
				notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private int getOtherLocation(int cId) {
		int size = chans.size();
		for (int i = 0; i < size; i++) {
		}

		return -1;
	}
}
