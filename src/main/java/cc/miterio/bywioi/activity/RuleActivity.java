/*
 * Shows the timers and countdowns of smart outlets on one screen and keeps the countdown list in
 * step with the devices. The timer list is read from TimingDao for the user and the device taken
 * from the intent. The countdown list starts from CountdownDao rows, and queryCountdowns then asks
 * each outlet for its live countdown. Commands go out on background threads through MinaService.
 * Replies come back as broadcasts to RuleReceiver, which reads fixed byte offsets. The main-thread
 * handler runs retries, timeouts and the one-second display tick. Whether a given message is still
 * queued marks which reply window is open, and the receiver checks this to decide what a reply
 * means. Static fields hold the shared state: the current view, the last command, the current
 * action and the seconds left.
 */
package cc.miterio.bywioi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CountdownAction;
import cc.miterio.bywioi.core.ReadTableManage;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.adapter.CountdownAdapter;
import cc.miterio.bywioi.wifioutlet.adapter.TimingAdapter;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.XGridView;
import cc.miterio.bywioi.wifioutlet.view.XListViewHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its static fields are shared by every instance of this class, so a new instance starts with the
 * view, command and action values the last one left behind.
 */
public class RuleActivity extends Activity {

	private static String TAG = "RuleActivity";

	/**
	 * Set in onCreate, onResume and initRules. It makes initCountdownList rebuild the list from
	 * the database and query the outlets. initCountdownList clears it at its end.
	 */
	public static boolean isNeedRefreshCountDown;
	
	/**
	 * The last table or countdown command. Handler messages operateTableMsg, countdownMsg and 19
	 * resend it. When it is null, the retry branches report failure.
	 */
	private static byte[] currentCmd;
	/**
	 * The read-table request built by message 14. If building it gives null, the read is
	 * abandoned.
	 */
	private static byte[] rtCmd;

	/**
	 * Read-table state keyed by outlet uid. Message 18 passes the current device's entry to
	 * ReadTableManage.checkLosePackets when the map is not empty, and sends RT_FINISH_WHAT when it
	 * is empty.
	 */
	private Map<String, HashMap<Integer, HashMap<Integer, Integer>>> readTable_map;
	
	/**
	 * Outlet uid mapped to query state: 0 means a countdown query is still waiting, 1 means that
	 * outlet has replied. queryCountdowns skips uids at 1, and a query round is complete once
	 * every value is 1.
	 */
	private Map<String, Integer> countdownUidToStatusMap;
	/**
	 * Passed to CountdownAdapter and cleared on every full countdown refresh.
	 */
	private Map<String, TextView> uidToCountDownTvs_map;
	/**
	 * Countdown text view that the SHOW_COUNTDOWN tick and message 20 update. The tick does
	 * nothing while it is null.
	 */
	private TextView cd_tv;

	/**
	 * Rebuilt in onResume from every outlet the user owns.
	 */
	private String[] queryCountdownUid_arr;
	private WifiDevices wifiDevice;

	// 0表示定时主列表，1表示倒计时主列表
	private static int SECOND = 0, currentView = 0;
	/**
	 * DeleteTimer sets this to 2. Other branches test for 0 (read) and 4 (modify/cancel) to choose
	 * toasts or to restore oldCommand.
	 */
	private static byte currentAction = 0;
	private Context context;
	private List<Timing> timmings_list;
	private List<Countdown> countdowns_list;
	private TimingDao timingDao;
	private TimingAdapter timmingAdapter;
	private CountdownAdapter countdownAdapter;
	private GridView timing_lv;
	private LinearLayout countdown_ll;
	private XGridView countdown_lv;
	private XListViewHeader headerView;
	private Countdown currentCountdown;
	private Timing currentTimming;
	/**
	 * Receives read-table packets straight from the 'rt' branch of RuleReceiver. When it is null,
	 * that branch reports a failed read.
	 */
	private Handler progressReadDataHandler;
	/**
	 * Uid of the countdown most recently chosen for cancellation in DeleteCountdown.
	 */
	private String cUid;
	private MicroSmartApplication app;
	private CountdownAction countdownAction;
	private TableManageAction tableAction;
	/**
	 * Full-screen progress popup shown while an operation runs. The success, failure and timeout
	 * paths dismiss it.
	 */
	private PopupWindow progress_popup;
	private RuleReceiver ruleReceiver;

	/**
	 * 旧的命令
	 */
	private int oldCommand = 0xff;

	/**
	 * 每隔1s执行一次查询倒计时
	 */
	private static final int REQUERY_COUNTDOWNS_TIME = 1000;
	/**
	 * 查询所有插座倒计时超时时间
	 */
	private static final int QUERY_COUNTDOWNS_TIMEOUT = 1900;

	/**
	 * Sent by message 18 when there is no read-table data left to check. Its branch removes
	 * messages 18, 14 and 15.
	 */
	private static final int RT_FINISH_WHAT = 0xff;

	// 发送读表指令，或表操作（含倒计时操作）指令没有返回
	private final int operateTableMsg = 1;

	// 表操作超时
	private final int operateTableTimeoutMsg = 2;

	// 响应倒计时返回结果
	private final int countdownMsg = 3;

	// 响应倒计时返回结果超时
	private final int countdownTimeoutMsg = 4;

	/**
	 * Display tick. Each time it is handled it reposts itself one second later until SECOND falls
	 * below 1.
	 */
	private final int SHOW_COUNTDOWN = 51;

