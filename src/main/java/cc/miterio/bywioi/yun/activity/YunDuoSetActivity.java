/*
 * Shows and toggles the settings of the device passed in as the "wifiDevice" extra, mirroring each
 * switch's on/off state in an int flag. initView builds the views and helpers, picks the session
 * id, prepares a progress popup and registers MyReceiver for Constant.yunduoSet_action, then
 * refresh() sets the switches from the stored YunSet record. Toggle clicks record the switch in
 * `type` and send a control packet through mdAction. On a flag 1012 reply with status byte 0, the
 * receiver flips that switch and writes its new code through yunSetDao. A flag 13, event 255
 * broadcast reruns refresh() through the handler, and other rows open further screens carrying the
 * same device.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.RSAction;
import cc.miterio.bywioi.core.RSBase;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

/**
 * 云朵基本设置
 */
public class YunDuoSetActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Registered in initView and unregistered on back and in onDestroy, it is the only path by
	 * which control replies reach this screen.
	 */
	private MyReceiver myReceiver;

	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private ReadTablesAction readTablesAction;
	private MDAction mdAction;
	private RSAction rsAction;
	private LinearLayout progress_bar;
	private LinearLayout outline;
	private TextView error_tips;
	private ImageView prompt_control;
	private ImageView wifi_control;
	private ImageView dlna_control;
	private ImageView isPlayWhenPower_control;
	private PopupWindow popupWindow;
	private View progress_view;
	private WifiDevices wifiDevice;
	/**
	 * prompt, night and playPower hold 1 when the matching switch shows kaiguan1 and 0 when it
	 * shows kaiguan2; onClick reads them to choose the value to send, and the receiver flips them
	 * on success.
	 */
	private int prompt = 0;
	private int statues = 0;
	private int night = 0;
	private int playPower = 0;
	/**
	 * Which toggle sent the pending request (1 prompt, 2 wifi, 3 dlna, 4 play-when-power); the
	 * receiver uses it to decide which switch a status-0 reply applies to.
	 */
	private int type = 0;
	/**
	 * startaudio, dlna and isPlayWhenPower hold the stored codes the receiver writes to yunSetDao,
	 * not the 0/1 flags.
	 */
	private int startaudio = 0;
	private int ap = 0;
	private int dlna = 0;
	private int isPlayWhenPower = 0;
	private Context context;
	/**
	 * Stays 0 unless SocketModel.getModel reports mode 2 for the device, in which case the
	 * application-wide session id is embedded in every packet.
	 */
	private int sessionId;
	private YunSetDao yunSetDao;
	private LinearLayout wire_status;
	private LinearLayout wire_night_mode;
	private LinearLayout networkstatus;
	private LinearLayout u_status;
	private LinearLayout recover;
	private RSBase base = new RSBase();
	private LinearLayout wifi_function;

	@Override
	protected int getContentViewID() {
		return R.layout.yunduoset;
	}

	@Override
	protected void initView(Bundle paramBundle) {
		super.initView(paramBundle);
		context = this;
		AppManager.getAppManager().addActivity(this);
		initView();
		readTablesAction = new ReadTablesAction(context);
		mdAction = new MDAction(context, 2);
		yunSetDao = new YunSetDao(context);
		rsAction = new RSAction(context);
		
		// The extra must be present, because its uid is read on the next lines and in every click
		// handler.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// Unregisters any receiver left over, so only one instance listens for yunduoSet_action.
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver = null;
		}

		progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
		popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context);

		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myReceiver, context, Constant.yunduoSet_action);

		// Runs after the helpers and wifiDevice are set, because refresh() reads both.
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the first slot is set to table 11; the other two keep Java's default of 0. Replies
		// arrive on yunduoSet_action, so every resume re-reads the device state.
		int[] tableNos = new int[3];
		tableNos[0] = 11;
		readTablesAction.read(tableNos, wifiDevice.getUid(),Constant.yunduoSet_action);
	}

	private void initView() {
		u_status = (LinearLayout) findViewById(R.id.u_status);
		u_status.setOnClickListener(this);
		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);

		recover = (LinearLayout) findViewById(R.id.recover);
		recover.setOnClickListener(this);
		wifi_function = (LinearLayout) findViewById(R.id.wifi_function);
		wifi_function.setOnClickListener(this);
		wire_night_mode = (LinearLayout) findViewById(R.id.wire_night_mode);
		wire_night_mode.setOnClickListener(this);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		networkstatus = (LinearLayout) findViewById(R.id.networkstatus);
		networkstatus.setOnClickListener(this);
		wire_status = (LinearLayout) findViewById(R.id.wire_status);
		wire_status.setOnClickListener(this);
		isPlayWhenPower_control = (ImageView) findViewById(R.id.isPlayWhenPower_control);
		isPlayWhenPower_control.setOnClickListener(this);
		prompt_control = (ImageView) findViewById(R.id.prompt_control);
		prompt_control.setOnClickListener(this);
		wifi_control = (ImageView) findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		dlna_control = (ImageView) findViewById(R.id.dlna_control);
		dlna_control.setOnClickListener(this);

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.set);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			finish();
			break;
		case R.id.prompt_control:
			// Value sent follows the stored code: prompt 0 sends 1, and on success the receiver
			// sets prompt to 1 and stores startaudio 1; prompt 1 sends 2 and stores 2.
			type = 1;
			if (prompt == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 1, 1);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 1, 2);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.wifi_control:
			type = 2;
			if (statues == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 3, 1);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 3, 2);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			break;
		case R.id.dlna_control:
			// night 0 sends 3, and a successful reply sets night to 1 and stores dlna 3; night 1
			// sends 1 and stores dlna 1.
			type = 3;
			if (night == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 2, 3);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 2, 1);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.isPlayWhenPower_control:
			// The toggle is refused with a toast unless StringUtil.isOldVersion returns true for
			// the firmware against "2.0.0"; type and the switch then stay as they were.
			if (!StringUtil.isOldVersion(wifiDevice.getFirmwareVersion(), "2.0.0")) {
				ToastUtil.showToast(context, "亲,云朵升级后才能使用该功能哦~赶紧去升级吧");
				return;
			}
			type = 4;
			if (playPower == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 4, 1);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 4, 2);
				mdAction.mdControl(md, wifiDevice, Constant.yunduoSet_action, true);
			}
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.wifi_function:
			Intent intent4 = new Intent(context, WifiFunctionActivity.class);
			intent4.putExtra("wifiDevice", wifiDevice);
			startActivity(intent4);
			break;
		case R.id.networkstatus:
			Intent intent1 = new Intent(context, NetworkStatusActivity.class);
			intent1.putExtra("wifiDevice", wifiDevice);
			startActivity(intent1);
			break;
		case R.id.u_status:
			Intent intent5 = new Intent(context, UStatusActivity.class);
			intent5.putExtra("wifiDevice", wifiDevice);
			startActivity(intent5);
			break;
		case R.id.recover:
			PromptPopUtil.getInstance().showPromptPop(this, getString(R.string.recover), getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The session id is recomputed at click time rather than taken from the field.
					int sessionId = 0;
					if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] rs = base.getRecover(wifiDevice.getUid(), sessionId);
					rsAction.rsControl(rs, wifiDevice, Constant.yunduoSet_action, false,4);
					
					PromptPopUtil.getInstance().dismissPop();
				}
			});
			break;
		case R.id.wire_status:
			Intent intent2 = new Intent(context, YunDuoSetRGBActivity.class);
			// defaultShow follows the first comma-separated field of the stored daymode: "30,..."
			// gives 1, "0,..." gives 2, and no record gives 2. A non-numeric first field makes
			// parseInt throw.
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			if (yunSet != null) {
				String daymode = yunSet.getDaymode();
				int angle = Integer.parseInt(daymode.split(",")[0]);
				if (angle != 0) {
					intent2.putExtra("defaultShow", 1);
				} else {
					intent2.putExtra("defaultShow", 2);
				}
			} else {
				intent2.putExtra("defaultShow", 2);
			}
			intent2.putExtra("mode", 1);
			intent2.putExtra("wifiDevice", wifiDevice);
			startActivity(intent2);
			break;

		case R.id.wire_night_mode:
			Intent intent3 = new Intent(context, NightModelActivity.class);
			intent3.putExtra("wifiDevice", wifiDevice);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// flag and event default to -1 when absent, so such broadcasts match no branch.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1012) {
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22 of the reply is the status, masked to 0–255; any non-null reply must
					// be at least 23 bytes long.
					int status = receData[22] & 0xff;
					if (status == 0) {
						outline.setVisibility(View.GONE);
						// Flags are flipped only after the device confirms, so a lost reply leaves
						// the switch and the stored record unchanged.
						if (type == 1) {
							if (prompt == 1) {
								prompt_control.setImageResource(R.drawable.kaiguan2);
								prompt = 0;
								startaudio = 2;
							} else {
								prompt_control.setImageResource(R.drawable.kaiguan1);
								prompt = 1;
								startaudio = 1;
							}
							int number = yunSetDao.updYunSetStartaudio(wifiDevice.getUsername(), wifiDevice.getUid(), startaudio);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							} else {
								ToastUtil.showToast(context, R.string.fail);
							}
						} else if (type == 3) {
							if (night == 1) {
								dlna_control.setImageResource(R.drawable.kaiguan2);
								night = 0;
								dlna = 1;
							} else {
								dlna_control.setImageResource(R.drawable.kaiguan1);
								night = 1;
								dlna = 3;
							}
							int number = yunSetDao.updYunSetDlna(wifiDevice.getUsername(), wifiDevice.getUid(), dlna);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							} else {
								ToastUtil.showToast(context, R.string.fail);
							}
						} else if (type == 4) {
							if (playPower == 1) {
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
								playPower = 0;
								isPlayWhenPower = 2;
							} else {
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
								playPower = 1;
								isPlayWhenPower = 1;
							}
							int number = yunSetDao.updYunSetIsPlayWhenPower(wifiDevice.getUsername(), wifiDevice.getUid(), isPlayWhenPower);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							} else {
								ToastUtil.showToast(context, R.string.fail);
							}
						}
					} else if (status == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					} else if (status == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
				}else{
					PopupWindowUtil.disPopup(popupWindow);
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1015) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			} else if (flag == 13) {
				switch (event) {
				// The refresh is posted through the handler instead of being called directly, so
				// it runs on the handler's looper thread.
				case 255:
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					break;
				}
			}else if(flag==1019){
				if (receData != null) {
					int Status = receData[22] & 0xff;
					if(Status==0){
						ToastUtil.show(context, R.string.successful, 0);
					}
				}
			}
		}
	}

	/**
	 * Created during field initialisation with no looper argument, so it binds to the thread that
	 * constructs the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh();
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Without a stored record the defaults (startaudio 1, dlna 2, Power 1) set all three switches
	 * to kaiguan1 with flags 1. Any other code leaves that switch and its flag untouched. The
	 * locals shadow the same-named fields, which are not changed here.
	 */
	private void refresh() {
		if (wifiDevice != null) {
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			int startaudio = 1;
			int dlna = 2;
			int Power = 1;
			if (yunSet != null) {
				startaudio = yunSet.getStartaudio();
				yunSet.getAp();
				dlna = yunSet.getDlna();
				Power = yunSet.getIsPlayWhenPower();
			}
			if (startaudio == 1) {
				prompt_control.setImageResource(R.drawable.kaiguan1);
				prompt = 1;
			} else if (startaudio == 2) {
				prompt_control.setImageResource(R.drawable.kaiguan2);
				prompt = 0;
			}

			if (Power == 1) {
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
				playPower = 1;
			} else if (Power == 2) {
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
				playPower = 0;
			}

			// dlna 1 maps to off (night 0); codes 2 and 3 both map to on (night 1).
			if (dlna == 1) {
				dlna_control.setImageResource(R.drawable.kaiguan2);
				night = 0;
			} else if (dlna == 2 || dlna == 3) {
				dlna_control.setImageResource(R.drawable.kaiguan1);
				night = 1;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also removes the activity from AppManager's tracking, matching the addActivity call in
		// initView.
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
}
