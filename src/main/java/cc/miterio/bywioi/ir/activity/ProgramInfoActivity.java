/*
 * Shows details for one TV program and lets the user switch the TV to its channel, set or clear a
 * reminder, or add or remove an automatic channel-switch timer on the bound infrared hub. The
 * ProgramTiming passed in the intent selects the program: its channel record and reminder state
 * are read from the local database, and the program text and image are fetched over HTTP. Channel
 * digits are mapped to learned infrared codes, which are sent to the hub's WifiDevices one press
 * at a time. Timer changes go out as table commands, and the hub's replies arrive as broadcasts
 * that IrProgramInfoControlReceiver handles, partly by forwarding them to the handler.
 */
package cc.miterio.bywioi.ir.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ProgramJson;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields are set in initView and getIntentData before any click can arrive, so the click
 * handlers assume remoteControl, channelNo and progTiming are non-null.
 */
public class ProgramInfoActivity extends BaseFragmentActivity {

	private Context context;
	private ReadTablesAction readTablesAction;
	private TableManageAction tableAction;
	private PopupWindow popupWindow;
	private PopupWindow progress_popupp;
	private UserDatabase userDB;
	private WifiDevicesDao wifiDevicesDao;
	private IrAction irAction;
	private DBUserRemoteControl remoteControl;

	@ViewInject(R.id.title_content)
	private TextView txtTitle;

	@ViewInject(R.id.title_more)
	private ImageView imgRight;

	@ViewInject(R.id.programinfo_img)
	private ImageView img;

	@ViewInject(R.id.programinfo_infoBottom)
	private TextView txtInfoBottom;

	private int width;
	private boolean imageMeasured = false;

	private IrProgramInfoControlReceiver irProgramInfoControlReceiver;

	@ViewInject(R.id.proInfoClock)
	private ImageView proInfoClock;

	/**
	 * Serializable extra "progTiming"; supplies the program tag, channel, remote device id and
	 * clock time used by every later lookup.
	 */
	private ProgramTiming progTiming;
	private String programId;
	private String time;
	@ViewInject(R.id.proInfoswitch_channel)
	private ImageView proInfoswitch_channel;
	private WifiDevices irWifiDevice;
	/**
	 * Key prefix for digit buttons: remote type "01" gives "31010" and "03" gives "31020"; any
	 * other type leaves it null, so digit keys become "null" plus the digit.
	 */
	private String irkeyValue;
	private byte[] currentIrAirCtrlCmd;
	private String uid;
	private ProgramJson program;

	/**
	 * isHint tracks a local reminder and isTiming a hub timer; either one makes the clock icon
	 * show the filled image.
	 */
	private boolean isHint;

