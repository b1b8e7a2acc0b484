/*
 * Air-conditioner shortcut screen for the remote control the application currently holds. Tapping
 * a tile or mode icon picks a learned IR code by a code string and sends it through IrAction to
 * the bound Wi-Fi device, then shows a progress popup. Long-pressing a tile reveals its
 * learn/temperature panel, while long-pressing a mode icon starts learning straight away. The four
 * shortcut temperatures are kept per user and remote through AirShortOperDao and mirrored in the
 * tile text views. Replies to a send come back as broadcasts to IrAirShortCutReceiver, which
 * closes the popup through the handler or at once and shows a toast for failure status codes.
 */
package cc.miterio.bywioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.InfraredActivity;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.AirShortOper;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.AirShortOperDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import java.util.HashMap;
import java.util.Map;

/***
 * 空调快捷控制
 * 
 * 学习码命名规则为：
 * 1、关闭：262226
 * 2、通风：232226
 * 3、除湿或干燥：222226
 * 4、冷气第一个快捷键：2122xx，其中xx是动态表示学习码的温度那个位置，从18-30动态显示。
 * 5、冷气第二个快捷键：2122xx，其中xx是动态表示学习码的温度那个位置，从18-30动态显示。
 * 6、热气第一个快捷键：2422xx，其中xx是动态表示学习码的温度那个位置，从18-30动态显示。
 * 7、热气第二个快捷键：2422xx，其中xx是动态表示学习码的温度那个位置，从18-30动态显示。
 *
 */
public class AirShortcutActivity extends BaseFragmentActivity implements View.OnLongClickListener {
	private static final String TAG = AirShortcutActivity.class.getSimpleName();
	/**
	 * Last command built by controlIrDevice; it is static, so it is shared by every instance of
	 * this activity.
	 */
	private static byte[] currentIrAirCtrlCmd;// 空调控制命令

	private LinearLayout coldshort1ly, coldshort2ly, hotshort1ly, hotshort2ly, air_shortly;
	private ImageView titleBack;// 返回
	private TextView titleContent, coldshort1, coldshort2, hotshort1, hotshort2;// 标题

	private Context context;// 上下文
	/**
	 * Message "what" value the handler checks to close the progress popup; the receiver posts it
	 * with a dimissPopviewTime delay.
	 */
	private static int dimissPopview = 5;
	private static int dimissPopviewTime = 500;// 延时500ms

	/**
	 * Set before each call to controlIrDevice or learnIrCode; controlIrDevice reads it to choose
	 * both the code string and the "not learned" message.
	 */
	private int learnType;// 学习命令类型： 1：关闭 2:通风 3:除湿或干燥 4：第一个制冷快捷键 5：第二个制冷快捷键 6：第一个制热快捷键 7：第二个制热快捷键
	/**
	 * Holds either the temperature picker from choosetemperature or the progress popup from
	 * controlIrDevice, so whichever is showing is the one the handler and receiver dismiss.
	 */
	private PopupWindow popupWindow;
	private int phonehight, phonewidth, temp;// 温度

	private LinearLayout coldshort_1, coldshort_2, hotshort_1, hotshort_2;

	private MicroSmartApplication application;
	private WifiDevicesDao wifiDeviceDao;
	private WifiDevices irWifiDevice;

	private IrAction irAction;

	private TextView cold_short_learn_one, cold_short_temp_one, cold_short_learn_two, cold_short_temp_two, hot_short_learn_one, hot_short_temp_one, hot_short_learn_two, hot_short_temp_two;

	private LinearLayout coldshortlyone, coldshortlytwo, hotshortlyone, hotshortlytwo;

	private ImageView air_shortcut_off, air_shortcut_ventilate, air_shortcut_dehumidification;

	/**
	 * Rebuilt on every send as a four-character prefix plus the tile's temperature text, or as a
	 * fixed six-character code for the three mode icons.
	 */
	private String combinedCode = ""; // 学习码
	private String noIrCodeMsg = ""; // 没有学习码的提示信息

