/*
 * Shows one TV channel's program schedule for a chosen weekday and lets the user switch the TV to
 * a program, keep a local reminder for it, or schedule an automatic channel switch on a WiFi
 * infrared device. Tapping a weekday fetches that day's schedule over HTTP, and callBack fills the
 * list while replies for a day that is no longer selected are dropped. A row's clock icon either
 * sends the channel's digits as infrared codes one at a time through changeProgramHandler, or
 * opens a dialog that saves a reminder or adds or deletes an entry in the device's timing table 6.
 * Device replies come back as broadcasts on Constant.programSetAction to
 * IrForecastControlReceiver, which sends the next digit, updates the local database and icon, and
 * closes progress popups. handler covers timeouts, retries and failures.
 */
package cc.miterio.bywioi.ir.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import cc.miterio.bywioi.ir.adapter.ForecastAdapter;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.DateTimeInfo;
import cc.miterio.bywioi.ir.bo.ForecastJson;
import cc.miterio.bywioi.ir.bo.ForecastJsonItem;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.DateTimeHelper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ForecastActivity extends BaseFragmentActivity {

	private static String TAG = "ForecastActivity";
	@ViewInject(R.id.forecast_listview)
	private ListView listview;
	@ViewInject(R.id.forecast_monday)
	private RadioButton monday;
	@ViewInject(R.id.forecast_tuesday)
	private RadioButton tuesday;
	@ViewInject(R.id.forecast_wednesday)
	private RadioButton wednesday;
	@ViewInject(R.id.forecast_thursday)
	private RadioButton thursday;
	@ViewInject(R.id.forecast_friday)
	private RadioButton friday;
	@ViewInject(R.id.forecast_saturday)
	private RadioButton saturday;
	@ViewInject(R.id.forecast_sunday)
	private RadioButton sunday;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.title_more)
	private ImageView title_more;

	/**
	 * Created on the first load and reused for every later request; both branches of callBack
	 * dismiss it.
	 */
	private ProgressDialog proDialog;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication application;
	private WifiDevices wifiDevice;
	private Context context;
	private TableManageAction tableAction;
	private ReadTablesAction readTablesAction;
	private IrForecastControlReceiver irForecastControlReceiver;
	/**
	 * Both open a UserDatabase on this activity: userDatabase is only used to count timings,
	 * userDb for every other query and write.
	 */
	private UserDatabase userDatabase, userDb;
	private IrAction irAction;
	private ForecastAdapter adapter;
	private ForecastJson forecast;

	private DBIrChannelNo channelNo;
	/**
	 * irkeyValue is the prefix joined to each channel digit to form the key passed to
	 * queryInfraRed; it stays null for remote types other than "01" and "03". uid is the remote's
	 * e_id, and table replies are only handled when their device id matches it.
	 */
	private String irkeyValue, uid;
	private View popView;
	/**
	 * Timing being added: setTvProgramTimming builds it, the doAgain retry gives it a new number,
	 * and a success reply stores it in userDb.
	 */
	private DBIrTiming dbIrTiming = null;
	private PopupWindow popupWindow;
	/**
	 * Date string of the most recent schedule request; callbacks compare against it, and clock
	 * times are built as this date plus a space plus the start time.
	 */
	public static String NOW_WEEK_DAY;

	/**
	 * Message codes for handler. operateTableMsg and operateTableTimeoutMsg are only removed or
	 * handled here; doAgainFail is also passed to tableManage.
	 */
	private final int operateTableMsg = 1;
	private final int operateTableTimeoutMsg = 2;
	private final int doAgain = 3;
	private final int doAgainFail = 4;

	/**
	 * progress_popup covers a timing delete and progress_popupp covers a timing add; TMtype picks
	 * which one a failure closes.
	 */
	private PopupWindow progress_popup;
	private PopupWindow progress_popupp;
	private int status;
	private DBUserRemoteControl remoteControl;
	/**
	 * sendIrBegin is passed to irControl and cleared before each send; sendNextIr makes
	 * changeProgramHandler pop and send the next queued code.
	 */
	private final int sendIrBegin = 5;
	private final int sendNextIr = 6;
	private DBIrCode currentDBIrCode;
	private List<DateTimeInfo> dates;

	private int TMtype = 0;// 0表示是设置定时，1表示是删除定时
	private boolean isHint = false;
	private boolean isTiming = false;
	private DBIrTiming delIrTiming;
	/**
	 * Holds the last delete request built in deleteTimmer.
	 */
	private static byte[] currentCmd;
	/**
	 * Reset to true before each add, so a 251 reply triggers at most one read of table 6 for that
	 * add.
	 */
	private static boolean isFirstRt = true;
	private byte[] currentIrAirCtrlCmd;
	/**
	 * Codes still to send for a direct channel switch; each sendNextIr removes the head, so the
	 * digits go out in channel order.
	 */
	private List<DBIrCode> currentIrCodeList = new ArrayList<DBIrCode>();
	/**
	 * Clock icon of the row whose dialog was opened last; setClockImg repaints it after a reply or
	 * a reminder change.
	 */
	private ImageView ImageView;

	/**
	 * Day reloaded on every onResume; it starts as today from getIntentData and changes with each
	 * weekday tap.
	 */
	private String nowSelectTime;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_forecast;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Injection has to run before any view field is used, setWeekDay has to fill dates before
		// a weekday tap can call getDateStr, and getIntentData must set nowSelectTime before
		// onResume loads it.
		ViewUtils.inject(this);
		forecast = new ForecastJson();
		userDb = new UserDatabase(this);
		application = MicroSmartApplication.getInstance();
		context = this;
		wifiDevicesDao = new WifiDevicesDao(context);
		tableAction = new TableManageAction(context);
		readTablesAction = new ReadTablesAction(context);
		userDatabase = new UserDatabase(context);
		// 注册广播接受来返回的数据
		if (irForecastControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irForecastControlReceiver, context);
			irForecastControlReceiver = null;
		}
		irForecastControlReceiver = new IrForecastControlReceiver();
		// The same action string is passed to tableManage, irControl and read, so their replies
		// reach this receiver.
		BroadcastUtil.recBroadcast(irForecastControlReceiver, context, Constant.programSetAction);
		irAction = new IrAction(context, 1);
		remoteControl = application.getNowUsercontrol();
		if (remoteControl != null) {
			uid = remoteControl.e_id;
			wifiDevice = wifiDevicesDao.queryOutletByUid(uid,
					MicroSmartApplication.getInstance().getU_id());
			// Remote type "01" maps to prefix "31010" and "03" to "31020".
			if (remoteControl.type.equals("01")) {
				irkeyValue = "31010";
			} else if (remoteControl.type.equals("03")) {
				irkeyValue = "31020";
			}
		}
		setWeekDay();
		getIntentData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the selected day again on every resume, including after returning from
		// ProgramInfoActivity.
		getNetWorkData(nowSelectTime);
	}

	private void getIntentData() {
		// The starting intent must carry a "channelNo" extra; its name becomes the title and its
		// id is sent with every schedule request.
		channelNo = (DBIrChannelNo) this.getIntent().getSerializableExtra("channelNo");

		txtTitle.setText(channelNo.channel_name);
		title_more.setVisibility(View.INVISIBLE);
		nowSelectTime = DateTimeHelper.getNowDay();

	}

	@OnItemClick(R.id.forecast_listview)
	public void ItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The row view's content description holds an integer string; it is parsed and passed to
		// ProgramInfoActivity as "type".
		int type = Integer.valueOf((String) v.getContentDescription());
		ProgramTiming progTiming = new ProgramTiming(
				forecast.p.get(position).p1,
				forecast.p.get(position).p2, NOW_WEEK_DAY + " "
						+ forecast.p.get(position).t1, channelNo.channel_name, forecast.p.get(position).purl,
				channelNo.channel_id, channelNo.ir_device_id);
		Intent intent = new Intent(this, ProgramInfoActivity.class);
		intent.putExtra("progTiming", progTiming);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@OnClick(R.id.title_back)
	public void backClick(View v) {
		this.finish();
	}

	@OnClick(R.id.forecast_monday)
	public void mondayClick(View v) {
		// Each weekday button uses its index into dates, 0 for Monday through 6 for Sunday, and
		// both stores and loads that date.
		nowSelectTime = getDateStr(0);
		getNetWorkData(getDateStr(0));
	}

	@OnClick(R.id.forecast_tuesday)
	public void tuesdayClick(View v) {
		nowSelectTime = getDateStr(1);
		getNetWorkData(getDateStr(1));
	}

	@OnClick(R.id.forecast_wednesday)
	public void wednesdayClick(View v) {
		nowSelectTime = getDateStr(2);
		getNetWorkData(getDateStr(2));
	}

	@OnClick(R.id.forecast_thursday)
	public void thursdayClick(View v) {
		nowSelectTime = getDateStr(3);
		getNetWorkData(getDateStr(3));
	}

	@OnClick(R.id.forecast_friday)
	public void fridayClick(View v) {
		nowSelectTime = getDateStr(4);
		getNetWorkData(getDateStr(4));
	}

	@OnClick(R.id.forecast_saturday)
	public void saturdayClick(View v) {
		nowSelectTime = getDateStr(5);
		getNetWorkData(getDateStr(5));
	}

	@OnClick(R.id.forecast_sunday)
	public void sundayClick(View v) {
		nowSelectTime = getDateStr(6);
		getNetWorkData(getDateStr(6));
	}

	private String getDateStr(int position) {
		// setWeekDay replaced each month with getChineseMonth's value, so getNumberMonth is
		// applied here before year, month and day are joined with '-'.
		DateTimeInfo dateTime = dates.get(position);
		return dateTime.year + "-" + DateTimeHelper.getNumberMonth(dateTime.month) + "-"
				+ dateTime.day;

	}

	private void getNetWorkData(String date) {

		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.loadingData));
		proDialog.show();

		// Recording the date before sending means any older request still in flight no longer
		// matches and its reply is dropped.
		NOW_WEEK_DAY = date;

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", channelNo.channel_id);
		params.addQueryStringParameter("date", date);
		// Example: tap Monday, then Tuesday before Monday's reply arrives; Monday's reply finds
		// Tuesday's date in NOW_WEEK_DAY and is ignored, so only Tuesday's schedule reaches
		// callBack.
		final String reqDate = date;
		HttpRequest.getInstance().sendRequest(new BaseRequestCallBack<ForecastJson>(
				ForecastJson.class) {
			@Override
			public void successCallBack(ForecastJson result) {
				if (reqDate.equals(NOW_WEEK_DAY)) {
					callBack.successCallBack(result);
				}
			}

			@Override
			public void failureCallBack(String result) {
				if (reqDate.equals(NOW_WEEK_DAY)) {
					callBack.failureCallBack(result);
				}
			}
		}, "http://tv.example:8888/enterainment/getTvProWeekByChannel", params);

	}

	/**
	 * Shared handler for the latest accepted reply: it replaces forecast.p, builds a new adapter
	 * that wires each clock icon to ImagClockOnClickListener, and scrolls the list.
	 */
	BaseRequestCallBack<ForecastJson> callBack = new BaseRequestCallBack<ForecastJson>(
			ForecastJson.class) {

		@Override
		public void successCallBack(ForecastJson result) {
			proDialog.dismiss();
			// A null or empty result clears the list on screen and shows a toast.
			if (result != null && result.p.size() > 0) {

				forecast.p = result.p;
				adapter = new ForecastAdapter(ForecastActivity.this, forecast.p,
						channelNo, new ImagClockOnClickListener());
				listview.setAdapter(adapter);
				// Each program spans from its start time to the next program's start, and the last
				// one runs to 23:59. The list scrolls to every row for which getClockStatus
				// returns 0, and since the loop does not stop, the last such row is the one left
				// selected.
				for (int i = 0; i < forecast.p.size(); i++) {
					if (i == forecast.p.size() - 1) {
						status = DateTimeHelper.getClockStatus(NOW_WEEK_DAY + " "
								+ forecast.p.get(i).t1, NOW_WEEK_DAY + " " + "23:59");
					} else {
						status = DateTimeHelper.getClockStatus(NOW_WEEK_DAY + " "
								+ forecast.p.get(i).t1, NOW_WEEK_DAY + " "
								+ forecast.p.get(i + 1).t1);
					}
					if (status == 0) {
						listview.setSelection(i);

					}
				}
			} else {
				listview.setAdapter(null);
				ToastUtil.showToast(ForecastActivity.this,
						ForecastActivity.this.getString(R.string.noloadingData));
			}
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			listview.setAdapter(null);
			ToastUtil.showToast(ForecastActivity.this,
					ForecastActivity.this.getString(R.string.loadingDataFail));
		}
	};

	/**
	 * The tapped icon carries its ForecastJsonItem as a tag and an integer string as content
	 * description: 1 opens the reminder and timing dialog, 0 switches the TV to this channel at
	 * once.
	 */
	private class ImagClockOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ImageView view = ((ImageView) v);
			ForecastJsonItem forecast = (ForecastJsonItem) view.getTag();
			int type = Integer.valueOf((String) view.getContentDescription());
			if (type == 1) {
				ProgramTiming progTiming = new ProgramTiming(forecast.p1,
						forecast.p2, NOW_WEEK_DAY + " " + forecast.t1,
						channelNo.channel_name, forecast.purl, channelNo.channel_id,
						channelNo.ir_device_id);
				// isHint is looked up by program, clock time and device id; isTiming is looked up
				// by remote, program and user, and together they decide the dialog's button
				// labels.
				boolean isHint = userDb.queryIsClockHint(forecast.p2, NOW_WEEK_DAY + " "
						+ forecast.t1, channelNo.ir_device_id);
				boolean isTiming = userDb.queryIsClockTvTimmingHint(remoteControl.e_id,
						forecast.p2, application.getU_id());
				showProgramHintDialog(isHint, isTiming, progTiming, view);

			} else if (type == 0) {
				// Vibration is only triggered when the remote's isVibrator is "1".
				if ("1".equals(remoteControl.isVibrator)) {
					new VibratorUtil().setVirbrator(ForecastActivity.this);
				}
				if (remoteControl.e_id != null && remoteControl.e_id.length() > 0) {

					String channel_No = channelNo.channel_no;
					List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
					List<String> noIrCodes = new ArrayList<String>();
					dbIrCodes.clear();
					noIrCodes.clear();
					// One code is looked up per channel digit. Example: channel "25" with prefix
					// "31010" looks up "310102" and "310105".
					for (int i = 0; i < channel_No.length(); i++) {
						String combinedCode = irkeyValue + channel_No.charAt(i);
						DBIrCode dbIrCode = userDb.queryInfraRed(remoteControl.id + "",
								combinedCode, MicroSmartApplication.getInstance().getU_id());
						if (dbIrCode == null) {
							noIrCodes.add(channel_No.charAt(i) + "");
						}
						dbIrCodes.add(dbIrCode);
					}
					// Every digit needs a stored code. If codes for 2 and 5 are missing, the toast
					// lists keyNo2 and keyNo5 joined by a comma (the trailing comma is cut off),
					// and nothing is sent.
					if (noIrCodes != null && noIrCodes.size() > 0) {
						String btnName = "";
						for (int i = 0; i < noIrCodes.size(); i++) {
							String temp = getString(R.string.keyNo) + noIrCodes.get(i) + ",";
							btnName += temp;
						}
						btnName = btnName.substring(0, btnName.length() - 1);
						ToastUtil.show(context, btnName + getString(R.string.noIrcodeTips),
								Toast.LENGTH_LONG);
						return;
					}

					if (dbIrCodes.size() > 0) {
						// Clearing first drops any codes left over from a switch that stopped on a
						// failure reply.
						currentIrCodeList.clear();
						currentIrCodeList.addAll(dbIrCodes);
						// Only the first code is sent from here, after 100 ms. Each later code is
						// sent 500 ms after the receiver sees a success status for this remote, so
						// each digit waits for the previous one's reply.
						changeProgramHandler.sendEmptyMessageDelayed(sendNextIr, 100);
					}

				} else {
					ToastUtil.show(context, getString(R.string.no_binding), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Handles table-operation timeouts, the retry and failure signals the receiver turns event
	 * codes into, and an empty table reply.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (handler != null) {

				int msgWhat = msg.what;
				if (msgWhat == operateTableTimeoutMsg) {// 表操作超时
					// 超时后，移除所有消息
					handler.removeMessages(operateTableMsg);
					handler.removeMessages(operateTableTimeoutMsg);
					ToastUtil.showToast(context, R.string.operationFailed);
					LogUtil.e("超时时间内没有收到结果，提示用户");
				} else if (msgWhat == doAgain) {
					// Retry path: the same limit of 10 timings per remote applies, and the stored
					// timing gets a fresh free number before the add command is sent again.
					int count = userDatabase.queryIrTimingNum(remoteControl.e_id,
							application.getU_id());
					if (count >= 10) {
						// 超过10个
						ToastUtil.showToast(context, R.string.timingMax);
					} else {
						// 没有超过10个
						int timmingNo = StringUtil.getAvailableIndex(userDb.queryAllTimmingNoByUid(
								remoteControl.e_id, MicroSmartApplication.getInstance().getU_id()));
						dbIrTiming.setTimmingNo(timmingNo);
						TableManager tableManager = new TableManager();
						try {
							byte[] currentCmd = tableManager.getModifyTableCmd(0, dbIrTiming,
									TableUtil.getTableNameByTableNo(6));
							tableAction.tableManage(currentCmd, wifiDevice, Constant.programSetAction,
									6, true, doAgainFail);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} else if (msgWhat == doAgainFail) {
					// TMtype picks the popup: the add popup when adding, the delete popup when
					// deleting.
					PopupWindowUtil.disPopup(TMtype == 0 ? progress_popupp : progress_popup);
					ToastUtil.showToast(context, R.string.operationFailed);
				} else if (msgWhat == 22) {
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.failSet);
					PopupWindowUtil.disPopup(progress_popupp);

				}

			}
		}
	};

	private void showProgramHintDialog(final boolean hint, boolean timing,
			final ProgramTiming proTim, ImageView img) {
		// The icon, hint and timing flags are kept in fields because the device reply comes later,
		// and setClockImg and the receiver read them then.
		ImageView = img;
		isHint = hint;
		isTiming = timing;
		popView = null;
		popupWindow = null;
		popView = LayoutInflater.from(this).inflate(R.layout.dialog_add_like, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, this.getResources().getDrawable(R.color.transparent));
		TextView txtTitle = (TextView) popView.findViewById(R.id.dialog_title);
		Button btnOk = (Button) popView.findViewById(R.id.dialog_ok);
		Button btnCenter = (Button) popView.findViewById(R.id.dialog_center);
		Button btnCancel = (Button) popView.findViewById(R.id.dialog_cancel);
		btnCenter.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.show_before);
		btnOk.setText(R.string.auto_switch);
		btnCenter.setText(R.string.remind);
		btnCancel.setText(R.string.soft_update_cancel);
		if (isHint) {
			btnCenter.setText(R.string.Cancel_Reminder);
		}
		if (isTiming) {
			btnOk.setText(R.string.cancel_switch);
		}
		// Auto switch toggles: with a timing present it looks it up and deletes it (TMtype 1),
		// otherwise it adds one (TMtype 0). TMtype later chooses the receiver branch.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (isTiming) {
					TMtype = 1;
					// The stored timing is found by remote uid and program tag; deleteTimmer then
					// reads that record's uid and timing number.
					delIrTiming = userDb.queryAirTimmingsByProgramId(uid, proTim.getProgramTag(),
							application.getU_id());
					deleteTimmer(delIrTiming);
				} else {
					TMtype = 0;
					setTvProgramTimming(proTim);
				}

			}
		});
		// Reminders only touch the local database, so the flag and icon change right away with no
		// device round trip.
		btnCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (isHint) {
					userDb.cancelProgramHint(proTim.programTag, proTim.clockTime,
							proTim.ir_device_id);
					isHint = false;
					setClockImg();
				} else {
					userDb.saveClockHint(proTim);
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
	 * 删除定时操作
	 * 
	 * @param contentItem
	 */
	private void deleteTimmer(DBIrTiming contentItem) {
		String uid = contentItem.getUid();
		// The device is found from the timing record's own uid; if none is found the method does
		// nothing and shows no message.
		WifiDevices wifiDevice = new WifiDevicesDao(context).queryOutletByUid(uid,
				MicroSmartApplication.getInstance().getU_id());
		if (wifiDevice != null) {
			// 查询当前网络是否是wifi网络
			int netStatus = WifiUtil.checkNet(context);
			if (netStatus == -1) {
				// 网络不可用
				ToastUtil.showToast(context, R.string.net_not_connect);
				LogUtil.e(context, R.string.net_not_connect);
			} else if (netStatus == 2) {
				// 非WIFI网络
				ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
				LogUtil.e(context, R.string.not_wifi);
			} else {
				try {
					new VibratorUtil().setVirbrator(context);
					// A delete popup still on screen is closed before a new one replaces it, so no
					// earlier one is left open.
					if (progress_popup != null && progress_popup.isShowing()) {
						PopupWindowUtil.disPopup(progress_popup);
						progress_popup = null;
					}
					View progress_view = LayoutInflater.from(context).inflate(
							R.layout.progress_popup, null);
					progress_popup = null;
					progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(progress_popup, context);
					progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					TableManager tableManager = new TableManager();
					// Deletes this timing number from table 6 on the remote; the result comes back
					// in the receiver's delete branch.
					currentCmd = tableManager.getDeleteTableReq(2, contentItem.getTimmingNo(),
							TableUtil.getTableNameByTableNo(6), remoteControl.e_id);
					tableAction.tableManage(currentCmd, wifiDevice, Constant.programSetAction, 6,
							true, doAgainFail);

				} catch (Exception e) {
					PopupWindowUtil.disPopup(progress_popup);
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Requires a stored code for every channel digit, as a direct switch does, because the timing
	 * record carries those codes and the device replays them at the set time.
	 */
	private void setTvProgramTimming(ProgramTiming program) {
		InputUtil.hideInput(this);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		String channel_No = channelNo.channel_no;
		List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
		List<String> noIrCodes = new ArrayList<String>();
		dbIrCodes.clear();
		noIrCodes.clear();
		for (int i = 0; i < channel_No.length(); i++) {
			String combinedCode = irkeyValue + channel_No.charAt(i);
			DBIrCode dbIrCode = userDb.queryInfraRed(remoteControl.id + "", combinedCode,
					MicroSmartApplication.getInstance().getU_id());
			if (dbIrCode == null) {
				noIrCodes.add(channel_No.charAt(i) + "");
			}
			dbIrCodes.add(dbIrCode);
		}
		if (noIrCodes != null && noIrCodes.size() > 0) {
			String btnName = "";
			for (int i = 0; i < noIrCodes.size(); i++) {
				String temp = getString(R.string.keyNo) + noIrCodes.get(i) + ",";
				btnName += temp;
			}
			btnName = btnName.substring(0, btnName.length() - 1);
			ToastUtil.show(context, btnName + getString(R.string.noIrcodeTips), Toast.LENGTH_LONG);
			return;
		}
		dbIrTiming = new DBIrTiming();// 定时实体

		String clockTime = program.clockTime;
		// A blank clock time or a missing device ends the method silently; the add popup is never
		// shown.
		if (clockTime != null && !"".equals(clockTime)) {
			if (wifiDevice != null) {
				try {
					int count = userDatabase.queryIrTimingNum(remoteControl.e_id,
							application.getU_id());
					// At most 10 timings per remote are allowed, counted in the local database.
					if (count >= 10) {
						// 超过10个
						ToastUtil.showToast(context, R.string.timingMax);
						return;
					}
					isFirstRt = true;// 第一次读取的返回结果
					// getAvailableIndex is given every timing number already used by this remote
					// and its result numbers the new entry.
					int timmingNo = StringUtil.getAvailableIndex(userDb.queryAllTimmingNoByUid(
							remoteControl.e_id, MicroSmartApplication.getInstance().getU_id()));
					dbIrTiming.setTimmingNo(timmingNo);
					// clockTime must have its year in characters 0 to 3, month in 5 to 6, day in 8
					// to 9, hour in 11 to 12 and minutes from 14 on; a parse failure falls into
					// the catch, which shows operationFailed.
					dbIrTiming.setYear(Integer.parseInt(clockTime.substring(0, 4)));
					dbIrTiming.setMonth(Integer.parseInt(clockTime.substring(5, 7)));
					dbIrTiming.setDay(Integer.parseInt(clockTime.substring(8, 10)));
					dbIrTiming.setHour(Integer.parseInt(clockTime.substring(11, 13)));
					dbIrTiming.setMinute(Integer.parseInt(clockTime.substring(14)));
					dbIrTiming.setSecond(0);
					dbIrTiming.setWeek(0x00);
					dbIrTiming.setUtype(0);
					dbIrTiming.setUid(remoteControl.e_id);
					dbIrTiming.setChannelId(Integer.parseInt(program.getChannel()));
					dbIrTiming.setUsername(application.getU_id());
					dbIrTiming.setProgramId(program.getProgramTag());
					dbIrTiming.setIrCodeList(dbIrCodes);
					dbIrTiming.setTemp(-1);
					dbIrTiming.setModel(-1);
					// The name is only kept if it encodes to fewer than 16 GBK bytes: seven
					// two-byte characters give 14 and are kept, eight give 16 and are left off.
					// The platform encoding is used if GBK fails.
					if (program.cname != null && !"".equals(program.cname)) {
						int len = 0;
						try {
							len = (program.cname.getBytes("GBK").length);
						} catch (Exception e) {
							len = (program.cname.getBytes().length);
						}
						if (len < 16) {
							dbIrTiming.setName(program.cname);
						}
					}
					// A leftover delete popup is closed before the add popup is shown.
					if (progress_popup != null && progress_popup.isShowing()) {
						PopupWindowUtil.disPopup(progress_popup);
						progress_popup = null;
					}
					View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup,
							null);
					progress_popupp = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(progress_popupp, this);
					progress_popupp.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					TableManager tableManager = new TableManager();
					byte[] currentCmd = tableManager.getModifyTableCmd(0, dbIrTiming,
							TableUtil.getTableNameByTableNo(6));
					// The add result comes back in the receiver's TMtype 0 branch.
					tableAction.tableManage(currentCmd, wifiDevice, Constant.programSetAction, 6,
							true, doAgainFail);

				} catch (Exception e) {
					PopupWindowUtil.disPopup(progress_popupp);
					ToastUtil.showToast(context, R.string.operationFailed);
				}

			}
		}
	}

	/**
	 * Reads device replies from their byte payload: bytes 4 and 5 name the reply kind, bytes 6 to
	 * 12 are read as the device id in hex, and byte 22 is the result status.
	 */
	private class IrForecastControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			// Infrared send results ("ic") only move the digit queue forward when the device id
			// matches the current remote.
			if (flag == 1005) {
				if (receData != null) {
					char first = (char) (receData[4] & 0xFF);
					char second = (char) (receData[5] & 0xFF);
					if (first == 'i' && second == 'c') {
						/** 操作结果 000代表成功 001代表失败 **/
						int status = (receData[22] & 0xFF);
						String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();

						if (uid != null && !"".equals(uid) && uid.equals(remoteControl.e_id)) {
							if (status == 0) {
								// Status 0 schedules the next digit. Any other status stops the
								// sequence, and the remaining codes stay queued until the next tap
								// clears them.
								changeProgramHandler.sendEmptyMessageDelayed(sendNextIr, 500);
							} else if (status == 1) {
								ToastUtil.showToast(context, R.string.irCodeSendFail);
							} else if (status == 8) {
								ToastUtil.showToast(context, R.string.ir_not_line);
							}
						}
					}
				} else {
					if (event == 1006) {
						handler.sendEmptyMessage(1006);
					}
					if (event == 1001) {
						handler.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						handler.sendEmptyMessage(1002);
					}
				}
			}
			// Timing table results ("tm") cancel the table timeout messages before being handled.
			if (flag == 0x0104) {// 表操作
				if (receData != null) {
					char first = (char) (receData[4] & 0xFF);
					char second = (char) (receData[5] & 0xFF);
					if (first == 't' && second == 'm') {
						handler.removeMessages(operateTableMsg);
						handler.removeMessages(operateTableTimeoutMsg);
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						int retStatus = (receData[22] & 0xFF);
						// Replies are matched against uid, the remote's e_id taken in initView.
						if (retUid.equals(uid)) {
							if (TMtype == 0) {
								if (retStatus == 0) {
									isTiming = true;
									int toastId = R.string.addTimingSuccess;
									// On a successful add the timing is saved locally, then the
									// icon shows as set and the add popup closes.
									userDb.insIrTimming(dbIrTiming);
									setClockImg();
									PopupWindowUtil.disPopup(progress_popupp);
									ToastUtil.showToast(context, toastId);
								} else {
									LogUtil.e("定时操作失败-" + retStatus);
									int toastId;
									if (retStatus == 250) {
										toastId = R.string.addTimingFail;
										PopupWindowUtil.disPopup(progress_popupp);
										ToastUtil.showToast(context, toastId);
									} else if (retStatus == 251) {
										LogUtil.e("[" + uid + "]插座已经存在定时：\n" + dbIrTiming);
										handler.removeMessages(operateTableMsg);
										handler.removeMessages(operateTableTimeoutMsg);
										// For status 251 the first reply triggers a read of table
										// 6; a second 251 for the same add is reported as a
										// failure.
										if (isFirstRt) {
											// 第一次返回时读取现有的定时
											isFirstRt = false;
											int[] tableNos = { 6 };
											readTablesAction.read(tableNos, uid,
													Constant.programSetAction);
										} else {
											PopupWindowUtil.disPopup(progress_popupp);
											LogUtil.e("发送读取计时表请求失败");
											ToastUtil.showToast(context,
													R.string.operationFailed);
										}
									} else {
										PopupWindowUtil.disPopup(progress_popupp);
										ToastUtil.showToast(context, R.string.operationFailed);
									}
								}
							} else {
								if (retStatus == 0) {
									isTiming = false;
									// On a successful delete the local record is removed using the
									// replying device id and the deleted entry's timing number.
									userDb.delIrTimmings(
											retUid,
											delIrTiming.getTimmingNo(),
											MicroSmartApplication.getInstance().getU_id());
									setClockImg();
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context, R.string.deleteTimingSuccess);
								} else if (retStatus == 8) {
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context, R.string.ir_not_line);
								} else {
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context, R.string.operationFailed);
								}
							}
						}
					}
				} else {
					handler.sendEmptyMessage(22);
				}
			} else if (flag == 0x000D) {
				switch (event) {
				case 255:
					handler.sendEmptyMessage(doAgain);
					break;
				case 11:
					handler.sendEmptyMessage(doAgainFail);
					break;
				default:
					handler.sendEmptyMessage(doAgainFail);
					break;
				}
			}
		}

	}

	/**
	 * 设置闹钟图片：已设置提醒或已设置定时时显示 img_clock_s，否则显示 img_clock
	 */
	private void setClockImg() {
		if (ImageView != null) {
			if (isHint || isTiming) {
				ImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_clock_s));
			} else {
				ImageView.setImageDrawable(getResources().getDrawable(R.drawable.img_clock));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removing queued sends keeps a pending digit from going out after the activity is
		// destroyed.
		changeProgramHandler.removeCallbacksAndMessages(null);
		if (irAction != null) {
			irAction = null;
		}
		if (irForecastControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irForecastControlReceiver, context);
			irForecastControlReceiver = null;
		}

	}

	/**
	 * Checks today's button, with weekday numbers 1 to 7 running Monday to Sunday, then loads
	 * dates and converts each month with getChineseMonth; getDateStr converts it back.
	 */
	private void setWeekDay() {
		int nowWeekDay = DateTimeHelper.getNowWeekDayNumber();
		switch (nowWeekDay) {
		case 1:
			monday.setChecked(true);
			break;
		case 2:
			tuesday.setChecked(true);
			break;
		case 3:
			wednesday.setChecked(true);
			break;
		case 4:
			thursday.setChecked(true);
			break;
		case 5:
			friday.setChecked(true);
			break;
		case 6:
			saturday.setChecked(true);
			break;
		case 7:
			sunday.setChecked(true);
			break;
		}
		dates = DateTimeHelper.getDates();
		int size = dates.size();
		for (int i = 0; i < size; i++) {
			dates.get(i).month = DateTimeHelper.getChineseMonth(Integer.parseInt(dates.get(i).month));
		}
	}

	/**
	 * 红外设备发送
	 */
	private final Handler changeProgramHandler = new Handler() {
		// Pops the next queued code, builds an infrared control command from the session id,
		// remote uid and code value, and sends it to the device; an empty queue ends the sequence.
		public void handleMessage(Message msg) {
			if (changeProgramHandler != null) {
				int msgWhat = msg.what;
				if (msgWhat == sendNextIr) {
					changeProgramHandler.removeMessages(sendIrBegin);
					LogUtil.e("超时时间内没有收到结果，提示用户");
					if (currentIrCodeList != null && currentIrCodeList.size() > 0) {
						currentDBIrCode = currentIrCodeList.get(0);
						currentIrCodeList.remove(currentDBIrCode);
						currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication
								.getInstance().getSessionId(), uid, currentDBIrCode.ir_value);
						irAction.irControl(currentIrAirCtrlCmd, wifiDevice, Constant.programSetAction,
								true, sendIrBegin);
					}
				}
			}
		}
	};

}
