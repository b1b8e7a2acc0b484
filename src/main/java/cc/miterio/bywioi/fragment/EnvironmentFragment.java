/*
 * Shows environment readings in four selectable tabs and sends fixed infrared codes to an air
 * device through the current user's first infrared outlet. onCreate registers a receiver for
 * Constant.irCtrlAction replies and builds the IrAction. onResume then picks the first outlet of
 * type "2" into wifiDevice. Each control button checks wifiDevice and passes its own code string
 * to ctrlControl, which wraps it with the session id and device uid and sends it; if no device is
 * set, a prompt leads to pairing instead. Wind and timer presses also step a 0–3 counter that
 * picks an indicator image, and replies for the selected uid with a non-zero status raise a
 * failure toast.
 */
package cc.miterio.bywioi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.SmartConfigActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class EnvironmentFragment extends Fragment {

	private View mView;
	@ViewInject(R.id.show_environment_status)
	private TextView show_environment_status;
	@ViewInject(R.id.show_environment_value)
	private TextView show_environment_value;
	@ViewInject(R.id.PM)
	private TextView PM;
	@ViewInject(R.id.indoor_humidity)
	private TextView indoor_humidity;
	@ViewInject(R.id.smell_tv)
	private TextView smell_tv;
	@ViewInject(R.id.water_level)
	private TextView water_level;
	@ViewInject(R.id.e_windshow_iv)
	private ImageView e_windshow_iv;
	@ViewInject(R.id.e_timmingshow_iv)
	private ImageView e_timmingshow_iv;
	private int windIndex = 0;
	private int timmingIndex = 0;
	private boolean onOroff = false;
	private IrAction irAction;
	private byte[] currentIrAirCtrlCmd;
	private MicroSmartApplication application;
	private Context context;
	private WifiDevicesDao devicesDao;
	private List<WifiDevices> infraRedDevices;
	private WifiDevices wifiDevice;
	private IrCtrlEnvironmentReceiver irCtrlEnvironmentReceiver;
	private String irValue;
	
	/**
	 * Puts the value under the "fragment" argument key via setArguments, so it is kept when the
	 * system recreates the fragment.
	 */
	public static EnvironmentFragment newInstance(String value) {
		EnvironmentFragment f = new EnvironmentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", value);
		f.setArguments(bundle);
		return f;
	}
	
	/**
	 * Builds the full command from the session id, the selected outlet's uid and the code string,
	 * and keeps it in currentIrAirCtrlCmd. It then hands it to IrAction with
	 * Constant.irCtrlAction, the same action the receiver listens on. wifiDevice must be non-null
	 * here, and every caller checks this before calling.
	 */
	private void ctrlControl(String ir_value) {
		currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), wifiDevice.getUid(), ir_value);
		// 发送红外码(控制指令，设备，控制标志)
		irAction.irControl(currentIrAirCtrlCmd, wifiDevice, Constant.irCtrlAction, true, 4);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		context = getActivity();
		devicesDao = new WifiDevicesDao(context);
		// 注册广播接收器
		if (irCtrlEnvironmentReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlEnvironmentReceiver, context);
			irCtrlEnvironmentReceiver = null;
		}
		irCtrlEnvironmentReceiver = new IrCtrlEnvironmentReceiver();
		BroadcastUtil.recBroadcast(irCtrlEnvironmentReceiver, context, Constant.irCtrlAction);
		irAction = new IrAction(context, 1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The query reruns on every resume, so an outlet paired in SmartConfigActivity (opened
		// from the no-device prompt) is picked up on return. wifiDevice is only overwritten when
		// the list is non-empty, so an earlier selection survives an empty result.
		infraRedDevices = devicesDao.queryAllOutletsByType(application.getU_id(), "2");
		if (infraRedDevices != null && infraRedDevices.size() > 0) {// 判断当前有红外设备
			wifiDevice = infraRedDevices.get(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.environment_fragment, container, false);
		// Must run after inflation and before setTabWidth and PM are used, because it fills the
		// @ViewInject fields and binds the @OnClick methods.
		ViewUtils.inject(this, mView);
		setTabWidth();
		// The PM tab starts selected, which matches position 0 in setTabSelected.
		PM.setSelected(true);
		return mView;
	}
	
	private void setTabWidth() {
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Each tab gets one fifth of the display width; for example, 720 px gives 144 px per tab.
		int everyW = display.getWidth() / 5;
		int tabHeight = display.getHeight() * 80 / 1136;
		PM.setWidth(everyW);
		indoor_humidity.setWidth(everyW);
		smell_tv.setWidth(everyW);
		water_level.setWidth(everyW);
	}
	
	@OnClick(R.id.PM)
	public void PMClick(View v) {
		show_environment_value.setText(R.string.airWell);
		setTabSelected(0);
	}
	
	@OnClick(R.id.indoor_humidity)
	public void indoorHumidityClick(View v) {
		show_environment_value.setText(R.string.humidityWell);
		setTabSelected(1);
	}
	
	@OnClick(R.id.smell_tv)
	public void smellClick(View v) {
		show_environment_value.setText(R.string.smellWell);
		setTabSelected(2);
	}
	
	@OnClick(R.id.water_level)
	public void waterLevelClick(View v) {
		show_environment_value.setText(R.string.waterLevelWell);
		setTabSelected(3);
	}
	
	/**
	 * Clears all four tabs, then selects one. Positions 0 to 3 map to PM, humidity, smell and
	 * water level; any other value leaves none selected.
	 */
	private void setTabSelected(int nowPosition) {
		PM.setSelected(false);
		indoor_humidity.setSelected(false);
		smell_tv.setSelected(false);
		water_level.setSelected(false);
		switch (nowPosition) {
		case 0:
			PM.setSelected(true);
			break;
		case 1:
			indoor_humidity.setSelected(true);
			break;
		case 2:
			smell_tv.setSelected(true);
			break;
		case 3:
			water_level.setSelected(true);
			break;
		}
	}
	
	@OnClick(R.id.e_wind)
	public void windClick(View v) {
		if (wifiDevice != null) {// 有红外设备
			// windIndex cycles 0→1→2→3→0. The first press after creation moves it from 0 to 1 and
			// shows image b. The same code string is sent on every press; only the image changes.
			if (windIndex == 3) {
				windIndex = 0;
			} else {
				windIndex = windIndex + 1;
			}
			irValue = "5723338BEDE96D3E522A5F8EF96A4E24482A5F86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2A02A2F214F3EB5DA791216073533A9CD99122607353399CD9B43";
			if(windIndex == 0){
				e_windshow_iv.setImageResource(R.drawable.e_windshow_a);
			}else if(windIndex == 1){
				e_windshow_iv.setImageResource(R.drawable.e_windshow_b);
			}else if(windIndex == 2){
				e_windshow_iv.setImageResource(R.drawable.e_windshow_c);
			}else{
				e_windshow_iv.setImageResource(R.drawable.e_windshow_d);
			}
			ctrlControl(irValue);
		} else {
			// With no infrared outlet, the confirm button dismisses the popup and opens
			// SmartConfigActivity with the int extra type = 2.
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_auto)
	public void autoClick(View v) {
		if (wifiDevice != null) {
			irValue = "5823358DED976D31521E5E82F8804F0347125E0A86B56D114A135E86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2791216073533A9CD99132707353298CD9B4639";
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_photocatalytic)
	public void photocatalyticClick(View v) {
		if (wifiDevice != null) {
			irValue = "5723338BEFD66D5152225E86F8834F1048155E86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2A02A2F214F3EB5DA791216073533A9CD991217073533A8CD9B23";
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_waterion)
	public void waterionClick(View v) {
		if (wifiDevice != null) {
			irValue = "5823358DEDD66D5252225E86F8824F0F48165E2A87F56D234A165E86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2791216073533A9CD99132607353299CD9B462A";
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_negativeions)
	public void negativeionsClick(View v) {
		if (wifiDevice != null) {
			irValue = "5823358DEFD66D5152225E86F8844F0F48165E2C87F56D234A155E86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2791216073533A9CD991317073532A8CD9B462E";
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_timming)
	public void timmingClick(View v) {
		if (wifiDevice != null) {
			// Same 0→3 cycle as the wind button, but index 0 clears the indicator by setting a
			// transparent color.
			if(timmingIndex == 3){
				timmingIndex = 0;
			}else {
				timmingIndex = timmingIndex + 1;
			}
			irValue = "5823358DEFEF6D39522C5F90F97F4F23482E5F1787F26D234A2E5F86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2791216073533A9CD991316073532A9CD9B466F";
			if(timmingIndex == 0){
				e_timmingshow_iv.setImageResource(R.color.transparent);
			}else if(timmingIndex == 1){
				e_timmingshow_iv.setImageResource(R.drawable.e_timmingshow_a);
			}else if(timmingIndex == 2){
				e_timmingshow_iv.setImageResource(R.drawable.e_timmingshow_b);
			}else{
				e_timmingshow_iv.setImageResource(R.drawable.e_timmingshow_c);
			}
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	@OnClick(R.id.e_switch)
	public void switchClick(View v) {
		if (wifiDevice != null) {
			irValue = "5823358DEDEC6D3E522A5F8EF96A4E24482A5F3287DE6D274A2A5F86AA780207F927168DB2800A0F012F1E95BA8812170937269DC2901A1F113F2EA5CA982227194736ADD2791216073533A9CD991216073533A9CD9B4659";
			ctrlControl(irValue);
		} else {
			PromptPopUtil.getInstance().showPromptPop(getActivity(), getString(R.string.noIrDevices_isConfig),getString(R.string.confirm), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					startActivity(new Intent(getActivity(), SmartConfigActivity.class).putExtra("type", 2));
				}
			});
		}
	}
	
	/*
	 * 控制红外收到的广播
	 */
	private class IrCtrlEnvironmentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default rejects intents that carry no flag; only flag 1005 with a non-null
			// payload is examined further.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1005 && receData != null) {
				char mainPack = (char) (receData[4] & 0xFF);
				char childPack = (char) (receData[5] & 0xFF);
				// Only replies whose bytes 4 and 5 are the characters 'i' and 'c' count as
				// infrared replies.
				if (mainPack == 'i' && childPack == 'c') {
						int status = receData[22] & 0xFF;
						// The uid is the hex text that StringUtil.bytesToHexString builds from the
						// reply starting at offset 6. Comparing it to the selected outlet's uid
						// makes replies for other outlets be ignored, and byte 22 is treated as a
						// status where non-zero means the send failed.
						String uid = StringUtil.bytesToHexString(receData,6, 12).trim();
						if (null != uid && !"".equals(uid)) {
							if (wifiDevice.getUid().equals(uid)) {
									if (status != 0) {
										// 红外发送失败
										ToastUtil.showToast(context, R.string.irCodeSendFail);
									}
							}
						}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters with the host activity, the same context the receiver was registered with in
		// onCreate.
		if (irCtrlEnvironmentReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlEnvironmentReceiver, getActivity());
			irCtrlEnvironmentReceiver = null;
		}
		super.onDestroy();
	}
}
