/*
 * Drives an air conditioner through a user's learned infrared remote: the screen keeps its own
 * model of power, mode, fan, wind direction and temperature, and turns them into a combined code
 * string. The string is looked up in UserDatabase for the current remote and user, and a stored IR
 * value is sent through IrAction to the Wi-Fi device bound to the remote. A progress popup covers
 * the screen while sending, and IrAirControlReceiver closes it and reports the device's reply.
 * Temperature and mode taps are sent after a short delay by temperatureHandler, while long presses
 * open the learning screen for the code of the pressed key instead.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.activity.AirTimerManagerAcitivity;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.InfraredActivity;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to both clicks and long clicks on the same keys; a long press that returns true
 * suppresses the click, so the two paths never run for one press.
 */
public class AirControlActivity extends BaseFragmentActivity implements
		View.OnClickListener ,View.OnLongClickListener{
	private static final String TAG = AirControlActivity.class.getSimpleName();
	private IrAirControlReceiver irAirControlReceiver;
	private ImageView titleBack;
	private ImageView titleMore;
	private TextView titleContent;
	private ViewGroup airPower_switch;
	private ViewGroup airPower_switch_off;
	private TextView air_temp_tv;
	private ImageView air_temp_down;
	private ImageView air_temp_up;
	/**
	 * Adjusted only in modes 0 and 1, and kept between 17 and 30 by the temperature keys.
	 */
	private int nowTemp = 26;// 当前温度
	private ViewGroup air_timming_btn;
	/**
	 * Built as "2" + power or mode digit + fan digit + wind direction digit + two temperature
	 * digits; for example the on key gives "272226" and hot mode at 24° gives "242224".
	 */
	private String combinedCode="";
	private ImageView air_wind_value;
	private int windValueIndex = 2;// 风速
	private int windDiretion = 2;// 风向
	/**
	 * Index into modelMap and modelNameMap (0 to 4); -1 after the off key means no mode is
	 * selected.
	 */
	private int modelIndex = 4;
	/**
	 * 7 means on and 6 means off; setAirValue uses it to pick the temperature text color.
	 */
	private int air_powerValue = 6;
	private ViewGroup air_model_switch;
	private ImageView air_hot_iv;
	private ImageView air_cold_iv;
	private ImageView air_humidification_iv;
	private ImageView air_ventilate_iv;
	private ImageView air_auto_iv;
	private Map<String, String> modelMap;
	private WifiDevicesDao wifiDeviceDao;
	private WifiDevices irWifiDevice;
	private UserDatabase userDatabase;// 红外码存储
	private DBUserRemoteControl remoteControl;// 所要控制的遥控器
	private MicroSmartApplication application;// 数据集合
	private Context context;// 上下文
	private static byte[] currentIrAirCtrlCmd;
	private IrAction irAction;
	private PopupWindow progress_popup;
	private static final int TEMP_CHANGE_WHAT = 31;
	private static int dimissPopview = 5;
	private static int dimissPopviewTime = 500;
	/**
	 * 0 after a click and 1 after a long click; temperatureHandler sends only when it is 0, so
	 * releasing a key after a long press sends nothing.
	 */
	private int keyUpType = 0;
	private String noIrCodeMsg = "";
	private Map<String, String> modelNameMap;
	/**
	 * Set just before controlIrDevice or a long press so that the power code is built instead of a
	 * mode code, then cleared once that code is used.
	 */
	private boolean isPower = false;// 开关状态
	private boolean airStatus = false;// 当前状态 true开 false关
	/**
	 * Closes the progress popup when the delayed dimissPopview message arrives, which the receiver
	 * schedules after each reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == dimissPopview) {
				if (progress_popup != null && progress_popup.isShowing()) {
					PopupWindowUtil.disPopup(progress_popup);
				}
			}
		}
	};
	/**
	 * Runs the delayed send scheduled on key release; any message type triggers it, and a new
	 * ACTION_DOWN removes a pending one, so quick repeated taps end in a single send of the last
	 * state.
	 */
	private Handler temperatureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (keyUpType == 0) {
				controlIrDevice();
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		// Marks the press as long so that the send scheduled on release is skipped.
		keyUpType = 1;
		switch (v.getId()) {
		case R.id.airPower_switch:
			isPower = true;
			air_powerValue = 7;
			break;
		case R.id.airPower_switch_off:
			isPower = true;
			air_powerValue = 6;
			break;
		case R.id.air_temp_down:
			// Temperature keys only take part in hot and cold modes; in other modes the long press
			// is consumed and nothing is learned.
			if(modelIndex == 0 || modelIndex == 1){
			}else{
				return true;
			}
			break;
		case R.id.air_temp_up:
			if(modelIndex == 0 || modelIndex == 1){
			}else{
				return true;
			}
			break;
		case R.id.air_model_switch:
			// With the power off no mode is selected, so there is no mode code to learn.
			if(modelIndex < 0){
				return true;
			}
			break;

		default:
			break;
		}
		// 有红外遥控器
		if (remoteControl.e_id != null
				&& !remoteControl.e_id.equals("")) {
			combinedCode = "";
			// Builds the same code that controlIrDevice would send for this key, so the learned
			// value is later found by the same lookup.
			if (isPower) {
				combinedCode = "2"+air_powerValue+"2226";
				if (air_powerValue == 6) {
					noIrCodeMsg = getString(R.string.off);
				} else {
					noIrCodeMsg = getString(R.string.on);
				}
				isPower = false;
			} else {
				if(modelIndex == 0 || modelIndex == 1){
					noIrCodeMsg = modelNameMap.get(modelIndex+"") + ","+nowTemp+"°";
					combinedCode = "2"+modelMap.get(modelIndex+"")+windValueIndex+windDiretion+nowTemp;
				}else{
					noIrCodeMsg = modelNameMap.get(modelIndex+"");
					// Modes without temperature control always use 26 as the temperature digits,
					// matching controlIrDevice.
					combinedCode = "2"+modelMap.get(modelIndex+"")+windValueIndex+windDiretion+"26";
				}
			}
			// 进入学习界面
				DBIrCode dbIrCode = userDatabase.queryInfraRed(
						remoteControl.id + "", combinedCode,
						application.getU_id());
				// When no code is stored yet, a new record with an empty IR value is passed, so
				// the learning screen can fill it in.
				if (dbIrCode == null) {
					dbIrCode = new DBIrCode(application.getU_id(),
							remoteControl.id + "", combinedCode, "", 1);
				}
				// Set on the static field before the learning screen starts so that it can read
				// it.
				InfraredActivity.studyType = 1;
				Intent intent = new Intent(context,InfraredActivity.class);
				intent.putExtra("content", noIrCodeMsg);
				intent.putExtra("dbIrCode", dbIrCode);
			    startActivity(intent);
		} else {
			bindingIr();
		}
		return true;
	}

	/**
	 * Schedules sends on key release for the mode and temperature keys, while the click handlers
	 * change the state itself.
	 */
	private final class KeyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The mode key always schedules a send 500 ms after release, so stepping through
			// several modes sends only the one shown last.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.air_model_switch) {
					if (temperatureHandler.hasMessages(TEMP_CHANGE_WHAT)) {
						temperatureHandler.removeMessages(TEMP_CHANGE_WHAT);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v.getId() == R.id.air_model_switch) {
					temperatureHandler
							.sendEmptyMessageDelayed(TEMP_CHANGE_WHAT, 500);
				}
			}
			// -----------------------温度-----------------------
			if (modelIndex == 0 || modelIndex == 1) {
				// Temperature keys schedule a send only in hot and cold modes, with a 200 ms delay
				// after release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (v.getId() == R.id.air_temp_down) {
						if (temperatureHandler.hasMessages(TEMP_CHANGE_WHAT)) {
							temperatureHandler
									.removeMessages(TEMP_CHANGE_WHAT);
						}
					}

					if (v.getId() == R.id.air_temp_up) {
						if (temperatureHandler.hasMessages(TEMP_CHANGE_WHAT)) {
							temperatureHandler
									.removeMessages(TEMP_CHANGE_WHAT);
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					if (v.getId() == R.id.air_temp_down) {
						temperatureHandler.sendEmptyMessageDelayed(
								TEMP_CHANGE_WHAT, 200);
					}
					if (v.getId() == R.id.air_temp_up) {
						temperatureHandler.sendEmptyMessageDelayed(
								TEMP_CHANGE_WHAT, 200);
					}
				}
			}
			// Returning false lets the view go on to deliver its click and long click, which
			// update nowTemp and modelIndex before the delayed send runs.
			return false;
		}

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		this.application = MicroSmartApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		this.context = this;

		// Unregisters any earlier receiver first, so at most one receiver of this activity listens
		// for Constant.irAirCtrlAction.
		if (irAirControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irAirControlReceiver, context);
			irAirControlReceiver = null;
		}
		irAirControlReceiver = new IrAirControlReceiver();
		BroadcastUtil.recBroadcast(irAirControlReceiver, context,
				Constant.irAirCtrlAction);

		this.userDatabase = new UserDatabase(context);
		// findView reads the remote's name, so the remote is fetched from the application before
		// findView runs.
		remoteControl = application.getNowUsercontrol();
		findView();
		wifiDeviceDao = new WifiDevicesDao(context);
		// Maps a screen mode index to the mode digit used in combined codes, for example index 0
		// to "4" and index 4 to "5".
		modelMap = new HashMap<String, String>();
		modelMap.put("0", "4");
		modelMap.put("1", "1");
		modelMap.put("2", "2");
		modelMap.put("3", "3");
		modelMap.put("4", "5");
		// Labels for each mode index, used in the learning screen text and in the missing-code
		// toast.
		modelNameMap =  new HashMap<String, String>();
		modelNameMap.put("0",getString(R.string.hot) );
		modelNameMap.put("1",getString(R.string.cold) );
		modelNameMap.put("2",getString(R.string.humidification) );
		modelNameMap.put("3",getString(R.string.ventilate) );
		modelNameMap.put("4",getString(R.string.auto) );
		irAction = new IrAction(context, 1);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resolves the Wi-Fi device bound to the remote and stores it in the application;
		// controlIrDevice sends through irWifiDevice, and without a bound device it shows the
		// binding prompt instead.
		if (remoteControl.e_id != null
				&& !remoteControl.e_id.equals("")) {
			irWifiDevice = wifiDeviceDao.queryOutletByUid(
					remoteControl.e_id, application.getU_id());
			application.setWifiDevices(irWifiDevice);
		}
	}

	private void findView() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AirControlActivity.this.finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(remoteControl.name);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

		// 开关
		airPower_switch = (ViewGroup) getView(R.id.airPower_switch);
		airPower_switch.setOnClickListener(this);
		airPower_switch.setOnLongClickListener(this);
		airPower_switch_off = (ViewGroup) getView(R.id.airPower_switch_off);
		airPower_switch_off.setOnClickListener(this);
		airPower_switch_off.setOnLongClickListener(this);
		// 温度
		air_temp_tv = (TextView) getView(R.id.air_temp_tv);
		air_temp_tv.setText(new StringBuilder(String.valueOf(nowTemp))
				.append("°").toString());
		air_temp_down = (ImageView) getView(R.id.air_temp_down);
		air_temp_down.setOnClickListener(this);
		air_temp_down.setOnLongClickListener(this);
		air_temp_down.setOnTouchListener(new KeyTouchListener());
		air_temp_up = (ImageView) getView(R.id.air_temp_up);
		air_temp_up.setOnClickListener(this);
		air_temp_up.setOnLongClickListener(this);
		air_temp_up.setOnTouchListener(new KeyTouchListener());
		// 定时器
		air_timming_btn = (ViewGroup) getView(R.id.air_timming_btn);
		air_timming_btn.setOnClickListener(this);
		// 风向图标
		air_wind_value = (ImageView) getView(R.id.air_wind_value);

		// 模式切换按钮
		air_model_switch = (ViewGroup) getView(R.id.air_model_switch);
		air_model_switch.setOnClickListener(this);
		air_model_switch.setOnLongClickListener(this);
		air_model_switch.setOnTouchListener(new KeyTouchListener());
		// 各模式图标
		air_hot_iv = (ImageView) getView(R.id.air_hot_iv);
		air_cold_iv = (ImageView) getView(R.id.air_cold_iv);
		air_humidification_iv = (ImageView) getView(R.id.air_humidification_iv);
		air_ventilate_iv = (ImageView) getView(R.id.air_ventilate_iv);
		air_auto_iv = (ImageView) getView(R.id.air_auto_iv);

		// Only values 2 and 1 change the wind icon; any other value leaves the layout's image.
		if (windDiretion == 2) {
			air_wind_value.setImageResource(R.drawable.air_wind_off);
		} else if (windDiretion == 1) {
			air_wind_value.setImageResource(R.drawable.air_autowind);
		}

	}

	/**
	 * Status 0 shows a mode's off icon and status 1 its on icon; any other status or index outside
	 * 0 to 4 changes nothing.
	 */
	private void setModelImage(int status, int index) {
		switch (index) {
		case 0:
			if (status == 0) {
				air_hot_iv.setImageResource(R.drawable.air_hot_off);
			} else if (status == 1) {
				air_hot_iv.setImageResource(R.drawable.air_hot_on);
			}
			break;
		case 1:
			if (status == 0) {
				air_cold_iv.setImageResource(R.drawable.air_cold_off);
			} else if (status == 1) {
				air_cold_iv.setImageResource(R.drawable.air_cold_on);
			}
			break;
		case 2:
			if (status == 0) {
				air_humidification_iv
						.setImageResource(R.drawable.air_humidification_off);
			} else if (status == 1) {
				air_humidification_iv
						.setImageResource(R.drawable.air_humidification_on);
			}
			break;
		case 3:
			if (status == 0) {
				air_ventilate_iv.setImageResource(R.drawable.air_ventilate_off);
			} else if (status == 1) {
				air_ventilate_iv.setImageResource(R.drawable.air_ventilate_on);
			}
			break;
		case 4:
			if (status == 0) {
				air_auto_iv.setImageResource(R.drawable.air_auto_off);
			} else if (status == 1) {
				air_auto_iv.setImageResource(R.drawable.air_auto_on);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控制红外设备
	 */
	public void controlIrDevice() {
		// Builds the code from the current state, looks up the learned IR value for this remote
		// and user, then either sends it or tells the user the code must be learned first.
		combinedCode = "";
		if (isPower) {
			combinedCode = "2"+air_powerValue+"2226";
		} else {
			if(modelIndex == 0 || modelIndex == 1){
				combinedCode = "2"+modelMap.get(modelIndex+"")+windValueIndex+windDiretion+nowTemp;
			}else{
				combinedCode = "2"+modelMap.get(modelIndex+"")+windValueIndex+windDiretion+"26";
			}
		}
		DBIrCode dbIrCode = userDatabase.queryInfraRed(remoteControl.id + "",
				combinedCode, application.getU_id());
		// A remote without a bound device cannot send, so the user is offered binding instead.
		if (remoteControl.e_id != null
				&& !remoteControl.e_id.equals("")) {
			// No learned value for this exact combination: the toast names the key state, for
			// example "[hot,24°]" followed by the learning hint.
			if (dbIrCode == null) {
				if (isPower) {
					if (air_powerValue == 6) {
						noIrCodeMsg = "["+getString(R.string.off) + "]"
								+ getString(R.string.noIrCode_isLearn);
					} else {
						noIrCodeMsg = "["+getString(R.string.on)+",26°]" + getString(R.string.noIrCode_isLearn);
					}
					isPower = false;
				} else {
					
					if(modelIndex == 0 || modelIndex == 1){
						noIrCodeMsg = "["+modelNameMap.get(modelIndex+"") + ","+nowTemp+"°]"
								+ getString(R.string.noIrCode_isLearn);
					}else{
						noIrCodeMsg = "["+modelNameMap.get(modelIndex+"")
								+ "]" + getString(R.string.noIrCode_isLearn);
					}
				 
				}
				ToastUtil.showToast(context, noIrCodeMsg);
			} else {
               if (isPower) {
				isPower = false;
			   }   
			   // The command is built from the session id, the device id and the stored IR value,
			   // and sent with the reply action that IrAirControlReceiver listens for.
			   currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(
						MicroSmartApplication.getInstance().getSessionId(),
						remoteControl.e_id, dbIrCode.ir_value);
			   irAction.irControl(currentIrAirCtrlCmd, irWifiDevice,
						Constant.irAirCtrlAction, true, 4);
			   // A new progress popup is made only when none is showing, so repeated sends keep a
			   // single popup on screen.
			   if(progress_popup == null || !progress_popup.isShowing()){
					progress_popup = null;
					// 进度条提示框
					View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
					progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(progress_popup, context);
					progress_popup.showAtLocation(progress_view,Gravity.CENTER, 0, 0);
		         }
			}

		} else {
			bindingIr();
		}
	}
	/**
	 * On confirm, flags the application as binding and opens ControlModifyActivity with the
	 * current remote passed as "control".
	 */
	private void bindingIr(){
		PromptPopUtil.getInstance().showPromptPop(context,
				 getString(R.string.controlnoIrDevice_isBinding),getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PromptPopUtil.getInstance().dismissPop();
						application.isBindingIr = true;
						Intent intent = new Intent(context,ControlModifyActivity.class);
						Bundle bundel = new Bundle();
						bundel.putSerializable("control", remoteControl);
						intent.putExtras(bundel);
						startActivity(intent);
					}
		});
	}
	/**
	 * 控制页面空调状态
	 * 
	 * @param powerValue
	 *            电源状态
	 * @param modelValue
	 *            模式
	 * @param windValue
	 *            风向
	 * @param tempValue
	 *            温度
	 * */
	private void setAirValue(int powerValue, int modelValue, int windValue,
			int tempValue) {
		// Updates the screen model and its views together; it sends nothing, so callers trigger
		// controlIrDevice or a delayed send themselves.
		air_powerValue = powerValue;
		modelIndex = modelValue;
		windDiretion = windValue;
		nowTemp = tempValue;
		if (powerValue == 6) {
			air_temp_tv.setTextColor(getResources().getColor(R.color.c_217d99));
		} else {
			air_temp_tv.setTextColor(getResources().getColor(R.color.white));
		}
		// Outside hot and cold modes the display shows 26°, the value used in those modes' codes,
		// while nowTemp keeps its own value.
		if(modelIndex == 0 || modelIndex == 1){
			air_temp_tv.setText(new StringBuilder(String.valueOf(nowTemp))
					.append("°").toString());
		}else{
			air_temp_tv.setText(new StringBuilder(String.valueOf("26"))
			.append("°").toString());
		}
		
		if (windDiretion == 2) {
			air_wind_value.setImageResource(R.drawable.air_wind_off);
		} else if (windDiretion == 1) {
			air_wind_value.setImageResource(R.drawable.air_autowind);
		}
		// Exactly one icon among the five is lit when modelIndex is 0 to 4; with -1 all are off.
		for (int i = 0; i < 5; i++) {
			if (i == modelIndex) {
				setModelImage(1, i);
			} else {
				setModelImage(0, i);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		
        if(remoteControl!=null&&remoteControl.isVibrator!=null&&remoteControl.isVibrator.equals("1")){
        	new VibratorUtil().setVirbrator(context);
        }
		
		// Resets the long-press mark so that the send scheduled on this key's release is allowed.
		keyUpType = 0;
		switch (v.getId()) {
		// 打开开关
		case R.id.airPower_switch:
			// Turning on resets the screen to auto mode at 26°, then sends the power-on code
			// "272226".
			setAirValue(7, 4, windDiretion, 26);
			isPower = true;
			controlIrDevice();
			break;
		// 关开关
		case R.id.airPower_switch_off:
			// Turning off clears the selected mode and sends the power-off code "262226".
			setAirValue(6, -1, windDiretion, 26);
			isPower = true;
			controlIrDevice();
			break;
		// 降温
		case R.id.air_temp_down:
			if(modelIndex == 0 || modelIndex == 1){
				// Lower bound 17; a tap at 17 leaves the value unchanged, yet the delayed send on
				// release still runs.
				if (nowTemp > 17) {
					air_temp_tv.setText(new StringBuilder(String
							.valueOf(--nowTemp)).append("°").toString());
				}
			}
			break;
		// 升温
		case R.id.air_temp_up:
			if(modelIndex == 0 || modelIndex == 1){
				if (nowTemp < 30) {
					air_temp_tv.setText(new StringBuilder(String
							.valueOf(++nowTemp)).append("°").toString());
				}
			}
			break;
		// 定时器设置
		case R.id.air_timming_btn:
			// The timer screen needs a bound device and receives its id as "uid".
			if (remoteControl.e_id != null
					&& !remoteControl.e_id.equals("")) {
				Intent intent = new Intent(context,
						AirTimerManagerAcitivity.class);
				intent.putExtra("uid", application.getNowUsercontrol().e_id);
				startActivity(intent);
			} else {
				ToastUtil.show(context, R.string.controlnoIrDevice, 0);
			}
			break;
		// 模式
		case R.id.air_model_switch:
			// Cycles through the five modes; from -1 after power off the first tap selects index 0
			// (hot), and from 4 it wraps back to 0.
			modelIndex++;
			if (modelIndex >= 5) {
				modelIndex = 0;
			}
			// Marks power as on and wind direction as 2 without sending; the send comes from the
			// 500 ms delayed message scheduled on release.
			setAirValue(7, modelIndex, 2, nowTemp);
			break;
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.air_control;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass tears down, so no reply reaches this activity after it
		// is destroyed.
		if (irAirControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irAirControlReceiver, context);
			irAirControlReceiver = null;
		}
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Handles replies to the IR send: it schedules closing the progress popup, then shows a toast
	 * for a failure reported by this remote's device or for a connection timeout.
	 */
	private class IrAirControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, "接收到广播");
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Only replies with flag 1005 are handled; the popup is closed 500 ms later even if
			// the data doesn't match this remote.
			if (flag == 1005) {
				handler.sendEmptyMessageDelayed(dimissPopview, dimissPopviewTime);
				if (receData != null) {
					// A reply carrying data counts only when bytes 4 and 5 are 'i' and 'c' and the
					// hex id read from byte 6 on equals the remote's device id.
					char first = (char) (receData[4] & 0xff);
					char second = (char) (receData[5] & 0xff);
					if (first == 'i' && second == 'c') {
						int status = receData[22] & 0xff;
						String uid = StringUtil.bytesToHexString(receData, 6,12).trim();
						if (uid != null&& !"".equals(uid)&&uid.equals(remoteControl.e_id)) {
							PopupWindowUtil.disPopup(progress_popup);
							handler.removeMessages(1);
							// Status 1 shows the send-failure toast and 8 shows the not-online
							// toast; other statuses only close the popup.
							if (status == 1) {
								ToastUtil.showToast(context,R.string.irCodeSendFail);
							} else if (status == 8) {
								ToastUtil.showToast(context,R.string.ir_not_line);
							}
						}
					}
				} else {
					// Without reply data, event 1006 shows the connection timeout toast.
					if (event == 1006) {
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
					if (event == 1001) {
						if (progress_popup != null
								&& progress_popup.isShowing()) {
						}
					}
					if (event == 1000) {
						if (progress_popup != null
								&& progress_popup.isShowing()) {
						}
					}
				}
			}
		}
	}
}
