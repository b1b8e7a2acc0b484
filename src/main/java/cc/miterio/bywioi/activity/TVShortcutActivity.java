/*
 * Shows a remote control's shortcut TV channels in a swipe list, and sends infrared key commands
 * through IrAction for power, volume, channel up/down and channel-number taps. Each resume loads
 * the shortcut channels from UserDatabase on a background thread, seeding six defaults if none
 * exist. It then binds them to the adapter and asks the server for the current programs of those
 * channels. A channel tap turns its number into one IR code per digit and queues them in
 * currentIrCodeList; changeProgramHandler sends the head of the queue, and TvShortCutReceiver
 * schedules the next send only after the device reports success. remoteControl, devices and
 * irkeyValue are set in initView and read by the send paths.
 */
package cc.miterio.bywioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adapter.TvShortCutAdapter;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.ForecastActivity;
import cc.miterio.bywioi.ir.bo.ContentJson;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenu;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuCreator;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuItem;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuListView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.BitmpTouchChecker;
import cc.miterio.bywioi.wifioutlet.view.CustomImagView;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电视快捷栏activity
 */
public class TVShortcutActivity extends BaseFragmentActivity implements
		View.OnLongClickListener {
	private SwipeMenuListView tv_swipe_lv;
	/**
	 * Program info from the server; findview sets it to an empty list so the adapter can be built
	 * before the first response arrives.
	 */
	private List<ContentJsonItem> contentJsonItems;
	private ImageView titleBack;
	private TextView titleContent;
	private ScreenInfo screenInfo;
	private ImageView titleMore;
	private Context context;
	private SwipeMenuCreator creator;

	private CustomImagView tv_volume_up, tv_volume_down, tv_channel_up,
			tv_channel_down;
	private LinearLayout tv_power_ll;
	private MicroSmartApplication application;
	private UserDatabase database;
	private IrAction irAction;
	private View customView;
	private PopupWindow popupwindow;
	/**
	 * Shortcut channels of the current remote, filled by initdata; list positions match the swipe
	 * list rows, so item clicks and menu clicks index into it directly.
	 */
	private List<DBIrChannelNo> irChannelNos;
	private TvShortCutAdapter shortCutAdapter;
	private TvShortCutReceiver cutReceiver;
	private ImageView tvbox_power_iv;
	/**
	 * Remote being shown, taken from the application's current selection in initView and re-read
	 * in ctrlControl before each key send.
	 */
	private DBUserRemoteControl remoteControl;
	/**
	 * Outlet found by the remote's e_id; it stays null if e_id is null at startup, and it is
	 * passed to IrAction with every command.
	 */
	private WifiDevices devices;
	private String irkeyValue;// 电视electricType=01 电视盒=03
	/**
	 * Last command bytes built by CmdUtil, for either a key press or a queued channel digit.
	 */
	private byte[] currentIrAirCtrlCmd;
	private DBIrCode currentDBIrCode;
	private DBIrCode dbIrCode;
	/** 指令集合 */
	private List<DBIrCode> currentIrCodeList = new ArrayList<DBIrCode>();

	private int popwindow = 0; // 0没打开 1打开

	@Override
	protected int getContentViewID() {
		return R.layout.layout_tv_shortcut;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		screenInfo = new ScreenInfo(this);
		application = MicroSmartApplication.getInstance();
		database = new UserDatabase(context);
		// Registered here and removed by finishActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
		remoteControl = application.getNowUsercontrol();
		// The outlet is only looked up when the remote has an e_id; ctrlControl looks it up again
		// on each key press.
		if (remoteControl.e_id != null) {
			devices = new WifiDevicesDao(context).queryOutletByUid(
					remoteControl.e_id, application.getU_id());
		}

		irAction = new IrAction(context, 1);
		// findview must run before the type check below, because it assigns tv_power_ll.
		findview();
		// Type "01" uses key prefix "3101" and hides the power row, and type "03" uses "3102" and
		// shows it. Key codes are this prefix plus a two-character suffix, e.g. "3102" + "13"
		// gives "310213".
		if (remoteControl.type.equals("01")) {
			irkeyValue = "3101";
			tv_power_ll.setVisibility(View.GONE);
		} else if (remoteControl.type.equals("03")) {
			irkeyValue = "3102";
			tv_power_ll.setVisibility(View.VISIBLE);
		}
		// Listens on Constant.programSetAction, the same action string given to
		// irAction.irControl, so replies to sent commands arrive here; onDestroy unregisters it.
		cutReceiver = new TvShortCutReceiver();
		BroadcastUtil.recBroadcast(cutReceiver, context,
				Constant.programSetAction);

		customView = LayoutInflater.from(context).inflate(R.layout.popup_set,
				null);
		// The popup is built once and reused; findview's title button shows and hides it.
		popupwindow = new PopupWindow(customView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up database changes made while this screen was hidden.
		initdata();
	}

	private void initdata() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; the result is read only in onPostExecute.
				irChannelNos = database.queryShortCutDBIrChannelNo(
						application.getU_id(), remoteControl.id + "");
				// When the remote has no shortcut rows yet, six default rows are inserted and then
				// queried again, so the list shows the seeded rows.
				if (irChannelNos.size() == 0) {
					List<DBIrChannelNo> channelNos = new ArrayList<DBIrChannelNo>();
					for (int i = 0; i < 6; i++) {
						DBIrChannelNo no = new DBIrChannelNo();
						no.setIr_device_id(remoteControl.id + "");
						no.setChannel_id((i + 1) + "");
						// A default row taps as the single digit "0", giving one code, e.g. "3101"
						// + "0" + "0" = "310100".
						no.setChannel_no("0");
						if (i == 0) {
							no.setChannel_name("CCTV-1综合频道");
						} else if (i == 1) {
							no.setChannel_name("CCTV-2财经频道");
						} else if (i == 2) {
							no.setChannel_name("CCTV-3综艺频道");
						} else if (i == 3) {
							no.setChannel_name("CCTV-4(亚洲)");
						} else if (i == 4) {
							no.setChannel_name("CCTV-5体育频道");
						} else if (i == 5) {
							no.setChannel_name("CCTV-6电影频道");
						}
						no.setChannel_img_src("");
						no.setSeq_no(0);
						no.setIs_love("0");
						// is_shortcut holds the 1-based slot number, "1" to "6".
						no.setIs_shortcut((i + 1) + "");
						no.setPitch_on(0);
						no.setUsername(application.getU_id());

						channelNos.add(no);
					}
					database.inDBIrChannelNo(channelNos);
					irChannelNos = database.queryShortCutDBIrChannelNo(
							application.getU_id(), remoteControl.id + "");
				}
				return null;
			};

			// Runs on the UI thread; the first load creates the adapter and swipe menu, and later
			// loads only replace the data.
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (shortCutAdapter != null) {
					shortCutAdapter.setData(contentJsonItems, irChannelNos);
				} else {
					shortCutAdapter = new TvShortCutAdapter(context,
							contentJsonItems, irChannelNos,
							new SwitchChannelListener());
					tv_swipe_lv.setAdapter(shortCutAdapter);
					initListViewMenu();
				}
				// The request is made after the adapter exists, because callBack calls
				// shortCutAdapter.setData.
				getShortCutChannel();
			};
		}.execute();
	}

	private void findview() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(remoteControl.name);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.zz);
		titleMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// popwindow mirrors whether the popup is open, so the title button toggles it.
				if (popwindow == 0) {
					popupwindow.showAsDropDown(arg0, 0, 5);
					popwindow = 1;

					// The popup's listeners are attached again each time it opens, and each
					// handler closes the popup and resets the flag.
					customView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// A touch that reaches the popup's root closes it; returning false
							// leaves the event unconsumed.
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
								popwindow = 0;
							}
							return false;
						}
					});

					Button control = (Button) customView.findViewById(R.id.control);
					control.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Type "01" opens TVControlActivity and any other type opens
							// TVBoxControlActivity; both get the remote's uuid.
							if (remoteControl.type.equals("01")) {
								// 电视
								Intent intent = new Intent(context, TVControlActivity.class);
								intent.putExtra("device_ID", remoteControl.uuid);
								startActivity(intent);
							} else {
								//电视盒
								Intent intent = new Intent(context, TVBoxControlActivity.class);
								intent.putExtra("device_ID", remoteControl.uuid);
								startActivity(intent);
							}
							popupwindow.dismiss();
							popwindow = 0;
						}
					});

					Button modify = (Button) customView.findViewById(R.id.modify);
					modify.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Passes a fresh copy read from the database by uuid, not the
							// in-memory remoteControl.
							DBUserRemoteControl control = new UserDatabase(context).queryDBUserRemoteControlByUUID(remoteControl.uuid,
									MicroSmartApplication.getInstance().getU_id());
							Intent socketintent = new Intent(context,ControlModifyActivity.class);
							socketintent.putExtra("control", control);
							startActivity(socketintent);
							popupwindow.dismiss();
							popwindow = 0;
						}
					});
				}else if (popwindow == 1 && popupwindow != null&& popupwindow.isShowing()) 
				{
					popupwindow.dismiss();
					popwindow = 0;
				}

			}
		});
		titleMore.setVisibility(View.VISIBLE);
		tv_swipe_lv = (SwipeMenuListView) getView(R.id.tv_swipe_lv);
		contentJsonItems = new ArrayList<ContentJsonItem>();
		tv_swipe_lv.setOnMenuItemClickListener(new MenuItemClickListener());
		tv_swipe_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes irChannelNos directly.
				DBIrChannelNo no = irChannelNos.get(arg2);
				Intent intent = new Intent(context, ForecastActivity.class);
				intent.putExtra("channelNo", no);
				context.startActivity(intent);
			}
		});
		tv_volume_up = (CustomImagView) getView(R.id.tvortvbox_vol_up);
		tv_volume_down = (CustomImagView) getView(R.id.tvortvbox_vol_down);
		tv_channel_up = (CustomImagView) getView(R.id.tvortvbox_channel_up);
		tv_channel_down = (CustomImagView) getView(R.id.tvortvbox_channel_down);
		tv_volume_up.setOnClickListener(this);
		tv_volume_down.setOnClickListener(this);
		tv_channel_up.setOnClickListener(this);
		tv_channel_down.setOnClickListener(this);
		tv_volume_up.setOnLongClickListener(this);
		tv_volume_down.setOnLongClickListener(this);
		tv_channel_up.setOnLongClickListener(this);
		tv_channel_down.setOnLongClickListener(this);

		// Each image button gets a touch checker built from a bitmap; the up buttons share one
		// bitmap and the down buttons another.
		tv_volume_up
				.setTouchChecker(new BitmpTouchChecker(BitmapFactory
						.decodeResource(TVShortcutActivity.this.getResources(),
								R.drawable.vol_channel_up_normal)));
		tv_volume_down
				.setTouchChecker(new BitmpTouchChecker(BitmapFactory
						.decodeResource(TVShortcutActivity.this.getResources(),
								R.drawable.vol_channel_down_normal)));

		tv_channel_up
				.setTouchChecker(new BitmpTouchChecker(BitmapFactory
						.decodeResource(TVShortcutActivity.this.getResources(),
								R.drawable.vol_channel_up_normal)));
		tv_channel_down
				.setTouchChecker(new BitmpTouchChecker(BitmapFactory
						.decodeResource(TVShortcutActivity.this.getResources(),
								R.drawable.vol_channel_down_normal)));
		tv_power_ll = (LinearLayout) getView(R.id.tv_power_ll);// 电视电源键
		// The TV power row and the box power image both route to onClick, which tells them apart
		// by view id.
		tv_power_ll.setOnClickListener(this);
		tv_power_ll.setOnLongClickListener(this);
		tvbox_power_iv = (ImageView) getView(R.id.tvbox_power_iv);// 电视盒电源键
		tvbox_power_iv.setOnClickListener(this);
		tvbox_power_iv.setOnLongClickListener(this);
	}

	private void getShortCutChannel() {

		RequestParams requestParams = new RequestParams("UTF-8");
		// The request carries a string Helper builds from the current shortcut channels, so the
		// server answers for the same rows the list shows.
		String likeChannels = Helper.getLikeChannel(irChannelNos);
		requestParams.addQueryStringParameter("loveChannels", likeChannels);
		HttpRequest.getInstance().sendRequest(callBack,
				"http://server.example:8888/enterainment/getLoveChannelCurrPro", requestParams);
	}

	/**
	 * contentJsonItems is replaced only when the server returns at least one item; otherwise the
	 * previous program info stays and a toast is shown.
	 */
	BaseRequestCallBack<ContentJson> callBack = new BaseRequestCallBack<ContentJson>(
			ContentJson.class) {
		@Override
		public void successCallBack(ContentJson result) {
			if (result != null && result.p.size() > 0) {
				contentJsonItems = result.p;
				shortCutAdapter.setData(contentJsonItems, irChannelNos);
			} else {
				ToastUtil.showToast(context, getString(R.string.noMoreData));
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.showToast(context, getString(R.string.dataGetFail));
		}
	};

	private void initListViewMenu() {
		if (creator != null) {
			creator = null;
		}

		// Each row gets one swipe button at index 0, 90dp wide, which MenuItemClickListener maps
		// to opening SelectTVShortCutItemActivity.
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x37, 0xAB, 0xCE)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.shortcut_channel_change);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		tv_swipe_lv.setMenuCreator(creator);
	}

	private class MenuItemClickListener implements
			SwipeMenuListView.OnMenuItemClickListener {
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:
				Intent intent = new Intent(context,SelectTVShortCutItemActivity.class);
				// Hands over the channel record of the swiped row, so the chosen replacement can
				// be tied to it.
				intent.putExtra("changeChannelNo", (Serializable) irChannelNos.get(position));
				TVShortcutActivity.this.startActivity(intent);
				
				break;
			}
		}
	}

	private int dp2px(int dp) {
		// Converts density-independent pixels using the screen's display metrics; e.g. 90dp on a
		// density-2.0 screen gives 180 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		// Vibrates only when the remote's isVibrator is "1"; nothing is sent if remoteControl is
		// null.
		if (remoteControl != null) {
			if (remoteControl.isVibrator != null && remoteControl.isVibrator.equals("1")) 
			{
				new VibratorUtil().setVirbrator(context);
			}

			switch (v.getId()) {
			case R.id.tv_power_ll:
				// 电源
				ctrlControl( "310110");
				break;
			case R.id.tvbox_power_iv:
				// 电源
				ctrlControl(irkeyValue + "10");
				break;
			case R.id.tvortvbox_vol_up:
				// 上音量
				ctrlControl(irkeyValue + "13");
				break;
			case R.id.tvortvbox_vol_down:
				// 下音量
				ctrlControl(irkeyValue + "14");
				break;
			case R.id.tvortvbox_channel_up:
				// 上频道
				ctrlControl(irkeyValue + "15");
				break;
			case R.id.tvortvbox_channel_down:
				// 下频道
				ctrlControl(irkeyValue + "16");
				break;
			}
		}

	}

	private void ctrlControl(String keyValue) {
		if (remoteControl != null) {
			// The IR code is looked up with the remote held before the refresh, then remoteControl
			// and devices are read again from the application and database.
			dbIrCode = database.queryInfraRed(remoteControl.id + "",keyValue, application.getU_id());
			remoteControl = application.getNowUsercontrol();
			devices = new WifiDevicesDao(context).queryOutletByUid(remoteControl.e_id, application.getU_id());
			// With no bound e_id the user is asked to bind an IR device instead, even if a learned
			// code exists.
			if (remoteControl.e_id == null|| remoteControl.e_id.equals("")) {
				bindingIr();
			} else {
				if (dbIrCode == null) {
					// A bound remote without a stored code for this key only shows a toast.
					ToastUtil.show(context, R.string.noIrCode_isLearn, 0);
				} else {
					currentIrAirCtrlCmd =CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), remoteControl.e_id,dbIrCode.ir_value);
					irAction.irControl(currentIrAirCtrlCmd, devices,Constant.programSetAction, true, 4);
				}
			}
		}
	}

	private void bindingIr() {
		PromptPopUtil.getInstance().showPromptPop(context,
				getString(R.string.controlnoIrDevice_isBinding),
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PromptPopUtil.getInstance().dismissPop();
						// isBindingIr is set before ControlModifyActivity opens, and the dialog is
						// dismissed first.
						MicroSmartApplication.getInstance().isBindingIr = true;
						Intent intent = new Intent(context,
								ControlModifyActivity.class);
						Bundle bundel = new Bundle();
						bundel.putSerializable("control", remoteControl);
						intent.putExtras(bundel);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		if (cutReceiver != null) {
			// Setting the field to null stops a second unregister if this runs again.
			BroadcastUtil.unregisterBroadcast(cutReceiver, context);
			cutReceiver = null;
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves long presses unconsumed, so the view's normal handling continues.
		return false;
	}

	private class SwitchChannelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view carries its DBIrChannelNo as its tag.
			DBIrChannelNo channelNo = (DBIrChannelNo) v.getTag();
			if ("1".equals(remoteControl.isVibrator)) {
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(TVShortcutActivity.this);
			}

			if (remoteControl.e_id != null
					&& remoteControl.e_id.length() > 0) {
				String channel_No = channelNo.channel_no;
				List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
				List<String> noIrCodes = new ArrayList<String>();
				dbIrCodes.clear();
				noIrCodes.clear();
				// One code per digit: channel "12" with prefix "3101" looks up "310101" then
				// "310102".
				for (int i = 0; i < channel_No.length(); i++) {
					String combinedCode = irkeyValue + "0"+ channel_No.charAt(i);
					DBIrCode dbIrCode = database.queryInfraRed(remoteControl.id + "", combinedCode,application.getU_id());
					// A missing digit is recorded, but the loop goes on so every missing digit is
					// reported at once.
					if (dbIrCode == null) {
						noIrCodes.add(channel_No.charAt(i) + "");
					}
					dbIrCodes.add(dbIrCode);
				}
				if (noIrCodes != null && noIrCodes.size() > 0) {
					String btnName = "";
					for (int i = 0; i < noIrCodes.size(); i++) {
						String temp = getString(R.string.keyNo)+ noIrCodes.get(i) + ",";
						btnName += temp;
					}
					// Drops the trailing comma; e.g. digits 1 and 3 missing give the keyNo text
					// plus "1", a comma, then the keyNo text plus "3".
					btnName = btnName.substring(0, btnName.length() - 1);
					ToastUtil.show(context, btnName+ TVShortcutActivity.this.getString(R.string.noIrcodeTips), 1);
					// Nothing is sent if any digit lacks a code.
					return;
				}

				if (dbIrCodes.size() > 0) {
					// Any queue left from an earlier tap is discarded before the new digits are
					// added.
					currentIrCodeList.clear();
					currentIrCodeList.addAll(dbIrCodes);
					// The first digit is sent after 100ms; each later digit waits for the
					// receiver's success reply.
					changeProgramHandler.sendEmptyMessageDelayed(0, 100L);
				}
			} else {
				ToastUtil.show(context,TVShortcutActivity.this.getString(R.string.no_binding), 0);
			}
		}

	}

	/**
	 * Each message takes the head of currentIrCodeList and sends it; an empty queue makes the
	 * message do nothing.
	 */
	private final Handler changeProgramHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.e("超时时间内没有收到结果，提示用户");
			if (currentIrCodeList != null && currentIrCodeList.size() > 0) {
				currentDBIrCode = currentIrCodeList.get(0);
				currentIrCodeList.remove(currentDBIrCode);
				currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(application.getSessionId(), remoteControl.e_id,currentDBIrCode.ir_value);
				irAction.irControl(currentIrAirCtrlCmd, devices,Constant.programSetAction, true, 4);
			}
		}
	};

	private class TvShortCutReceiver extends BroadcastReceiver {
		/*
		 * receData[4]=数据类型, receData[5]=指令格式, receData[6~18]=uid,
		 * receData[22]=状态: 0成功 1失败 8设备不在线
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// The event extra is read but its value is discarded.
			intent.getIntExtra("event", -1);
			if (flag == 1005 && receData != null) {
				// Bytes 4 and 5 are read as characters; only replies where they are 'i' and 'c'
				// are handled.
				char dataType = (char) (receData[4] & 0xFF);
				char commod = (char) (receData[5] & 0xFF);
				if (dataType == 'i' && commod == 'c') {
					String uid = "";
					int udpStatus = receData[22] & 0xFF;
					// Bytes from offset 6 are turned into a hex string and compared with the
					// remote's e_id, so replies from other devices are ignored.
					uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (uid != null && !"".equals(uid)) {
						if (uid.equals(remoteControl.e_id)) {
							if (udpStatus == 0) {// 成功
								// 遥控器发送的指令回码
								changeProgramHandler.sendEmptyMessageDelayed(0,500L);// 延时时间500毫秒
							} else if (udpStatus == 1) {// 失败
								ToastUtil.showToast(context,R.string.irCodeSendFail);
							} else if (udpStatus == 8) {// 设备不在线
								ToastUtil.showToast(context,R.string.ir_not_line);
							}
						}
					}
				}
			}
		}
	}

}
