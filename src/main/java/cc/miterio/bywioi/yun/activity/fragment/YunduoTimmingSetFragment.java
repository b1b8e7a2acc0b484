/*
 * Screen for adding, editing or deleting one device schedule entry. Each entry is a timing row,
 * plus an optional RGB light row and an optional music or radio row linked to it by the timing
 * number. Arguments supply the device uid and any stored rows, and the child fragments opened from
 * here report the chosen week pattern, light setting and ring back through MyReceiver broadcasts.
 * Saving or deleting collects table commands, wraps them in one transaction command, sends it
 * through TransactionOperationAction and shows a progress popup. Replies also arrive in
 * MyReceiver: success updates the local database and pops the screen, and some failure codes allow
 * one table re-read or one resend, gated by the static isFirstRt flag.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.core.TransactionOperationAction;
import cc.miterio.bywioi.core.TransactionOperationBo;
import cc.miterio.bywioi.core.TransactionOperationCmd;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;
import cc.miterio.bywioi.yun.activity.RingingSongActivity;
import cc.miterio.bywioi.yun.bo.MusicRadioTiming;
import cc.miterio.bywioi.yun.bo.RGBTiming;
import cc.miterio.bywioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.bywioi.yun.dao.RGBTimingDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements QGListener so CmdListenerManage can call onQueryDevice. The listener is removed again
 * in onPause, onDestroy, handler message 4 and onQueryDevice itself, so a callback can't reach a
 * paused or destroyed fragment.
 */
public class YunduoTimmingSetFragment extends Fragment implements View.OnClickListener, ICmdListener.QGListener {
	/*
	 * UI layout
	 */
	private View view;
	private TextView right;
	private TextView timming_period_show_tv;
	private LinearLayout timming_period_ll;
	private LinearLayout delete_timing_ll;
	private WheelView hour_wv;
	private WheelView min_wv;
	private TextView ivTitleName;
	private TextView titleleft;
	private ImageButton ivTitleBtnRight;
	private ImageButton ivTitleBtnLeft;
	private LinearLayout rgblight;
	private LinearLayout volumeAdjust;
	private LinearLayout lastTime;
	private LinearLayout select_ring_ll;
	private LinearLayout select_rgb_ll;
	private LinearLayout ringingsong;
	private ImageView ringname_blchoose;
	private ImageView rgb_blchoose;
	private TextView rgb_time_type;
	private TextView time_radio_music_name_tv;
	private LinearLayout musictop;