	/**
	 * The argument-free Handler constructor binds to the looper of the thread that builds the
	 * activity, here the main thread. So every branch below can touch views, and hasMessages
	 * results seen from the receiver are consistent.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private final Handler handler = new Handler() {
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == operateTableMsg) {// 表操作没有返回
				// Removes itself, reposts itself one second later and resends currentCmd. This
				// repeats every second until operateTableTimeoutMsg or a 'tm' reply removes it.
				// The resend goes to the IP of the application's current device, looked up in
				// MinaService.outletUidToIpMap at that moment.
				handler.removeMessages(operateTableMsg);
				LogUtil.d("指定时间内没有收到表操作结果，将重新发送指令");
				if (currentCmd != null) {
					handler.sendEmptyMessageDelayed(operateTableMsg, 1000);
					sendCmd(currentCmd,  MinaService.outletUidToIpMap.get(app.getWifiDevices().getUid()));
					LogUtil.i(context, R.string.send_success);
				} else {
					// With nothing to resend, it also cancels the pending timeout so the failure
					// toast appears only once.
					handler.removeMessages(operateTableTimeoutMsg);
					LogUtil.e("重新发送指令失败");
					ToastUtil.showToast(context, R.string.operationFailed);
				}
			} else if (msgWhat == operateTableTimeoutMsg) {// 表操作超时
				// Removing both messages ends the once-a-second retry loop before the user is told
				// the operation failed.
				handler.removeMessages(operateTableMsg);
				handler.removeMessages(operateTableTimeoutMsg);
				PopupWindowUtil.disPopup(progress_popup);
				ToastUtil.showToast(context, R.string.operationFailed);
				LogUtil.e("超时时间内没有收到结果，提示用户");
			} else if (msgWhat == countdownMsg) {// 响应倒计时返回结果
				LogUtil.d("指定时间内倒计时操作没有返回，将重新发送指令");
				// Unlike operateTableMsg, this does not repost itself, so each posting of
				// countdownMsg leads to at most one resend.
				handler.removeMessages(countdownMsg);
				if (currentCmd != null) {
					sendCmd(currentCmd,  MinaService.outletUidToIpMap.get(app.getWifiDevices().getUid()));
					LogUtil.i(context, R.string.send_success);
				} else {
					handler.removeMessages(countdownTimeoutMsg);
					if (currentCmd == null) {
						ToastUtil.showToast(context, R.string.sysCrash);
						LogUtil.e("系统错误，获取表指令失败");
					} else {
						LogUtil.e(context, R.string.send_fail);
						ToastUtil.showToast(context, R.string.send_fail);
					}
					PopupWindowUtil.disPopup(progress_popup);
				}
			} else if (msgWhat == countdownTimeoutMsg) {
				// Ends a countdown operation: stops the retry and drops the popup. For a modify
				// (action 4) it puts back the command the countdown had before.
				handler.removeMessages(countdownMsg);
				handler.removeMessages(countdownTimeoutMsg);
				PopupWindowUtil.disPopup(progress_popup);
				if(currentAction == 4){//修改
					currentCountdown.setCommand(oldCommand);
				}
				ToastUtil.showToast(context, R.string.operationFailed);
				LogUtil.e("指定时间内倒计时操作没有返回结果，提示超时");
			} else if (msgWhat == 15) {// 重新查询未返回结果的插座倒计时
				// Resends the query only to outlets still marked 0, and passes false so no new
				// 15/16 timers are posted.
				Log.w(TAG, "有插座没有查询到倒计时结果");
				queryCountdowns(false);
			} else if (msgWhat == 16) {// 查询倒计时超时
				Log.e(TAG, "查询倒计时超时");
				// Removing 16 closes the query window. Countdown replies that arrive after this no
				// longer match the receiver's query branch.
				handler.removeMessages(15);
				handler.removeMessages(16);
				boolean isRet = false;
				// A partial answer still counts. For example, with three outlets where two
				// replied, the values {1,1,0} set isRet, the list is refreshed and the refresh
				// time is saved. Only a round with no replies at all shows refreshFail.
				for (int ret : countdownUidToStatusMap.values()) {
					if (ret == 1) {
						Log.e(TAG, "有插座返回倒计时结果，刷新列表\n" + countdowns_list);
						countdownAdapter.setData(countdowns_list);
						countdownAdapter.notifyDataSetChanged();
						isRet = true;
						break;
					}
				}
				// Clearing the map means the next queryCountdowns call queries every outlet again,
				// because uids missing from the map are not skipped.
				countdownUidToStatusMap.clear();
				countdown_lv.stopRefresh();
				if (isRet) {
					// Stores the completion time that isNeedRefreshCountdown and getMyRefreshTime
					// later read back.
					SharedPreferences sp = context.getSharedPreferences("wiwo", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("countdownRefreshTime", DateUtil.timeToStr(new Date()));
					editor.commit();
					countdown_lv.setRefreshTime(getMyRefreshTime());
				} else {
					ToastUtil.showToast(context, R.string.refreshFail);
				}
			} else if (msgWhat == 19) {// 修改倒计时没有返回结果重发指令
				String ip = MinaService.outletUidToIpMap.get(app.getWifiDevices().getUid());
				// Single resend of a modify-countdown command. Message 20 ends the window.
				sendCmd(currentCmd, ip);
			} else if (msgWhat == 20) {// 修改倒计时超时
				handler.removeMessages(19);
				handler.removeMessages(20);
				// On a modify timeout the display falls back to zero seconds.
				cd_tv.setText("0" + context.getString(R.string.sec));
			} else if (msgWhat == SHOW_COUNTDOWN) {// 刷新倒计时
				if (cd_tv != null) {
					// Shows SECOND before it is lowered, so a start value of 3 displays 3, 2, 1
					// and 0 over four ticks one second apart, then stops.
					cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
					if (SECOND < 1) {
						handler.removeMessages(SHOW_COUNTDOWN);
					} else {
						SECOND--;
						handler.sendEmptyMessageDelayed(SHOW_COUNTDOWN, 1000);
					}
				}
			} else if (msgWhat == 14) {
				// Asks for table 3, the table number that DeleteTimer also uses for timer
				// deletion. Once the request is sent, the local timers for this device and user
				// are deleted.
				rtCmd = CmdUtil.getReadTableCmd(app.getWifiDevices().getUid(), app.getSessionId(), 3, 0, 0, 0);
				if (rtCmd != null) {
					sendCmd(rtCmd,  MinaService.outletUidToIpMap.get(app.getWifiDevices().getUid()));
					timingDao.delAllTimmingsByUid(app.getWifiDevices().getUid(), MicroSmartApplication.getInstance().getU_id());
				} else {
					// Cancels the pending version-table timeout (22) before reporting the failure.
					handler.removeMessages(22);
					LogUtil.e("发送读取计时表请求失败");
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.operationFailed);
				}
			} else if (msgWhat == 18) {
				LogUtil.e("检查包丢失");
				// Packet-loss checks run only while message 11 (the read timeout window) is still
				// queued. Message 9 is removed first, and the handler is passed to
				// checkLosePackets.
				if (handler.hasMessages(11)) {
					LogUtil.i("读表超时时间内");
					if (readTable_map.size() > 0) {
						handler.removeMessages(9);
						String uid = app.getWifiDevices().getUid();
						ReadTableManage.checkLosePackets((HashMap) readTable_map.get(uid), null, handler, uid);
					} else {
						handler.sendEmptyMessage(RT_FINISH_WHAT);
					}
				} else {
					LogUtil.e("过了读表超时时间，不再检查包丢失");
				}
			} else if (msg.what == 22) {
				LogUtil.e("读版本表超时");
				// Acts only for a plain read (action 0). For other actions this timeout is only
				// logged.
				if (currentAction == 0) {
					handler.removeMessages(22);
					handler.removeMessages(14);
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.operationFailed);
				}
			} else if (msgWhat == RT_FINISH_WHAT) {
				LogUtil.e(TAG, "所有插座数据已经同步完");
				// Stops the loss check, the read-table request and the countdown requery.
				handler.removeMessages(18);
				handler.removeMessages(14);
				handler.removeMessages(15);
			}
		}
	};

	/**
	 * Network sends run on a new thread each time because Android does not allow socket I/O on the
	 * main thread. A non-zero result from MinaService.send counts as failure and is retried once
	 * after 50 ms. The second result is not checked, and an interrupt during the pause still leads
	 * to the retry.
	 */
	private void sendCmd(final byte[] cmd, final String udpIp) {
		new Thread() {
			@Override
			public void run() {
				int sendRet = MinaService.send(cmd, udpIp);
				if (sendRet != 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			}
		}.start();
	}

	/**
	 * Closes the screen. Its public void (View) signature is the form Android requires for click
	 * handlers named in a layout.
	 */
	public void doback(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rule);
		AppManager.getAppManager().addActivity(this);
		app = MicroSmartApplication.getInstance();
		app.setCurrentActivityFlag(4);
		context = this;

		if (ruleReceiver != null) {
			BroadcastUtil.unregisterBroadcast(ruleReceiver, context);
			ruleReceiver = null;
		}
		// The receiver has to be registered before any command goes out, because every device
		// reply reaches this screen as a Constant.timmingList broadcast. onDestroy unregisters it.
		ruleReceiver = new RuleReceiver();
		BroadcastUtil.recBroadcast(ruleReceiver, context, Constant.timmingList);

		LogUtil.TAG = "TimmingActivity";

		// Stamped in whole seconds (milliseconds divided by 1000).
		Constant.REFRESH_COUNTDOWN_TIME = System.currentTimeMillis() / 1000l;
		isNeedRefreshCountDown = true;
		timingDao = new TimingDao(context);
		currentView = 0;
		countdown_ll = (LinearLayout) findViewById(R.id.countdown_ll);
		tableAction = new TableManageAction(context);
		countdownAction = new CountdownAction(context);
		// The device whose uid filters both lists. If the intent carries none, the application's
		// current device is used.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && (currentView == 0 || currentView == 1)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		super.onResume();
		LogUtil.TAG = "TimingActivity";
		LogUtil.d("onResume()");

		app.setCurrentActivityFlag(4);
		isNeedRefreshCountDown = true;

		// 下拉查询要查询所有插座的倒计时
		List<WifiDevices> outlets = new WifiDevicesDao(context).queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
		int size = outlets.size();
		if (queryCountdownUid_arr != null) {
			queryCountdownUid_arr = null;
		}
		queryCountdownUid_arr = new String[size];
		for (int i = 0; i < size; i++) {
			queryCountdownUid_arr[i] = outlets.get(i).getUid();
		}
		outlets.clear();

		if (currentView == 0 || currentView == 1) {
			LogUtil.d(TAG, "onResume()-currentView=" + currentView);
			initRules();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		BroadcastUtil.unregisterBroadcast(ruleReceiver, context);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

			if (currentView == 2) {
				setContentView(R.layout.rule);
				currentView = 0;
				initRules();
				RadioButton time_rb = (RadioButton) findViewById(R.id.time_rb);
				time_rb.setChecked(true);
				RadioButton countdown_rb = (RadioButton) findViewById(R.id.countdown_rb);
				countdown_rb.setChecked(false);
				return true;
			} else if (currentView == 3) {
				setContentView(R.layout.rule);
				currentView = 1;
				initRules();
				RadioButton time_rb = (RadioButton) findViewById(R.id.time_rb);
				time_rb.setChecked(false);
				RadioButton countdown_rb = (RadioButton) findViewById(R.id.countdown_rb);
				countdown_rb.setChecked(true);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shows one list and hides the other. A sibling view not found yet is looked up here so it can
	 * be hidden. The radio listener is installed again on every call, replacing the old one, and
	 * it leads back into the same two list builders.
	 */
	private void initRules() {

		if (currentView == 0) {
			LogUtil.d("定时列表");
			currentView = 0;
			if (countdown_lv == null) {
				countdown_lv = (XGridView) findViewById(R.id.countdown_lv);
			}
			// Hides the countdown container rather than just the grid, so the pull-to-refresh
			// header disappears with it.
			countdown_ll.setVisibility(View.GONE);
			initTimmingList();
		} else if (currentView == 1) {
			LogUtil.d("倒计时列表");
			currentView = 1;
			isNeedRefreshCountDown = true;
			if (timing_lv == null) {
				timing_lv = (GridView) findViewById(R.id.timing_lv);
			}
			timing_lv.setVisibility(View.GONE);
			initCountdownList();
		}

		RadioGroup switch_rg = (RadioGroup) findViewById(R.id.switch_rg);
		switch_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						Log.d(TAG, "onCheckedChanged()");
						if (checkedId == R.id.time_rb) {
							LogUtil.d("定时列表");
							currentView = 0;
							if (countdown_lv != null) {
								countdown_ll.setVisibility(View.GONE);
							}
							initTimmingList();
						} else {
							LogUtil.d("倒计时列表");
							currentView = 1;
							if (timing_lv != null) {
								timing_lv.setVisibility(View.GONE);
							}
							initCountdownList();
						}
					}
				});

	}

