/*
 * Creates an air-conditioner timing entry for a Wi-Fi device's infrared remote and sends it to
 * that device. The user drags a pointer on a radial dial to pick the hour, or the minute after
 * tapping the centre, and picks a weekly cycle, a mode and, for cooling or heating, a temperature
 * from 16 to 30. Saving validates these and looks up the stored infrared code for the mode and
 * temperature. It then builds a modify-table command for table 6 and hands it to
 * TableManageAction. Replies come back as broadcasts on airTimmingSetAction to TimerReceiver,
 * which stores the timing and closes on success, or posts retry and failure codes to the handler.
 * currentTimming, selectedWeek_map, modelIndex and selectTemp are shared state read across all of
 * these steps.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.AnimationUtil;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupViewUtils;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.RadialProgressWidget;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AirTimerActivity extends BaseFragmentActivity implements OnClickListener, OnTouchListener {
	private ImageButton socket_timming_back;
	private TextView cycle_content, objects_content, operate_content;
	private LinearLayout selection_cycle, select_objects, select_operate;
	private RadialProgressWidget mView;
	private ViewGroup showTemp_ll, showtime_ll;
	private TextView time_hour, time_minute;
	private ImageView timePointer;
	/**
	 * hourmaxvalue and mmaxvalue are the two dial scales; modelIndex indexes the six-entry list
	 * off, cold, hot, humidify, ventilate, auto, and -1 means no mode chosen.
	 */
	private int hourmaxvalue = 24, mmaxvalue = 60,modelIndex = -1;
	private int selectTemp = 26;
	/**
	 * tempIndex is the wheel position of selectTemp, because the wheel starts at 16, so the
	 * default 26 sits at index 10; the wheel listener keeps the two in step.
	 */
	private int tempIndex = selectTemp - 16;
	private PopupWindow popupWindow, progress_popup;
	private float sweepAngle;
	/**
	 * Static, so it is shared by every instance; it allows one table re-read after a 251 reply and
	 * is set back to true on each new send.
	 */
	private static boolean isFirstRt = true;
	private static String TAG = "TimerActivity";
	/**
	 * Key 0 marks "every day"; otherwise keys and values are day numbers as built by weekIntToMap
	 * and read by getWeekStr and getWeekInt.
	 */
	private Map<Integer, Integer> selectedWeek_map;
	private TimerReceiver timerReceiver;
	private WifiDevicesDao wifiDevicesDao;
	private UserDatabase userDatabase;
	private TableManageAction tableAction;
	private ReadTablesAction mReadTablesAction;
	private DBIrTiming currentTimming;
	private WifiDevices wifiDevice;
	/**
	 * Holds the last built modify-table command; it is rebuilt before each send or resend.
	 */
	private static byte currentCmd[];
	private WheelView custom_wheelview;
	/**
	 * Maximum of the scale the dial is currently editing, either hourmaxvalue or mmaxvalue;
	 * onTouch scales the angle by it.
	 */
	private int value;
	private Button SaveTimmingOrCountdown;
	/**
	 * Screen pixel values from PhoneUtil; temp[0] is used as the width when sizing the dial.
	 */
	private int[] temp;
	private RelativeLayout.LayoutParams timePointerparams, showtime_llparams;
	private LinearLayout.LayoutParams timingorcountdown_flwidth_params;
	private RelativeLayout timingorcountdown_rl;
	private int timingorcountdown_fl_width;
	private int height;
	private int width;
	private MicroSmartApplication wa;
	private final int doAgain = 3;// 重发
	private final int doAgainFail = 4;// 重发失败
	private TextView custom_title_tv;
	private ArrayList<SelectInfo> modelSelect;
	private ImageView time_hour_arrow,time_minute_arrow;
	private Context context;
	private String air_control_id;//空调红外ID
	/**
	 * Handles the three codes posted by TimerReceiver: doAgain rebuilds and resends the command,
	 * while doAgainFail and 22 close the progress popup with a failure toast.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				switch (msg.what) {
				case doAgain:
					// Both codes are cleared so a queued duplicate cannot start a second resend or
					// show a second failure toast.
					handler.removeMessages(doAgain);
					handler.removeMessages(doAgainFail);
					int timmingNumInt = userDatabase.queryIrTimingNum(currentTimming.getUid(), wa.getU_id());
					// At most 10 timings per device and user are allowed; the resend path checks
					// the limit again before reusing currentTimming.
					if (timmingNumInt >= 10L) {
						ToastUtil.showToast(context, R.string.timingMax);
						PopupWindowUtil.disPopup(progress_popup);
					} else {
						// A free timing number is picked again from the numbers already stored,
						// before the command is rebuilt.
						int timmingNO = StringUtil.getAvailableIndex(userDatabase.queryAllTimmingNoByUid(
								currentTimming.getUid(), wa.getU_id()));
						currentTimming.setTimmingNo(timmingNO);
						// 重发
						TableManager tableManager = new TableManager();
						// Table 6 is the same table written on save and re-read after a 251 reply.
						int whichTable = 6;
						try {
							currentCmd = tableManager.getModifyTableCmd(0, currentTimming,
									TableUtil.getTableNameByTableNo(whichTable));
							tableAction.tableManage(currentCmd, wifiDevice, Constant.airTimmingSetAction, whichTable,
									true, doAgainFail);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							PopupWindowUtil.disPopup(progress_popup);
							ToastUtil.showToast(context, R.string.operationFailed);
						}
					}
					break;

				case doAgainFail:
					handler.removeMessages(doAgain);
					handler.removeMessages(doAgainFail);
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.operationFailed);
					PopupWindowUtil.disPopup(progress_popup);
					break;
				// Code 22 is posted when a 260 broadcast carries no data.
				case 22:
					handler.removeMessages(22);
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.operationFailed);
					PopupWindowUtil.disPopup(progress_popup);
					break;
				}
			}
		};
	};

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		userDatabase = new UserDatabase(context);
		tableAction = new TableManageAction(context);
		wa = MicroSmartApplication.getInstance();
		temp = PhoneUtil.getScreenPixels(this);
		// Drops any earlier receiver so replies are never delivered twice.
		if (timerReceiver != null) {
			BroadcastUtil.unregisterBroadcast(timerReceiver, context);
			timerReceiver = null;
		}
		timerReceiver = new TimerReceiver();
		BroadcastUtil.recBroadcast(timerReceiver, context, Constant.airTimmingSetAction);
		mReadTablesAction = new ReadTablesAction(context);
		// Runs after temp is filled, because the dial is sized from temp[0].
		initView();
		if (selectedWeek_map == null) {
			selectedWeek_map = new HashMap<Integer, Integer>();
		} else {
			selectedWeek_map.clear();
		}
		Intent intent = this.getIntent();
		currentTimming = (DBIrTiming) intent.getSerializableExtra("AirTiming");
		air_control_id = intent.getStringExtra("air_control_id");
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(currentTimming.getUid(), wa.getU_id());
		// Resets the dial to 0 hours with the pointer at 0 degrees.
		mView.setCurrentValue(0);
		time_hour.setText("0");
		time_minute.setText("0");
		sweepAngle = mView.getCurrentValue() * 360 / hourmaxvalue;
		AnimationUtil.rotateAnimation(timePointer, sweepAngle, sweepAngle);
		cycle_content.setText(R.string.everyDay);// 默认周期为每天
		// Week 255 and map key 0 both mean every day; the save step recomputes the week from the
		// map.
		currentTimming.setWeek(255);// 默认周期255
		selectedWeek_map.put(0, 0);// 周期结果集
		modelIndex = 0;//默认关
		objects_content.setText(R.string.off);//默认关
		operate_content.setText("");
	}

	// 自定义返回角度的算法
	private int getAngleABC(Point a, Point b, Point c) {
		Point ab = new Point(b.x - a.x, b.y - a.y);
		Point cb = new Point(b.x - c.x, b.y - c.y);
		float dot = (ab.x * cb.x + ab.y * cb.y);// 点乘
		float cross = (ab.x * cb.y - ab.y * cb.x);// 叉乘
		float alpha = (float) Math.atan2(cross, dot);
		// 负角度转换为0~360
		return (int) Math.toDegrees(alpha) < 0 ? (int) Math.toDegrees(alpha) + 360 : (int) Math.toDegrees(alpha);
	}

	/**
	 * 设置预设温度
	 */
	private void initTempValue() {
		// Opens a full-screen popup with a 16 to 30 wheel; confirm copies selectTemp into
		// operate_content and cancel only closes the popup.
		View outerView = LayoutInflater.from(context).inflate(R.layout.custom_wheelview_pop, null);
		// popupWindow is replaced on each call; selectCycle and the save step dismiss whichever
		// one was created last.
		popupWindow = null;
		popupWindow = new PopupWindow(outerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(outerView, Gravity.CENTER, 0, 0);
		custom_title_tv = (TextView) outerView.findViewById(R.id.custom_title_tv);
		// 设置标题
		custom_title_tv.setText(R.string.temp);
		// 确认按钮
		ImageView custom_confirm_iv = (ImageView) outerView.findViewById(R.id.custom_confirm_iv);
		custom_confirm_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				operate_content.setText(selectTemp+"");
				popupWindow.dismiss();
			}
		});
		// 取消按钮
		ImageView custom_cancel_iv = (ImageView) outerView.findViewById(R.id.custom_cancel_iv);
		custom_cancel_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		custom_wheelview = (WheelView) outerView.findViewById(R.id.custom_wheelview);
		custom_wheelview.setVisibleItems(3);
		custom_wheelview.setCyclic(false);
		// The wheel text size is one thirtieth of the screen height.
		custom_wheelview.TEXT_SIZE = new ScreenInfo(AirTimerActivity.this).getHeight() * 1 / 30;
		custom_wheelview.setAdapter(new NumericWheelAdapter(16, 30, "%02d"));// 设置适配器
		custom_wheelview.setCurrentItem(tempIndex);// 初始时显示的数据
		// 添加监听
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index, so index 10 becomes 26 degrees.
				tempIndex = newValue;
				selectTemp = tempIndex+16;
			}
		};
		custom_wheelview.addChangingListener(listener);
	}

	/**
	 * Key 0 shows every day; otherwise the label lists the chosen days, and an empty map leaves
	 * the popup open with an error toast.
	 */
	public void selectCycle(View v) {
		if (selectedWeek_map.size() > 0) {
			int type = 0;
			if (selectedWeek_map.containsKey(type)) {
				cycle_content.setText(R.string.everyDay);// 周期默认为每天
			} else {
				cycle_content.setText(getWeekStr());
			}
			popupWindow.dismiss();
		} else {
			ToastUtil.showToast(context, R.string.selectWeekNull_error);
			LogUtil.e("没有选择单次或周期");
		}
	}
	/**
	 * 选择模式
	 */
	private void selectTimmingModel(){
		switch (modelIndex) {
		case 0:// 关
			objects_content.setText(R.string.off);
			break;
		case 1:// 制冷
			objects_content.setText(R.string.cold);
			break;
		case 2:// 制热
			objects_content.setText(R.string.hot);
			break;
		case 3:// 加湿
			objects_content.setText(R.string.humidification);
			break;
		case 4:// 送风
			objects_content.setText(R.string.ventilate);
			break;
		case 5:// 自动
			objects_content.setText(R.string.auto);
			break;
		}
		if (modelIndex == 1 || modelIndex == 2) {// 制冷或制热
			showTemp_ll.setVisibility(View.VISIBLE);
			operate_content.setText(selectTemp+"");
		} else {
			showTemp_ll.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 获得选择的周期
	 * 
	 * @return
	 */
	private String getWeekStr() {
		String ret = "";
		if (selectedWeek_map != null && selectedWeek_map.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			String[] weeks = context.getResources().getStringArray(R.array.week_abbreviation);
			if (selectedWeek_map.size() == 7) {
				ret = getString(R.string.everyDay);
			} else {
				for (Integer week : selectedWeek_map.keySet()) {
					stringBuilder.append(weeks[week - 1] + " ");
				}
				ret = stringBuilder.toString();
			}
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.socket_timming_back:
			finish();
			break;
		case R.id.showtime_ll:
			if (mView.getMaxValue() == hourmaxvalue) {
				mView.setMaxValue(mmaxvalue);
				mView.setMaxChangeValue(mmaxvalue);
				value = mmaxvalue;
				time_hour_arrow.setVisibility(View.GONE);
				time_minute_arrow.setVisibility(View.VISIBLE);
				mView.setCurrentValue(Integer.valueOf(time_minute.getText().toString()));
				sweepAngle = mView.getCurrentValue() * 360 / mmaxvalue;
			} else if (mView.getMaxValue() == mmaxvalue) {
				mView.setMaxValue(hourmaxvalue);
				mView.setMaxChangeValue(hourmaxvalue);
				value = hourmaxvalue;
				time_hour_arrow.setVisibility(View.VISIBLE);
				time_minute_arrow.setVisibility(View.GONE);
				mView.setCurrentValue(Integer.valueOf(time_hour.getText().toString()));
				sweepAngle = mView.getCurrentValue() * 360 / hourmaxvalue;
			}
			AnimationUtil.rotateAnimation(timePointer, sweepAngle, sweepAngle);
			mView.invalidate();
			break;
		case R.id.selection_cycle:// 周期
			// The map is rebuilt from currentTimming before the popup opens, so it starts from the
			// saved week rather than from any unsaved picks.
			if (selectedWeek_map == null) {
				selectedWeek_map = new HashMap<Integer, Integer>();
			} else {
				selectedWeek_map.clear();
			}
			if (currentTimming.getWeek() == 255) {
				int type = 0;
				selectedWeek_map.put(type, type);// 周期的结果集
			} else {
				weekIntToMap(currentTimming.getWeek());
			}
			PopupViewUtils.getInstance().showTimerPeriodPop(context, selectedWeek_map, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup returns the new selection as the view's tag, and that map replaces
					// the field.
					selectedWeek_map = (Map<Integer, Integer>) v.getTag();
					if (selectedWeek_map.size() > 0) {
						int type = 0;
						if (selectedWeek_map.containsKey(type)) {
							currentTimming.setWeek(255);// 周期默认为每天;
							cycle_content.setText(R.string.everyDay);// 周期默认为每天
						} else {
							currentTimming.setWeek(getWeekInt());
							cycle_content.setText(getWeekStr());// 弹出的列表显示选择的内容
						}
						PopupViewUtils.getInstance().dismissPop();
					} else {
						ToastUtil.showToast(context, R.string.selectWeekNull_error);
						LogUtil.e("没有选择单次或周期");
					}
				}
			});
			break;
		case R.id.select_objects:
			// The order of this array must match the modelIndex cases in selectTimmingModel,
			// getIRCodelist and getModel.
			String[] objects = { getString(R.string.off), getString(R.string.cold), getString(R.string.hot),
					getString(R.string.humidification), getString(R.string.ventilate), getString(R.string.auto) };
			if (modelSelect != null) {
				modelSelect.clear();
			} else {
				modelSelect = new ArrayList<SelectInfo>();
			}
			for (int i = 0; i < objects.length; i++) {
				boolean isflag = false;
				if (modelIndex == i) {
					isflag = true;
				}
				modelSelect.add(new SelectInfo(objects[i], isflag));
			}
			PopupViewUtils.getInstance().showSingleSelectPop(context, R.string.timingType, modelSelect,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupViewUtils.getInstance().dismissPop();
							// The tag holds the chosen index as a string.
							modelIndex = Integer.valueOf((String) v.getTag());
							selectTimmingModel();
						}
					});
			break;
		case R.id.select_operate:// 温度
			initTempValue();
			break;
		case R.id.SaveTimmingOrCountdown:
			savaTimingOrCountdown();
			break;
		}
	}

	/**
	 * week转multimap格式
	 * 
	 * @param week
	 */
	private void weekIntToMap(int week) {
		if (week != 0) {
			String weekStr = StringUtil.byte2BinaryString((byte) week);
			byte[] weekByts = weekStr.getBytes();
			int len = weekStr.length();
			for (int i = 1; i < len; i++) {
				char weekChar = (char) weekByts[i];
				if (weekChar == '1') {
					if (i == 1) {
						selectedWeek_map.put(1, 7);
					} else {
						selectedWeek_map.put(8 - i + 1, 8 - i);
					}
				}
			}
		}
	}
	
	/**
	 * Converts the screen's mode index into the code stored on the device: 0→6, 1→1, 2→4, 3→2,
	 * 4→3, 5→5, and anything else gives -1.
	 */
	private int getModel(int i) {
		int model = -1;
		if (i == 0) {//关
			model = 6;
		}else if(i == 1) {//制冷
			model = 1;
		}else if(i == 2) {//制热
			model = 4;
		}else if(i == 3) {//加湿
			model = 2;
		}else if(i == 4) {//送风
			model = 3;
		}else if(i == 5) {//自动
			model =5;
		}
		return model;
	}

	/**
	 * Validates everything in order, returning with a toast at the first failure: device model,
	 * network, time, cycle, mode, temperature and timing count. It then looks up the infrared code
	 * and sends the command behind a progress popup.
	 */
	private void savaTimingOrCountdown() {
		if (popupWindow != null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		WifiDevicesDao wifiDevicesDao  = new WifiDevicesDao(context);
		// Only the first three characters of the stored model are compared; a missing or empty
		// model aborts the save.
		String wifiDeviceModel = wifiDevicesDao.queryModelByUid(currentTimming.getUid(), wa.getU_id());
		if (wifiDeviceModel!=null&&!"".equals(wifiDeviceModel)) {
			wifiDeviceModel = wifiDeviceModel.trim().substring(0, 3);
		}else {
			ToastUtil.showToast(context,R.string.operationFailed);
			return;
		}
		// Checks connectivity: -1 means no network. For "SOC" models, a status of 2 from either
		// check also blocks the save.
		int netStatus = WifiUtil.checkNet(context);
		if (netStatus == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			return;
		} else if(netStatus == 2 && "SOC".equals(wifiDeviceModel)){
			ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
			LogUtil.e(context, R.string.not_wifi);
			return;
		}else if(SocketModel.getModel(context, currentTimming.getUid()) == 2 && "SOC".equals(wifiDeviceModel)){
			ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
			LogUtil.e(context, R.string.not_wifi);
			return;
		}
		String hour = time_hour.getText().toString();
		String minute = time_minute.getText().toString();
		// A time of 0:0 is rejected, so at least one dial must have been moved.
		if (hour.equals("0") && minute.equals("0")) {
			ToastUtil.show(context, getString(R.string.SelectTime), Toast.LENGTH_SHORT);
			return;
		} else {
			currentTimming.setHour(Integer.parseInt(hour));
			currentTimming.setMinute(Integer.parseInt(minute));
			currentTimming.setSecond(0);
		}
		if (selectedWeek_map.size() > 0) {
			int type = 0;
			if (selectedWeek_map.containsKey(type)) {
				currentTimming.setWeek(255);// 周期默认为每天;
			} else {
				currentTimming.setWeek(getWeekInt());
			}
		} else {
			ToastUtil.showToast(context, R.string.selectWeekNull_error);
			return;
		}
		if(modelIndex == -1){
			ToastUtil.show(context, getString(R.string.selectType), Toast.LENGTH_SHORT);
			return;
		}
		// The screen's index is stored first because getIRCodelist reads currentTimming.getModel()
		// using that numbering; it is converted with getModel only after the lookup.
		currentTimming.setModel(modelIndex);// 模式默认值0
		if (modelIndex == 1 || modelIndex == 2) {
			if (operate_content.getText().toString().equals("")) {
				ToastUtil.show(context, getString(R.string.selectTemp), Toast.LENGTH_SHORT);
				return;
			}
			// selectTemp is used rather than the label text, which only has to be non-empty.
			currentTimming.setTemp(selectTemp);// 制冷和制热时温度默认值26
		} else {
			currentTimming.setTemp(0);
		}
		
		int timmingNumInt = userDatabase.queryIrTimingNum(currentTimming.getUid(), wa.getU_id());
		if (timmingNumInt >= 10L) {
			ToastUtil.showToast(context, R.string.timingMax);
			return;
		}
		// 先查询对应的红外遥控器
		List<DBIrCode> dbIrCodes = getIRCodelist(currentTimming.getModel());
		if (dbIrCodes.size() > 0) {
			// 获得时间点编号
			int timmingNO = StringUtil.getAvailableIndex(userDatabase.queryAllTimmingNoByUid(currentTimming.getUid(),
					wa.getU_id()));
			currentTimming.setTimmingNo(timmingNO);
			currentTimming.setYear(DateUtil.getYear());
			currentTimming.setMonth(DateUtil.getMonth());
			currentTimming.setDay(DateUtil.getDay());
			currentTimming.setIrCodeList(dbIrCodes);
			currentTimming.setProgramId("");
			currentTimming.setChannelId(-1);
			// From this point the model holds the device code, for example heating becomes 4.
			currentTimming.setModel(getModel(modelIndex));//转化为手机端的模式;
			try {
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(context);
				// Closes any earlier progress popup before opening a new one.
				if (progress_popup != null && progress_popup.isShowing()) {
					PopupWindowUtil.disPopup(progress_popup);
					progress_popup = null;
				}
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(progress_popup, this);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				TableManager tableManager = new TableManager();
				int whichTable = 6;
				currentCmd = tableManager.getModifyTableCmd(0, currentTimming,
						TableUtil.getTableNameByTableNo(whichTable));
				tableAction.tableManage(currentCmd, wifiDevice, Constant.airTimmingSetAction, whichTable, true,
						doAgainFail);
				// Re-armed so the first 251 reply to this send triggers one table re-read.
				isFirstRt = true;
			} catch (Exception e) {
				e.printStackTrace();
				PopupWindowUtil.disPopup(progress_popup);
				ToastUtil.showToast(context, R.string.operationFailed);
			}
		} else {
			ToastUtil.show(context, this.getString(R.string.no_infrared), Toast.LENGTH_SHORT);
		}

	}
	
	
	
	/**
	 * 获得DBIrClode对象
	 * @param model
	 * @return
	 */
	private List<DBIrCode> getIRCodelist(int model){
		List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
		DBIrCode dbIrCode = null;
		String irData = "";
		switch (model) {
		case 0:// 关
			irData = "262226";
			break;
		case 1:// 制冷
			irData = "2122"+currentTimming.getTemp();
			break;
		case 2:// 制热
			irData = "2422"+currentTimming.getTemp();
			break;
		case 3:// 加湿
			irData = "222226";
			break;
		case 4:// 送风
			irData = "232226";
			break;
		case 5:// 自动
			irData = "252226";
			break;
		}
		dbIrCode = userDatabase.queryInfraRed(air_control_id, irData, wa.getU_id());
		if (dbIrCode != null) {
			dbIrCodes.add(dbIrCode);
		}
		return dbIrCodes;
	}

	/**
	 * Starts from an 8-character string whose first character is always "1", then sets character
	 * 8-i for each selected day value i. Values {1,2} give "10000011", which binaryToDecimal
	 * converts. Key 0 returns 0.
	 */
	private int getWeekInt() {
		int ret = 0;
		if (selectedWeek_map.containsKey(0)) {
			return ret;
		} else {
			String weekTemp[] = { "1", "0", "0", "0", "0", "0", "0", "0" };
			for (int i = 1; i < 8; i++) {
				if (selectedWeek_map.containsValue(i)) {
					weekTemp[7 - i + 1] = "1";
				}
			}
			StringBuffer weekStr = new StringBuffer();
			for (int i = 0; i < weekTemp.length; i++) {
				weekStr.append(weekTemp[i]);
			}
			ret = StringUtil.binaryToDecimal(weekStr.toString());
		}
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			timePointer.setImageResource(R.drawable.timepointer_b);
			break;
		case MotionEvent.ACTION_UP:
			timePointer.setImageResource(R.drawable.timepointer);
			break;
		case MotionEvent.ACTION_MOVE:
			// The size is re-read on each move so the centre uses the laid-out size of the
			// pointer.
			width = timePointer.getMeasuredWidth();
			height = timePointer.getMeasuredHeight();
			int angle = getAngleABC(new Point(width / 2, 0), new Point(width / 2, height / 2),
					new Point((int) event.getX(), (int) event.getY()));
			// Keeps the value in 0 to value-1, so 360 never becomes 24 or 60.
			if (value * angle / 360 >= 0 && value * angle / 360 < value) {
				mView.setCurrentValue(value * angle / 360);
			}
			mView.setAngle(angle);
			if (value == mmaxvalue)
				time_minute.setText(mView.getCurrentValue() + "");
			else if (value == hourmaxvalue)
				time_hour.setText(mView.getCurrentValue() + "");
			float sweepAngle = mView.getCurrentValue() * 360 / value;
			// v is the pointer, the only view given this listener.
			AnimationUtil.rotateAnimation(v, sweepAngle, sweepAngle);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(timerReceiver, context);
		if (tableAction != null)
			tableAction.mFinish();
	}

	/**
	 * 广播接收
	 */
	private class TimerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte receData[] = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			int errorCode;
			if (flag == 260) {
				if (receData != null) {
					// Bytes 4 and 5 give the frame type; 't' and 'm' mark a table-operation reply.
					char receiveFormType = (char) (receData[4] & 0xff);// 接收数据的帧类型;
					char receiveDataType = (char) (receData[5] & 0xff);

					if (receiveFormType == 't' && receiveDataType == 'm') {// 系统表操作回应
						// Replies are handled only when the device UID starting at byte 6 matches
						// the timing's device; byte 22 is the status, and 0 means success.
						String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();// 返回UID
						int retStatus = receData[22] & 0xff;// 0.成功
						if (retUid.equals(currentTimming.getUid())) {
							if (retStatus == 0) {// 成功
								int toastId = R.string.addTimingSuccess;
								// The timing is stored locally only after the device confirms it.
								userDatabase.insIrTimming(currentTimming);
								PopupWindowUtil.disPopup(progress_popup);
								ToastUtil.showToast(context, toastId);
								finish();
							} else {
								errorCode = retStatus;
								LogUtil.e("定时操作失败-" + errorCode);
								// Status 250 shows the success toast but neither stores the timing
								// nor closes the screen.
								if (errorCode == 250) {
									int toastId = R.string.addTimingSuccess;
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context, toastId);
								} else if (errorCode == 251) {// 首次失败时重新读取定时表
									// The first 251 reply re-reads table 6 under the same action,
									// and a second one fails.
									if (isFirstRt) {
										isFirstRt = false;
										int[] tableNos = { 6 };
										mReadTablesAction.read(tableNos, currentTimming.getUid(),
												Constant.airTimmingSetAction);
									} else {
										PopupWindowUtil.disPopup(progress_popup);
										LogUtil.e("发送读取计时表请求失败");
										ToastUtil.showToast(context, R.string.operationFailed);
									}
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
			} else if (flag == 13) {
				switch (event) {
				case 11:
					handler.sendEmptyMessage(doAgainFail);
					break;
				case 255:
					handler.sendEmptyMessage(doAgain);
					break;
				default:
					handler.sendEmptyMessage(doAgainFail);
					break;
				}
			}
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.aircontrol_timer;
	}

	/**
	 * The dial is 3/4 of the screen width and is centred. On a 1080-pixel screen it is 810 wide
	 * with 135 margins. The pointer is 7/10 of that, 567, with margins of 118 and 121. The centre
	 * time box is 283 with margins of 263.
	 */
	private void initView() {
		// 定时 倒计时 保存
		SaveTimmingOrCountdown = (Button) getView(R.id.SaveTimmingOrCountdown);
		SaveTimmingOrCountdown.setOnClickListener(this);
		time_hour_arrow = (ImageView) getView(R.id.time_hour_arrow);
		time_minute_arrow = (ImageView) getView(R.id.time_minute_arrow);

		// 定时倒数表盘部分
		timingorcountdown_fl_width = temp[0] * 3 / 4;
		timingorcountdown_rl = (RelativeLayout) getView(R.id.timingorcountdown_rl);
		timingorcountdown_flwidth_params = new LinearLayout.LayoutParams(timingorcountdown_fl_width,
				timingorcountdown_fl_width);
		timingorcountdown_flwidth_params.setMargins((temp[0] - timingorcountdown_fl_width) / 2,
				(temp[0] - timingorcountdown_fl_width) / 2, 0, 0);
		timingorcountdown_rl.setLayoutParams(timingorcountdown_flwidth_params);
		socket_timming_back = (ImageButton) getView(R.id.socket_timming_back);
		socket_timming_back.setOnClickListener(this);
		cycle_content = (TextView) getView(R.id.cycle_content);
		objects_content = (TextView) getView(R.id.objects_content);
		operate_content = (TextView) getView(R.id.operate_content);
		selection_cycle = (LinearLayout) getView(R.id.selection_cycle);
		select_objects = (LinearLayout) getView(R.id.select_objects);
		select_operate = (LinearLayout) getView(R.id.select_operate);
		selection_cycle.setOnClickListener(this);
		select_objects.setOnClickListener(this);
		select_operate.setOnClickListener(this);

		// 表盘设置
		mView = (RadialProgressWidget) getView(R.id.radial_view);
		// The dial starts on the hour scale, and value must match its maximum for onTouch to scale
		// correctly.
		mView.setMaxValue(hourmaxvalue);
		value = hourmaxvalue;
		showtime_ll = (ViewGroup) getView(R.id.showtime_ll);
		showtime_ll.setClickable(true);
		showtime_ll.setOnClickListener(this);
		time_hour = (TextView) getView(R.id.time_hour);
		time_minute = (TextView) getView(R.id.time_minute);
		timePointer = (ImageView) getView(R.id.timePointer);
		int timePointerwidth = timingorcountdown_fl_width * 7 / 10;
		timePointerparams = new RelativeLayout.LayoutParams(timePointerwidth, timePointerwidth);
		timePointerparams.setMargins((timingorcountdown_fl_width - timePointerwidth - 6) / 2,
				(timingorcountdown_fl_width - timePointerwidth) / 2, 0, 0);
		timePointer.setLayoutParams(timePointerparams);
		showtime_llparams = new RelativeLayout.LayoutParams(timePointerwidth / 2, timePointerwidth / 2);
		showtime_llparams.setMargins((timingorcountdown_fl_width - timePointerwidth / 2) / 2,
				(timingorcountdown_fl_width - timePointerwidth / 2) / 2, 0, 0);
		showtime_ll.setLayoutParams(showtime_llparams);
		width = timePointer.getMeasuredWidth();
		height = timePointer.getMeasuredHeight();
		// Only the pointer image receives drag events.
		timePointer.setOnTouchListener(this);
		// temp
		showTemp_ll = (ViewGroup) getView(R.id.showTemp_ll);
	}

}