	private Context context;
	/**
	 * Selected weekdays keyed 1 to 7; getWeeks uses key - 1 as the index into the week
	 * abbreviation array. weekIntToMap fills it from a week bit pattern and is always preceded by
	 * a clear or a fresh map, so stale days don't linger.
	 */
	private Map<Integer, Integer> selectedWeek_map;
	private String uid;
	private TimingDao timingDao;
	private RGBTimingDao rgbTimingDao;
	private MusicRadioTimingDao musicRadioTimingDao;
	private QueryDeviceAction queryDeviceAction;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Snapshot of the RGB label text, taken at the start of saveTimming; empty means no light
	 * action was chosen. saveTimmingAgain reuses this snapshot and does not reread the label.
	 */
	private String rgbType = "";
	/**
	 * Snapshot of the ring label text, taken together with rgbType and reused the same way by
	 * saveTimmingAgain.
	 */
	private String radioMusicName = "";
	/**
	 * On/off state of the two switches; both start on. When a switch is off, the matching row is
	 * not saved, and for an existing timing any stored row of that kind is removed in the same
	 * transaction.
	 */
	private boolean ischooseRingname = true;
	private boolean ischooseRgb = true;
	private WifiDevices wifiDevice;
	/**
	 * Week pattern: 0 shows as single, 255 as every day, and any other value is a bit pattern
	 * decoded by weekIntToMap. -1 means the period broadcast came without a week extra, and it
	 * blocks both save paths.
	 */
	private int week = 0;
	private MyReceiver receiver;
	private Timing timing;// 点到点式情景定时
	private RGBTiming rgbTiming;// RGB定时
	private MusicRadioTiming musicTiming;// 音乐闹铃定时、收音机定时
	/**
	 * Command holders reused across saves and retries; deleteTiming swaps in fresh instances
	 * before it builds its list.
	 */
	private TransactionOperationBo timingBo = new TransactionOperationBo();
	private TransactionOperationBo rgbTimingBo = new TransactionOperationBo();
	private TransactionOperationBo musicTimingBo = new TransactionOperationBo();
	/**
	 * Commands for one transaction, in the order timing, RGB, music. It is cleared at the start of
	 * every build, so a retry never carries the previous attempt's entries.
	 */
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	private TransactionOperationAction transactionOperationAction;
	private PopupWindow progress_popup;
	/**
	 * Static, so it is shared by every instance of this fragment. It is set true after a
	 * user-started save or delete and false after the single automatic resend, which limits each
	 * retry path to one extra attempt.
	 */
	private static boolean isFirstRt = true;
	private byte[] timingCmd;
	private byte[] rgbTimingCmd;
	private byte[] musicTimingCmd;
	private byte[] toCmd;
	/**
	 * Set in onCreateView from whether a timing argument was passed, and overwritten with 3 by
	 * deleteTiming. doDatabaseOper and the flag 13 reply branch decide what to do from it.
	 */
	private int actionType = 1;// 1 添加，2 编辑，3 删除
	/**
	 * Read from the "value" argument. It only chooses the title text and whether onDestroyView
	 * asks the list fragment to refresh.
	 */
	private int value = 0; // 1为添加，2为编辑
	private MicroSmartApplication app;
	/**
	 * Cluster code of the chosen light setting. The values "0003" and "0800" pick the color and
	 * white labels, both when loading a stored row and when event 103 arrives.
	 */
	private String cluSters = "";
	private String playload = "";
	/**
	 * Sent to ModelRGBSelectFragment along with cluSters and playload, returned through event 103,
	 * and copied into the RGB row on save.
	 */
	private int commandIdentifierField;// 命令标示
	/**
	 * Status stored on new or edited RGB rows. Nothing here reassigns it, so saved RGB rows always
	 * get 1.
	 */
	private int deviceStatus = 1;
	private String ringLink = "";
	private String ringName = "";
	/**
	 * Stays -1 until a stored music row or an event 102 supplies a type.
	 */
	private int radioType = -1;
	private int radioStatus = 1;
	private MicroSmartApplication application;
	private PopupWindow popupWindow;
	private ReadTablesAction readTablesAction;
	/**
	 * Filled by event 102 (default 0) and copied into the music row on every save. A loaded music
	 * row does not restore it here.
	 */
	private int totalProgress;// 总时长（收音机）
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every DAO and helper created in onCreateView takes this context, so it must be set
		// before the view is built. The fragment lifecycle calls onCreate first.
		this.context = getActivity();
		app=MicroSmartApplication.getInstance();

	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Message 40 closes popupWindow
	 * and opens RingingSongActivity for the device. Message 4 stops listening, closes popupWindow
	 * if it is showing and shows the not-on-wifi toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// onDestroy clears its pending messages and sets mHandler to null. This check stops a
			// message that was already dequeued from acting after that.
			if (mHandler != null) {
				switch (what) {
				case 40:
					PopupWindowUtil.disPopup(popupWindow);
					Intent ringintent = new Intent(context, RingingSongActivity.class);
					ringintent.putExtra("wifiDevice", wifiDevice);
					startActivity(ringintent);
					break;
				case 4:
					reMoveQgListener();
					if (popupWindow!=null&&popupWindow.isShowing()) {
						PopupWindowUtil.disPopup(popupWindow);
					}
					ToastUtil.showToast(context, R.string.settingNotWifi);
					break;
				default:
					break;
				}
			}
		};
	};
	
	private void reMoveQgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.yunduo_timing_setting, null);
		// Expected arguments are uid, value and optionally wifiDevice, timing, rgbTiming and
		// musicTiming. The reads further down use bundle without this null check, so the fragment
		// has to be created with arguments.
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// First device lookup, by uid and the current user id. The wifiDevice argument and the
		// application's current device can still replace it below.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,app.getU_id());
		readTablesAction = new ReadTablesAction(context);
		musicRadioTimingDao = new MusicRadioTimingDao(context);
		rgbTimingDao = new RGBTimingDao(context);
		timingDao = new TimingDao(context);
		queryDeviceAction = new QueryDeviceAction(context);

		this.value = bundle.getInt("value", 0);
		// A "wifiDevice" argument replaces the device found by uid. If neither gives a device,
		// the application's current device is used.
		if (bundle.containsKey("wifiDevice")) wifiDevice = (WifiDevices) bundle.getSerializable("wifiDevice");
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		// A missing timing argument means a new entry: placeholder number -1, week 0 (single) and
		// action type 1. A passed timing switches the screen to edit mode and shows the delete row
		// below.
		timing = (Timing) bundle.getSerializable("timing");
		if (timing == null) {
			timing = new Timing();
			timing.setTimmingNo(-1);
			timing.setActionType(1);
			timing.setWeek(0);
			timing.setValue(1);
			actionType = 1;
		} else {
			actionType = 2;
		}
		// Placeholder RGB and music rows keep number -1. doDatabaseOper skips rows with -1, so
		// they are only stored if saving gives them a real number.
		rgbTiming = (RGBTiming) bundle.getSerializable("rgbTiming");
		if (rgbTiming == null) {
			rgbTiming = new RGBTiming();
			rgbTiming.setRgbTimeNo(-1);
			rgbTiming.setActionType(1);
		}
		musicTiming = (MusicRadioTiming) bundle.getSerializable("musicTiming");
		if (musicTiming == null) {
			musicTiming = new MusicRadioTiming();
			musicTiming.setMusicRadioTimeNo(-1);
			musicTiming.setActionType(1);
			musicTiming.setTotalProgress(0);
		}
		// Drops a receiver left from an earlier onCreateView of this instance, so each broadcast
		// is handled once.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (selectedWeek_map == null) {
			selectedWeek_map = new HashMap<Integer, Integer>();
		} else {
			selectedWeek_map.clear();
		}
		// Created before the receiver is registered, because reply handling and saves both go
		// through it and readTablesAction.
		transactionOperationAction = new TransactionOperationAction(context);
		receiver = new MyReceiver();
		// Registered under the action name YunduoTimmingSetFragment. The same name is passed to
		// tableManage and to readTablesAction.read as the destination.
		BroadcastUtil.recBroadcast(receiver, context, "YunduoTimmingSetFragment");
		ringname_blchoose = (ImageView) view.findViewById(R.id.ringname_blchoose);
		ringname_blchoose.setOnClickListener(this);
		rgb_blchoose = (ImageView) view.findViewById(R.id.rgb_blchoose);
		rgb_blchoose.setOnClickListener(this);
		select_ring_ll = (LinearLayout) view.findViewById(R.id.select_ring_ll);
		select_rgb_ll = (LinearLayout) view.findViewById(R.id.select_rgb_ll);
		delete_timing_ll = (LinearLayout) view.findViewById(R.id.delete_timing_ll);
		delete_timing_ll.setOnClickListener(this);
		// Hidden by default and made visible only when a stored timing is loaded, because deleting
		// needs a stored timing number.
		delete_timing_ll.setVisibility(View.INVISIBLE);
		timming_period_ll = (LinearLayout) view.findViewById(R.id.timming_period_ll);
		rgblight = (LinearLayout) view.findViewById(R.id.rgblight);
		rgblight.setOnClickListener(this);
		ringingsong = (LinearLayout) view.findViewById(R.id.ringingsong);
		ringingsong.setOnClickListener(this);

		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		titleleft = (TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.storage);
		right.setOnClickListener(this);

		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		// Values 2 and anything else both show the edit title; only 1 shows add.
		if (value == 1) {
			ivTitleName.setText(R.string.add);
		} else if (value == 2) {
			ivTitleName.setText(R.string.main_edit);
		} else {
			ivTitleName.setText(R.string.main_edit);
		}
		timming_period_show_tv = (TextView) view.findViewById(R.id.timming_period_show_tv);
		timming_period_ll.setOnClickListener(this);
		rgb_time_type = (TextView) view.findViewById(R.id.rgb_time_type);
		time_radio_music_name_tv = (TextView) view.findViewById(R.id.time_radio_music_name_tv);

		Resources res = context.getResources();
		// The wheel text size is 5% of the first value from obtainResolution, in integer math; for
		// example 1080 gives 1080 * 5 / 100 = 54.
		int[] resolution = PhoneTool.obtainResolution(context);
		String hour = res.getString(R.string.hour);
		String min = res.getString(R.string.min);
		res.getString(R.string.sec);
		hour_wv = (WheelView) view.findViewById(R.id.hour_wv);
		hour_wv.setCyclic(true);
		// Cyclic wheels over 0–23 and 0–59. The selected index equals the hour or minute itself,
		// which initTime relies on when it reads getCurrentItem.
		hour_wv.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour_wv.setLabel(hour);
		hour_wv.setCurrentItem(0);
		hour_wv.setVisibleItems(5);
		hour_wv.setIsdrawlable(false);
		hour_wv.TEXT_SIZE = resolution[0] * 5 / 100;

		min_wv = (WheelView) view.findViewById(R.id.min_wv);
		min_wv.setCyclic(true);
		min_wv.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		min_wv.setLabel(min);
		min_wv.setCurrentItem(0);
		min_wv.setVisibleItems(5);
		min_wv.setIsdrawlable(false);
		min_wv.TEXT_SIZE = resolution[0] * 5 / 100;

		// For a stored timing, the wheels are positioned and the weekday map is rebuilt before
		// getWeeks runs. The order matters because getWeeks reads selectedWeek_map for custom
		// patterns.
		if (timing.getActionType() == 2) {
			hour_wv.setCurrentItem(timing.getHour());
			min_wv.setCurrentItem(timing.getMinute());
			week = timing.getWeek();
			weekIntToMap(week);
			timming_period_show_tv.setText(getWeeks(week));
			delete_timing_ll.setVisibility(View.VISIBLE);
		} else {
			timming_period_show_tv.setText(getWeeks(week));
		}

		if (rgbTiming.getActionType() == 2) {
			// Cluster and payload are restored only for the two known codes.
			// commandIdentifierField is copied for any stored row.
			if ("0003".equals(rgbTiming.getCluSters())) {
				rgb_time_type.setText(R.string.color);
				cluSters = rgbTiming.getCluSters();
				playload = rgbTiming.getPlayload();
			} else if ("0800".equals(rgbTiming.getCluSters())) {
				rgb_time_type.setText(R.string.white);
				cluSters = rgbTiming.getCluSters();
				playload = rgbTiming.getPlayload();
			}
			commandIdentifierField = rgbTiming.getCommandIdentifierField();
		}
		// Restores ring link, name, type and status, so a save without a new ring choice resends
		// the stored values.
		if (musicTiming.getActionType() == 2) {
			ringLink = musicTiming.getRingLink();
			ringName = musicTiming.getRingName();
			radioType = musicTiming.getType();
			radioStatus = musicTiming.getStatus();
			if (musicTiming.getRingName() != null && !"".equals(musicTiming.getRingName())) {
				time_radio_music_name_tv.setText(musicTiming.getRingName());
			}
		}
		// musictop is looked up in the host activity, not in this view, and onDestroy hides it.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes this view take focus each time the screen resumes, for example after returning
		// from a child fragment.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the edit entry path (value 2) broadcasts flag 0 to YunduoTimmingListFragment when
		// the view goes away.
		if (value == 2) {
			Intent intent = new Intent("YunduoTimmingListFragment");
			intent.putExtra("flag", 0);
			BroadcastUtil.sendBroadcast(context, intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops query callbacks while the screen is not in the foreground.
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// removeCallbacksAndMessages(null) clears everything still queued. Setting the field to
		// null makes the guard in handleMessage skip any message already taken.
		if (mHandler!=null) {
			mHandler.removeMessages(4);
			mHandler.removeMessages(40);
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}

		CmdListenerManage.getInstance().removeQgListener(this);
		// musictop comes from the activity found in onCreateView, so this assumes onCreateView has
		// run.
		musictop.setVisibility(View.GONE);
		System.gc();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right:
			// Save builds and sends the transaction; the screen stays open until a reply arrives
			// in MyReceiver.
			saveTimming();
			break;
		case R.id.titleleft:
			// Cancel leaves without sending anything.
			getFragmentManager().popBackStack();
			break;
		case R.id.timming_period_ll:// 选择周几
			// The period selector gets the current week value, and its result comes back to
			// MyReceiver as event 100.
			YunduoPeriodSelectFragment selectFragment = new YunduoPeriodSelectFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("week", week);
			selectFragment.setArguments(bundle);
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.set_content, selectFragment);
			transaction.addToBackStack("YunduoPeriodSelectFragment");
			transaction.commit();
			break;
		case R.id.ringname_blchoose:// 铃声定时开关
			// Turning the ring switch off hides the ring selector. The rows themselves change only
			// when saving.
			if (ischooseRingname) {
				ringname_blchoose.setImageResource(R.drawable.kaiguan1);
				select_ring_ll.setVisibility(View.GONE);
				ischooseRingname = false;
			} else {
				ringname_blchoose.setImageResource(R.drawable.kaiguan2);
				select_ring_ll.setVisibility(View.VISIBLE);
				ischooseRingname = true;
			}
			break;
		case R.id.ringingsong:
			// The music chooser gets only the device uid; the chosen ring comes back to MyReceiver
			// as event 102.
			TimingMusicFragment musicFragment = new TimingMusicFragment();
			Bundle musicBundle = new Bundle();
			musicBundle.putString("uid", wifiDevice.getUid());
			musicFragment.setArguments(musicBundle);
			FragmentManager musicManager = getActivity().getSupportFragmentManager();
			FragmentTransaction musicTransaction = musicManager.beginTransaction();
			musicTransaction.add(R.id.set_content, musicFragment);
			musicTransaction.addToBackStack("TimingMusicFragment");
			musicTransaction.commit();
			break;
		case R.id.rgb_blchoose:// RGB定时开关
			if (ischooseRgb) {
				rgb_blchoose.setImageResource(R.drawable.kaiguan1);
				select_rgb_ll.setVisibility(View.GONE);
				ischooseRgb = false;
			} else {
				rgb_blchoose.setImageResource(R.drawable.kaiguan2);
				select_rgb_ll.setVisibility(View.VISIBLE);
				ischooseRgb = true;
			}
			break;
		case R.id.rgblight:
			// The RGB selector is told to report to this fragment as event 103. It also gets the
			// current cluster, payload and identifier.
			ModelRGBSelectFragment modelRGBSelectFragment = new ModelRGBSelectFragment();
			Bundle RGBbundle = new Bundle();
			RGBbundle.putString("uid", wifiDevice.getUid());
			RGBbundle.putString("destination", "YunduoTimmingSetFragment");
			RGBbundle.putInt("event", 103);
			RGBbundle.putString("cluSters", cluSters);
			RGBbundle.putString("playload", playload);
			RGBbundle.putInt("commandIdentifierField", commandIdentifierField);
			modelRGBSelectFragment.setArguments(RGBbundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction rgbTransaction = fragmentManager.beginTransaction();
			rgbTransaction.add(R.id.set_content, modelRGBSelectFragment);
			rgbTransaction.addToBackStack("ModelRGBSelectFragment");
			rgbTransaction.commit();
			break;
		case R.id.delete_timing_ll:
			deleteTiming();
			break;

		default:
			break;
		}
	}

	// 周期显示文字
	private String getWeeks(int status_week) {
		// 0 and 255 have fixed texts. Any other value lists the abbreviations of selectedWeek_map,
		// each followed by a space, in the map's key iteration order, so the map must already
		// match status_week.
		if (status_week == 0) {
			return context.getString(R.string.single);
		} else if (status_week == 255) {
			return context.getString(R.string.everyday);
		} else {
			StringBuilder weekStr = new StringBuilder();
			String array[] = context.getResources().getStringArray(R.array.week_abbreviation);
			for (Integer key : selectedWeek_map.keySet()) {
				weekStr.append(array[key.intValue() - 1] + " ");
			}
			return weekStr.toString();
		}
	}

	/**
	 * Leaves the map unchanged for 0 and 255. Otherwise it walks the binary string from index 1,
	 * skipping index 0. A '1' at index 1 gives key 1 with value 7, and a '1' at index i ≥ 2 gives
	 * key 9 - i with value 8 - i. For example, index 2 gives key 7 → 6 and index 7 gives key 2 →
	 * 1.
	 */
	private void weekIntToMap(int status_week) {
		if (status_week == 0 || status_week == 255) {
			return;
		}
		String weekString = StringUtil.byte2BinaryString((byte) status_week);
		// The digits are ASCII, so each character is one byte and the byte at i matches the
		// character at i.
		byte[] weekBytes = weekString.getBytes();
		int len = weekString.length();
		for (int i = 1; i < len; i++) {
			char week = (char) weekBytes[i];
			if (week == '1') {
				if (i == 1) {
					selectedWeek_map.put(1, 7);
				} else {
					selectedWeek_map.put(8 - i + 1, 8 - i);
				}
			}
		}
	}

	// 保存定时
	private void saveTimming() {
		// Any exception is only printed. If it is thrown before the progress popup is shown, the
		// user gets no feedback and can press save again.
		try {
			if (week == -1) {
				return;
			}
			// The labels are read as text, so a label left empty means nothing was chosen for that
			// kind.
			rgbType = rgb_time_type.getText().toString();
			radioMusicName = time_radio_music_name_tv.getText().toString();
			// The empty-choice check runs only when both switches are on. With either switch off,
			// a timing with just one action, or none, can be sent.
			if (ischooseRgb && ischooseRingname) {
				if ((radioMusicName == null || "".equals(radioMusicName))
						&& (rgbType == null || "".equals(rgbType))) {
					ToastUtil.showToast(context, R.string.chooseTiming);
					return;
				}
			}

			toList.clear();
			// timeNo becomes the timing number that the RGB and music rows link to through
			// setTimeNo.
			int timeNo = -1;
			// A new timing takes a free number from all timing numbers of this device and user and
			// is sent with code 0. A stored timing keeps its number and is sent with code 1.
			if (timing.getActionType() == 1) {
				timeNo = StringUtil.getAvailableIndex(new TimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));// 获取一个可用的编号
				initTime();
				timing.setUid(wifiDevice.getUid());
				timing.setUsername(app.getU_id());
				timing.setTimmingNo(timeNo);
				timingCmd = (new TableOperationCmd()).getModifyTableCmd(0, timing, "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
			} else {
				timeNo = timing.getTimmingNo();
				initTime();
				timingCmd = (new TableOperationCmd()).getModifyTableCmd(1, timing, "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
			}

			if (ischooseRgb) {
				if (rgbType != null && !"".equals(rgbType)) {
					int rgbaction = 0;
					// A row that was not passed in may still be stored for this timing number. If
					// it is, its number is reused with code 1; if not, a free number is taken with
					// code 0. For example, a stored row numbered 5 gives rgbaction 1 and number 5,
					// and no stored row gives rgbaction 0 and the next free number.
					if (rgbTiming.getActionType() == 1) {
						List<RGBTiming> list = new RGBTimingDao(context).queryAllRGBTiming(app.getU_id(),wifiDevice.getUid(), timing.getTimmingNo());
						int rgbTimeNo = -1;
						if (list != null && list.size() > 0) {
							rgbaction = 1;
							rgbTimeNo = list.get(0).getRgbTimeNo();
						} else {
							rgbTimeNo = StringUtil.getAvailableIndex(new RGBTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));// 获取一个可用的编号
						}
						rgbTiming.setRgbTimeNo(rgbTimeNo);
						rgbTiming.setTimeNo(timeNo);
						rgbTiming.setCluSters(cluSters);
						rgbTiming.setCommandIdentifierField(commandIdentifierField);
						rgbTiming.setPlayload(playload);
						rgbTiming.setUid(wifiDevice.getUid());
						rgbTiming.setUsername(app.getU_id());
						rgbTiming.setStatus(deviceStatus);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(rgbaction, rgbTiming,
								"rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					} else {
						rgbTiming.setCluSters(cluSters);
						rgbTiming.setCommandIdentifierField(commandIdentifierField);
						rgbTiming.setPlayload(playload);
						rgbTiming.setUid(wifiDevice.getUid());
						rgbTiming.setUsername(app.getU_id());
						rgbTiming.setStatus(deviceStatus);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(1, rgbTiming, "rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					}
				} else {
					// Switch on but no light chosen: for a stored timing, any stored RGB row is
					// removed with code 2 and only its number. rgbTiming is replaced by that
					// stored row.
					if (timing.getActionType() == 2) {
						List<RGBTiming> rgbList = rgbTimingDao
								.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(),
										timing.getTimmingNo());
						if (rgbList != null && rgbList.size() > 0) {
							rgbTiming = rgbList.get(0);
							rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, rgbTiming.getRgbTimeNo(),
									"rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}
				}
			} else {// 原有定时删除
				// Switch off: the same removal as above, and again only for a stored timing.
				if (timing.getActionType() == 2) {
					List<RGBTiming> rgbList = rgbTimingDao.queryAllRGBTiming(
							MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
					if (rgbList != null && rgbList.size() > 0) {
						rgbTiming = rgbList.get(0);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, rgbTiming.getRgbTimeNo(),
								"rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					}
				}
			}

			if (ischooseRingname) {
				if (radioMusicName != null && !"".equals(radioMusicName)) {
					// The same lookup as for RGB: reuse a stored music row's number with code 1,
					// otherwise take a free number with code 0.
					if (musicTiming.getActionType() == 1) {
						List<MusicRadioTiming> musicList = new MusicRadioTimingDao(context).queryAllMusicRadioTiming(app.getU_id(),
								wifiDevice.getUid(), timing.getTimmingNo());
						int musicaciton = 0;
						int musicRadioTimeNo = -1;
						if (musicList != null && musicList.size() > 0) {
							musicaciton = 1;
							musicRadioTimeNo = musicList.get(0).getMusicRadioTimeNo();
						} else {
							musicRadioTimeNo = StringUtil
									.getAvailableIndex(new MusicRadioTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));
						}
						musicTiming.setMusicRadioTimeNo(musicRadioTimeNo);
						musicTiming.setTimeNo(timeNo);
						musicTiming.setRingLink(ringLink);
						musicTiming.setRingName(ringName);
						musicTiming.setStatus(radioStatus);
						musicTiming.setType(radioType);
						musicTiming.setTotalProgress(totalProgress);
						musicTiming.setUid(wifiDevice.getUid());
						musicTiming.setUsername(app.getU_id());
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(musicaciton, musicTiming,
								"musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						// The length is stored on the row after the command is built, so it
						// doesn't change this command. Only the new-row branch sets it.
						musicTiming.setLinkLength(musicTimingCmd.length);
						toList.add(musicTimingBo);
					} else {
						// A loaded music row keeps its number and timing link; only the ring,
						// status, type and progress fields are refreshed.
						musicTiming.setRingLink(ringLink);
						musicTiming.setRingName(ringName);
						musicTiming.setStatus(radioStatus);
						musicTiming.setType(radioType);
						musicTiming.setTotalProgress(totalProgress);
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(1, musicTiming,
								"musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						toList.add(musicTimingBo);
					}
				} else {
					// Switch on but no ring chosen: for a stored timing, any stored music row is
					// removed with code 2 and only its number.
					if (timing.getActionType() == 2) {
						List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(
								MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
						if (musicList != null && musicList.size() > 0) {
							musicTiming = musicList.get(0);
							musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2,
									musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}
				}
			} else {// 原有定时删除
				if (timing.getActionType() == 2) {
					List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(
							MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
					if (musicList != null && musicList.size() > 0) {
						musicTiming = musicList.get(0);
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2,
								musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						toList.add(musicTimingBo);
					}
				}
			}

			// The session id stays 0 unless SocketModel reports model 2 for this device, in which
			// case the application's session id is used.
			int sessionId = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			// All collected commands are wrapped, with the device uid, into a single transaction
			// command. The result comes back later as a broadcast handled in MyReceiver.
			toCmd = (new TransactionOperationCmd()).getTransactionOperationCmd(wifiDevice.getUid(), sessionId, toList);
			transactionOperationAction.tableManage(toCmd, wifiDevice, "YunduoTimmingSetFragment", false, 4);
			// Re-arms the single retry allowed by the reply handling.
			isFirstRt = true;
			VibratorUtil vibratorUtil = new VibratorUtil();
			vibratorUtil.setVirbrator(context);
			// A full-screen progress popup. It is closed by reply handling on success, on failure
			// and on a reply with no data.
			View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
			progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(progress_popup, context);
			progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Automatic resend, used after the first attempt to add a timing failed. It rebuilds the same
	 * list as saveTimming from the stored label snapshots, but skips the empty-choice check, the
	 * vibration and a new progress popup. The popup from the first attempt stays open. Clearing
	 * isFirstRt at the end makes a further failure end the flow.
	 */
	private void saveTimmingAgain() {
		try {
			if (week == -1) {
				return;
			}
			toList.clear();
			int timeNo = -1;
			if (timing.getActionType() == 1) {
				// A free timing number is chosen again from the current database state, so it may
				// differ from the first attempt's number.
				timeNo = StringUtil.getAvailableIndex(new TimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));// 获取一个可用的编号
				initTime();
				timing.setUid(wifiDevice.getUid());
				timing.setUsername(app.getU_id());
				timing.setTimmingNo(timeNo);
				timingCmd = (new TableOperationCmd()).getModifyTableCmd(0, timing, "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
			} else {
				initTime();
				timingCmd = (new TableOperationCmd()).getModifyTableCmd(1, timing, "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
			}

			if (ischooseRgb) {
				if (rgbType != null && !"".equals(rgbType)) {
					if (rgbTiming.getActionType() == 1) {
						List<RGBTiming> list = new RGBTimingDao(context).queryAllRGBTiming(app.getU_id(),wifiDevice.getUid(), timing.getTimmingNo());
						int rgbTimeNo = -1;
						int rgbaction = 0;
						if (list != null && list.size() > 0) {
							rgbaction = 1;
							rgbTimeNo = list.get(0).getRgbTimeNo();
						} else {
							rgbTimeNo = StringUtil.getAvailableIndex(new RGBTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));// 获取一个可用的编号
						}
						rgbTiming.setRgbTimeNo(rgbTimeNo);
						rgbTiming.setTimeNo(timeNo);
						rgbTiming.setCluSters(cluSters);
						rgbTiming.setCommandIdentifierField(commandIdentifierField);
						rgbTiming.setPlayload(playload);
						rgbTiming.setUid(wifiDevice.getUid());
						rgbTiming.setUsername(app.getU_id());
						rgbTiming.setStatus(deviceStatus);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(rgbaction, rgbTiming,
								"rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					} else {
						rgbTiming.setCluSters(cluSters);
						rgbTiming.setCommandIdentifierField(commandIdentifierField);
						rgbTiming.setPlayload(playload);
						rgbTiming.setUid(wifiDevice.getUid());
						rgbTiming.setUsername(app.getU_id());
						rgbTiming.setStatus(deviceStatus);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(1, rgbTiming, "rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					}
				} else {// 删除
					if (timing.getActionType() == 2) {
						List<RGBTiming> rgbList = rgbTimingDao.queryAllRGBTiming(
								MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(),
								timing.getTimmingNo());
						if (rgbList != null && rgbList.size() > 0) {
							rgbTiming = rgbList.get(0);
							rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, rgbTiming.getRgbTimeNo(),
									"rgbTimming");
							rgbTimingBo.setCmd(rgbTimingCmd);
							rgbTimingBo.setTableObject(rgbTiming);
							rgbTimingBo.setDataLen(rgbTimingCmd.length);
							toList.add(rgbTimingBo);
						}
					}
				}
			} else {// 原有定时删除
				if (timing.getActionType() == 2) {
					List<RGBTiming> rgbList = rgbTimingDao.queryAllRGBTiming(
							MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
					if (rgbList != null && rgbList.size() > 0) {
						rgbTiming = rgbList.get(0);
						rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, rgbTiming.getRgbTimeNo(),
								"rgbTimming");
						rgbTimingBo.setCmd(rgbTimingCmd);
						rgbTimingBo.setTableObject(rgbTiming);
						rgbTimingBo.setDataLen(rgbTimingCmd.length);
						toList.add(rgbTimingBo);
					}
				}
			}

			if (ischooseRingname) {
				if (radioMusicName != null && !"".equals(radioMusicName)) {
					if (musicTiming.getActionType() == 1) {
						List<MusicRadioTiming> musicList = new MusicRadioTimingDao(context).queryAllMusicRadioTiming(app.getU_id(),
								wifiDevice.getUid(), timing.getTimmingNo());
						int musicaciton = 0;
						int musicRadioTimeNo = -1;
						if (musicList != null && musicList.size() > 0) {
							musicaciton = 1;
							musicRadioTimeNo = musicList.get(0).getMusicRadioTimeNo();
						} else {
							musicRadioTimeNo = StringUtil
									.getAvailableIndex(new MusicRadioTimingDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),app.getU_id()));
						}
						musicTiming.setMusicRadioTimeNo(musicRadioTimeNo);
						musicTiming.setTimeNo(timeNo);
						musicTiming.setRingLink(ringLink);
						musicTiming.setRingName(ringName);
						musicTiming.setStatus(radioStatus);
						musicTiming.setType(radioType);
						musicTiming.setTotalProgress(totalProgress);
						musicTiming.setUid(wifiDevice.getUid());
						musicTiming.setUsername(app.getU_id());
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(musicaciton, musicTiming,
								"musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						musicTiming.setLinkLength(musicTimingCmd.length);
						toList.add(musicTimingBo);
					} else {
						musicTiming.setRingLink(ringLink);
						musicTiming.setRingName(ringName);
						musicTiming.setStatus(radioStatus);
						musicTiming.setType(radioType);
						musicTiming.setTotalProgress(totalProgress);
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(1, musicTiming,
								"musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						toList.add(musicTimingBo);
					}
				} else {// 删除
					if (timing.getActionType() == 2) {
						List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(
								MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(),
								timing.getTimmingNo());
						if (musicList != null && musicList.size() > 0) {
							musicTiming = musicList.get(0);
							musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2,
									musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
							musicTimingBo.setCmd(musicTimingCmd);
							musicTimingBo.setTableObject(musicTiming);
							musicTimingBo.setDataLen(musicTimingCmd.length);
							toList.add(musicTimingBo);
						}
					}
				}
			} else {// 原有定时删除
				if (timing.getActionType() == 2) {
					List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(
							MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timing.getTimmingNo());
					if (musicList != null && musicList.size() > 0) {
						musicTiming = musicList.get(0);
						musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2,
								musicTiming.getMusicRadioTimeNo(), "musicRadioTimming");
						musicTimingBo.setCmd(musicTimingCmd);
						musicTimingBo.setTableObject(musicTiming);
						musicTimingBo.setDataLen(musicTimingCmd.length);
						toList.add(musicTimingBo);
					}
				}
			}

			int sessionId = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			toCmd = (new TransactionOperationCmd()).getTransactionOperationCmd(wifiDevice.getUid(), sessionId, toList);
			transactionOperationAction.tableManage(toCmd, wifiDevice, "YunduoTimmingSetFragment", false, 4);
			isFirstRt = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the week and the wheel time into timing. Seconds are always 0, and stype, utype and
	 * name are fixed. Week 0 also stamps today's date, parsed from DateUtil.YYYY_MM_DD by
	 * position: 0–3 year, 5–6 month, 8 onward day. Repeating patterns store 0 for year, month and
	 * day.
	 */
	private void initTime() {
		timing.setWeek(week);
		if (week == 0) {// 单次
			String today = DateUtil.YYYY_MM_DD(new Date());
			timing.setYear(Integer.parseInt(today.substring(0, 4)));
			timing.setMonth(Integer.parseInt(today.substring(5, 7)));
			timing.setDay(Integer.parseInt(today.substring(8)));
			String curTime = String.format("%02d", hour_wv.getCurrentItem());
			timing.setHour(Integer.valueOf(curTime));
			curTime = String.format("%02d", min_wv.getCurrentItem());
			timing.setMinute(Integer.valueOf(curTime));
			timing.setSecond(0);
			timing.setStype(1);
			timing.setUtype(3);
			timing.setName("rgb定时");
		} else {
			timing.setYear(0);
			timing.setMonth(0);
			timing.setDay(0);
			String curTime = String.format("%02d", hour_wv.getCurrentItem());
			timing.setHour(Integer.valueOf(curTime));
			curTime = String.format("%02d", min_wv.getCurrentItem());
			timing.setMinute(Integer.valueOf(curTime));
			timing.setSecond(0);
			timing.setStype(1);
			timing.setUtype(3);
			timing.setName("rgb定时");
		}
	}

	/**
	 * Called only after a success reply. For add or edit, each row that holds a real number (not
	 * -1) is written through its DAO update method. For delete, only the timing is removed, by
	 * device uid, timing number and user id.
	 */
	private void doDatabaseOper() {
		if (actionType == 1 || actionType == 2) {
			if (timing.getTimmingNo() != -1) {
				timingDao.updTiming(timing);
			}
			if (rgbTiming.getRgbTimeNo() != -1) {
				rgbTimingDao.updRGBTiming(rgbTiming);
			}
			if (musicTiming.getMusicRadioTimeNo() != -1) {
				new MusicRadioTimingDao(context).updMusicRadioTiming(musicTiming);
			}
		}
		if (actionType == 3) {
			timingDao.delYunduoTimmingByUid(wifiDevice.getUid(), timing.getTimmingNo(),app.getU_id());
		}
	}

	/**
	 * Acts only for a stored timing. It sets actionType to 3 first so a success reply deletes
	 * locally. It then builds removal commands for the timing and for any RGB and music rows
	 * stored under its number, sends them as one transaction and shows the progress popup.
	 */
	private void deleteTiming() {
		try {
			actionType = 3;
			if (timing.getActionType() == 2) {
				toList.clear();
				// Fresh holders, so the removal commands don't share objects with an earlier save
				// build.
				timingBo = new TransactionOperationBo();
				rgbTimingBo = new TransactionOperationBo();
				musicTimingBo = new TransactionOperationBo();
				int timeNo = timing.getTimmingNo();
				timingCmd = new TableOperationCmd().getModifyTableCmd(2, timing.getTimmingNo(), "timming");
				timingBo.setCmd(timingCmd);
				timingBo.setTableObject(timing);
				timingBo.setDataLen(timingCmd.length);
				toList.add(timingBo);
				List<RGBTiming> rgbList = rgbTimingDao
						.queryAllRGBTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timeNo);
				if (rgbList != null && rgbList.size() > 0) {
					rgbTiming = rgbList.get(0);
					rgbTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, rgbTiming.getRgbTimeNo(),
							"rgbTimming");
					rgbTimingBo.setCmd(rgbTimingCmd);
					rgbTimingBo.setTableObject(rgbTiming);
					rgbTimingBo.setDataLen(rgbTimingCmd.length);
					toList.add(rgbTimingBo);
				}
				List<MusicRadioTiming> musicList = musicRadioTimingDao
						.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid(), timeNo);
				if (musicList != null && musicList.size() > 0) {
					musicTiming = musicList.get(0);
					musicTimingCmd = (new TableOperationCmd()).getModifyTableCmd(2, musicTiming.getMusicRadioTimeNo(),
							"musicRadioTimming");
					musicTimingBo.setCmd(musicTimingCmd);
					musicTimingBo.setTableObject(musicTiming);
					musicTimingBo.setDataLen(musicTimingCmd.length);
					toList.add(musicTimingBo);
				}
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				toCmd = (new TransactionOperationCmd()).getTransactionOperationCmd(wifiDevice.getUid(), sessionId,
						toList);
				transactionOperationAction.tableManage(toCmd, wifiDevice, "YunduoTimmingSetFragment", false, 4);
				isFirstRt = true;
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(context);
				View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
				progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(progress_popup, context);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onQueryDevice(String uid, int resultCode) {
		if (wifiDevice != null && wifiDevice.getUid().equals(uid)) {
			CmdListenerManage.getInstance().removeQgListener(this);
			mHandler.removeMessages(4);
			mHandler.sendEmptyMessage(40);
		}
	}

	/**
	 * One receiver for child fragment results (the event extra) and device replies (the flag
	 * extra). The checks are independent ifs, so a single intent can match more than one.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// 周期列表事件
			if (event == 100) {
				// A missing week extra gives -1. The display is still refreshed, but both save
				// paths then return at once.
				week = intent.getIntExtra("week", -1);
				selectedWeek_map.clear();
				weekIntToMap(week);
				String weekShow = getWeeks(week);
				timming_period_show_tv.setText(weekShow);
			}

			if (event == 103) {
				// A missing extra leaves cluSters null, and the label keeps its previous text.
				playload = intent.getStringExtra("playload");
				cluSters = intent.getStringExtra("cluSters");
				commandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				if ("0003".equals(cluSters)) {
					rgb_time_type.setText(R.string.color);
				} else if ("0800".equals(cluSters)) {
					rgb_time_type.setText(R.string.white);
				}
			}

			if (event == 102) {
				// Both ring fields are taken as sent. The label shows ringName, and saveTimming
				// reads that label as the ring choice.
				ringName = intent.getStringExtra("ringName");
				ringLink = intent.getStringExtra("ringLink");
				radioType = intent.getIntExtra("radioType", -1);
				totalProgress = intent.getIntExtra("totalProgress", 0);
				time_radio_music_name_tv.setText(ringName);
			}
			// For flag 263, the byte at offset 22 of the reply is the status. 0 runs
			// doDatabaseOper and leaves with the success toast. 1 leaves with the failure toast. A
			// null payload only closes the progress popup and leaves the screen open.
			if (flag == 263) {
				if (receData != null) {
					int retStatus = receData[22] & 0xff;
					if (retStatus == 0) {// 成功
						doDatabaseOper();
						PopupWindowUtil.disPopup(progress_popup);
						getFragmentManager().popBackStack();
						ToastUtil.showToast(context, R.string.oper_success);
					} else if (retStatus == 1) {// 失败
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						getFragmentManager().popBackStack();
					} else if (retStatus == 0xfb) {
						// On the first attempt this reads tables 3, 7 and 8 for the device instead
						// of failing at once. isFirstRt is not cleared here.
						if (isFirstRt) {
							int[] tableNos = { 3, 7, 8 };
							readTablesAction.read(tableNos, wifiDevice.getUid(), "YunduoTimmingSetFragment");
						} else {
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							getFragmentManager().popBackStack();
						}

					} else if (retStatus == 0xfa) {
						// Handled the same way as the previous status code.
						if (isFirstRt) {
							int[] tableNos = { 3, 7, 8 };
							readTablesAction.read(tableNos, wifiDevice.getUid(), "YunduoTimmingSetFragment");
						} else {
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							getFragmentManager().popBackStack();
						}
					}
				} else {
					PopupWindowUtil.disPopup(progress_popup);
				}

			}
			// For flag 13, event 0xff resends once when adding a new timing; edits, deletes and a
			// second failure end with the failure toast. Event 0x0b fails right away.
			if (flag == 13) {
				switch (event) {
				case 0xff:
					if (actionType == 1) {// 添加
						if (isFirstRt) {
							// saveTimmingAgain clears isFirstRt, so the next 0xff event for this
							// add takes the failure branch.
							saveTimmingAgain();
						} else {
							isFirstRt = false;
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.oper_fail);
							getFragmentManager().popBackStack();
						}

					}
					if (actionType == 2 || actionType == 3) {// 修改、删除
						isFirstRt = false;
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						getFragmentManager().popBackStack();
					}
					break;
				case 0x0b:
					isFirstRt = false;
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.oper_fail);
					getFragmentManager().popBackStack();
					break;
				}
			}
			// For flag 1007, the device uid is read from the reply bytes and compared with the
			// current device. Replies for other devices are ignored. A match does the same as
			// handler message 40.
			if (flag == 1007) {
				if (receData != null) {
					String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
					if (wifiDevice != null && wifiDevice.getUid().equals(tempUid)) {
						PopupWindowUtil.disPopup(popupWindow);
						Intent ringintent = new Intent(context, RingingSongActivity.class);
						ringintent.putExtra("wifiDevice", wifiDevice);
						startActivity(ringintent);
					}
				}
			}
		}
	}
}