	private boolean isTiming;
	private int type;
	private DBIrTiming delIrTiming;
	/**
	 * 0 means the pending table command adds a timer, 1 means it deletes one; the receiver reads
	 * it to interpret the hub's reply.
	 */
	private int TMtype = 0;
	/**
	 * Static, so this value is shared by every instance of the activity.
	 */
	private static byte[] currentCmd = null;
	/**
	 * Static flag that allows only one table re-read after a duplicate-timer reply while the class
	 * stays loaded.
	 */
	private static boolean isFirstRt = true;
	private DBIrChannelNo channelNo;
	private MicroSmartApplication application;
	private String text;
	/**
	 * Timer built by setTvProgramTimming; kept so the receiver can insert it on success and
	 * doAgain can resend it with a new number.
	 */
	private DBIrTiming dbIrTiming;
	/**
	 * Message codes for the handler; doAgain is posted when a broadcast with flag 13 carries event
	 * 255.
	 */
	private final int operateTableMsg = 1;
	private final int operateTableTimeoutMsg = 2;
	private final int doAgain = 3;
	private View popView;
	private ImageView imageView;
	private ProgressDialog proDialog;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_programinfo;
	}

	/**
	 * Injects views, opens the DAOs and actions, registers the broadcast receiver for
	 * programInfoSetAction, then resolves the current remote and its hub before reading the
	 * intent.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.getAppManager().addActivity(this);
		application = MicroSmartApplication.getInstance();
		context = this;
		tableAction = new TableManageAction(context);
		userDB = new UserDatabase(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// Drops any receiver still held in the field before registering a new one, so at most one
		// is registered at a time.
		if (irProgramInfoControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irProgramInfoControlReceiver, context);
			irProgramInfoControlReceiver = null;
		}
		irProgramInfoControlReceiver = new IrProgramInfoControlReceiver();
		BroadcastUtil.recBroadcast(irProgramInfoControlReceiver, context, Constant.programInfoSetAction);
		irAction = new IrAction(context, 1);
		readTablesAction = new ReadTablesAction(context);
		remoteControl = application.getNowUsercontrol();
		if (remoteControl != null) {
			uid = remoteControl.e_id;
			// Finds the hub by the remote's e_id for the current user; a null result makes
			// setTvProgramTimming return 3.
			irWifiDevice = wifiDevicesDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());
			if (remoteControl.type.equals("01")) {
				irkeyValue = "31010";
			} else if (remoteControl.type.equals("03")) {
				irkeyValue = "31020";
			}
		}
		PhoneUtil.setLinearLayoutTitleHeight(ProgramInfoActivity.this, (ViewGroup) findViewById(R.id.programinfo_top), 96, -1);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		getIntentData();
	}

	/**
	 * Reads the program, its channel record and the screen type, then starts the HTTP request; the
	 * title is replaced with the server's name once the request succeeds.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		progTiming = (ProgramTiming) intent.getSerializableExtra("progTiming");
		programId = progTiming.programTag;
		// Channel record for this user, remote device and channel; its channel_no string holds the
		// digits sent when switching.
		channelNo = userDB.queryDBIrChannelNoByIdAndId(MicroSmartApplication.getInstance().getU_id(), progTiming.ir_device_id, progTiming.channel);
		txtTitle.setText(progTiming.programName);
		time = progTiming.clockTime;
		imgRight.setVisibility(View.INVISIBLE);
		// Screen type from the intent, default -1; only type 1 shows the clock icon.
		type = intent.getIntExtra("type", -1);
		setClockImage(type);
		getNetWorkData(programId);
	}

	/**
	 * For type 1, the icon is filled if either a reminder exists for this tag, time and device or
	 * a TV timer exists for this remote and tag; for other types it is hidden.
	 */
	private void setClockImage(int type) {
		if (type == 1) {
			proInfoClock.setVisibility(View.VISIBLE);
			isHint = userDB.queryIsClockHint(progTiming.programTag, progTiming.clockTime, channelNo.ir_device_id);
			isTiming = userDB.queryIsClockTvTimmingHint(remoteControl.e_id, progTiming.programTag, application.getU_id());
			if (isHint || isTiming)
				proInfoClock.setImageDrawable(context.getResources().getDrawable(R.drawable.img_clock_s));
			else
				proInfoClock.setImageDrawable(context.getResources().getDrawable(R.drawable.img_clock));
		} else {
			proInfoClock.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reuses one ProgressDialog across calls and sends the program tag as query parameter pId;
	 * callBack dismisses the dialog on success or failure.
	 */
	private void getNetWorkData(String programId) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pId", programId);
		HttpRequest.getInstance().sendRequest(callBack, "http://program.example:8888/enterainment/getTvByPro", params);
	}

	/**
	 * Runs only after a non-null response sets program; the image URL is the fixed host joined
	 * with program.purl, with a placeholder shown while loading or on failure.
	 */
	private void setViewData() {
		txtInfoBottom.setText(program.pinfo);
		txtTitle.setText(program.pname);
		BitmapUtils bitmap = new BitmapUtils(this);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.img_null));
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.img_null));
		bitmap.display(img, "http://img.example" + program.purl, config);
	}

	@OnClick(R.id.title_back)
	public void backClick(View v) {
		finish();
	}

	/**
	 * Looks up one learned code per digit of channel_no and, only if every digit has a code,
	 * schedules one send per digit; a remote without e_id gets a "not bound" toast instead.
	 */
	@OnClick(R.id.proInfoswitch_channel)
	public void switchChannel(View v) {
		if ("1".equals(remoteControl.isVibrator)) {
			new VibratorUtil().setVirbrator(ProgramInfoActivity.this);
		}
		if (remoteControl.e_id != null && remoteControl.e_id.length() > 0) {
			List<DBIrCode> ls = new ArrayList<DBIrCode>();
			List<String> irCodes = new ArrayList<String>();
			ls.clear();
			irCodes.clear();
			// Example: prefix "31010" and channel "25" query keys "310102" and "310105" under this
			// remote's id.
			for (int i = 0; i < channelNo.channel_no.length(); i++) {
				String c = irkeyValue + channelNo.channel_no.charAt(i);
				DBIrCode dbIrCode = userDB.queryInfraRed(remoteControl.id + "", c, application.getU_id());
				if (dbIrCode == null) {
					irCodes.add(String.valueOf(channelNo.channel_no.charAt(i)));
				}
				// Nulls are added too, but the early return below means they are never sent.
				ls.add(dbIrCode);
			}
			if (irCodes != null && irCodes.size() > 0) {
				String btnName = "按键";
				for (int i = 0; i < irCodes.size(); i++) {
					btnName += irCodes.get(i) + "、";
				}
				// Cuts the trailing separator, so missing digits 2 and 5 read "按键2、5".
				btnName = btnName.substring(0, btnName.lastIndexOf("、"));
				ToastUtil.show(context, btnName + "未匹配红外码,请转到遥控界面,长按按钮进行学习", Toast.LENGTH_LONG);
				return;
			}
			if (ls.size() > 0) {
				for (int i = 0; i < ls.size(); i++) {
					final DBIrCode dbIrCode = ls.get(i);
					// Presses are 600 ms apart, posted to the UI thread's queue rather than slept
					// on it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The command is built when each delayed press runs, with the session
							// id current at that moment, and is sent to the hub found in initView.
							currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), uid, dbIrCode.ir_value);
							irAction.irControl(currentIrAirCtrlCmd, irWifiDevice, Constant.irCtrlAction, true, 4);
						}
					}, i * 600);
				}
			}
		} else {
			ToastUtil.show(context, "当前遥控未绑定云遥控（硬件）设备", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Reads the reminder and timer state again from the database instead of relying on the cached
	 * flags, then opens the choice popup.
	 */
	@OnClick(R.id.proInfoClock)
	public void proInfoClockClick(View v) {
		ImageView img = (ImageView) v;
		boolean flag = false;
		flag = userDB.queryIsClockHint(programId, time, channelNo.ir_device_id);
		boolean flag2;
		flag2 = userDB.queryIsClockTvTimmingHint(remoteControl.e_id, programId, application.getU_id());
		showProgramHintDialog(flag, flag2, progTiming, img);
	}

	@SuppressWarnings("deprecation")
	private void showProgramHintDialog(boolean hint, boolean timing, final ProgramTiming proTim, ImageView img) {
		imageView = img;
		isHint = hint;
		isTiming = timing;
		popView = null;
		popupWindow = null;
		popView = LayoutInflater.from(context).inflate(R.layout.dialog_add_like, null);
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
		// 根据layoutid获取layoutview
		TextView txtTitle = (TextView) popView.findViewById(R.id.dialog_title);
		Button btnOk = (Button) popView.findViewById(R.id.dialog_ok);
		Button btnCenter = (Button) popView.findViewById(R.id.dialog_center);
		Button btnCancel = (Button) popView.findViewById(R.id.dialog_cancel);

		btnCenter.setVisibility(View.VISIBLE);
		txtTitle.setText("将于本节目播放前五分钟");
		btnOk.setText("自动切台");
		btnCenter.setText("提醒");
		btnCancel.setText("取消");

		if (isHint)
			btnCenter.setText("取消提醒");
		if (isTiming)
			btnOk.setText("取消切台");

		// The timer result arrives later as a broadcast, so isTiming is updated in the receiver,
		// not here.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (isTiming) {
					TMtype = 1;
					// The timer to delete is found by remote uid, program tag and user;
					// deleteTimmer reads its uid and number.
					delIrTiming = userDB.queryAirTimmingsByProgramId(uid, proTim.getProgramTag(), application.getU_id());
					deleteTimmer(delIrTiming);
				} else {
					TMtype = 0;
					setTvProgramTimming(proTim);
				}
			}
		});

		// Reminders are only local database rows, so the flag and icon change at once without
		// waiting for a hub reply.
		btnCenter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (isHint) {
					userDB.cancelProgramHint(proTim.programTag, proTim.clockTime, proTim.ir_device_id);
					isHint = false;
					setClockImg();
				} else {
					userDB.saveClockHint(proTim);
					isHint = true;
					setClockImg();
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Uses the ImageView saved by showProgramHintDialog; it does nothing before the popup has been
	 * opened once.
	 */
	private void setClockImg() {
		if (imageView != null) {
			if (isHint || isTiming)
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_clock_s));
			else
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_clock));
		}
	}

	@SuppressWarnings("deprecation")
	private void deleteTimmer(DBIrTiming contentItem) {
		String uid = contentItem.getUid();
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		WifiDevices wifiDevice = wifiDevicesDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());
		if (wifiDevice != null) {
			int netStatus = WifiUtil.checkNet(context);
			if (netStatus == -1) {
				ToastUtil.showToast(context, R.string.net_not_connect);
				LogUtil.e(context, R.string.net_not_connect);
			} else if (netStatus == 2) {
				ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
				LogUtil.e(context, R.string.not_wifi);
			} else {
				try {
					new VibratorUtil().setVirbrator(context);
					// Closes any progress popup still showing before opening a new one, so only
					// one is on screen.
					if (progress_popupp != null && progress_popupp.isShowing()) {
						PopupWindowUtil.disPopup(progress_popupp);
						progress_popupp = null;
					}
					View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
					progress_popupp = null;
					progress_popupp = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					PopupWindowUtil.initPopup(progress_popupp, context);
					progress_popupp.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					TableManager tableManager = new TableManager();
					currentCmd = tableManager.getDeleteTableReq(2, contentItem.getTimmingNo(), TableUtil.getTableNameByTableNo(6), uid);
					// Replies come back through programInfoSetAction, and TMtype 1 tells the
					// receiver to treat them as a delete.
					tableAction.tableManage(currentCmd, wifiDevice, Constant.programInfoSetAction, 6, true, 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private int setTvProgramTimming(ProgramTiming program) {
		int result = 0;
		String channel_No = channelNo.channel_no;
		// 设置定时
		List<DBIrCode> ls = new ArrayList<DBIrCode>();
		List<String> irCodes = new ArrayList<String>();
		ls.clear();
		irCodes.clear();
		for (int i = 0; i < channel_No.length(); i++) {
			String c = irkeyValue + channel_No.charAt(i);
			DBIrCode dbIrCode = userDB.queryInfraRed(remoteControl.id + "", c, MicroSmartApplication.getInstance().getU_id());
			if (dbIrCode == null) {
				irCodes.add(String.valueOf(channel_No.charAt(i)));
			}
			ls.add(dbIrCode);
		}
		if (irCodes != null && irCodes.size() > 0) {
			String btnName = "";
			for (int i = 0; i < irCodes.size(); i++) {
				btnName += "按键" + irCodes.get(i) + ",";
			}
			// Each missing digit adds "按键" plus the digit and a comma, and the last comma is
			// removed: "按键2,按键5".
			btnName = btnName.substring(0, btnName.length() - 1);
			ToastUtil.show(context, btnName + "未匹配红外码,请转到遥控界面,长按按钮进行学习", Toast.LENGTH_LONG);
			return 2;
		} else {
			dbIrTiming = new DBIrTiming();
			String clockTime = program.clockTime;
			if (clockTime != null && !"".equals(clockTime)) {
				if (irWifiDevice == null) {
					result = 3;
				} else {
					try {
						if (progress_popupp != null && progress_popupp.isShowing()) {
							PopupWindowUtil.disPopup(progress_popupp);
							progress_popupp = null;
						}
						View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
						progress_popupp = new PopupWindow(progress_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						PopupWindowUtil.initPopup(progress_popupp, this);
						progress_popupp.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
						// Picks a free timer number from those already stored for this remote via
						// StringUtil.getAvailableIndex.
						int timmingNo = StringUtil.getAvailableIndex(userDB.queryAllTimmingNoByUid(remoteControl.e_id, MicroSmartApplication.getInstance().getU_id()));
						dbIrTiming.setTimmingNo(timmingNo);
						// Fixed offsets expect clockTime shaped as yyyy-MM-dd HH:mm: characters
						// 0-3 year, 5-6 month, 8-9 day, 11-12 hour, 14 onward minute; another
						// shape throws and lands in the catch.
						dbIrTiming.setYear(Integer.parseInt(clockTime.substring(0, 4)));
						dbIrTiming.setMonth(Integer.parseInt(clockTime.substring(5, 7)));
						dbIrTiming.setDay(Integer.parseInt(clockTime.substring(8, 10)));
						dbIrTiming.setHour(Integer.parseInt(clockTime.substring(11, 13)));
						dbIrTiming.setMinute(Integer.parseInt(clockTime.substring(14)));
						dbIrTiming.setSecond(0);
						dbIrTiming.setWeek(0);
						dbIrTiming.setUid(remoteControl.e_id);
						// getChannel must parse as an int, or the catch below closes the popup
						// with a failure toast.
						dbIrTiming.setChannelId(Integer.parseInt(program.getChannel()));
						dbIrTiming.setProgramId(program.getProgramTag());
						// The whole list of digit codes goes into the timer, so the hub can replay
						// the channel number.
						dbIrTiming.setIrCodeList(ls);
						dbIrTiming.setUsername(application.getU_id());
						dbIrTiming.setTemp(-1);
						dbIrTiming.setModel(-1);
						TableManager tableManager = new TableManager();
						byte[] currentCmd = tableManager.getModifyTableCmd(0, dbIrTiming, TableUtil.getTableNameByTableNo(6));
						tableAction.tableManage(currentCmd, irWifiDevice, Constant.programInfoSetAction, 6, true, 4);
					} catch (Exception e) {
						PopupWindowUtil.disPopup(progress_popupp);
						ToastUtil.showToast(context, R.string.operationFailed);
					}

				}
			} else {
				result = 3;
			}

		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending delayed presses and messages so none run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (irAction != null) {
			irAction = null;
		}
		if (irProgramInfoControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irProgramInfoControlReceiver, context);
			irProgramInfoControlReceiver = null;
		}
	}

	/**
	 * Handles hub replies for this screen. The type tag is in bytes 4-5, an id hex string starts
	 * at byte 6, and the status is in byte 22; replies for another device id are ignored.
	 */
	private class IrProgramInfoControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);

			// 响应flag==1005的广播
			if (flag == 1005) {
				if (receData != null) {

					// Masking with 0xff reads the bytes unsigned before treating them as ASCII tag
					// characters.
					char dataType1 = (char) (receData[4] & 0xff);
					char dataType2 = (char) (receData[5] & 0xff);

					if (dataType1 == 'i' && dataType2 == 'c') {
						int status = receData[22] & 0xff;
						String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						// Only statuses 1 and 8 get a toast; 0 and any other value are silent.
						if (uid != null && !"".equals(uid) && uid.equals(remoteControl.e_id)) {
							if (status != 0) {
								if (status == 1) {
									ToastUtil.showToast(context, R.string.irCodeSendFail);
								} else if (status == 8) {
									ToastUtil.showToast(context, R.string.ir_not_line);
								}
							}
						}
					}

				} else {
					// Without data, events 1006, 1001 and 1002 are passed to the handler under
					// their own codes, which fall to its default case.
					if (event == 1006) {
						handler.sendEmptyMessage(event);
					}
					if (event == 1001) {
						handler.sendEmptyMessage(event);
					}
					if (event == 1002) {
						handler.sendEmptyMessage(event);
					}

				}
			}

			// A "tm" reply ends the pending table command, so the operation and timeout messages
			// are removed first.
			if (flag == 260) {
				if (receData != null) {

					char dataType1 = (char) (receData[4] & 0xff);

					char dataType2 = (char) (receData[5] & 0xff);

					if (dataType1 == 't' && dataType2 == 'm') {
						handler.removeMessages(operateTableMsg);
						handler.removeMessages(operateTableTimeoutMsg);
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						int retStatus = receData[22] & 0xff;

						if (retUid.equals(uid)) { // 判断是不是当前设备Id发来的
							// Add path: status 0 stores the timer and fills the icon; 0xfa and
							// other codes end with a failure toast; 0xfb triggers one re-read of
							// table 6.
							if (TMtype == 0) {
								if (retStatus == 0) {
									isTiming = true;
									int toastId = R.string.addTimingSuccess;
									userDB.insIrTimming(dbIrTiming);
									setClockImg();
									PopupWindowUtil.disPopup(progress_popupp);
									ToastUtil.showToast(context, toastId);
								} else {
									LogUtil.e("定时操作失败-" + retStatus);
									if (retStatus == 0xfa) { // 表示操作失败
										int toastId = R.string.addTimingFail;
										PopupWindowUtil.disPopup(progress_popupp);
										ToastUtil.showToast(context, toastId);
									} else if (retStatus == 0xfb) { // 表示已经存在相同的定时
										LogUtil.e("[" + uid + "]插座已经存在定时：\n" + dbIrTiming);
										handler.removeMessages(operateTableMsg);
										handler.removeMessages(operateTableTimeoutMsg);
										// Only the first duplicate reply re-reads the table; any
										// later one while the flag stays false ends in a failure
										// toast.
										if (isFirstRt) {
											isFirstRt = false;
											int[] tableNoArray = { 6 };
											readTablesAction.read(tableNoArray, uid, Constant.programInfoSetAction);
										} else {
											PopupWindowUtil.disPopup(progress_popupp);
											LogUtil.e("发送读取计时表请求失败");
											ToastUtil.showToast(context, R.string.operationFailed);
										}
									} else {
										PopupWindowUtil.disPopup(progress_popupp);
										ToastUtil.showToast(context, R.string.operationFailed);
									}
								}
							} else {
								// Delete path: on status 0 the row is removed locally by the
								// replying uid and the deleted timer's number.
								if (retStatus == 0) {
									isTiming = false;
									userDB.delIrTimmings(retUid, delIrTiming.getTimmingNo(), MicroSmartApplication.getInstance().getU_id());
									setClockImg();
									PopupWindowUtil.disPopup(progress_popupp);
									ToastUtil.showToast(context, R.string.deleteTimingSuccess);
								} else if (retStatus == 8) {
									PopupWindowUtil.disPopup(progress_popupp);
									ToastUtil.showToast(context, R.string.ir_not_line);
								} else {
									PopupWindowUtil.disPopup(progress_popupp);
									ToastUtil.showToast(context, R.string.operationFailed);
								}
							}

						}
					}
				} else {
					// A flag-260 broadcast without data is handled as a table timeout through
					// handler code 22.
					handler.sendEmptyMessage(22);
				}
			} else if (flag == 13) {

				switch (event) {
				case 255:
					handler.sendEmptyMessage(doAgain);
					break;

				default:
					break;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				switch (msg.what) {
				case operateTableTimeoutMsg:
					handler.removeMessages(operateTableMsg);
					handler.removeMessages(operateTableTimeoutMsg);
					ToastUtil.showToast(context, R.string.operationFailed);
					LogUtil.e("超时时间内没有收到结果，提示用户");
					break;
				// Resends the saved dbIrTiming with a freshly chosen free number, unless this
				// remote already has 10 or more timers stored.
				case doAgain:
					int countCmd = userDB.queryIrTimingNum(remoteControl.e_id, application.getU_id());
					if (countCmd >= 10) {
						ToastUtil.showToast(context, R.string.timingMax);
					} else {
						int timmingNo = StringUtil.getAvailableIndex(userDB.queryAllTimmingNoByUid(remoteControl.e_id, MicroSmartApplication.getInstance().getU_id()));
						dbIrTiming.setTimmingNo(timmingNo);
						TableManager tableManager = new TableManager();
						try {
							byte[] currentCmd = tableManager.getModifyTableCmd(0, dbIrTiming, TableUtil.getTableNameByTableNo(6));
							tableAction.tableManage(currentCmd, irWifiDevice, Constant.programInfoSetAction, 6, true, 4);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					break;
				case 22:
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.failSet);
					PopupWindowUtil.disPopup(progress_popupp);
					break;

				default:
					break;
				}
			}
		}
	};
	/**
	 * Parses the JSON response into ProgramJson; a null result keeps the title from the intent and
	 * shows a "no data" toast.
	 */
	BaseRequestCallBack<ProgramJson> callBack = new BaseRequestCallBack<ProgramJson>(ProgramJson.class) {

		@Override
		public void successCallBack(ProgramJson result) {
			proDialog.dismiss();
			if (result != null) {
				program = result;
				setViewData();
			} else {
				ToastUtil.showToast(ProgramInfoActivity.this, "没有获取到数据");
			}
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(ProgramInfoActivity.this, "获取数据失败");
		}
	};
}
