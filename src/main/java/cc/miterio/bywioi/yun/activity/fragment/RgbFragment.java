/*
 * Drives one RGB or white lamp, plus any other devices of the same type the user ticks, from two
 * switchable panels: a colour wheel with a brightness slider, and a radial dimmer for white light.
 * Touch events update shared fields (r/g/b, lightValue, whiteValue, atmosphereIndex,
 * red/green/blue) and post delayed messages to per-feature Handlers, which send one control frame
 * per device in selectedWifiDevices through JNAction. Replies arrive as broadcasts that MyReceiver
 * turns into progress and error states. Status callbacks from CmdListenerManage funnel through
 * statusListenHandler into refresh(), which reloads the stored DeviceNewStatus and redraws
 * whichever panel currentShow names. onCreateView must run before any of this, because it loads
 * wifiDevice and builds selectedWifiDevices.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.view.NoScrollGridView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.ColorUtil;
import cc.miterio.bywioi.yun.activity.adapter.Rgbadapter;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.util.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The ICmdListener interfaces are only live between onResume and onDestroy, where this fragment
 * adds itself to and removes itself from CmdListenerManage; their callbacks depend on wifiDevice
 * being non-null.
 */
public class RgbFragment extends Fragment implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ICmdListener.CLListener,
		ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener,
		ICmdListener.YunduoStatusChangeListener, ICmdListener.DNListener {
	private final String TAG = "RgbActivity";
	private Context context;
	private SharedPreferences sharedPreferences;
	private MicroSmartApplication wa;
	private YunSetDao yunSetDao;
	private LinearLayout rgbly;
	private LinearLayout lamply;
	private View rgbbuttomview, lampbuttomview;
	private LinearLayout modelly, twinkledetailly, atmospheredetailly;
	private RadioGroup atmospherergradioGroup;
	private RadioGroup modelrgradioGroup;
	private CheckBox lampgroupcontrol;
	private CheckBox rgbgroupcontrol;
	private NoScrollGridView rgblistview, lightlistview;
	/**
	 * Index into checkboxs of the mode checkbox now expanded (0 twinkle, 1 atmosphere, 2 model, 3
	 * rgbgroupcontrol), or -1 when none is; onCheckedChanged uses it to keep only one open at a
	 * time.
	 */
	private int lastcheckbox = -1;
	private CheckBox modelcb, atmospherecb, twinklecb;
	private ImageView colorview, lampcolorview;
	private TextView error_tips;
	private LinearLayout outline;
	private View outlineView;
	private VerticalSeekBar voice_seekbar;
	private SeekBar twinkleseekbar;
	/************************ 变量 ********************************/
	private int phoneheight;
	private int atmosphereIndex;
	/**
	 * Colour of the last preset mode button pressed; model_changeHandler converts it to HSL at
	 * send time.
	 */
	private int red, green, blue;
	/**
	 * Colour last picked on the wheel; rgbseekHandler takes its hue for both wheel and brightness
	 * commands, so a brightness change resends the last wheel hue.
	 */
	private int r, g, b;
	private int phonewidth;
	private DeviceNewStatusDao deviceStatusDao;
	private DeviceNewStatus deviceStatus;
	private List<WifiDevices> d_yunduos = new ArrayList<WifiDevices>();
	private Rgbadapter rgbadapter, lightadapter;
	/**
	 * Selection flags parallel to d_yunduos (1 selected, 0 not); both grid adapters share this one
	 * array, so a tap in either grid shows in both.
	 */
	private int[] rgbchecklist;
	/**
	 * rgbstate 1 means the RGB light is shown as on (the centre button turns it off), 2 as off
	 * (the button turns it on); lampstate uses the same meaning for the white lamp. Only
	 * initRgbStatus and initWhiteLampStatus change them.
	 */
	private int rgbstate = 1, lampstate = 1;
	private MyReceiver receiver;
	private JNAction jnAction;
	private JNBase base2 = new JNBase();
	private WifiDevices wifiDevice;
	/**
	 * lightValue is the RGB brightness in 0..120, the slider's maximum; whiteValue is the white
	 * level in 0..255 derived from the dial angle.
	 */
	private int lightValue = 0, whiteValue = 0;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Target list for every command loop in this class; showrgbs seeds it with the current device
	 * and the grid taps add or remove the others.
	 */
	private List<WifiDevices> selectedWifiDevices = new ArrayList<WifiDevices>();
	private View view;
	/**
	 * 1 when the RGB panel is visible, 2 for the white lamp panel; refresh() uses it to pick which
	 * status initializer to rerun.
	 */
	private int currentShow = 1;
	private int defaultShow = 1;
	private ImageView rgboffiv;
	private ColorPickView rgbcolorpickview;
	private ProgressBar progressbar, progressbar2;
	private FrameLayout rgbframelayout, lampframelayout;
	private TextView lampvaluetv, offlinetv;;
	private Lampradialseekbar lampradialseekbar;
	private ImageView centerig, lampcenterig;
	private ImageButton ivTitleBtnLeft;
	/**
	 * Starts false so the first voice_seekbar change, which is the one caused by restoring status,
	 * sends no command; initRgbStatus and the RGB centre button reset it to false for the same
	 * reason.
	 */
	private boolean isFirst;
	private int lighting = 0;// 1: 跳变, 2: 其他灯光模式
	/**
	 * Message codes for the Handlers below; each handler is sent only its own code, and onDestroy
	 * removes them by code.
	 */
	private static final int statusChangeRefreshWhat = 1;
	private static final int lamp_seek_change = 31;
	private static final int rgb_seek_change = 32;
	private static final int atmosphere_change = 33;
	private static final int model_change = 34;
	private static final int rgb_light_change = 35;

	/**
	 * Sends the debounced white level to every selected device; it runs 500 ms after the last dial
	 * movement because the dial listener cancels any pending message before posting a new one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler lampseekHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices wo : selectedWifiDevices) {
					int sessionId = 0;
					// Devices whose socket model is 2 need the application-wide session id in the
					// frame; all others get 0.
					if (SocketModel.getModel(context, wo.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					byte[] jn = base2.getWhiteLampControlZCL(wo.getUid(),
							sessionId, "010001", whiteValue);
					jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, jn, wo,
							Constant.rgbControl_action, true, 4);
					// The progress spinner stays visible until MyReceiver gets a 1016 reply and
					// hides it.
					progressbar2.setVisibility(View.VISIBLE);
					// Sends are spaced 100 ms apart on the handler's thread, so with n selected
					// devices the loop blocks that thread for about n times 100 ms.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler rgbseekHandler = new Handler() {
		// Sends hue, a fixed saturation and lightValue for both the wheel (rgb_seek_change) and
		// the brightness (rgb_light_change) paths.
		public void handleMessage(Message msg) {
			int a;
			float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
			// Saturation is reduced to a flag: anything above 1 is sent as 240, otherwise 0, so
			// the device gets either a full-colour or a white setting.
			int Saturation = (int) hsl[1];
			if (Saturation > 1) {
				a = 240;
			} else {
				a = 0;
			}
			int hue = (int) hsl[0];
			// A wheel change keeps the brightness the device last reported rather than the
			// lightness of the picked colour; a slider change keeps lightValue, capped at 120.
			if (msg.what == rgb_seek_change) {
				lightValue = deviceStatus.getLight();
			} else if (msg.what == rgb_light_change) {
				if (lightValue > 120) {
					lightValue = 120;
				}
			}
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices wo : selectedWifiDevices) {
					int sessionId = 0;
					if (SocketModel.getModel(context, wo.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					// Frame fields are hue, saturation flag and brightness; the trailing -1 fills
					// the slot that the atmosphere and twinkle commands use for their index or
					// rate.
					byte[] jn = base2.getRGBControlZCL(wo.getUid(),
							sessionId, "010011", hue, a, lightValue,
							-1);
					jnAction.jnControl(JsCmdHead.RESMOVESHL, jn, wo,
							Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	/**
	 * Moves status callbacks onto the thread that created the fragment before refresh() touches
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler statusListenHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case statusChangeRefreshWhat:
				refresh();
				break;
			}

		}
	};

	private boolean atmosphereFlag = true;
	private boolean modelFlag = true;

	/**
	 * Sends the preset mode colour held in red/green/blue, 800 ms after the last preset tap;
	 * unlike rgbseekHandler it sends the preset's own converted saturation and lightness.
	 */
	@SuppressLint("HandlerLeak")
	private Handler model_changeHandler = new Handler() {
		public void handleMessage(Message msg) {
			float[] hsl = ColorUtil.rgb2Hsl(red, green, blue);
			int Saturation = (int) hsl[1];
			// Saturation at or below 1 is forced to 0; above that the converted value passes
			// through unchanged.
			if (Saturation <= 1) {
				Saturation = 0;
			}
			int lightness = (int) hsl[2];
			// Lightness is capped at 120, the same ceiling the brightness slider has.
			if (lightness > 120) {
				lightness = 120;
			}
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices wo : selectedWifiDevices) {
					int sessionId = 0;
					if (SocketModel.getModel(context, wo.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					byte[] jn = base2.getRGBControlZCL(wo.getUid(), sessionId,
							"010015", (int) hsl[0], Saturation, lightness, -1);
					jnAction.jnControl(JsCmdHead.RESSHLMODE, jn, wo,
							Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
	};
	/**
	 * Sends the atmosphere index (1, 2 or 3, set by the rock, soft and romantic buttons) with hue,
	 * saturation and light set to -1, 800 ms after the last tap.
	 */
	@SuppressLint("HandlerLeak")
	private Handler atmosphere_changeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices wo : selectedWifiDevices) {
					int sessionId = 0;
					if (SocketModel.getModel(context, wo.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					byte[] jn = base2.getRGBControlZCL(wo.getUid(), sessionId,
							"010012", -1, -1, -1, atmosphereIndex);
					jnAction.jnControl(JsCmdHead.RESAMBIENT, jn, wo,
							Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	private String uid;
	/**
	 * Builds the whole fragment: reads the arguments, opens the data access objects, registers the
	 * reply receiver, sizes and wires both panels, selects the current device, then draws the
	 * panel chosen by defaultShow.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rgbfragment, null);
		// Without arguments defaultShow stays 1 and uid stays null, and the device lookup then
		// runs with a null uid.
		Bundle bundle = getArguments();
		if (bundle != null) {
			defaultShow = bundle.getInt("defaultShow");
			uid = bundle.getString("uid");
		}
		sharedPreferences = getActivity().getSharedPreferences(
				Constant.FILE_NAME, android.content.Context.MODE_PRIVATE);
		jnAction = new JNAction(context);
		deviceStatusDao = new DeviceNewStatusDao(context);
		yunSetDao = new YunSetDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// wifiDevice must be found here; showrgbs, the status load below and every listener
		// compare against its uid.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		receiver = new MyReceiver();
		// Replies to every jnControl call in this class come back on Constant.rgbControl_action,
		// the action each call passes.
		BroadcastUtil.recBroadcast(receiver, context,
				Constant.rgbControl_action);
		// All view sizes below scale from a 640-wide design; for example on a 1080-pixel-wide
		// screen 150/640 becomes 1080*150/640 = 253 pixels.
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		rgbly = (LinearLayout) view.findViewById(R.id.rgbly);
		lamply = (LinearLayout) view.findViewById(R.id.lamply);
		rgbbuttomview = view.findViewById(R.id.rgbbuttomview);
		lampbuttomview = view.findViewById(R.id.lampbuttomview);
		rgblistview = (NoScrollGridView) view.findViewById(R.id.rgblistview);
		lightlistview = (NoScrollGridView) view
				.findViewById(R.id.lightlistview);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		outlineView = view.findViewById(R.id.outlineView);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		// The widgets must exist before showrgbs and the status initializers run, because those
		// write to them.
		initlampweight();
		initRgb();
		showrgbs();
		// When no stored status row exists, an empty DeviceNewStatus is used so the initializers
		// can still read getters.
		deviceStatus = deviceStatusDao.queryDeviceNewStatus(wa.getU_id(),
				wifiDevice.getUid());
		if (deviceStatus == null) {
			deviceStatus = new DeviceNewStatus();
		}
		// defaultShow 1 opens the RGB panel; any other value opens the white lamp panel and
		// records currentShow = 2 so refresh() redraws the right one.
		if (defaultShow == 1) {
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			initRgbStatus();
		} else {
			currentShow = 2;
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			initWhiteLampStatus();
		}
		return view;
	}

	// 仅灯光
	private void initlampweight() {
		// Sizes and wires the white lamp panel: a centre on/off button, a percentage label, a
		// radial dial and a button that switches to the RGB panel.
		progressbar2 = (ProgressBar) view.findViewById(R.id.progressbar2);
		lampcenterig = (ImageView) view.findViewById(R.id.lampcenterig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 150 / 640, phonewidth * 150 / 640);
		centeriglp.gravity = Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv = (TextView) view.findViewById(R.id.lampvaluetv);
		lampframelayout = (FrameLayout) view
				.findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(
				phonewidth * 380 / 640, phonewidth * 380 / 640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		lampradialseekbar = (Lampradialseekbar) view
				.findViewById(R.id.lampradialseekbar);
		lampradialseekbar
				.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
					@Override
					public void onLampIntensityChange(int angle) {
						Log.e(TAG, "angle-----------------"
								+ String.valueOf(angle));
						// Integer division runs before Math.round, so the dial angle maps to
						// 0..255 truncated: angle 180 gives 180*255/360 = 127.
						whiteValue = Math
								.round(angle * 255 / 360);

						Log.e(TAG, "whiteValue-----------------"
								+ String.valueOf(whiteValue));
						// The label shows the level as a percentage, also truncated: 127*100/255 =
						// 49, so the label reads 49%.
						int valShow = Math.round(whiteValue * 100
								/ 255);
						Log.e(TAG, "valShow-----------------"
								+ String.valueOf(valShow));
						lampvaluetv.setText(String.valueOf(valShow) + "%");
						// Removing the pending message before posting a new one means only the
						// last dial position within 500 ms is sent.
						if (lampseekHandler.hasMessages(lamp_seek_change)) {
							lampseekHandler.removeMessages(lamp_seek_change);
						}
						lampseekHandler.sendEmptyMessageDelayed(
								lamp_seek_change, 500);
					}
				});
		lampcolorview = (ImageView) view.findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT,
				R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		// Switching panels reloads the stored status first, so the RGB panel shows the latest
		// saved state rather than the one loaded at creation.
		lampcolorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				deviceStatus = deviceStatusDao.queryDeviceNewStatus(
						wa.getU_id(), wifiDevice.getUid());
				if (deviceStatus == null) {
					deviceStatus = new DeviceNewStatus();
				}
				initRgbStatus();
				currentShow = 1;
			}
		});
	}

	/** 仅RGB **/

	private void initRgb() {
		// Sizes and wires the RGB panel: colour wheel, vertical brightness slider, on/off centre
		// button, the mode checkboxes with their preset radio buttons, and the twinkle speed bar.
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		rgbframelayout = (FrameLayout) view.findViewById(R.id.rgbframelayout);
		LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(
				phonewidth, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);
		voice_seekbar = (VerticalSeekBar) view.findViewById(R.id.voice_seekbar);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				phonewidth * 30 / 640, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(phonewidth * 15 / 640, phonewidth * 20 / 640, 0,
				phonewidth * 20 / 640);
		voice_seekbar.setLayoutParams(params);
		// The slider range of 0..120 matches the brightness cap used when commands are sent.
		voice_seekbar.setMax(120);
		voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each progress change stores the brightness, but a command is only scheduled when
				// isFirst is true; the flag is then set, so only the first change after a reset is
				// swallowed.
				lightValue = seekBar.getProgress();
				if (rgbseekHandler.hasMessages(rgb_light_change)) {
					rgbseekHandler.removeMessages(rgb_light_change);
				}
				if (isFirst)
					rgbseekHandler.sendEmptyMessageDelayed(rgb_light_change,
							500);
				isFirst = true;
			}
		});
		rgbcolorpickview = (ColorPickView) view
				.findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(
				phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv = (ImageView) view.findViewById(R.id.rgboffiv);
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview = (ImageView) view.findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);
		// Switching to the white lamp panel reloads the stored status, mirroring the lamp panel's
		// colour button.
		colorview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				deviceStatus = deviceStatusDao.queryDeviceNewStatus(
						wa.getU_id(), wifiDevice.getUid());
				if (deviceStatus == null) {
					deviceStatus = new DeviceNewStatus();
				}
				currentShow = 2;
				initWhiteLampStatus();
			}
		});

		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				// The picked colour is kept in r/g/b for the handler; the lightness computed here
				// is later replaced by the device's stored light when the wheel message is
				// handled.
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
				int Saturation = (int) hsl[1];
				int lightness = (int) hsl[2];
				if (lightness > 120) {
					lightness = 120;
				}
				lightValue = lightness;
				// Wheel changes are debounced under their own message code, so a pending
				// brightness command is not cancelled by a wheel move, and the reverse.
				if (rgbseekHandler.hasMessages(rgb_seek_change)) {
					rgbseekHandler.removeMessages(rgb_seek_change);
				}
				rgbseekHandler.sendEmptyMessageDelayed(rgb_seek_change, 500);// 开启延时、发送命令
			}
		});
		rgbcolorpickview
				.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
					@Override
					public void onIntensityChange(int intensity) {
						// The wheel's intensity control shares the slider's message code, so a
						// slider change and an intensity change within 500 ms collapse into one
						// command.
						lightValue = intensity;
						if (rgbseekHandler.hasMessages(rgb_light_change)) {
							rgbseekHandler.removeMessages(rgb_light_change);
						}
						rgbseekHandler.sendEmptyMessageDelayed(
								rgb_light_change, 500);
					}
				});
		centerig = (ImageView) view.findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv = (TextView) view.findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);
		twinklecb = (CheckBox) view.findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) view.findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) view.findViewById(R.id.modelcb);
		rgbgroupcontrol = (CheckBox) view.findViewById(R.id.rgbgroupcontrol);
		lampgroupcontrol = (CheckBox) view.findViewById(R.id.lampgroupcontrol);

		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		lampgroupcontrol.setOnCheckedChangeListener(this);

		light_detail_hv = (HorizontalScrollView) view
				.findViewById(R.id.light_detail_hv);
		// lampgroupcontrol starts checked, which shows the device selection strip and hides the
		// empty bottom view; its listener is attached first, so this call also runs
		// onCheckedChanged.
		lampgroupcontrol.setChecked(true);
		light_detail_hv.setVisibility(View.VISIBLE);
		lampbuttomview.setVisibility(View.GONE);
		rgbgroupcontrol.setOnCheckedChangeListener(this);
		rgb_detail_hv = (HorizontalScrollView) view
				.findViewById(R.id.rgb_detail_hv);
		// Order matters: the position in this list is the index stored in lastcheckbox, so twinkle
		// must stay 0, atmosphere 1, model 2 and rgbgroupcontrol 3.
		checkboxs = new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		checkboxs.add(rgbgroupcontrol);
		checkboxs.add(lampgroupcontrol);
		// Radio button icons scale with screen height from a 1920-high design; on a 1920-high
		// screen atmosphere icons are 130 pixels square and mode icons 90.
		int atmospherecbwh = phoneheight * 130 / 1920;
		Resources res = context.getResources();
		atmospherergradioGroup = (RadioGroup) view
				.findViewById(R.id.atmosphererg);
		atmospherergradioGroup.setOnCheckedChangeListener(this);
		modelrgradioGroup = (RadioGroup) view.findViewById(R.id.modelrg);
		modelrgradioGroup.setOnCheckedChangeListener(this);
		// The preset buttons send commands from onClick rather than from the RadioGroup listener,
		// so checking them from code while restoring status sends nothing.
		rockrb = (RadioButton) view.findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
		rockrb.setOnClickListener(this);
		softrb = (RadioButton) view.findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);
		softrb.setOnClickListener(this);
		romanticrb = (RadioButton) view.findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res
				.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);
		romanticrb.setOnClickListener(this);
		int modelcbwh = phoneheight * 90 / 1920;
		msoftrb = (RadioButton) view.findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res
				.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
		msoftrb.setOnClickListener(this);
		mromanticrb = (RadioButton) view.findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res
				.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
		mromanticrb.setOnClickListener(this);
		mwarm_sweetrb = (RadioButton) view.findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res
				.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null,
				null);
		mwarm_sweetrb.setOnClickListener(this);
		mtranquilityrb = (RadioButton) view.findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res
				.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null,
				null);
		mtranquilityrb.setOnClickListener(this);
		mfreshrb = (RadioButton) view.findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res
				.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
		mfreshrb.setOnClickListener(this);
		mhappyrb = (RadioButton) view.findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res
				.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
		mhappyrb.setOnClickListener(this);
		mreadrb = (RadioButton) view.findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
		mreadrb.setOnClickListener(this);

		twinkledetailly = (LinearLayout) view.findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) view
				.findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) view.findViewById(R.id.modelly);
		twinkleseekbar = (SeekBar) view.findViewById(R.id.twinkleseekbar);
		// The twinkle bar sends only when a drag ends, so it is not debounced like the other
		// controls.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
	}

	private RadioButton rockrb, softrb, romanticrb;
	private RadioButton msoftrb, mromanticrb, mwarm_sweetrb, mtranquilityrb,
			mfreshrb, mhappyrb, mreadrb;
	/**
	 * The five collapsible checkboxes in a fixed order; only the first four are ever indexed
	 * through lastcheckbox.
	 */
	private List<CheckBox> checkboxs;
	private HorizontalScrollView rgb_detail_hv;

	private HorizontalScrollView light_detail_hv;

	// 初始化仅RGB
	private void initRgbStatus() {
		// Redraws the RGB panel from wifiDeviceStatus and deviceStatus, setting rgbstate and
		// restoring the checkbox and preset that match the device's light type.
		progressbar2.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		rgboffiv.setVisibility(View.GONE);
		rgbcolorpickview.setVisibility(View.VISIBLE);
		centerig.setImageResource(R.drawable.rgbonig);
		rgbstate = 1;
		// The live connection status from DeviceStatusManage wins when present; otherwise the last
		// value kept in wifiDeviceStatus is used, which starts at 0.
		Integer status = DeviceStatusManage.getDeviceStatus().get(
				wifiDevice.getUid());
		if (status != null) {
			wifiDeviceStatus = status;
		}
		// Status 0 or 1 is treated as reachable; 2 shows the offline message, 4 the timeout
		// message and any other value the connecting message, with the wheel hidden.
		if (wifiDeviceStatus != 0 && wifiDeviceStatus != 1) {
			rgboffiv.setVisibility(View.VISIBLE);
			rgbcolorpickview.setVisibility(View.GONE);
			// Reset before setProgress so the slider change caused here sends no command; if the
			// progress is already at that value no callback fires and the flag stays false until
			// the next change.
			isFirst = false;
			voice_seekbar.setProgress(0);
			centerig.setImageResource(R.drawable.rgbofflineiv);
			outline.setVisibility(View.VISIBLE);
			outlineView.setVisibility(View.GONE);
			if (wifiDeviceStatus == 2) {
				error_tips.setText(R.string.outline);
			} else if (wifiDeviceStatus == 4) {
				error_tips.setText(R.string.connect_outtime);
			} else {
				error_tips.setText(R.string.connectioning);
			}
		} else {
			outline.setVisibility(View.GONE);
			outlineView.setVisibility(View.VISIBLE);
			// Only a non-empty light type can switch the panel into the off state; MoveSHL with
			// light 0 and MoveToLevel both mean the RGB output is off, so rgbstate becomes 2.
			if (deviceStatus.getLightType() != null
					&& !"".equals(deviceStatus.getLightType())) {
				isFirst = false;
				if ("MoveSHL".equals(deviceStatus.getLightType())) {
					int val = deviceStatus.getLight();
					if (val == 0) {
						rgbcolorpickview.setVisibility(View.GONE);
						voice_seekbar.setProgress(0);
						rgboffiv.setVisibility(View.VISIBLE);
						centerig.setImageResource(R.drawable.rgboffig);
						rgbstate = 2;
					} else {
						voice_seekbar.setProgress(val);
						int s = deviceStatus.getSaturation();
						int h = deviceStatus.getHue();
						int l = deviceStatus.getLight();
						// Saves the live colour as saturation, hue and light; the RGB centre
						// button later reuses this string to switch the light back on with the
						// same colour.
						String value = s + "," + h + "," + l;
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("RGB", value);
						editor.commit();
					}
				}
				if ("MoveToLevel".equals(deviceStatus.getLightType())) {
					rgbcolorpickview.setVisibility(View.GONE);
					voice_seekbar.setProgress(0);
					rgboffiv.setVisibility(View.VISIBLE);
					centerig.setImageResource(R.drawable.rgboffig);
					rgbstate = 2;
				}
			}
			// setChecked on a mode checkbox fires onCheckedChanged, so restoring Ambient, SHLMode
			// or a positive MoveHue rate expands that section and, for twinkle, sends a MoveHue
			// command with the stored rate.
			if ("Ambient".equals(deviceStatus.getLightType())) {
				atmospherecb.setChecked(true);
				int val = deviceStatus.getAmbient();
				if (val == 1) {
					rockrb.setChecked(true);
				} else if (val == 2) {
					softrb.setChecked(true);
				} else if (val == 3) {
					romanticrb.setChecked(true);
				}
			} else if ("MoveHue".equals(deviceStatus.getLightType())) {
				// A twinkle rate of 0 only moves the speed bar without expanding the twinkle
				// section.
				if (deviceStatus.getMoveHueRate() > 0) {
					twinklecb.setChecked(true);
					twinkleseekbar.setProgress(deviceStatus.getMoveHueRate());
				} else {
					twinkleseekbar.setProgress(deviceStatus.getMoveHueRate());
				}
			} else if ("SHLMode".equals(deviceStatus.getLightType())) {
				// The stored hue decides which preset shows as checked; a hue matching none of
				// these seven values leaves every preset unchecked.
				modelcb.setChecked(true);
				int Hue = deviceStatus.getHue();
				if (Hue == 38) {
					msoftrb.setChecked(true);
				} else if (Hue == 179) {
					mromanticrb.setChecked(true);
				} else if (Hue == 36) {
					mwarm_sweetrb.setChecked(true);
				} else if (Hue == 137) {
					mtranquilityrb.setChecked(true);
				} else if (Hue == 123) {
					mfreshrb.setChecked(true);
				} else if (Hue == 221) {
					mhappyrb.setChecked(true);
				} else if (Hue == 85) {
					mreadrb.setChecked(true);
				}
			} else {
				// Any other light type, including an empty one, expands the plain colour section.
				rgbgroupcontrol.setChecked(true);
			}
		}

	}

	/**
	 * Redraws the white lamp panel: it first assumes off (level 0, lampstate 2), then shows the
	 * stored MoveToLevel level when the device is reachable.
	 */
	private void initWhiteLampStatus() {// 仅灯光
		progressbar2.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		lampvaluetv.setText("");
		lampstate = 2;
		lampradialseekbar.setangle(0);
		lampcenterig.setImageResource(R.drawable.lampoffig);
		// Connection status handling is the same as in initRgbStatus, except that the dial is left
		// at 0.
		Integer status = DeviceStatusManage.getDeviceStatus().get(
				wifiDevice.getUid());
		if (status != null) {
			wifiDeviceStatus = status;
		}
		if (wifiDeviceStatus != 0 && wifiDeviceStatus != 1) {
			lampcenterig.setImageResource(R.drawable.lampofflineig);
			outline.setVisibility(View.VISIBLE);
			outlineView.setVisibility(View.GONE);
			if (wifiDeviceStatus == 2) {
				error_tips.setText(R.string.outline);
			} else if (wifiDeviceStatus == 4) {
				error_tips.setText(R.string.connect_outtime);
			} else {
				error_tips.setText(R.string.connectioning);
			}
		} else {
			outline.setVisibility(View.GONE);
			outlineView.setVisibility(View.VISIBLE);
			if (deviceStatus.getLightType() != null
					&& !"".equals(deviceStatus.getLightType())) {
				if ("MoveToLevel".equals(deviceStatus.getLightType())) {
					// The stored level is masked to its low byte, so it is read as 0..255.
					int newval = deviceStatus.getLight() & 0xff;
					Log.e(TAG, "newval-----------------"
							+ String.valueOf(newval));
					// Converts back to a percentage and an angle with truncation, so a round trip
					// can drift: level 127 gives 49%, and 49*360/100 = 176 degrees where the dial
					// had been at 180.
					int valShow = Math.round(newval * 100 / 255);
					Log.e(TAG, "newvalShow-----------------"
							+ String.valueOf(valShow));
					if (valShow > 0) {
						lampvaluetv.setText(String.valueOf(valShow) + "%");
						lampstate = 1;
						lampcenterig.setImageResource(R.drawable.lamponig);
						int newangle = Math.round(valShow * 360 / 100);
						lampradialseekbar.setangle(newangle);
						Log.e(TAG, "newangle-----------------"
								+ String.valueOf(newangle));
					}
				}
			}
		}
	}

	/**
	 * Reloads the stored status and redraws the visible panel; if no row is stored the current
	 * status and views are left as they are.
	 */
	private void refresh() {
		DeviceNewStatus newStatus = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());
		if (newStatus != null) {
			deviceStatus = newStatus;
			if (currentShow == 1) {
				initRgbStatus();
			} else {
				initWhiteLampStatus();
			}
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Handles the two on/off centre buttons and the preset radio buttons; the on/off buttons send
	 * immediately to each selected device, while presets only set a value and schedule a debounced
	 * send.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 仅灯光 **/
		case R.id.lampcenterig:
			new VibratorUtil().setVirbrator(context);
			// The branch follows lampstate as last drawn; lampstate itself is not changed here, so
			// the icon and next action only flip after a status update triggers refresh().
			if (lampstate == 1) {// 关
				if (selectedWifiDevices != null
						&& selectedWifiDevices.size() > 0) {
					for (WifiDevices wo : selectedWifiDevices) {
						int sessionId = 0;
						if (SocketModel.getModel(context, wo.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance()
									.getSessionId();
						}
						byte[] jn = base2.getWhiteLampControlZCL(wo.getUid(),
								sessionId, "010001", 0);
						jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, jn, wo,
								Constant.rgbControl_action, true, 4);
						progressbar2.setVisibility(View.VISIBLE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (lampstate == 2) {// 开
				if (selectedWifiDevices != null
						&& selectedWifiDevices.size() > 0) {
					for (WifiDevices wo : selectedWifiDevices) {
						// Switching on uses 70 unless the device's daymode string has a positive
						// fourth field; that field is masked to a byte, so "200,120,100,180" gives
						// 180 and a field of 300 gives 44.
						int val = 70;
						YunSet yunSet = yunSetDao.queryYunSetByUidAndName(
								wo.getUid(), wa.getU_id());
						if (yunSet != null && yunSet.getDaymode() != null
								&& !"".equals(yunSet.getDaymode())) {
							String daymode = yunSet.getDaymode();
							String[] str = daymode.split(",");
							int four = 0;
							if (str != null && str.length > 0) {
								// The guard only checks for a non-empty split, so daymode must
								// hold at least four comma-separated integers or this line throws.
								four = Integer.parseInt(str[3]) & 0xff;
							}
							if (four > 0)
								val = four;
						}
						if (wifiDevice != null) {
							wo.getUid().equals(wifiDevice.getUid());
						}
						int sessionId = 0;
						if (SocketModel.getModel(context, wo.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance()
									.getSessionId();
						}
						byte[] jn = base2.getWhiteLampControlZCL(wo.getUid(),
								sessionId, "010001", val);
						jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, jn, wo,
								Constant.rgbControl_action, true, 4);
						progressbar2.setVisibility(View.VISIBLE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;

		/** RGB **/
		case R.id.centerig:
			// Cleared so the slider movement caused by the coming status refresh sends no
			// brightness command.
			isFirst = false;
			new VibratorUtil().setVirbrator(context);
			if (rgbstate == 1) {
				if (selectedWifiDevices != null
						&& selectedWifiDevices.size() > 0) {
					for (WifiDevices wo : selectedWifiDevices) {
						int sessionId = 0;
						if (SocketModel.getModel(context, wo.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance()
									.getSessionId();
						}
						// Switching off sends a fixed hue and saturation with light 0, the state
						// initRgbStatus later reads as off.
						int h = 125;
						int s = 240;
						int l = 0;
						byte[] jn = base2.getRGBControlZCL(wo.getUid(),
								sessionId, "010011", h, s, l, -1);
						jnAction.jnControl(JsCmdHead.RESMOVESHL, jn, wo,
								Constant.rgbControl_action, true, 4);
						progressbar.setVisibility(View.VISIBLE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (rgbstate == 2) {
				if (selectedWifiDevices != null
						&& selectedWifiDevices.size() > 0) {
					for (WifiDevices wo : selectedWifiDevices) {
						int sessionId = 0;
						if (SocketModel.getModel(context, wo.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance()
									.getSessionId();
						}
						// Switching on layers three sources, each overriding the one before: the
						// fixed 125/240/100, then daymode's first three fields when all are
						// positive, then the colour saved as "RGB" when the light was last seen
						// on.
						int h = 125;
						int s = 240;
						int l = 100;
						YunSet yunSet = yunSetDao.queryYunSetByUidAndName(
								wo.getUid(), wa.getU_id());
						if (yunSet != null && yunSet.getDaymode() != null
								&& !"".equals(yunSet.getDaymode())) {
							String daymode = yunSet.getDaymode();
							String[] str = daymode.split(",");
							int one = 0;
							int two = 0;
							int three = 0;
							if (str != null && str.length > 0) {
								one = Integer.parseInt(str[0]);
								two = Integer.parseInt(str[1]);
								three = Integer.parseInt(str[2]);
							}
							// For example daymode "200,120,100,70" sends s=200, h=120, l=100,
							// while "0,120,100,70" keeps the fixed defaults because the first
							// field is not positive.
							if (one > 0 && two > 0 && three > 0) {
								s = one;
								h = two;
								l = three;
							}
						}
						// The saved string is "saturation,hue,light", written by initRgbStatus, so
						// index 0 goes to s and index 1 to h.
						String RGBvalue = sharedPreferences.getString("RGB", "");
						if (!RGBvalue.equals("")) {
							String value[] = RGBvalue.split(",");
							if (value != null && value.length > 0) {
								s = Integer.parseInt(value[0]);
								h = Integer.parseInt(value[1]);
								l = Integer.parseInt(value[2]);
							}
						}
						byte[] jn = base2.getRGBControlZCL(wo.getUid(),
								sessionId, "010011", h, s, l, -1);
						jnAction.jnControl(JsCmdHead.RESMOVESHL, jn, wo,
								Constant.rgbControl_action, true, 4);
						progressbar.setVisibility(View.VISIBLE);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;

		// The atmosphere index is sent 800 ms after the last tap, so quick taps across the three
		// buttons send only the final one.
		case R.id.rockrb:
			atmosphereIndex = 1;
			if (atmosphere_changeHandler.hasMessages(atmosphere_change)) {
				atmosphere_changeHandler.removeMessages(atmosphere_change);
			}
			atmosphere_changeHandler.sendEmptyMessageDelayed(atmosphere_change,
					800);
			break;
		case R.id.softrb:
			atmosphereIndex = 2;
			if (atmosphere_changeHandler.hasMessages(atmosphere_change)) {
				atmosphere_changeHandler.removeMessages(atmosphere_change);
			}
			atmosphere_changeHandler.sendEmptyMessageDelayed(atmosphere_change,
					800);
			break;
		case R.id.romanticrb:
			atmosphereIndex = 3;
			if (atmosphere_changeHandler.hasMessages(atmosphere_change)) {
				atmosphere_changeHandler.removeMessages(atmosphere_change);
			}
			atmosphere_changeHandler.sendEmptyMessageDelayed(atmosphere_change,
					800);
			break;
		// Each mode preset is a fixed RGB colour; model_changeHandler converts it to HSL before
		// sending.
		case R.id.msoftrb:
			red = 240;
			green = 239;
			blue = 219;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mromanticrb:
			red = 175;
			green = 117;
			blue = 219;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mwarm_sweetrb:
			red = 232;
			green = 216;
			blue = 77;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mtranquilityrb:
			red = 41;
			green = 157;
			blue = 242;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mfreshrb:
			red = 106;
			green = 223;
			blue = 233;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mhappyrb:
			red = 226;
			green = 93;
			blue = 156;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		case R.id.mreadrb:
			red = 136;
			green = 216;
			blue = 147;
			if (model_changeHandler.hasMessages(model_change)) {
				model_changeHandler.removeMessages(model_change);
			}
			model_changeHandler.sendEmptyMessageDelayed(model_change, 800);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs for the five checkboxes, both for user taps and for setChecked calls made from code,
	 * including the ones in initRgbStatus.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// lampgroupcontrol only toggles the device selection strip against the bottom filler view
		// and is kept apart from the mode checkboxes.
		if (buttonView.getId() == R.id.lampgroupcontrol) {
			if (isChecked) {
				light_detail_hv.setVisibility(View.VISIBLE);
				lampbuttomview.setVisibility(View.GONE);
			} else if (!isChecked) {
				light_detail_hv.setVisibility(View.GONE);
				lampbuttomview.setVisibility(View.VISIBLE);
			}

		} else {
			// Opening a section unchecks the one open before it, which runs this method again for
			// that box with isChecked false; that nested call sees lastcheckbox still pointing at
			// it, resets it to -1 and shows the filler, and then this outer call stores the new
			// index and hides the filler again.
			if (isChecked) {
				int thischeckbox = -1;
				switch (buttonView.getId()) {
				case R.id.twinklecb:// 跳变
					// lighting records that twinkle was the active mode; every other box sets it
					// to 2, and only an uncheck while it is still 1 sends the restore command.
					lighting = 1;
					thischeckbox = 0;
					twinkledetailly.setVisibility(View.VISIBLE);
					if (selectedWifiDevices != null
							&& selectedWifiDevices.size() > 0) {
						for (WifiDevices wo : selectedWifiDevices) {
							int sessionId = 0;
							if (SocketModel.getModel(context, wo.getUid()) == 2) {
								sessionId = MicroSmartApplication.getInstance()
										.getSessionId();
							}
							// Starts the twinkle effect at the stored rate; the rate bar then
							// changes it through DimingSeekbarListener.
							byte[] jn = base2.getRGBControlZCL(wo.getUid(),
									sessionId, "010013", -1, -1, -1,
									deviceStatus.getMoveHueRate());
							jnAction.jnControl(JsCmdHead.RESMOVEHUE, jn, wo,
									Constant.rgbControl_action, true, 4);
							progressbar.setVisibility(View.VISIBLE);
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case R.id.atmospherecb:// 氛围
					lighting = 2;
					thischeckbox = 1;
					atmospheredetailly.setVisibility(View.VISIBLE);
					atmosphereFlag = true;
					modelFlag = false;
					modelrgradioGroup.clearCheck();
					break;
				case R.id.modelcb:// 模式
					lighting = 2;
					thischeckbox = 2;
					modelly.setVisibility(View.VISIBLE);
					atmosphereFlag = false;
					modelFlag = true;
					atmospherergradioGroup.clearCheck();
					break;
				case R.id.rgbgroupcontrol:
					lighting = 2;
					thischeckbox = 3;
					rgb_detail_hv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// For example with twinkle open (lastcheckbox 0), checking model sets lighting to
				// 2 before unchecking twinkle, so twinkle closes without sending its restore
				// colour.
				if (lastcheckbox != -1) {
					checkboxs.get(lastcheckbox).setChecked(false);
				}
				lastcheckbox = thischeckbox;
				rgbbuttomview.setVisibility(View.GONE);
			} else {
				// 收
				int falsecheckbox = -1;
				// Closing a section only updates the filler view when it was the tracked open one,
				// so the nested uncheck from opening another section leaves the outer call in
				// control.
				switch (buttonView.getId()) {
				case R.id.twinklecb:
					falsecheckbox = 0;
					twinkledetailly.setVisibility(View.GONE);
					// Leaving twinkle by unchecking it directly restores a steady colour: fixed
					// 125/240/100, or daymode's first three fields when all are positive; unlike
					// the other loops this one does not pause between devices.
					if (lighting == 1 && selectedWifiDevices != null
							&& selectedWifiDevices.size() > 0) {
						for (WifiDevices wo : selectedWifiDevices) {
							int sessionId = 0;
							if (SocketModel.getModel(context, wo.getUid()) == 2) {
								sessionId = MicroSmartApplication.getInstance()
										.getSessionId();
							}
							int h = 125;
							int s = 240;
							int l = 100;
							YunSet yunSet = yunSetDao.queryYunSetByUidAndName(
									wo.getUid(), wa.getU_id());
							if (yunSet != null && yunSet.getDaymode() != null
									&& !"".equals(yunSet.getDaymode())) {
								String daymode = yunSet.getDaymode();
								String[] str = daymode.split(",");
								int one = 0;
								int two = 0;
								int three = 0;
								if (str != null && str.length > 0) {
									one = Integer.parseInt(str[0]);
									two = Integer.parseInt(str[1]);
									three = Integer.parseInt(str[2]);
								}
								// daymode is "saturation,hue,light,white".
								if (one > 0 && two > 0 && three > 0) {
									s = one;
									h = two;
									l = three;
								}
							}
							byte[] jn = base2.getRGBControlZCL(wo.getUid(),
									sessionId, "010011", h, s, l, -1);
							jnAction.jnControl(JsCmdHead.RESMOVESHL, jn, wo,
									Constant.rgbControl_action, true, 4);
							progressbar.setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.id.atmospherecb:
					falsecheckbox = 1;
					atmosphereFlag = false;
					atmospheredetailly.setVisibility(View.GONE);
					break;
				case R.id.modelcb:
					falsecheckbox = 2;
					modelly.setVisibility(View.GONE);
					modelFlag = false;
					break;
				case R.id.rgbgroupcontrol:
					falsecheckbox = 3;
					rgb_detail_hv.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Only when the last open section is closed does the filler view come back.
				if (falsecheckbox == lastcheckbox) {
					lastcheckbox = -1;
					rgbbuttomview.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Collapses every mode section and clears both preset groups; lastcheckbox is reset first, so
	 * each resulting uncheck finds no match and leaves rgbbuttomview unchanged.
	 */
	private void cleanSelected() {
		atmosphereFlag = false;
		modelFlag = false;
		atmospherergradioGroup.clearCheck();
		modelrgradioGroup.clearCheck();
		lastcheckbox = -1;
		if (twinklecb.isChecked()) {
			twinklecb.setChecked(false);
		}
		if (atmospherecb.isChecked()) {
			atmospherecb.setChecked(false);
		}
		if (modelcb.isChecked()) {
			modelcb.setChecked(false);
		}
		if (rgbgroupcontrol.isChecked()) {
			rgbgroupcontrol.setChecked(false);
		}
	}

	/**
	 * Handles the broadcasts on Constant.rgbControl_action: a 0xff flag with event 267 can trigger
	 * a redraw, and a 1016 flag ends the pending command and updates the error strip.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// A 0xff broadcast only redraws when its deviceStatus extra is 1 and its uid is this
			// fragment's device.
			if (flag == 0xff) {
				if (event == 267) {
					int deviceStatus = intent.getIntExtra("deviceStatus", -1);
					String deviceId = intent.getStringExtra("uid");
					if (deviceStatus == 1
							&& deviceId != null
							&& deviceId.equals(wifiDevice.getUid())) {
						refresh();
					}
				}
			} else if (flag == 1016) {
				// Every 1016 broadcast hides both spinners, whatever its payload.
				progressbar2.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.INVISIBLE);
				if (receData != null) {
					// The byte at offset 22 of the reply, read unsigned, picks the strip: 0 hides
					// it, 8 shows the offline text, 1 shows the send-failure text, and other
					// values leave it as it was.
					int status = receData[22] & 0xff;
					if (status == 0) {
						outline.setVisibility(View.GONE);
						outlineView.setVisibility(View.VISIBLE);
					} else if (status == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						outlineView.setVisibility(View.GONE);
					} else if (status == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
						outlineView.setVisibility(View.GONE);
					}

				} else {
					progressbar2.setVisibility(View.INVISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					// With no reply payload, event 1001 shows the Wi-Fi check text and events 1002
					// and 1010 show the offline text.
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						outlineView.setVisibility(View.GONE);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						outlineView.setVisibility(View.GONE);
					}
					if (event == 1010) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						outlineView.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Last known connection status of the device; only overwritten when DeviceStatusManage has an
	 * entry, so it keeps its previous value, 0 at first, when none exists.
	 */
	private int wifiDeviceStatus;

	/**
	 * Listens on the twinkle speed bar and sends the chosen rate only when the user releases it.
	 */
	public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// The bar's progress is sent as the MoveHue rate to each selected device, in the slot
			// the RGB command leaves at -1.
			int progress = arg0.getProgress();
			if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
				for (WifiDevices wo : selectedWifiDevices) {
					int sessionId = 0;
					if (SocketModel.getModel(context, wo.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					byte[] jn = base2.getRGBControlZCL(wo.getUid(), sessionId,
							"010013", -1, -1, -1, progress);
					jnAction.jnControl(JsCmdHead.RESMOVEHUE, jn, wo,
							Constant.rgbControl_action, true, 4);
					progressbar.setVisibility(View.VISIBLE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Loads every stored device of type "3" for the current user, marks the current device as
	 * selected, and gives the RGB and lamp panels a one-row grid each for choosing extra targets.
	 */
	private void showrgbs() {
		d_yunduos = wifiDevicesDao.queryAllOutletsByType(wa.getU_id(), "3");
		if (d_yunduos != null && d_yunduos.size() > 0) {
			rgbchecklist = new int[d_yunduos.size()];
			for (int k = 0; k < d_yunduos.size(); k++) {
				WifiDevices temp = d_yunduos.get(k);
				// The current device is always selected and added to the targets once; every other
				// device starts unselected.
				if (wifiDevice != null
						&& temp.getUid().equals(wifiDevice.getUid())) {
					rgbchecklist[k] = 1;
					if (!selectedWifiDevices.contains(temp)) {
						selectedWifiDevices.add(temp);
					}
				} else {
					rgbchecklist[k] = 0;
				}
			}
		}
		// The grid is one fifth of the screen width per device, with one column each; for example
		// 3 devices on a 1080-pixel-wide screen give a 648-pixel grid.
		int width = d_yunduos.size() * phonewidth / 5;
		LinearLayout.LayoutParams rgblistviewly = new LinearLayout.LayoutParams(
				width, phonewidth * 85 / 640);
		rgblistview.setLayoutParams(rgblistviewly);
		rgblistview.setVisibility(View.VISIBLE);
		rgblistview.setNumColumns(d_yunduos.size());
		rgblistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the current device keeps it selected, so it cannot be removed from the
				// targets; taps on any other device toggle its flag and its membership in
				// selectedWifiDevices together.
				if (wifiDevice != null
						&& d_yunduos.get(position).getUid()
								.equals(wifiDevice.getUid())) {
					rgbchecklist[position] = 1;
					if (!selectedWifiDevices.contains(d_yunduos.get(position))) {
						selectedWifiDevices.add(d_yunduos.get(position));
					}
				} else {
					if (rgbchecklist[position] == 1) {
						rgbchecklist[position] = 0;
						if (selectedWifiDevices
								.contains(d_yunduos.get(position))) {
							selectedWifiDevices.remove(d_yunduos.get(position));
						}
					} else {
						rgbchecklist[position] = 1;
						if (!selectedWifiDevices
								.contains(d_yunduos.get(position))) {
							selectedWifiDevices.add(d_yunduos.get(position));
						}
					}
				}
				// Both adapters share rgbchecklist, so both are refreshed after a tap in either
				// grid.
				rgbadapter.notifyDataSetChanged();
				lightadapter.notifyDataSetChanged();
			}
		});
		// Adapters are created after the click listeners are set; a tap cannot arrive before
		// setAdapter, so the listeners always find them assigned.
		rgbadapter = new Rgbadapter(context, d_yunduos, rgbchecklist);
		rgblistview.setAdapter(rgbadapter);
		lightlistview.setLayoutParams(rgblistviewly);
		lightlistview.setVisibility(View.VISIBLE);
		lightlistview.setNumColumns(d_yunduos.size());
		lightadapter = new Rgbadapter(context, d_yunduos, rgbchecklist);
		lightlistview.setAdapter(lightadapter);
		lightlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (wifiDevice != null
						&& d_yunduos.get(position).getUid()
								.equals(wifiDevice.getUid())) {
					rgbchecklist[position] = 1;
					if (!selectedWifiDevices.contains(d_yunduos.get(position))) {
						selectedWifiDevices.add(d_yunduos.get(position));
					}
				} else {
					if (rgbchecklist[position] == 1) {
						rgbchecklist[position] = 0;
						if (selectedWifiDevices
								.contains(d_yunduos.get(position))) {
							selectedWifiDevices.remove(d_yunduos.get(position));
						}
					} else {
						rgbchecklist[position] = 1;
						if (!selectedWifiDevices
								.contains(d_yunduos.get(position))) {
							selectedWifiDevices.add(d_yunduos.get(position));
						}
					}
				}
				lightadapter.notifyDataSetChanged();
				rgbadapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returning false leaves the touch to the children of rgbframelayout, so the colour wheel
	 * still gets it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Listener registration is remove-then-add, so resuming more than once leaves this fragment
	 * registered once in each list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		wa.setCurrentActivityFlag(268);
		// The removals make the following adds idempotent; onDestroy runs the same removals to
		// stop callbacks after the views are gone.
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);

		CmdListenerManage.getInstance().addClListener(this);
		CmdListenerManage.getInstance().addDataUpdateListener(this);
		CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().addNetChangeListener(this);
		CmdListenerManage.getInstance().addDnListener(this);
	}

	/**
	 * Unregisters the listeners and the receiver, then drops every queued message so no debounced
	 * command is sent after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);

		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// removeCallbacksAndMessages(null) clears all pending work for the handler, so the earlier
		// removeMessages call adds nothing beyond it.
		if (lampseekHandler != null) {
			lampseekHandler.removeMessages(lamp_seek_change);
			lampseekHandler.removeCallbacksAndMessages(null);
			lampseekHandler = null;
		}
		if (rgbseekHandler != null) {
			rgbseekHandler.removeMessages(rgb_seek_change);
			rgbseekHandler.removeMessages(rgb_light_change);
			rgbseekHandler.removeCallbacksAndMessages(null);
			rgbseekHandler = null;
		}
		if (statusListenHandler != null) {
			statusListenHandler.removeMessages(statusChangeRefreshWhat);
			statusListenHandler.removeCallbacksAndMessages(null);
			statusListenHandler = null;
		}
		if (model_changeHandler != null) {
			model_changeHandler.removeMessages(model_change);
			model_changeHandler.removeCallbacksAndMessages(null);
			model_changeHandler = null;
		}
		if (atmosphere_changeHandler != null) {
			atmosphere_changeHandler.removeMessages(atmosphere_change);
			atmosphere_changeHandler.removeCallbacksAndMessages(null);
			atmosphere_changeHandler = null;
		}
		System.gc();
	}

	/**
	 * This callback and the three below share one rule: events for other uids are ignored, and
	 * matching ones post a refresh to statusListenHandler instead of touching views directly.
	 */
	@Override
	public void onLoginDevice(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onDataUpdate(String uid, int result) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onNetChange() {

	}

	@Override
	public void onYunduoStatusChange(String uid, String type) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onDeviceNetStatus(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}
}