	@SuppressWarnings("unchecked")
	private void initTimmingList() {

		if (timingDao == null) {
			timingDao = new TimingDao(context);
		}
		if (timmings_list != null) {
			timmings_list.clear();
		}
		timmings_list = timingDao.queryAllTimmingByUid(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());
		LogUtil.d("timmings_list:\n" + timmings_list);
		timmingAdapter = new TimingAdapter(this, timmings_list, new DeleteTimer());
		if (timing_lv != null) {
			timing_lv.destroyDrawingCache();
			timing_lv = null;
		}
		timing_lv = (GridView) findViewById(R.id.timing_lv);
		timing_lv.setVisibility(View.VISIBLE);
		timing_lv.setAdapter(timmingAdapter);
		timing_lv.setOnItemClickListener(new TimerItemListener());

		// 长按删除
		timing_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

						for (int i = 0; i < timmings_list.size(); i++) {
							timmings_list.get(i).isSelected = false;
						}
						// All flags are cleared first, so at most one timer is selected at a time.
						timmings_list.get(position).isSelected = true;
						timmingAdapter.notifyDataSetChanged();
						return true;
					}
				});
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("unchecked")
	private void initCountdownList() {

		LogUtil.d("start initCountdownList()");
		CountdownDao dao = new CountdownDao(context);
		List<Countdown> countdownsList = dao.queryCountdownByUid(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());

		if (isNeedRefreshCountDown) {
			if (countdownUidToStatusMap == null) {
				countdownUidToStatusMap = new HashMap<String, Integer>();
			} else {
				countdownUidToStatusMap.clear();
			}

			if (countdowns_list == null) {
				countdowns_list = new ArrayList<Countdown>();
			} else {
				countdowns_list.clear();
			}

			if (uidToCountDownTvs_map == null) {
				uidToCountDownTvs_map = new HashMap<String, TextView>();
			} else {
				uidToCountDownTvs_map.clear();
			}

			List<Countdown> countdowns = new ArrayList<Countdown>();
			for (Countdown countdown : countdownsList) {
				// Each row starts as command 0xff until its outlet answers the query.
				countdown.setCommand(0xff);
				countdowns.add(countdown);
				countdownUidToStatusMap.put(countdown.getUid(), 0);
			}
			countdowns_list = countdowns;
		} else {
			int size = countdownsList.size();
			if (size != countdowns_list.size()) {
				isNeedRefreshCountDown = true;
				countdowns_list = countdownsList;
			}
		}
		LogUtil.e(TAG, "initCountdownList()-countdowns_list=\n" + countdowns_list);
		countdownAdapter = new CountdownAdapter(this, countdowns_list, uidToCountDownTvs_map, new DeleteCountdown());

		if (countdown_lv != null) {
			countdown_lv.destroyDrawingCache();
			countdown_lv = null;
		}

		if (headerView != null) {
			try {
				// A View can have only one parent, so the header's children are removed before the
				// grid's view is added again. Any exception from the removal is ignored.
				headerView.removeAllViews();
			} catch (Exception e) {
			}
		}

		countdown_lv = (XGridView) findViewById(R.id.countdown_lv);
		countdown_ll = (LinearLayout) findViewById(R.id.countdown_ll);
		countdown_ll.setVisibility(View.VISIBLE);

		headerView = (XListViewHeader) findViewById(R.id.xGridViewHead);
		headerView.addView(countdown_lv.getView());
		countdown_lv.setAdapter(countdownAdapter);
		countdown_lv.setOnItemClickListener(new CountdownItemListener());

		// 长按删除
		countdown_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

						for (int i = 0; i < countdowns_list.size(); i++) {
							countdowns_list.get(i).isSelected = false;
						}
						countdowns_list.get(position).isSelected = true;
						countdownAdapter.notifyDataSetChanged();
						return true;
					}
				});

		countdown_lv.setXListViewListener(new CountDownListner());
		countdown_lv.setPullRefreshEnable(true);
		// Queries when asked to, or when the last saved refresh is more than 10 seconds old.
		if (isNeedRefreshCountDown || isNeedRefreshCountdown()) {
			countdown_lv.setRefreshTime(getMyRefreshTime());
			queryCountdowns(true);
		}
		// Clearing the flag lets later tab switches reuse the in-memory list without querying
		// again.
		isNeedRefreshCountDown = false;
		LogUtil.d("end initCountdownList()" + countdown_lv.getVisibility() + ",-" + timing_lv.getVisibility());
	}

	/**
	 * 查询插座是否有倒计时结果
	 * 
	 * @param isSendTimeoutMsg
	 *            是否发送超时提示消息。true：发送，false：不发送。
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	private void queryCountdowns(boolean isSendTimeoutMsg) {

		// The requery message 15 fires at 1000 ms and the timeout 16 at 1900 ms. Message 15 calls
		// back here with false and posts no new timers, so each outlet that has not replied gets
		// exactly one resend before the round ends. An empty list cancels both timers.
		if (countdowns_list != null && countdowns_list.size() != 0) {
			if (isSendTimeoutMsg) {
				Log.e(TAG, "开始查询所有插座的倒计时");
				handler.removeMessages(15);
				handler.removeMessages(16);
				handler.sendEmptyMessageDelayed(15, REQUERY_COUNTDOWNS_TIME);
				handler.sendEmptyMessageDelayed(16, QUERY_COUNTDOWNS_TIMEOUT);
			}

			// 插座UID和IP及端口号的集合
			Map<String, String> map = MinaService.outletUidToIpMap;
			String uid, ip;
			byte[] cmd;
			int ret;
			for (Countdown countdown : countdowns_list) {
				uid = countdown.getUid();
				// Uids that are missing from the status map are queried as well.
				if (countdownUidToStatusMap.containsKey(uid)) {
					ret = countdownUidToStatusMap.get(uid);
					if (ret == 1) {
						continue;
					}
				}
				ip = map.get(uid);
				// Outlets whose socket model is 2 are reached through MinaService.tcpHost instead
				// of their mapped address.
				if (SocketModel.getModel(context, uid) == 2) {
					ip = MinaService.tcpHost;
				}
				cmd = CmdUtil.getCoutdownCmd(uid, 1, -1, 0, app.getSessionId(), -2);
				sendCmd(cmd, ip);
			}
		} else {
			handler.removeMessages(15);
			handler.removeMessages(16);
		}
	}

	/**
	 * 判断是否需要刷新倒计时列表。上次下拉刷新距现在超过10s则刷新
	 * 
	 * @return 是否需要刷新倒计时列表。true：需要，false：不需要。
	 */
	private boolean isNeedRefreshCountdown() {

		// Compares whole seconds. A refresh saved at 12:00:00 and checked at 12:00:15 gives 15 >
		// 10, which is true. Exactly 10 seconds gives false. If no time was ever saved, the
		// firstRefresh resource string is parsed instead.
		boolean isNeed = false;
		SharedPreferences sp = context.getSharedPreferences("wiwo", Activity.MODE_PRIVATE);
		String time = sp.getString("countdownRefreshTime", context.getResources().getString(R.string.firstRefresh));
		long t = DateUtil.dateStrToMillisecond(time) / 1000;
		long c = System.currentTimeMillis() / 1000;
		Log.e("countdown", "t=" + t + ",c=" + c);
		if (c - t > 10) {
			isNeed = true;
			LogUtil.d("超过10s则刷新倒计时");
		}
		return isNeed;
	}

	/**
	 * 返回刷新时间
	 * 
	 * @return 距上一个刷新时间
	 */
	private String getMyRefreshTime() {

		SharedPreferences sp = context.getSharedPreferences("wiwo", Activity.MODE_PRIVATE);
		String time = sp.getString("countdownRefreshTime", context.getResources().getString(R.string.firstRefresh));
		long t = DateUtil.dateStrToMillisecond(time) / 1000;
		long c = System.currentTimeMillis() / 1000;
		long temp = c - t;
		String retTime;
		Resources res = context.getResources();
		if (temp < 60) {// 小于1分钟
			retTime = res.getString(R.string.secondAgo);
		} else if (temp < 3600) {// 小于1小时
			retTime = temp / 60 + res.getString(R.string.minuteAgo);
		} else if (temp < 86400) {// 小于1天
			retTime = temp / 3600 + res.getString(R.string.hourAgo);
		} else if (temp < 172800) {// 小于2天
			retTime = temp / 86400 + res.getString(R.string.dayAgo);
		} else {
			retTime = time;
		}
		Log.d(TAG, "getMyRefreshTime()-retTime=" + retTime);
		return retTime;
	}

	private final class TimerItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A click on a long-press-selected timer only clears the selection. Otherwise the
			// timer is opened in TimerActivity. The cast means the timer must be Serializable at
			// runtime.
			if (timmings_list.get(position).isSelected) {
				timmings_list.get(position).isSelected = false;
				timmingAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(context, TimerActivity.class);
				intent.putExtra("Timing", (Serializable) timmings_list.get(position));
				startActivity(intent);
			}
		}
	}

	private final class CountdownItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same selection rule as for timers. An unselected countdown opens
			// CountdownSetActivity under the "countdown" extra.
			if (countdowns_list.get(position).isSelected) {
				countdowns_list.get(position).isSelected = false;
				countdownAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(context, CountdownSetActivity.class);
				intent.putExtra("countdown", (Serializable) countdowns_list.get(position));
				startActivity(intent);
			}
		}
	}

	/**
	 * Deletes a timer on its outlet. It expects the clicked view's tag to hold the Timing. If the
	 * device is not found in the database, nothing happens.
	 */
	private class DeleteTimer implements View.OnClickListener {

		@SuppressLint("InlinedApi")
		@Override
		public void onClick(View v) {

			currentTimming = (Timing) v.getTag();
			String uid = currentTimming.getUid();

			WifiDevices wifiDevice = new WifiDevicesDao(context).queryOutletByUid(uid,
					MicroSmartApplication.getInstance().getU_id());
			if (wifiDevice != null) {
				int netStatus = WifiUtil.checkNet(context);
				// A network status of -1 (no connection) or 2 (reported as not Wi-Fi) stops the
				// deletion before anything is sent.
				if (netStatus == -1) {
					ToastUtil.showToast(context, R.string.net_not_connect);
					LogUtil.e(context, R.string.net_not_connect);
				} else if (netStatus == 2) {
					ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
					LogUtil.e(context, R.string.not_wifi);
				} else {
					try {
						new VibratorUtil().setVirbrator(context);
						// Dismisses any popup that is still showing, so only one progress popup is
						// tracked at a time.
						if (progress_popup != null && progress_popup.isShowing()) {
							PopupWindowUtil.disPopup(progress_popup);
							progress_popup = null;
						}
						View progress_view = LayoutInflater.from(RuleActivity.this).inflate(R.layout.progress_popup, null);
						progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						PopupWindowUtil.initPopup(progress_popup, RuleActivity.this);
						progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

						currentAction = 2;
						// Clears retries left from an earlier table command. The result comes back
						// as a flag-260 't','m' broadcast, which RuleReceiver matches against
						// currentTimming. Any exception dismisses the popup and reports failure.
						handler.removeMessages(operateTableMsg);
						handler.removeMessages(operateTableTimeoutMsg);
						TableManager tableManager = new TableManager();
						currentCmd = tableManager.getDeleteTableReq(2, currentTimming.getTimmingNo(),TableUtil.getTableNameByTableNo(3), wifiDevice.getUid());// 删除定时
						tableAction.tableManage(currentCmd, wifiDevice, Constant.timmingList, 3, true, 3);
					} catch (Exception e) {
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				}
			}
		}
	}

	/**
	 * Cancels a countdown. It expects the clicked view's tag to hold the Countdown. Outlets with
	 * no stored model are skipped. With network status 2, only models starting with "SOC" are
	 * refused. Other models may go ahead.
	 */
	private class DeleteCountdown implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			currentCountdown = (Countdown) v.getTag();
			cUid = currentCountdown.getUid();
			WifiDevicesDao wdd = new WifiDevicesDao(context);
			String model = wdd.queryModelByUid(cUid, MicroSmartApplication.getInstance().getU_id());
			if (model == null || "".equals(model)) {
				return;
			}
			model = model.trim().substring(0, 3);
			int netStatus = WifiUtil.checkNet(context);
			if (netStatus == -1) {
				ToastUtil.showToast(context, R.string.net_not_connect);
				LogUtil.e(context, R.string.net_not_connect);
			} else if (netStatus == 2 && "SOC".equals(model)) {
				ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
				LogUtil.e(context, R.string.not_wifi);
			} else {
				new VibratorUtil().setVirbrator(context);
				View progress_view = LayoutInflater.from(RuleActivity.this).inflate(R.layout.progress_popup, null);
				progress_popup = null;
				progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(progress_popup, RuleActivity.this);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

				// Operation 0 with command 0xff and zero seconds describes a cancellation. The
				// flag-11 branch of RuleReceiver later reads this operation value to decide
				// whether to show toasts.
				currentCountdown.setOperation(0);// 0:取消倒计时，1：修改倒计时
				currentCountdown.setCommand(0xff);
				currentCountdown.setSecond(0);
				countdownAction.start(currentCountdown, Constant.timmingList, 2, 1);
			}
		}
	}

	private final class CountDownListner implements XGridView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A pull refresh resets every status to 0 and every command to 0xff, then starts a
			// timed query round. An empty list only stops the refresh animation.
			Log.d(TAG, "下拉刷新，查询所有插座倒计时");
			if (countdowns_list != null && countdowns_list.size() != 0) {
				if (countdownUidToStatusMap == null) {
					countdownUidToStatusMap = new HashMap<String, Integer>();
				} else {
					countdownUidToStatusMap.clear();
				}
				List<Countdown> countdowns = new ArrayList<Countdown>();
				for (Countdown countdown : countdowns_list) {
					countdown.setCommand(0xff);
					countdowns.add(countdown);
					countdownUidToStatusMap.put(countdown.getUid(), 0);
				}
				countdowns_list = countdowns;
				queryCountdowns(true);
			} else {
				countdown_lv.stopRefresh();
			}
		}

		@Override
		public void onLoadMore() {
		}
	}

	@SuppressLint("InlinedApi")
	private class RuleReceiver extends BroadcastReceiver {

		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(final Context context, Intent intent) {
			
			LogUtil.d(TAG, "onReceive()-接收到广播");
			
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 255 && receData != null) {// 接收设备返数据
				char first = (char) (receData[4] & 0xff);
				char second = (char) (receData[5] & 0xff);

				if (first == 'c' && second == 'd') {
					LogUtil.d("倒计时返回");
					// The queued message decides what a countdown reply means. A pending
					// countdownTimeoutMsg means it answers the set or cancel on currentCountdown.
					// Otherwise a pending 16 means it answers a query, and a pending 20 means it
					// answers a modify. The checks run in that order, so an operation in progress
					// takes priority over a query round.
					if (handler.hasMessages(countdownTimeoutMsg)) {
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						// A reply from another outlet is logged but leaves the timers running, so
						// the wait for the right outlet goes on.
						if (currentCountdown.getUid().equals(retUid)) {// 是同一个插座对象
							handler.removeMessages(countdownMsg);
							handler.removeMessages(countdownTimeoutMsg);

							int status = receData[22] & 0xff;// 0:成功，1：失败
							if (status == 0) {// 成功
								int command = receData[23] & 0xff;
								int retSecond = StringUtil.byte2Int2(receData, 24);
								currentCountdown.setUsername(MicroSmartApplication.getInstance().getU_id());
								currentCountdown.setCommand(command);
								// The stored value is one less than the reported seconds, so a
								// report of 60 is saved as 59, with the start time set to now in
								// seconds. The list entry with the same uid is then replaced in
								// place.
								currentCountdown.setSecond(retSecond - 1);
								currentCountdown.setStartTime((System.currentTimeMillis() / 1000l));
								CountdownDao countdownDao = new CountdownDao(context);
								countdownDao.updCountdown(currentCountdown);
								LogUtil.i("编辑后的倒计时：" + currentCountdown);
								if (currentAction == 4) {
									ToastUtil.showToast(context, R.string.cancleCountdownSuccess);
								} else {
									ToastUtil.showToast(context, R.string.successfullySet);
								}
								int pos = -1;
								int size = countdowns_list.size();
								Countdown countdown;
								for(int i = 0; i < size; i++){
									countdown = countdowns_list.get(i);
									if(countdown.getUid().equals(currentCountdown.getUid())){
										pos = i;
										break;
									}
								}
								countdowns_list.remove(pos);
								countdowns_list.add(pos, currentCountdown);
							} else {
								if (currentAction == 4) {
									ToastUtil.showToast(context, R.string.cancleCountdownFail);
								} else {
									ToastUtil.showToast(context, R.string.failSet);
								}
							}
							PopupWindowUtil.disPopup(progress_popup);
							// The layout is inflated again and the countdown tab is set, so
							// initRules rebuilds the views. With the refresh flag cleared, it
							// reuses the updated in-memory list.
							setContentView(R.layout.rule);
							currentView = 1;
							initRules();
							RadioButton time_rb = (RadioButton) findViewById(R.id.time_rb);
							time_rb.setChecked(false);
							RadioButton countdown_rb = (RadioButton) findViewById(R.id.countdown_rb);
							countdown_rb.setChecked(true);

						} else {// 其它插座的倒计时
							LogUtil.w("其它插座的倒计时返回结果");
						}
					} else if (handler.hasMessages(16)) {
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						Log.d("countdown", "返回查询[" + retUid + "]插座倒计时结果");
						// The outlet is marked as replied even when its status is a failure, so
						// message 15 does not query it again.
						countdownUidToStatusMap.put(retUid, 1);

						int status = receData[22] & 0xff;// 0:成功，1：失败
						if (status == 0) {// 成功
							Log.d("countdown1", "countdowns_list=" + countdowns_list);
							int command = receData[23] & 0xff;
							Countdown countdown = new Countdown();
							countdown.setUid(retUid);
							// Command 0xff is stored with zero seconds. Any other command keeps
							// the reported seconds minus one.
							if (command == 0xff) {
								countdown.setCommand(0xff);
								countdown.setSecond(0);
							} else {
								int retSecond = StringUtil.byte2Int2(receData, 24);
								countdown.setCommand(command);
								countdown.setSecond(retSecond - 1);
							}
							Log.i("countdown", "countdown=" + countdown);

							int size = countdowns_list.size();
							Countdown c;
							int pos = -1;
							for (int j = 0; j < size; j++) {
								c = countdowns_list.get(j);
								if (retUid.equals(c.getUid())) {
									pos = j;
									break;
								}
							}
							// A reply whose uid is not in the list changes only the status map.
							if (pos != -1) {
								countdowns_list.remove(pos);
								countdowns_list.add(pos, countdown);
							}
							Log.d("countdown2", "countdowns_list=" + countdowns_list);
						}

						int retCount = 0;
						for (int ret : countdownUidToStatusMap.values()) {
							if (ret == 1) {
								retCount++;
							}
						}
						// The round ends early once every status is 1. For example, {A:1, B:1}
						// gives retCount 2, equal to the size 2: the timers are cancelled, the
						// list is refreshed, the time is saved and refreshFinish is shown.
						// Otherwise message 16 ends the round.
						if (retCount == countdownUidToStatusMap.size()) {
							handler.removeMessages(15);
							handler.removeMessages(16);
							Log.e("countdown", "所有插座已返回查询倒计时结果，刷新列表\n" + countdowns_list);
							countdownAdapter.setData(countdowns_list);
							countdownAdapter.notifyDataSetChanged();
							countdown_lv.computeScroll();
							countdownUidToStatusMap.clear();
							countdown_lv.stopRefresh();
							SharedPreferences sp = context.getSharedPreferences("wiwo", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("countdownRefreshTime", DateUtil.timeToStr(new Date()));
							editor.commit();
							countdown_lv.setRefreshTime(getMyRefreshTime());
							ToastUtil.showToast(context, R.string.refreshFinish);
						}
					} else if (handler.hasMessages(20)) {// 修改倒计时超时时间内返回结果
						// A modify reply ends the 19/20 window. The display starts at the reported
						// seconds minus one, for example 31 becomes 30. sendEmptyMessage starts
						// the one-second tick at once, and the row is updated both in the list and
						// in the database.
						handler.removeMessages(19);
						handler.removeMessages(20);
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						Log.d("countdown", "返回查询[" + retUid + "]插座倒计时结果");
						countdownUidToStatusMap.put(retUid, 1);

						int command = receData[23] & 0xff;
						Countdown countdown = new Countdown();
						countdown.setUid(retUid);
						countdown.setUsername(MicroSmartApplication.getInstance().getU_id());
						if (command == 0xff) {
							countdown.setCommand(0xff);
							countdown.setSecond(0);
							SECOND = 0;
						} else {
							int retSecond = StringUtil.byte2Int2(receData, 24) - 1;
							countdown.setCommand(command);
							countdown.setSecond(retSecond);
							SECOND = retSecond;
						}
						cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
						handler.sendEmptyMessage(SHOW_COUNTDOWN);

						int size = countdowns_list.size();
						int pos = -1;
						for (int i = 0; i < size; i++) {
							if (retUid.equals(countdowns_list.get(i).getUid())) {
								pos = i;
								break;
							}
						}
						if (pos != -1) {
							countdowns_list.remove(pos);
							countdowns_list.add(pos, countdown);
						}
						countdownAdapter.setData(countdowns_list);
						countdownAdapter.notifyDataSetChanged();
						CountdownDao countdownDao = new CountdownDao(context);
						countdownDao.updCountdown(countdown);
					} else {
						LogUtil.w("倒计时超时时间外，不处理");
					}
				} else if (first == 'r' && second == 't') {
					LogUtil.d(TAG, "接收到读表数据");
					// Read-table data is accepted only while message 15 is queued. The packet goes
					// straight to progressReadDataHandler.handleMessage, so it is handled at once
					// on the receiver's thread instead of being queued. Message 18 is removed
					// first.
					if (handler.hasMessages(15)) {
						handler.removeMessages(18);
						byte[] buf = new byte[receData.length];
						buf = receData;
						if (progressReadDataHandler != null) {
							Message msg = progressReadDataHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putByteArray("receData", buf);
							msg.setData(bundle);
							progressReadDataHandler.handleMessage(msg);
						} else {
							LogUtil.e(TAG, "没有启动处理读表数据线程");
							if (currentAction == 0) {
								handler.removeMessages(operateTableMsg);
								handler.removeMessages(operateTableTimeoutMsg);
								PopupWindowUtil.disPopup(progress_popup);
								ToastUtil.showToast(context, R.string.operationFailed);
							}
						}
					} else {
						LogUtil.e(TAG, "过了读表超时时间");
					}
				}
			} else if (flag == 260) {
				if (receData != null) {
					char first = (char) (receData[4] & 0xff);
					char second = (char) (receData[5] & 0xff);
					if (first == 't' && second == 'm') {
						// A 't','m' reply ends the table retry loop and its timeout. Only a reply
						// whose uid matches currentTimming changes anything. Status 0 deletes the
						// local row for that timer number. Any other status reports failure, and
						// both cases rebuild the lists.
						handler.removeMessages(operateTableMsg);
						handler.removeMessages(operateTableTimeoutMsg);
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						int retStatus = receData[22] & 0xff;
						if (currentTimming == null) {
							LogUtil.e(TAG, "之前出现过修改时区会发送到该Activity，原因是一登录进来就切换到定时界面，此时还在时钟同步处理中。");
						} else {
							String uid = currentTimming.getUid();
							if (retUid.equals(uid)) {
								int toastId;
								if (retStatus == 0) {// true
									LogUtil.i("删除定时成功uid=" + uid);
									LogUtil.i("currentTimming=" + currentTimming);
									timingDao.delTimmingByUid(uid, currentTimming.getTimmingNo(), MicroSmartApplication.getInstance().getU_id());
									toastId = R.string.deleteTimingSuccess;
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context, toastId);
									initRules();
								} else {
									PopupWindowUtil.disPopup(progress_popup);
									initRules();
									toastId = R.string.operationFailed;
									ToastUtil.showToast(context, toastId);
								}
							}
						}
					}
				} else {
					// A flag-260 broadcast without data still closes the popup and shows a
					// failure.
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.show(context, R.string.operationFailed, 0);
				}
			} else if (flag == 256) {
				intent.getIntExtra("event", -1);
			} else if (flag == 11) {
				// Status 0 takes the remaining seconds from the "time" extra and always shows the
				// cancel success toast. Statuses 1, 2, 8, 11 and 0xff show failure or offline
				// toasts only when the operation is not 1. This branch reads currentCountdown for
				// every status, so it expects a countdown to have been chosen in DeleteCountdown.
				int status = intent.getIntExtra("event", -1);
				LogUtil.d(TAG, "onReceive()-status=" + status);
				if (status == 0) {// 操作成功
					int command = intent.getIntExtra("command", -2);
					SECOND = intent.getIntExtra("time", 0);
					LogUtil.d(TAG, "onReceive()-command=" + command + ",SECOND=" + SECOND);
					LogUtil.d(TAG, "onReceive()-取消倒计时成功");
					ToastUtil.showToast(context, R.string.cancleCountdownSuccess);
				} else if (status == 1) {// 返回失败结果
					LogUtil.e(TAG, "onReceive()-返回失败结果");
					if(currentCountdown.getOperation() != 1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				} else if (status == 2) {// 重连失败
					LogUtil.e(TAG, "onReceive()-重连失败");
					if(currentCountdown.getOperation() != 1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				}else if (status == 8){//重连返回插座离线结果
					LogUtil.e(TAG, "onReceive()-重连返回插座离线结果");
					if(currentCountdown.getOperation() != 1){
						ToastUtil.showToast(context, R.string.offline);
					}
				}else if (status == 11) {// 读表超时
					LogUtil.e(TAG, "onReceive()-读表超时");
					if(currentCountdown.getOperation() != 1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				} else if (status == 0xff) {
					LogUtil.e(TAG, "onReceive()-重连失败");
					if(currentCountdown.getOperation() != 1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				}
				// For operations other than 1, the popup is closed through the handler and both
				// lists are rebuilt.
				if(currentCountdown.getOperation() != 1){
					PopupWindowUtil.dismiss(handler, progress_popup);
					initRules();
				}
			}
		}
	}
}