	private DBUserRemoteControl remoteControl;
	private UserDatabase userDatabase;
	private IrAirShortCutReceiver irAirShortCutReceiver; // 用来接收发送指令后立马回执消息广播

	/**
	 * Maps keys "0" to "4" to localized mode names; only controlIrDevice reads it, to build the
	 * "not learned" toast.
	 */
	private Map<String, String> modelNameMap;

	private AirShortOperDao airShortOperDao;
	/**
	 * Per user and remote record of the four shortcut temperatures; choosetemperature rewrites all
	 * four fields on each save.
	 */
	private AirShortOper airShortOper;

	// 更多的控制
	private View customView;
	private PopupWindow popupwindow;
	/**
	 * 0 while the "more" menu is hidden and 1 while it is shown, so one tap on titleMore toggles
	 * it.
	 */
	private int popwindow = 0;

	private ImageView titleMore;// 更多

	private LinearLayout device_offline_ll;

	@Override
	protected int getContentViewID() {
		return R.layout.layout_air_shortcut;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The order in the steps below matters: remoteControl and the screen size must be set
		// before findview, which reads remoteControl.name and phonewidth.
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		
		// Drops any receiver already held, so running initView again does not leave a second
		// registration on the same action.
		if (irAirShortCutReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irAirShortCutReceiver, context);
			irAirShortCutReceiver = null;
		}
		irAirShortCutReceiver = new IrAirShortCutReceiver();
		// Listens on Constant.irAirShortCut, the same action controlIrDevice passes to
		// irAction.irControl, so replies to this screen's sends arrive here.
		BroadcastUtil.recBroadcast(irAirShortCutReceiver, context, Constant.irAirShortCut);

		application = MicroSmartApplication.getInstance();

		remoteControl = application.getNowUsercontrol();

		userDatabase = new UserDatabase(context);
		this.phonewidth = PhoneUtil.getScreenPixels(this)[0];
		this.phonehight = PhoneUtil.getScreenPixels(this)[1];

		// 查找控件
		findview();

		irAction = new IrAction(context, 1);

		wifiDeviceDao = new WifiDevicesDao(context);

		airShortOperDao = new AirShortOperDao(context);

		modelNameMap = new HashMap<String, String>();
		modelNameMap.put("0", getString(R.string.hot));
		modelNameMap.put("1", getString(R.string.cold));
		modelNameMap.put("2", getString(R.string.humidification));
		modelNameMap.put("3", getString(R.string.ventilate));
		modelNameMap.put("4", getString(R.string.off));

		airShortOper = new AirShortOper();
		// Loads the saved temperatures for this user and remote id; the new object created just
		// above is replaced by this result.
		airShortOper = airShortOperDao.queryAirShort(MicroSmartApplication.getInstance().getU_id(), remoteControl.id);
		// With no saved record, a new one is stored with cold 18 and 26 and hot 30 and 26; the
		// tile text views are not set in this branch and keep the text from the layout.
		if (airShortOper == null) {
			airShortOper = new AirShortOper();
			airShortOper.setIr_remote_id(remoteControl.id + "");
			airShortOper.setShor_cold_temp_one(18);
			airShortOper.setShor_cold_temp_two(26);
			airShortOper.setShor_hot_temp_one(30);
			airShortOper.setShor_hot_temp_two(26);
			airShortOper.setUsername(MicroSmartApplication.getInstance().getU_id());
			airShortOperDao.insAirShort(airShortOper);
		} else {
			coldshort1.setText(airShortOper.getShor_cold_temp_one() + "");
			coldshort2.setText(airShortOper.getShor_cold_temp_two() + "");
			hotshort1.setText(airShortOper.getShor_hot_temp_one() + "");
			hotshort2.setText(airShortOper.getShor_hot_temp_two() + "");
		}

