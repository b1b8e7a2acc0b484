/*
 * Shows one outlet's electricity use for the current day, week, month or year as a line chart plus
 * one figure (period total, average per unit, or lifetime total), fetching the numbers from the
 * device through MinaService. A chart request first needs the device's base time: init sends an
 * "ss" command while originalDate is empty, ElectricityReceiver turns the reply into originalDate
 * and posts DO_STATICS_WHAT, and getEletricityStatics then sends a "ge" command whose reply is
 * drawn by showChartBindData or showTotalElectricity. Handler messages resend each command once,
 * time it out, try one reconnect through ReconnectAction, and cap the whole operation with
 * OPER_TIMEOUT_WHAT; the failure paths end in showOverTime, which draws a zero chart. The period
 * (staticsType), display mode (showType), chart range (beginTime, endTime) and base time are
 * fields shared by all these steps.
 */
package cc.miterio.bywioi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.NumericUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.LineCharView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电量统计
 *
 */
@SuppressLint("ResourceAsColor")
public class ElectricityquantityActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final static String TAG = "ElectricityquantityActivity";
	private Context context;
	private ReconnectAction reconnectAction;
	private WifiDevicesDao wifiDevicesDao;
	private TextView electricityTv;
	private TextView electricityUnitTv;
	private WifiDevices wifiDevices;
	private ImageButton socketElectricityBackBtn;
	private ElectricityReceiver electricityReceiver;
	RadioGroup radioGroup = null;
	private LineCharView electricity_lcv;
	private MicroSmartApplication wa;
	/**
	 * Last base-time request and last statistics request; the resend messages repeat them only
	 * while they are non-null, and being static they are shared by every instance of this
	 * activity.
	 */
	private static byte[] basicTimeCmd;
	private static byte[] electricityGetCmd;
	/**
	 * Resend delays and timeouts in milliseconds; the UDP values apply when SocketModel reports
	 * mode 1 and the TCP values otherwise, so a UDP base-time request is resent after 800 ms and
	 * abandoned after 1500 ms.
	 */
	private static int GE_UDP_TIME = 800;
	private static int GE_UDP_TIMEOUT = 1500;
	private static int GE_TCP_TIME = 2000;
	private static int GE_TCP_TIMEOUT = 3500;
	private static int SS_UDP_TIME = 800;
	private static int SS_UDP_TIMEOUT = 1500;
	private static int SS_TCP_TIME = 2000;
	private static int SS_TCP_TIMEOUT = 3500;
	/**
	 * Overall limit of 8 seconds per user action; each request posts OPER_TIMEOUT_WHAT, and the
	 * reply and reconnect branches in ElectricityReceiver remove it.
	 */
	private static int OPER_TIMEOUT_TIME = 8000;
	private static final int SS_RESEND_WHAT = 31;
	private final int SS_TIMEOUT_WHAT = 41;
	private static final int GE_RESEND_WHAT = 32;
	private final int GE_TIMEOUT_WHAT = 42;
	private final int DO_STATICS_WHAT = 51;
	private final int OPER_TIMEOUT_WHAT = 52;
	private RadioButton averageimage;
	private RadioButton currenttotalimage;
	private RadioButton starttotalimage;
	private RelativeLayout valueimage;
	private int phonewidth;
	private int phoneHeight;
	private ProgressDialog progressdlg = null;
	private double currentTotal = 0;
	private double allTotal = 0;
	private String uid;
	private double max = 0;
	/**
	 * Figure shown under the chart: -1 none yet, 1 period total, 2 average, 3 lifetime total; init
	 * resets it, and the display methods switch to the average layout and units only for 2.
	 */
	private int showType = -1;
	/**
	 * Set once the first timeout of that command type has started a reconnect, so a second timeout
	 * gives up instead of reconnecting again; reconnect event 1000 clears both flags.
	 */
	private boolean isSecondSendSSCmd = false;
	private boolean isSecondSendGECmd = false;
	/**
	 * Chart labels and values are built in step; showChartBindData hands them to the chart only
	 * when both lists have the same length.
	 */
	private List<String> x_coords = new ArrayList<String>();
	private List<Double> y_coords = new ArrayList<Double>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			// The resend removes itself and is not posted again, so each request is resent at most
			// once before its timeout fires.
			if (msgWhat == SS_RESEND_WHAT) {
				handler.removeMessages(SS_RESEND_WHAT);
				if (basicTimeCmd != null) {
					new Thread() {
						public void run() {
							// Mode 1 sends to the outlet's own address from MinaService's map;
							// mode 2 sends through the shared TCP host instead.
							String ip = MinaService.outletUidToIpMap.get(uid);
							if (SocketModel.getModel(context, uid) == 2) {
								ip = MinaService.tcpHost;
							}
							int sendRet = MinaService.send(basicTimeCmd, ip);
							// A non-zero send result counts as failure and is retried a single
							// time after 50 ms, the same rule sendCmd uses.
							if (sendRet != 0) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								MinaService.send(basicTimeCmd, ip);
							}
						};
					}.start();
				}
			}

			if (msgWhat == SS_TIMEOUT_WHAT) {
				handler.removeMessages(SS_RESEND_WHAT);
				handler.removeMessages(SS_TIMEOUT_WHAT);
				// First timeout: the outlet is re-read and ReconnectAction asked to reconnect on a
				// worker thread; its outcome returns as a 0x102 broadcast handled in
				// ElectricityReceiver. Without a stored outlet the request fails on the UI thread
				// instead.
				if (!isSecondSendSSCmd) {
					isSecondSendSSCmd = true;
					new Thread() {
						public void run() {
							List<WifiDevices> sockets = new ArrayList<WifiDevices>();
							WifiDevices socket = wifiDevicesDao
									.queryOutletByUid(wa.getWifiDevices()
											.getUid(), wa.getU_id());
							if (socket != null) {
								sockets.add(socket);
								reconnectAction.reconnect(
										sockets,
										Constant.electricityStatisticsAction, 4);
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										// Clearing originalDate makes the next init ask the device
										// for the base time again.
										basicTimeCmd = null;
										originalDate = "";
										progressdlg.dismiss();
										showOverTime();
										ToastUtil
												.showToast(context,
														R.string.gettingDataFail);
									}
								});

							}
						};
					}.start();
				} else {
					// Timeout after a reconnect was already tried: give up with the zero chart and
					// the failure toast.
					basicTimeCmd = null;
					originalDate = "";
					progressdlg.dismiss();
					showOverTime();
					ToastUtil.showToast(context, R.string.gettingDataFail);
				}
			}

			if (msgWhat == GE_RESEND_WHAT) {
				handler.removeMessages(GE_RESEND_WHAT);
				if (electricityGetCmd != null) {
					new Thread() {
						public void run() {
							String ip = MinaService.outletUidToIpMap.get(uid);
							if (SocketModel.getModel(context, uid) == 2) {
								ip = MinaService.tcpHost;
							}
							int sendRet = MinaService.send(electricityGetCmd,
									ip);
							if (sendRet != 0) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								MinaService.send(electricityGetCmd, ip);
							}
						};
					}.start();
				}
			}

			if (msgWhat == GE_TIMEOUT_WHAT) {
				handler.removeMessages(GE_RESEND_WHAT);
				handler.removeMessages(GE_TIMEOUT_WHAT);
				LogUtil.e(TAG, "获取电量信息超时");
				// Same reconnect-once rule as the base-time timeout, tracked by its own flag.
				if (!isSecondSendGECmd) {
					isSecondSendGECmd = true;
					new Thread() {
						public void run() {
							List<WifiDevices> sockets = new ArrayList<WifiDevices>();
							WifiDevices socket = wifiDevicesDao
									.queryOutletByUid(wa.getWifiDevices()
											.getUid(), wa.getU_id());
							if (socket != null) {
								sockets.add(socket);
								reconnectAction.reconnect(
										sockets,
										Constant.electricityStatisticsAction, 4);
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										// This branch keeps originalDate, so a later init can
										// reuse the base time already received.
										basicTimeCmd = null;
										progressdlg.dismiss();
										showOverTime();
										ToastUtil
												.showToast(context,
														R.string.gettingDataFail);
									}
								});
							}
						};
					}.start();
				} else {
					basicTimeCmd = null;
					originalDate = "";
					progressdlg.dismiss();
					showOverTime();
					ToastUtil.showToast(context, R.string.gettingDataFail);
				}

			}

			// Posted by ElectricityReceiver after a base-time reply, so the statistics request is
			// built on the UI thread for the period selected at that moment.
			if (msgWhat == DO_STATICS_WHAT) {
				getEletricityStatics(staticsType);
			}

			// The overall limit expired: drop the pending base-time command and show the zero
			// chart.
			if (msgWhat == OPER_TIMEOUT_WHAT) {
				basicTimeCmd = null;
				originalDate = "";
				progressdlg.dismiss();
				showOverTime();
				ToastUtil.showToast(context, R.string.gettingDataFail);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects it afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_electricityquantity);
		AppManager.getAppManager().addActivity(this);
		electricityTv = (TextView) findViewById(R.id.electricityTv);
		electricityUnitTv = (TextView) findViewById(R.id.electricityUnitTv);
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(21);
		context = this;
		wifiDevicesDao = new WifiDevicesDao(context);
		reconnectAction = new ReconnectAction(context);
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.gettingData_tip));
		progressdlg.setCancelable(false);

		// The outlet comes from the application object; for an empty uid wifiDevices stays null,
		// the three request methods then send nothing, and only the operation timeout closes the
		// spinner.
		uid = wa.getWifiDevices().getUid();

		if (uid != null && !"".equals(uid)) {
			wifiDevices = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		}

		radioGroup = (RadioGroup) findViewById(R.id.electricityquantityRG);
		radioGroup.setOnCheckedChangeListener(this);
		socketElectricityBackBtn = (ImageButton) findViewById(R.id.socketElectricityBackBtn);
		socketElectricityBackBtn.setOnClickListener(this);

		if (electricityReceiver != null) {
			BroadcastUtil.unregisterBroadcast(electricityReceiver, context);
			electricityReceiver = null;
		}
		electricityReceiver = new ElectricityReceiver();
		// Device replies and reconnect results both arrive on electricityStatisticsAction, the
		// same action passed to ReconnectAction.reconnect.
		BroadcastUtil.recBroadcast(electricityReceiver, context,
				Constant.electricityStatisticsAction);

		electricity_lcv = (LineCharView) findViewById(R.id.electricity_lcv);
		initlinecharview();

		valueimage = (RelativeLayout) findViewById(R.id.valueimage);
		phonewidth = PhoneUtil.getScreenPixels(this)[0];
		phoneHeight = PhoneUtil.getScreenPixels(this)[1];
		// Positions scale from 640 wide by 1136 high reference sizes: on a 640x1136 screen
		// valueRootHeight is 530, the square value area is 318 wide (3/5), 80 from the left and
		// 106 (2 x 53) from the top.
		int valueRootHeight = phoneHeight * 530 / 1136;

		{
			int valuelpwidth = valueRootHeight * 3 / 5;
			int valuelpx = phonewidth * 80 / 640;
			int valuelpy = valueRootHeight / 10;
			RelativeLayout.LayoutParams valuelp = new RelativeLayout.LayoutParams(
					valuelpwidth, valuelpwidth);
			valuelp.setMargins(valuelpx, valuelpy * 2, 0, 0);
			valueimage.setLayoutParams(valuelp);

			currenttotalimage = (RadioButton) findViewById(R.id.currenttotalimage);
			RelativeLayout.LayoutParams currenttotal = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The three buttons sit right of the value area at growing multiples of valuelpy; with
			// the numbers above the current-total button lands at x 80 + 349 = 429, y 185.
			currenttotal.setMargins(valuelpwidth * 11 / 10 + valuelpx,
					valuelpy * 7 / 2, 0, 0);
			currenttotalimage.setLayoutParams(currenttotal);
			currenttotalimage.setOnClickListener(this);

			averageimage = (RadioButton) findViewById(R.id.averageimage);
			RelativeLayout.LayoutParams avagetotallp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			avagetotallp.setMargins(valuelpwidth * 12 / 10 + valuelpx,
					valuelpy * 6, 0, 0);
			averageimage.setLayoutParams(avagetotallp);
			averageimage.setOnClickListener(this);

			starttotalimage = (RadioButton) findViewById(R.id.starttotalimage);
			RelativeLayout.LayoutParams starttotallp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			starttotallp.setMargins(valuelpwidth * 8 / 10 + valuelpx,
					valuelpy * 8, 0, 0);
			starttotalimage.setLayoutParams(starttotallp);
			starttotalimage.setOnClickListener(this);
		}
		// staticsType is assigned after init; with originalDate still empty, init only sends the
		// base-time request, which does not read staticsType.
		init(ElectricityquantityActivity.DAY);
		handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT, OPER_TIMEOUT_TIME);
		staticsType = ElectricityquantityActivity.DAY;
	}

	/**
	 * Styles the chart once; its data comes later from showChartBindData or showOverTime.
	 */
	private void initlinecharview() {
		electricity_lcv.setYvalueunit("");
		electricity_lcv.setBgColor(0xFF37ABCE);
		electricity_lcv.setXylinecolor(0xFFE4EEF8);
		electricity_lcv.setXylinewidth(3);
		electricity_lcv.setXytextcolor(0xFF0C1523);
		electricity_lcv.setXytextsize(20);
		electricity_lcv.setLinecolor(0xFFE4EEF8);
		electricity_lcv.setXyinlinecolor(0);
		electricity_lcv.setShowvaluetext(true);
		electricity_lcv.setValuesize(20);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.socketElectricityBackBtn:
			finish();
			break;
		case R.id.currenttotalimage:
			getCurrentTotalElectricity();
			break;
		case R.id.starttotalimage:
			getTotalElectricity();
			break;
		case R.id.averageimage:
			getAverageElectricity();
			break;
		default:
			break;
		}
	}

	/**
	 * CURRENT, TOTAL and AVG pick the checked radio button; DAY to YEAR are the period codes kept
	 * in staticsType.
	 */
	private final static int CURRENT_FLAG = 1;
	private final static int TOTAL_FLAG = 2;
	private final static int AVG_FLAG = 3;
	private final static int DAY = 1;
	private final static int WEEK = 2;
	private final static int MONTH = 3;
	private final static int YEAR = 4;

	/**
	 * All three are unchecked first so exactly one ends up checked; any position other than
	 * CURRENT_FLAG or TOTAL_FLAG checks the average button.
	 */
	private void setRadioButtonSelect(int position) {
		currenttotalimage.setChecked(false);
		starttotalimage.setChecked(false);
		averageimage.setChecked(false);
		if (position == CURRENT_FLAG) {
			currenttotalimage.setChecked(true);
		} else if (position == TOTAL_FLAG) {
			starttotalimage.setChecked(true);
		} else {
			averageimage.setChecked(true);
		}
	}

	/**
	 * 统计当前时段用电量
	 */
	private void getCurrentTotalElectricity() {
		setRadioButtonSelect(CURRENT_FLAG);
		// init re-requests the current period and resets showType to -1, so showType has to be set
		// after it or the choice would be lost.
		init(staticsType);
		showType = 1;
		handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT, OPER_TIMEOUT_TIME);
	}

	/**
	 * 统计平均耗电量
	 */
	private void getAverageElectricity() {
		setRadioButtonSelect(AVG_FLAG);
		// Same order as the current-total case: init first, then showType.
		init(staticsType);
		showType = 2;
		handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT, OPER_TIMEOUT_TIME);
	}

	/**
	 * 统计总耗电量
	 */
	private void getTotalElectricity() {
		// Lifetime total skips init and the base time: it sends a statistics command with a zero
		// range and kind 0, and a reply with byte 31 equal to 0 is routed to showTotalElectricity.
		setRadioButtonSelect(TOTAL_FLAG);
		progressdlg.show();
		showType = 3;
		if (wifiDevices != null) {
			electricityGetCmd = CmdUtil.getElectricityStaticsCmd(wifiDevices
					.getUid(), wa.getSessionId(), 0L, 0L, 0);
			String ip = MinaService.outletUidToIpMap.get(uid);
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			}
			sendCmd(electricityGetCmd, ip, true, 2);
		}
		handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT, OPER_TIMEOUT_TIME);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// init gets the new period directly, so a request it sends at once does not depend on
		// staticsType; staticsType is updated here for the reply handling and for later button
		// clicks.
		switch (checkedId) {
		case R.id.electricityByDay:
			init(ElectricityquantityActivity.DAY);
			staticsType = ElectricityquantityActivity.DAY;
			handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT,
					OPER_TIMEOUT_TIME);
			break;
		case R.id.electricityByWeek:
			init(ElectricityquantityActivity.WEEK);
			staticsType = ElectricityquantityActivity.WEEK;
			handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT,
					OPER_TIMEOUT_TIME);
			break;
		case R.id.electricityByMonth:
			init(ElectricityquantityActivity.MONTH);
			staticsType = ElectricityquantityActivity.MONTH;
			handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT,
					OPER_TIMEOUT_TIME);
			break;
		case R.id.electricityByYear:
			init(ElectricityquantityActivity.YEAR);
			staticsType = ElectricityquantityActivity.YEAR;
			handler.sendEmptyMessageDelayed(OPER_TIMEOUT_WHAT,
					OPER_TIMEOUT_TIME);
			break;
		default:
			break;
		}

	}

	/**
	 * Chart range of the current period as label indexes (hour, weekday, day of month or month),
	 * computed in getEletricityStatics and used by showChartBindData to pad and label the chart.
	 */
	private int beginTime;
	private int endTime;
	/**
	 * Device base time in the form "yyyy-MM-dd HH:00:00", built from an "ss" reply; empty until
	 * then and cleared by several failure paths, which makes init request it again.
	 */
	private String originalDate = "";
	private int staticsType = -1;

	/**
	 * Clears both pending commands so old resends stop, then either sends the statistics request
	 * when the base time is known or asks for the base time first.
	 */
	private void init(int type) {
		basicTimeCmd = null;
		electricityGetCmd = null;
		showType = -1;
		progressdlg.show();
		if (originalDate != null && !"".equals(originalDate)) {
			getEletricityStatics(type);
		} else {
			getElectricityBeginDate();
		}
	}

	/**
	 * Builds the base-time command with all numeric arguments 0 and sends it as request type 1,
	 * which arms the SS resend and timeout messages.
	 */
	private void getElectricityBeginDate() {
		if (wifiDevices != null) {
			basicTimeCmd = CmdUtil.getElectricityClearOrBasicTimeCmd(
					wifiDevices.getUid(), wa.getSessionId(), 0, 0, 0, 0);
			String ip = MinaService.outletUidToIpMap.get(uid);
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			}
			sendCmd(basicTimeCmd, ip, true, 1);
		}

	}

	/**
	 * Type 1 arms the base-time (SS) resend and timeout, type 2 the statistics (GE) ones, after
	 * removing a pending timeout of that type; the send itself runs on a new thread with one retry
	 * after 50 ms.
	 */
	private void sendCmd(final byte[] cmd, final String udpIp,
			boolean isFirst, int type) {
		if (isFirst) {
			if (type == 1) {
				handler.removeMessages(SS_TIMEOUT_WHAT);
				int model = SocketModel.getModel(context, uid);
				handler.sendEmptyMessageDelayed(SS_RESEND_WHAT,
						model == 1 ? SS_UDP_TIME : SS_TCP_TIME);
				handler.sendEmptyMessageDelayed(SS_TIMEOUT_WHAT,
						model == 1 ? SS_UDP_TIMEOUT : SS_TCP_TIMEOUT);
			}
			if (type == 2) {
				handler.removeMessages(GE_TIMEOUT_WHAT);
				int model = SocketModel.getModel(context, uid);
				handler.sendEmptyMessageDelayed(GE_RESEND_WHAT,
						model == 1 ? GE_UDP_TIME : GE_TCP_TIME);
				handler.sendEmptyMessageDelayed(GE_TIMEOUT_WHAT,
						model == 1 ? GE_UDP_TIMEOUT : GE_TCP_TIMEOUT);
			}
		}
		new Thread() {
			public void run() {
				int sendRet = MinaService.send(cmd, udpIp);
				if (sendRet != 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			};
		}.start();
	}

	
	/**
	 * Nothing is sent without a base time and an outlet. For each period the begin and end offsets
	 * are measured from originalDate to the period start and to now; a negative offset is clamped
	 * to 0 and the matching label index is then read from originalDate itself.
	 */
	private void getEletricityStatics(int type) {
		if (originalDate != null && !"".equals(originalDate)
				&& wifiDevices != null) {
			beginTime = 0;
			endTime = 0;
			if (type == DAY) {
				try {
					String dayBeginStr = DateUtil.getDayBeginTime();
					Date origalDay = DateUtil.strToDateTime(originalDate);
					if (origalDay == null) {
						return;
					}
					long beginHour = DateUtil.getDateHourDiff(originalDate,
							dayBeginStr);
					// Example: a negative offset with a base hour of 09 gives beginHour 0 and
					// beginTime 9; otherwise the day chart starts at label 1.
					if (beginHour < 0) {
						beginHour = 0;
						beginTime = Integer.parseInt(originalDate
								.substring(11, 13));
					} else {
						beginTime = 1;
					}
					Date now = new Date();
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String nowStr = sf.format(now);
					// Fixed offsets into "yyyy-MM-dd HH:mm:ss": 11-13 hour, 14-16 minutes, 17
					// onward seconds.
					int nowHour = Integer.parseInt(nowStr.substring(11, 13));
					int nowMin = Integer.parseInt(nowStr.substring(14, 16));
					int nowSecond = Integer.parseInt(nowStr.substring(17));
					nowStr = nowStr.substring(0, 10) + " " + nowHour + ":00:00";
					long endHour = DateUtil
							.getDateHourDiff(originalDate, nowStr);
					if (endHour < 0) {
						endTime = Integer.parseInt(originalDate
								.substring(11, 13));
					} else {
						// The end label is getHour(now) + 1 unless minutes and seconds are both
						// zero, so a time 20 minutes past the hour gets one more slot than a time
						// exactly on the hour.
						if (nowMin == 0 && nowSecond == 0) {
							endTime = DateUtil.getHour(now);
						} else {
							endTime = DateUtil.getHour(now) + 1;
						}
					}
					
					// The last argument is the period kind: 1 for day, 2 for week and month, 3 for
					// year, and 0 in getTotalElectricity.
					electricityGetCmd = CmdUtil.getElectricityStaticsCmd(
							wifiDevices.getUid(), wa.getSessionId(), beginHour,
							endHour, 1);
					String ip = MinaService.outletUidToIpMap.get(uid);
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
					}
					sendCmd(electricityGetCmd, ip, true, 2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (type == WEEK) {
				try {
					if (DateUtil.strToDateTime(originalDate) == null) {
						return;
					}
					Date now = new Date();
					String firstDateOfWeekStr = DateUtil
							.getMondayOfThisWeek();// 获取本周一
					long beginDay = DateUtil.getDateDayDiff(originalDate,
							firstDateOfWeekStr);
					if (beginDay < 0) {
						beginDay = 0;
						// Weekday indexes from getIndexOfWeek are also the labels' indexes in
						// getWeekName, which subtracts 1.
						beginTime = DateUtil.getIndexOfWeek(originalDate);
					} else {
						beginTime = 1;
					}
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String nowStr = df.format(now);
					long endDay = DateUtil
							.getDateDayDiff(originalDate, nowStr);
					if (endDay < 0) {
						endDay = 0;
						endTime = DateUtil.getIndexOfWeek(originalDate);
					} else {
						endTime = DateUtil.getIndexOfWeek(nowStr);
					}
					electricityGetCmd = CmdUtil.getElectricityStaticsCmd(
							wifiDevices.getUid(), wa.getSessionId(), beginDay,
							endDay, 2);
					String ip = MinaService.outletUidToIpMap.get(uid);
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
					}
					sendCmd(electricityGetCmd, ip, true, 2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (type == MONTH) {
				try {
					if (DateUtil.strToDateTime(originalDate) == null) {
						return;
					}
					Date now = new Date();
					String firstDateOfMonthStr = DateUtil.getMonthFirstDay();
					long beginDay = DateUtil.getDateDayDiff(originalDate,
							firstDateOfMonthStr);
					if (beginDay < 0) {
						beginDay = 0;
						// Chars 8-10 of the date are the day of month, so the month chart starts
						// at the base day or at the number of the month's first day.
						beginTime = Integer.parseInt(originalDate.substring(8,
								10));
					} else {
						beginTime = Integer.parseInt(firstDateOfMonthStr
								.substring(8, 10));
					}
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String nowStr = df.format(now);
					long endDay = DateUtil
							.getDateDayDiff(originalDate, nowStr);
					if (endDay < 0) {
						endDay = 0;
						endTime = Integer.parseInt(originalDate.substring(8,
								10));
					} else {
						endTime = DateUtil.getDay(now);
					}
					electricityGetCmd = CmdUtil.getElectricityStaticsCmd(
							wifiDevices.getUid(), wa.getSessionId(), beginDay,
							endDay, 2);
					String ip = MinaService.outletUidToIpMap.get(uid);
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
					}
					sendCmd(electricityGetCmd, ip, true, 2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			try {
				// The year branch checks the base date in its condition and catches every
				// exception, not only ParseException; chars 5-7 of a date are the month.
				if (type == YEAR && DateUtil.strToDateTime(originalDate) != null) {
					Date now = new Date();
					String firstDateOfYearStr = DateUtil.getFirstDayOfYear();
					long beginMonth = DateUtil.getMonths(originalDate,
							firstDateOfYearStr);
					if (beginMonth < 0) {
						beginMonth = 0;
						beginTime = Integer
								.parseInt(originalDate.substring(5, 7));
					} else {
						beginTime = 1;
					}

					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String nowStr = df.format(now);
					long endMonth = DateUtil.getMonths(originalDate, nowStr);
					if (endMonth < 0) {
						endTime = Integer
								.parseInt(originalDate.substring(5, 7));
					} else {
						endTime = Integer.parseInt(nowStr.substring(5, 7));
					}

					electricityGetCmd = CmdUtil.getElectricityStaticsCmd(
							wifiDevices.getUid(), wa.getSessionId(), beginMonth,
							endMonth, 3);
					String ip = MinaService.outletUidToIpMap.get(uid);
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
					}
					sendCmd(electricityGetCmd, ip, true, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	

	private void showTotalElectricity(byte[] data) {
		try {
			// Byte 32 gives the value width: codes 0, 1, 2, 3 mean 1, 2, 4 or 8 bytes. The value
			// at offset 34 is parsed as hex and divided by 1000 for display, e.g. two bytes 01 F4
			// give 500 and show 0.5.
			int len = (data[32] & 0xff);
			int dataBytes = 0;
			if (len == 0) {
				dataBytes = 1;
			} else if (len == 1) {
				dataBytes = 2;
			} else if (len == 2) {
				dataBytes = 4;
			} else if (len == 3) {
				dataBytes = 8;
			}
			int position = 34;
			allTotal = 0;
			allTotal = Long.parseLong(StringUtil.bytesToHexString(data, position,
					dataBytes), 16);

			setRadioButtonSelect(TOTAL_FLAG);
			showElectricity(allTotal/1000.d);
			if (progressdlg.isShowing()) {
				progressdlg.dismiss();
			}
		} catch (Exception e) {
			if (progressdlg.isShowing()) {
				progressdlg.dismiss();
			}
			setRadioButtonSelect(TOTAL_FLAG);
			showElectricity(0);
			e.printStackTrace();
		}
	}

	private void showErrorTotalElectricity() {
		allTotal = 0;
		setRadioButtonSelect(TOTAL_FLAG);
		showElectricity(allTotal);
	}

	/**
	 * Fallback after a failure: zero values from the first slot up to the current one, totals
	 * reset, and 0 shown. In month view on the 12th there are 12 zero points labelled 1 to 12; day
	 * view starts at label 0, so it has one point more than the hour from getHour.
	 */
	private void showOverTime() {
		// This local endTime shadows the field, so the stored chart range is left as it was.
		int endTime = -1;
		if (staticsType == DAY) {
			endTime = DateUtil.getHour(new Date());
		}
		if (staticsType == WEEK) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String nowStr = df.format(new Date());
			endTime = DateUtil.getIndexOfWeek(nowStr);
		}
		if (staticsType == MONTH) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			endTime = Integer.parseInt(df.format(new Date()).substring(8, 10));
		}
		if (staticsType == YEAR) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			endTime = Integer.parseInt(df.format(new Date()).substring(5, 7));
		}
		x_coords.clear();
		y_coords.clear();
		max = 0;
		currentTotal = 0;
		allTotal = 0;

		if (staticsType != ElectricityquantityActivity.DAY) {
			for (int m = 1; m <= endTime; m++) {
				if (staticsType == ElectricityquantityActivity.WEEK) {
					x_coords.add(getWeekName(m));
					y_coords.add(Double.valueOf(0));
				}
				if (staticsType == ElectricityquantityActivity.MONTH) {
					x_coords.add(m + "");
					y_coords.add(Double.valueOf(0));
				}
				if (staticsType == ElectricityquantityActivity.YEAR) {
					x_coords.add(m + "");
					y_coords.add(Double.valueOf(0));
				}
			}
		} else {

			for (int m = 0; m <= endTime; m++) {
				if (staticsType == ElectricityquantityActivity.DAY) {
					x_coords.add(m + "");
					y_coords.add(Double.valueOf(0));
				}
			}
		}
		electricity_lcv.setValue(x_coords, y_coords, 1);
		if (showType == 2) {
			setRadioButtonSelect(AVG_FLAG);
			showElectricity(0);
		} else {
			setRadioButtonSelect(CURRENT_FLAG);
			showElectricity(0);
		}
		progressdlg.dismiss();
	}

	/**
	 * Byte 33 is the value count and byte 32 the width code, as in showTotalElectricity; values
	 * start at offset 34, are divided by 1000, rounded to 3 places and summed into currentTotal
	 * while max tracks the largest.
	 */
	private void showChartBindData(int type, byte[] data, int beginTime,
			int endTime) {
		try {
			int position;
			x_coords.clear();
			y_coords.clear();
			int len = (data[32] & 0xff);
			int dataBytes = 0;
			if (len == 0) {
				dataBytes = 1;
			} else if (len == 1) {
				dataBytes = 2;
			} else if (len == 2) {
				dataBytes = 4;
			} else if (len == 3) {
				dataBytes = 8;
			}
			int count = (data[33] & 0xff);
			max = 0;
			currentTotal = 0;
			allTotal = 0;

			// Example, month view with beginTime 5 and endTime 12: four leading zeros for days
			// 1-4, then the returned values, against twelve labels; the device has to return 8
			// values for the lists to match.
			if (staticsType != ElectricityquantityActivity.DAY) {
				for (int n = 1; n <= endTime; n++) {
					if (n < beginTime) {
						y_coords.add(Double.valueOf(0));
					}
				}
				for (int k = 0; k < count; k++) {
					position = 34 + k * dataBytes;
					double electricity = NumericUtil.RoundingDouble(
							Long.parseLong(StringUtil.bytesToHexString(data,
									position, dataBytes), 16)/1000.d, 3);
					if (electricity > max) {
						max = electricity;
					}
					currentTotal += electricity;
					y_coords.add(electricity);
				}

				for (int m = 1; m <= endTime; m++) {
					if (staticsType == ElectricityquantityActivity.DAY)
						x_coords.add(m + "");
					if (staticsType == ElectricityquantityActivity.WEEK)
						x_coords.add(getWeekName(m));
					if (staticsType == ElectricityquantityActivity.MONTH)
						x_coords.add(m + "");
					if (staticsType == ElectricityquantityActivity.YEAR)
						x_coords.add(m + "");
				}
			} else {
				if (staticsType == ElectricityquantityActivity.DAY) {
					String dayBeginStr = DateUtil.getDayBeginTime();
					// Day labels run 0 to endTime. Here zeros fill labels 0 through beginTime; the
					// other branch adds a single zero at label 0, so with endTime 15 it needs 15
					// returned values to fill 16 labels.
					if (DateUtil.getDateHourDiff(originalDate, dayBeginStr) <= 0) {
						for (int n = 0; n <= endTime; n++) {
							if (n <= beginTime) {
								y_coords.add(Double.valueOf(0));
							}
						}

						for (int k = 0; k < count; k++) {
							position = 34 + k * dataBytes;
							double electricity = NumericUtil.RoundingDouble(
									Long.parseLong(StringUtil.bytesToHexString(
											data, position, dataBytes), 16)/1000.d,
									3);
							if (electricity > max) {
								max = electricity;
							}
							currentTotal += electricity;
							y_coords.add(electricity);
						}
					} else {
						y_coords.add(Double.valueOf(0));
						for (int k = 0; k < count; k++) {
							position = 34 + k * dataBytes;
							double electricity = NumericUtil.RoundingDouble(
									Long.parseLong(StringUtil.bytesToHexString(
											data, position, dataBytes), 16)/1000.d,
									3);
							if (electricity > max) {
								max = electricity;
							}
							currentTotal += electricity;
							y_coords.add(electricity);
						}
					}

					for (int m = 0; m <= endTime; m++) {
						if (staticsType == ElectricityquantityActivity.DAY)
							x_coords.add(m + "");
					}
				}
			}

			// Empty or unequal lists count as bad data and fall back to the zero chart after a
			// toast.
			if (x_coords.size() > 0 && y_coords.size() > 0
					&& x_coords.size() == y_coords.size()) {
				electricity_lcv.setValue(x_coords, y_coords, (float) max + 1);
				if (showType == 2) {
					setRadioButtonSelect(AVG_FLAG);
					// The average is the summed values divided by the value count from byte 33.
					// Padding zeros are not included in either; no values give 0.
					showElectricity(count == 0 ? 0 : currentTotal / count);
				} else {
					setRadioButtonSelect(CURRENT_FLAG);
					showElectricity(currentTotal);
				}
				progressdlg.dismiss();
			} else {
				ToastUtil.showToast(context, R.string.gettingDataFail);
				showOverTime();
			}
		} catch (Exception e) {
			progressdlg.dismiss();
			if (showType == 2) {
				setRadioButtonSelect(AVG_FLAG);
				showElectricity(0);
			} else {
				setRadioButtonSelect(CURRENT_FLAG);
				showElectricity(0);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to 3 places; an average gets a per-hour unit in day view, per-day in week and month
	 * view and per-month in year view, every other figure the plain unit.
	 */
	private void showElectricity(double param) {
		electricityTv.setText(NumericUtil.RoundingDouble(param, 3) + "");
		if (staticsType == DAY) {
			if (showType == 2) {
				electricityUnitTv.setText(getString(R.string.electricUnit) + "/"
						+ getString(R.string.hour));
			} else {
				electricityUnitTv.setText(R.string.electricUnit);
			}
		} else if (staticsType == WEEK) {
			if (showType == 2) {
				electricityUnitTv.setText(getString(R.string.electricUnit) + "/"
						+ getString(R.string.day));
			} else {
				electricityUnitTv.setText(R.string.electricUnit);
			}
		} else if (staticsType == MONTH) {
			if (showType == 2) {
				electricityUnitTv.setText(getString(R.string.electricUnit) + "/"
						+ getString(R.string.day));
			} else {
				electricityUnitTv.setText(R.string.electricUnit);
			}
		} else if (staticsType == YEAR) {
			if (showType == 2) {
				electricityUnitTv.setText(getString(R.string.electricUnit) + "/"
						+ getString(R.string.month));
			} else {
				electricityUnitTv.setText(R.string.electricUnit);
			}
		}
	}

	/**
	 * param is 1-based: 1 selects the first entry of thisWeeks.
	 */
	private String getWeekName(int param) {
		String[] weekArr = context.getResources().getStringArray(
				R.array.thisWeeks);
		return weekArr[param - 1];
	}

	/**
	 * 接收广播
	 */
	private class ElectricityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			String uid = wa.getWifiDevices().getUid();
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");

			// Flag 0xFF carries a device reply, which also needs data and a selected outlet; flag
			// 0x102 carries a reconnect result.
			if (flag == 0xFF && receData != null && uid != null) {

				// Bytes 4 and 5 name the reply: "ss" is the base-time reply, "ge" the statistics
				// reply.
				char first = (char) (receData[4] & 0xff);
				char second = (char) (receData[5] & 0xff);
				if (first == 's' && second == 's') {
					// A base-time reply is used only when its uid field (12 bytes from offset 6)
					// matches the current outlet; byte 22 is the status and 0 means success.
					String rUid = StringUtil.bytesToHexString(receData, 6, 12)
							.trim();
					if (wifiDevices != null && rUid.equals(wifiDevices.getUid())) {
						int status = (receData[22] & 0xff);
						if (status == 0x00) {
							handler.removeMessages(OPER_TIMEOUT_WHAT);
							handler.removeMessages(SS_RESEND_WHAT);
							handler.removeMessages(SS_TIMEOUT_WHAT);
							// Bytes 23-26 hold year minus 2000, month, day and hour; each is
							// zero-padded so originalDate keeps the fixed layout the substring
							// offsets in getEletricityStatics rely on, e.g. month 3 becomes "03".
							int yearDif = (receData[23] & 0xff);
							String tempDate = String.valueOf(2000 + yearDif)
									+ "-";
							int month = (receData[24] & 0xff);
							if (month < 10) {
								tempDate += ("0" + String.valueOf(month) + "-");
							} else {
								tempDate += (String.valueOf(month) + "-");
							}
							int day = (receData[25] & 0xff);
							if (day < 10) {
								tempDate += ("0" + String.valueOf(day));
							} else {
								tempDate += String.valueOf(day);
							}
							int hour = (receData[26] & 0xff);
							if (hour < 10) {
								tempDate += (" " + "0" + String.valueOf(hour) + ":00:00");
							} else {
								tempDate += (" " + String.valueOf(hour) + ":00:00");
							}
							originalDate = tempDate;
							// The statistics request goes through the handler rather than being
							// sent directly from the receiver.
							handler.sendEmptyMessage(DO_STATICS_WHAT);
						}

					}
				} else if (first == 'g' && second == 'e') {
					// Status byte 22 of 0 carries data and 1 reports failure; byte 31 equal to 0
					// marks a lifetime total, any other value chart data for the current period.
					int status = (receData[22] & 0xff);

					if (status == 0x00) {
						handler.removeMessages(OPER_TIMEOUT_WHAT);
						handler.removeMessages(GE_TIMEOUT_WHAT);
						handler.removeMessages(GE_RESEND_WHAT);
						int param = (receData[31] & 0xff);
						if (param == 0) {
							showTotalElectricity(receData);
						} else {
							// Uses the range stored when the request was built, so the labels
							// match the offsets that were sent.
							showChartBindData(staticsType, receData,
									beginTime, endTime);
						}

					}

					if (status == 0x01) {
						handler.removeMessages(OPER_TIMEOUT_WHAT);
						handler.removeMessages(GE_TIMEOUT_WHAT);
						handler.removeMessages(GE_RESEND_WHAT);
						int param = (receData[31] & 0xff);
						if (param == 0) {
							showErrorTotalElectricity();
							ToastUtil.showToast(context,
									R.string.gettingDataFail);
						} else {
							basicTimeCmd = null;
							progressdlg.dismiss();
							showOverTime();
							ToastUtil.showToast(context,
									R.string.gettingDataFail);
						}

					}
				}

			} else if (flag == 0x102) {
				// Event 1000 restarts the current period with both reconnect flags cleared; event
				// 1001 with no outlet uid does nothing, and every other event ends the operation
				// with the zero chart.
				int event = intent.getIntExtra("event", -1);

				LogUtil.i(TAG, "receive()-返回重连结果event=" + event);
				if (event == 1000) {
					LogUtil.d(TAG, "receive()-重新发送控制请求");
					isSecondSendSSCmd = false;
					isSecondSendGECmd = false;
					init(staticsType);
				} else if (event == 1001) {

					if (wa.getWifiDevices().getUid() != null
							&& !"".equalsIgnoreCase(wa.getWifiDevices()
									.getUid())) {
						progressdlg.dismiss();
						showOverTime();
						handler.removeMessages(OPER_TIMEOUT_WHAT);
						ToastUtil.showToast(context, R.string.gettingDataFail);
					}

				} else if (event == 1002) {
					progressdlg.dismiss();
					showOverTime();
					ToastUtil.showToast(context, R.string.gettingDataFail);
					handler.removeMessages(OPER_TIMEOUT_WHAT);
				} else {
					progressdlg.dismiss();
					showOverTime();
					ToastUtil.showToast(context, R.string.gettingDataFail);
					handler.removeMessages(OPER_TIMEOUT_WHAT);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removing every pending message and dropping the handler keeps queued resends and
			// timeouts from running after the activity is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (electricityReceiver != null) {
			// Unregistered here so replies and reconnect results no longer reach this destroyed
			// activity.
			BroadcastUtil.unregisterBroadcast(electricityReceiver, context);
			electricityReceiver = null;
		}
		AppManager.getAppManager().finishActivity(this);

		x_coords.clear();
		y_coords.clear();
		electricity_lcv = null;
		System.gc();
	}
}