		// 自定义布局，添加按钮事件
		customView = LayoutInflater.from(context).inflate(R.layout.popup_set, null);
		// 创建全屏的PopupWindow实例
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bound device is looked up only when the remote has a non-empty e_id; otherwise
		// irWifiDevice keeps its earlier value.
		if (remoteControl.e_id != null && !remoteControl.e_id.equals("")) {
			irWifiDevice = wifiDeviceDao.queryOutletByUid(remoteControl.e_id, application.getU_id());
		}
	}

	/**
	 * 查找控件的id
	 */
	private void findview() {
		coldshort1ly = (LinearLayout) getView(R.id.coldshort1ly);
		coldshort2ly = (LinearLayout) getView(R.id.coldshort2ly);
		hotshort1ly = (LinearLayout) getView(R.id.hotshort1ly);
		hotshort2ly = (LinearLayout) getView(R.id.hotshort2ly);
		air_shortly = (LinearLayout) getView(R.id.air_shortly);
		// Any touch on the main area hides the open learn panel; returning false lets the touch
		// continue to child views.
		air_shortly.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showly(-1);
				return false;
			}
		});
		// Tile size scales from a 640-pixel-wide design: on a 1080-pixel screen, 1080*230/640 =
		// 388 wide and 1080*150/640 = 253 high.
		LinearLayout.LayoutParams coldshort1lylp = new LinearLayout.LayoutParams(phonewidth * 230 / 640, phonewidth * 150 / 640);
		coldshort1ly.setLayoutParams(coldshort1lylp);
		coldshort2ly.setLayoutParams(coldshort1lylp);
		hotshort1ly.setLayoutParams(coldshort1lylp);
		hotshort2ly.setLayoutParams(coldshort1lylp);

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
			public void onClick(View view) {
				if (popwindow == 0) {
					// 显示窗口
					popupwindow.showAsDropDown(view, 0, 5); // 设置弹出效果
					popwindow = 1;
					// The listeners below are set again on every opening; a touch anywhere on the
					// full-screen menu closes it and resets the toggle flag.
					customView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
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
						public void onClick(View v) {
							Intent intent = new Intent(context, AirControlActivity.class);
							startActivity(intent);
							popupwindow.dismiss();
							popwindow = 0;
						}
					});

					Button modify = (Button) customView.findViewById(R.id.modify);
					modify.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转红外遥控器修改/删除页面
							UserDatabase userDatabase = new UserDatabase(context);
							// Reads the remote again by uuid, so the edit screen gets the stored
							// record and not the in-memory object.
							DBUserRemoteControl control = userDatabase.queryDBUserRemoteControlByUUID(remoteControl.uuid, MicroSmartApplication.getInstance().getU_id());
							Intent socketintent = new Intent(context, ControlModifyActivity.class);
							socketintent.putExtra("control", control);
							startActivity(socketintent);
							popupwindow.dismiss();
							popwindow = 0;
						}
					});
				} else if (popwindow == 1) {
					// 隐藏窗口
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						popwindow = 0;
					}
				}
			}
		});
		titleMore.setVisibility(View.VISIBLE);

		// 设备离线提示布局
		device_offline_ll = (LinearLayout) getView(R.id.device_offline_ll);
		device_offline_ll.setVisibility(View.INVISIBLE);

		coldshort_1 = (LinearLayout) getView(R.id.coldshort_1);
		// Tiles and labels use this activity's onClick; tiles and mode icons also use its
		// onLongClick.
		coldshort_1.setOnClickListener(this);
		coldshort1 = (TextView) getView(R.id.coldshort1);

		coldshort_2 = (LinearLayout) getView(R.id.coldshort_2);
		coldshort_2.setOnClickListener(this);
		coldshort2 = (TextView) getView(R.id.coldshort2);

		hotshort_1 = (LinearLayout) getView(R.id.hotshort_1);
		hotshort_1.setOnClickListener(this);
		hotshort1 = (TextView) getView(R.id.hotshort1);

		hotshort_2 = (LinearLayout) getView(R.id.hotshort_2);
		hotshort_2.setOnClickListener(this);
		hotshort2 = (TextView) getView(R.id.hotshort2);

		cold_short_learn_one = (TextView) getView(R.id.cold_short_learn_one);
		cold_short_learn_one.setOnClickListener(this);
		cold_short_temp_one = (TextView) getView(R.id.cold_short_temp_one);
		cold_short_temp_one.setOnClickListener(this);
		cold_short_learn_two = (TextView) getView(R.id.cold_short_learn_two);
		cold_short_learn_two.setOnClickListener(this);
		cold_short_temp_two = (TextView) getView(R.id.cold_short_temp_two);
		cold_short_temp_two.setOnClickListener(this);
		hot_short_learn_one = (TextView) getView(R.id.hot_short_learn_one);
		hot_short_learn_one.setOnClickListener(this);
		hot_short_temp_one = (TextView) getView(R.id.hot_short_temp_one);
		hot_short_temp_one.setOnClickListener(this);
		hot_short_learn_two = (TextView) getView(R.id.hot_short_learn_two);
		hot_short_learn_two.setOnClickListener(this);
		hot_short_temp_two = (TextView) getView(R.id.hot_short_temp_two);
		hot_short_temp_two.setOnClickListener(this);

		coldshort_1.setOnLongClickListener(this);
		coldshort_2.setOnLongClickListener(this);
		hotshort_1.setOnLongClickListener(this);
		hotshort_2.setOnLongClickListener(this);

		air_shortcut_off = (ImageView) getView(R.id.air_shortcut_off);
		air_shortcut_off.setOnClickListener(this);
		air_shortcut_off.setOnLongClickListener(this);
		air_shortcut_ventilate = (ImageView) getView(R.id.air_shortcut_ventilate);
		// Mode icons are square at 150/640 of the screen width, e.g. 253 by 253 pixels on a
		// 1080-pixel screen.
		LinearLayout.LayoutParams air_shortcut_ventilatelp = new LinearLayout.LayoutParams(phonewidth * 150 / 640, phonewidth * 150 / 640);
		air_shortcut_ventilate.setOnClickListener(this);
		air_shortcut_ventilate.setOnLongClickListener(this);
		air_shortcut_ventilate.setLayoutParams(air_shortcut_ventilatelp);
		air_shortcut_dehumidification = (ImageView) getView(R.id.air_shortcut_dehumidification);
		air_shortcut_dehumidification.setOnClickListener(this);
		air_shortcut_dehumidification.setLayoutParams(air_shortcut_ventilatelp);
		air_shortcut_dehumidification.setOnLongClickListener(this);

		coldshortlyone = (LinearLayout) getView(R.id.coldshortlyone);
		coldshortlytwo = (LinearLayout) getView(R.id.coldshortlytwo);
		hotshortlyone = (LinearLayout) getView(R.id.hotshortlyone);
		hotshortlytwo = (LinearLayout) getView(R.id.hotshortlytwo);

	}

	/**
	 * 显示学习的ly
	 * 
	 * @param id
	 */
	private void showly(int id) {
		// First hides all four learn panels so at most one is visible; an id that matches no case,
		// such as -1, only hides them.
		coldshortlyone.setVisibility(View.INVISIBLE);
		coldshortlytwo.setVisibility(View.INVISIBLE);
		hotshortlyone.setVisibility(View.INVISIBLE);
		hotshortlytwo.setVisibility(View.INVISIBLE);
		switch (id) {
			case R.id.coldshort_1:
				coldshortlyone.setVisibility(View.VISIBLE);
				break;
			case R.id.coldshort_2:
				coldshortlytwo.setVisibility(View.VISIBLE);
				break;
			case R.id.hotshort_1:
				hotshortlyone.setVisibility(View.VISIBLE);
				break;
			case R.id.hotshort_2:
				hotshortlytwo.setVisibility(View.VISIBLE);
				break;
			// Long-pressing a mode icon does not open a panel but goes straight to learning with
			// that icon's fixed code.
			case R.id.air_shortcut_off:
				learnType = 1;
				learnIrCode("262226", getString(R.string.off));
				break;
			case R.id.air_shortcut_ventilate:
				learnType = 2;
				learnIrCode("232226", getString(R.string.ventilate));
				break;
			case R.id.air_shortcut_dehumidification:
				learnType = 3;
				learnIrCode("222226", getString(R.string.humidification));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Vibrates on each tap only when the remote's isVibrator field is "1".
		if (remoteControl != null) {
			if (remoteControl.isVibrator != null && remoteControl.isVibrator.equals("1")) {
				VibratorUtil vibrator = new VibratorUtil();
				vibrator.setVirbrator(context);
			}
		}
		// Each tap closes any open learn panel before acting.
		showly(-1);
		String tempVal;
		switch (v.getId()) {
			case R.id.coldshort_1:
				// learnType must be set before controlIrDevice runs, since that method reads it to
				// pick the code.
				learnType = 4;
				controlIrDevice();
				break;
			case R.id.cold_short_learn_one:
				learnType = 4;
				tempVal = coldshort1.getText().toString();
				// The learn code is the cold prefix plus the tile's current text, so a tile
				// showing 26 learns "212226".
				learnIrCode("2122" + tempVal, getString(R.string.cold) + tempVal);
				break;
			case R.id.cold_short_temp_one:
				// The numbers 1 to 4 passed to choosetemperature choose which of the four saved
				// temperatures the picker overwrites.
				choosetemperature(1);
				break;
			case R.id.coldshort_2:
				learnType = 5;
				controlIrDevice();
				break;
			case R.id.cold_short_learn_two:
				learnType = 5;
				tempVal = coldshort2.getText().toString();
				learnIrCode("2122" + tempVal, getString(R.string.cold) + tempVal);
				break;
			case R.id.cold_short_temp_two:
				choosetemperature(2);
				break;
			case R.id.hotshort_1:
				learnType = 6;
				controlIrDevice();
				break;
			case R.id.hot_short_learn_one:
				learnType = 6;
				tempVal = hotshort1.getText().toString();
				learnIrCode("2422" + tempVal, getString(R.string.hot) + tempVal);
				break;
			case R.id.hot_short_temp_one:
				choosetemperature(3);
				break;
			case R.id.hotshort_2:
				learnType = 7;
				controlIrDevice();
				break;
			case R.id.hot_short_learn_two:
				learnType = 7;
				tempVal = hotshort2.getText().toString();
				learnIrCode("2422" + tempVal, getString(R.string.hot) + tempVal);
				break;
			case R.id.hot_short_temp_two:
				choosetemperature(4);
				break;
			case R.id.air_shortcut_off:
				learnType = 1;
				controlIrDevice();
				break;
			case R.id.air_shortcut_ventilate:
				learnType = 2;
				controlIrDevice();
				break;
			case R.id.air_shortcut_dehumidification:
				learnType = 3;
				controlIrDevice();
				break;
		}
	}

	/**
	 * Returning true marks the long press as handled, so Android does not also deliver a click for
	 * the same press.
	 */
	@Override
	public boolean onLongClick(View v) {
		showly(v.getId());
		return true;
	}

	/**
	 * 学习遥控码
	 * 
	 * @param irCode
	 * @param keyVal
	 */
	private void learnIrCode(String irCode, String keyVal) {

		// Reuses an already stored code for this remote and user when there is one, so learning
		// again targets the same record.
		DBIrCode dbIrCode = userDatabase.queryInfraRed(remoteControl.id + "", irCode, application.getU_id());
		if (dbIrCode == null) {
			dbIrCode = new DBIrCode(application.getU_id(), remoteControl.id + "", irCode, "", 1);
		}
		// InfraredActivity reads the static studyType, so it has to be set before that activity
		// starts.
		InfraredActivity.studyType = 1;
		Intent intent = new Intent(context, InfraredActivity.class);
		intent.putExtra("content", keyVal);
		intent.putExtra("dbIrCode", dbIrCode);
		startActivity(intent);
	}

	/**
	 * 选择温度
	 */
	private void choosetemperature(final int type) {
		// Creates a new picker popup on each call and stores it in the shared popupWindow field.
		View view = LayoutInflater.from(this).inflate(R.layout.choosetemperature_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, this.getResources().getDrawable(R.color.transparent), 2);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);

		ImageView setBirthdayConfirm = (ImageView) view.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every save writes all four temperatures: the chosen slot gets temp, and the
				// other three are parsed from the tile texts, which must therefore hold integer
				// text or parseInt throws. For example, type 2 with temp 24 and tiles 18, 26, 30,
				// 26 stores 18, 24, 30, 26.
				switch (type) {
					case 1:
						airShortOper.setIr_remote_id(remoteControl.id + "");
						airShortOper.setShor_cold_temp_one(temp);
						airShortOper.setShor_cold_temp_two(Integer.parseInt(coldshort2.getText().toString()));
						airShortOper.setShor_hot_temp_one(Integer.parseInt(hotshort1.getText().toString()));
						airShortOper.setShor_hot_temp_two(Integer.parseInt(hotshort2.getText().toString()));
						airShortOper.setUsername(MicroSmartApplication.getInstance().getU_id());
						airShortOperDao.updAirShort(airShortOper);
						coldshort1.setText(temp + "");
						break;
					case 2:
						airShortOper.setIr_remote_id(remoteControl.id + "");
						airShortOper.setShor_cold_temp_one(Integer.parseInt(coldshort1.getText().toString()));
						airShortOper.setShor_cold_temp_two(temp);
						airShortOper.setShor_hot_temp_one(Integer.parseInt(hotshort1.getText().toString()));
						airShortOper.setShor_hot_temp_two(Integer.parseInt(hotshort2.getText().toString()));
						airShortOper.setUsername(MicroSmartApplication.getInstance().getU_id());
						airShortOperDao.updAirShort(airShortOper);
						coldshort2.setText(temp + "");
						break;
					case 3:
						airShortOper.setIr_remote_id(remoteControl.id + "");
						airShortOper.setShor_cold_temp_one(Integer.parseInt(coldshort1.getText().toString()));
						airShortOper.setShor_cold_temp_two(Integer.parseInt(coldshort2.getText().toString()));
						airShortOper.setShor_hot_temp_one(temp);
						airShortOper.setShor_hot_temp_two(Integer.parseInt(hotshort2.getText().toString()));
						airShortOper.setUsername(MicroSmartApplication.getInstance().getU_id());
						airShortOperDao.updAirShort(airShortOper);
						hotshort1.setText(temp + "");
						break;
					case 4:
						airShortOper.setIr_remote_id(remoteControl.id + "");
						airShortOper.setShor_cold_temp_one(Integer.parseInt(coldshort1.getText().toString()));
						airShortOper.setShor_cold_temp_two(Integer.parseInt(coldshort2.getText().toString()));
						airShortOper.setShor_hot_temp_one(Integer.parseInt(hotshort1.getText().toString()));
						airShortOper.setShor_hot_temp_two(temp);
						airShortOper.setUsername(MicroSmartApplication.getInstance().getU_id());
						airShortOperDao.updAirShort(airShortOper);
						hotshort2.setText(temp + "");
						break;

				}

				popupWindow.dismiss();
			}
		});

		ImageView birthday_pop_cancel = (ImageView) view.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		TextView birthday_title = (TextView) view.findViewById(R.id.birthday_pop_title);

		birthday_title.setText(R.string.set_temperature);
		final WheelView temp_wv = (WheelView) view.findViewById(R.id.temp_wv);
		temp_wv.setVisibleItems(3);

		temp_wv.setCyclic(true);// 可循环滚动

		temp_wv.setLabel("℃");// 添加文字
		// The wheel offers 18 to 30 printed with two digits.
		temp_wv.setAdapter(new NumericWheelAdapter(18, 30, "%02d"));
		// temp is the wheel index plus 18, so index 0 gives 18 and index 8 gives 26; it is set now
		// for the starting item and again on each change.
		temp = temp_wv.getCurrentItem() + 18;

		// Wheel text size is 3% of the screen height, e.g. 1920*3/100 = 57 on a 1920-pixel-high
		// screen.
		temp_wv.TEXT_SIZE = phonehight * 3 / 100;
		temp_wv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				temp = temp_wv.getCurrentItem() + 18;
			}
		});
	}

	// 用户发送指令操作
	/**
	 * 控制空调按钮事件
	 * 
	 */
	private void controlIrDevice() {
		// Cleared first, so a learnType outside 1 to 7 queries an empty code and finds nothing.
		combinedCode = "";
		if (learnType == 1) {
			combinedCode = "262226"; // 关闭空调
		} else if (learnType == 2) {
			combinedCode = "232226"; // 风速、通风
		} else if (learnType == 3) {
			combinedCode = "222226"; // 除湿（干燥）
		} else {
			if (learnType == 4 || learnType == 5) {
				if (learnType == 4) {
					// Cold and hot codes use the tile text as shown; a tile showing 26 with
					// learnType 5 gives "212226".
					combinedCode = "2122" + coldshort1.getText().toString();
				} else {
					combinedCode = "2122" + coldshort2.getText().toString();
				}
			} else if (learnType == 6 || learnType == 7) {
				if (learnType == 6) {
					combinedCode = "2422" + hotshort1.getText().toString();
				} else {
					combinedCode = "2422" + hotshort2.getText().toString();
				}
			}
		}
		// Looks the code up for this remote and user; a null result means the key has not been
		// learned yet.
		DBIrCode dbIrCode = userDatabase.queryInfraRed(remoteControl.id + "", combinedCode, application.getU_id());
		// Re-reads the current remote from the application before checking its bound device.
		remoteControl = application.getNowUsercontrol();
		WifiDevicesDao wifiDeviceDao = new WifiDevicesDao(context);
		irWifiDevice = wifiDeviceDao.queryOutletByUid(remoteControl.e_id, application.getU_id());

		// With no bound device id, the user is asked to bind one instead of sending.
		if (remoteControl.e_id != null && !remoteControl.e_id.equals("")) {
			if (dbIrCode != null) {
				// The command carries the session id, the device id and the learned IR value.
				currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), remoteControl.e_id, dbIrCode.ir_value);
				// Sends with the action the receiver listens on, so the reply reaches
				// IrAirShortCutReceiver.
				irAction.irControl(currentIrAirCtrlCmd, irWifiDevice, Constant.irAirShortCut, true, 4);

				// A progress popup is shown only when no popup is currently showing, so a second
				// tap does not stack popups.
				if (popupWindow == null || (popupWindow != null && !popupWindow.isShowing())) {
					popupWindow = null;
					View view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
					popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(popupWindow, context);
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			} else {
				// Builds a message naming the missing key, e.g. the cold name plus "26°C" in
				// brackets, followed by the "not learned" text.
				if (learnType == 4 || learnType == 5) {
					if (learnType == 4) {
						noIrCodeMsg = "[" + modelNameMap.get("1") + coldshort1.getText().toString() + "°C]" + getString(R.string.noIrCode_isLearn);
					} else {
						noIrCodeMsg = "[" + modelNameMap.get("1") + coldshort2.getText().toString() + "°C]" + getString(R.string.noIrCode_isLearn);
					}
				} else if (learnType == 6 || learnType == 7) {
					if (learnType == 6) {
						noIrCodeMsg = "[" + modelNameMap.get("0") + hotshort1.getText().toString() + "°C]" + getString(R.string.noIrCode_isLearn);
					} else {
						noIrCodeMsg = "[" + modelNameMap.get("0") + hotshort2.getText().toString() + "°C]" + getString(R.string.noIrCode_isLearn);
					}
				} else {
					if (learnType == 1) {
						noIrCodeMsg = "[" + modelNameMap.get("4") + "]" + getString(R.string.noIrCode_isLearn);
					} else if (learnType == 2) {
						noIrCodeMsg = "[" + modelNameMap.get("3") + "]" + getString(R.string.noIrCode_isLearn);
					} else if (learnType == 3) {
						noIrCodeMsg = "[" + modelNameMap.get("2") + "]" + getString(R.string.noIrCode_isLearn);
					}
				}
				ToastUtil.showToast(context, noIrCodeMsg);
			}
		} else {
			bindingIr();
		}

	}

	/**
	 * 提示绑定红外遥控器
	 */
	private void bindingIr() {
		PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.controlnoIrDevice_isBinding), getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PromptPopUtil.getInstance().dismissPop();
				// Sets the application-wide isBindingIr flag before opening the edit screen with
				// this remote under the key "control".
				application.isBindingIr = true;
				Intent intent = new Intent(context, ControlModifyActivity.class);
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
		// Unregisters the receiver registered in initView, so no broadcast reaches this activity
		// after it is destroyed.
		if (irAirShortCutReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irAirShortCutReceiver, context);
			irAirShortCutReceiver = null;
		}
		// Removes this activity from the AppManager list it joined in initView.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 用来接收空调控制回执命令
	 * 
	 */
	private class IrAirShortCutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, "接收广播");
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Only flag 1005 is handled; each such broadcast posts a popup dismissal 500 ms later,
			// even when the reply is for another device.
			if (flag == 1005) {
				handler.sendEmptyMessageDelayed(dimissPopview, dimissPopviewTime);
				if (receData != null) {
					// A reply counts only when bytes 4 and 5 are 'i' and 'c'; the status byte sits
					// at offset 22.
					char cmdfirst = (char) (receData[4] & 0xFF);
					char cmdlast = (char) (receData[5] & 0xFF);
					if (cmdfirst == 'i' && cmdlast == 'c') {
						int status = receData[22] & 0xFF;
						// The device id is read as hex text from the reply, starting at offset 6,
						// and compared with this remote's e_id.
						String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (uid != null && !"".equals(uid)) {
							if (uid.equals(remoteControl.e_id)) {
								// A matching reply closes the popup at once, without waiting for
								// the delayed message.
								PopupWindowUtil.disPopup(popupWindow);
								handler.removeMessages(1);
								// Status 0 gives no toast, 1 gives the send-failed toast, 8 gives
								// the offline toast, and other values give none.
								if (status != 0) {
									if (status == 1) {
										ToastUtil.showToast(context, R.string.irCodeSendFail);
									} else if (status == 8) {

										ToastUtil.showToast(context, R.string.ir_not_line);
									}
								}
							}
						}
					}
				} else {
					// Broadcasts with no reply data carry only an event code; 1006 gives the
					// connection timeout toast.
					if (event == 1006) {
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
					if (event == 1001) {
						if (popupWindow != null) {
							popupWindow.isShowing();
						}
					}
					if (event == 1000) {
						if (popupWindow != null) {
							popupWindow.isShowing();
						}

					}
				}
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so messages run on the UI thread where the
	 * popup can be closed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			// Closes whatever popupWindow currently holds, if it is showing, when the delayed
			// dimissPopview message arrives.
			if (msgWhat == dimissPopview) {
				if (popupWindow != null && popupWindow.isShowing()) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		}

	};
}
