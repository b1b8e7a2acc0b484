/*
 * Lets the user choose either an RGB colour on a colour wheel or a white intensity on a radial
 * seekbar, then either hands the result back by broadcast or sends it to the device as a day
 * setting. The picker and seekbar callbacks, the preset radio buttons and controlModelColor all
 * write the same hue, saturation, light, white and order fields, which saveRGBTime later reads.
 * With mode 2 the values are broadcast to the action in destination and the screen closes. With
 * mode 1 they are joined into a comma string and sent through JNAction, and MyReceiver waits for
 * the reply, stores the string through YunSetDao and closes. initView must run first, because
 * every handler relies on the views, wifiDevice and DAO it sets up.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.MyDialog;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own touch, click and both checked-change listeners; the two onCheckedChanged
 * overloads are told apart by argument type, one for the panel checkboxes and one for the preset
 * RadioGroup.
 */
public class YunDuoSetRGBActivity extends BaseFragmentActivity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener,
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private final static String TAG = "YunDuoSetRGBActivity";
	private ImageView colorview;
	private ImageView lampcolorview;
	private Context context;
	// 屏幕的宽和高
	private int phonewidth;
	private int phoneheight;

	private LinearLayout rgbly;
	private ImageView titleiv;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private FrameLayout rgbframelayout;
	private ColorPickView rgbcolorpickview;
	private LinearLayout modelly;
	private LinearLayout twinkledetailly;
	private CheckBox twinklecb;
	private LinearLayout atmospheredetailly;
	private CheckBox atmospherecb;
	private CheckBox modelcb;
	private List<CheckBox> checkboxs;
	/**
	 * Index into checkboxs of the panel checkbox now checked, or -1 when none is; onCheckedChanged
	 * keeps at most one checked.
	 */
	private int lastcheckbox = -1;
	private ImageView centerig;
	private TextView offlinetv;
	private ImageView rgboffiv;
	private int rgbstate = 1;
	private int lampstate = 1;
	private WifiDevices wifiDevice;
	/**
	 * Last colour reported by the colour wheel; the intensity listener recomputes hue and
	 * saturation from it, so before any colour change it reads as 0, which is black.
	 */
	private int color;
	private int r;
	private int g;
	private int b;
	private float[] hsl;
	/**
	 * Kind of pending command: 010001 after a white choice, 010011 after a colour or model preset,
	 * 010012 after an atmosphere button; saveRGBTime in mode 1 treats null or empty as nothing
	 * chosen.
	 */
	private String order;

	private LinearLayout lamply;
	private ImageView lampcenterig;
	private FrameLayout lampframelayout;
	private Lampradialseekbar lampradialseekbar;
	private TextView lampvaluetv;
	private final int LAMPMAX = 100;// 灯光强度最大为100%
	private TextView save_rgb_time_button;
	private String destination;
	/**
	 * 1 shows the RGB panel and any other value the white-light panel; the two swap images update
	 * it, and it is sent back in the mode 2 broadcast.
	 */
	private int defaultShow = 1;
	private MyReceiver receiver;
	private LinearLayout outline;
	private TextView error_tips;
	private Dialog progDialog;
	private View buttomview;
	private JNBase jnBase;
	private JNAction jnAction;

	private RadioGroup radioGroup;
	private RadioButton mfreshrb;
	private RadioButton msoftrb;
	private RadioButton mhappyrb;
	private RadioButton mwarm_sweetrb;
	private RadioButton mromanticrb;
	private RadioButton mreadrb;
	private RadioButton mtranquilityrb;
	private RadioButton rockrb;
	private RadioButton softrb;
	private RadioButton romanticrb;
	/**
	 * hue through white hold the values saveRGBTime sends; the colour paths set white to 0 and the
	 * white path sets the other three to 0, so a colour choice and a white choice replace each
	 * other.
	 */
	private int hue;
	private int saturation;
	private int light;
	private int white;
	/**
	 * 1 sends the chosen values to the device as the day setting and 2 broadcasts them back; -1,
	 * the default when the extra is missing, makes save do nothing.
	 */
	private int mode;
	private ReadTablesAction readTablesAction;
	private YunSetDao yunSetDao;
	/**
	 * Comma string hue,saturation,light,white built by a mode 1 save; MyReceiver writes this same
	 * string to the DAO once the device reports success.
	 */
	private String daymode = "";// 设置日间状态

	@Override
	protected int getContentViewID() {
		return R.layout.set_rgb_select;
	}

	/**
	 * Order matters: the screen size, DAO and wifiDevice must be set before initlampweight, which
	 * sizes views from phonewidth and queries the stored setting by uid and username, and
	 * inittitle must run before the defaultShow branch uses titleiv.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;

		AppManager.getAppManager().addActivity(this);
		phonewidth = PhoneUtil.getViewWandH(this)[0];
		phoneheight = PhoneUtil.getViewWandH(this)[1];
		rgbly = (LinearLayout) findViewById(R.id.rgbly);
		lamply = (LinearLayout) findViewById(R.id.lamply);
		outline = (LinearLayout) findViewById(R.id.outline);
		error_tips = (TextView) findViewById(R.id.error_tips);
		yunSetDao = new YunSetDao(context);
		readTablesAction = new ReadTablesAction(context);
		defaultShow = getIntent().getIntExtra("defaultShow", 1);
		mode = getIntent().getIntExtra("mode", -1);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		// Falls back to the application's current device when the caller passes none.
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		// 标题初始化
		inittitle();
		// 初始化白光模式
		initlampweight();

		// 初始化RGB模式
		initRgb();

		destination = getIntent().getStringExtra("destination");
		receiver = new MyReceiver();
		// Listens for command and table-read replies tagged with this activity's constant;
		// unregistered in onDestroy.
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoSetRGBActivity);
		progDialog = MyDialog.getMyDialog(context);
		// Picks the starting panel: 1 shows RGB, anything else the white panel, each with a
		// matching title.
		if (defaultShow == 1) {
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
		} else {
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
		}
		jnBase = new JNBase();
		jnAction = new JNAction(context);
	}

	/**
	 * Runs on the main thread so that a flag 13 broadcast can redraw the seekbar; message 0
	 * repeats the stored-setting restore done in initlampweight.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Rereads the row for this device and picks the day or night string by mode.
				YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
				if (yunSet != null) {
					String daymode = yunSet.getDaymode();
					String night = yunSet.getNightmode();
					if (mode == 1) {
						// The fourth comma field, masked to 0..255, is the white level; e.g. 128
						// gives seekbar angle (int)((128 / 2.55) * 3.6) = 180 and a label of
						// (int)(128 / 255.0 * 100) = 50%.
						int angle = Integer.parseInt((daymode.split(","))[3]) & 0xff;
						// A zero level leaves the seekbar and label as they are.
						if (angle != 0) {
							if (angle > 0) {
								lampradialseekbar.setangle((int) ((angle / 2.55) * 3.6));
								int valShow = (int) (angle / 255.0 * 100);
								lampvaluetv.setText(String.valueOf(valShow) + "%");
							}
						}
					} else if (mode == 2) {
						int angle = Integer.parseInt((night.split(","))[3]) & 0xff;
						if (angle != 0) {
							if (angle > 0) {
								lampradialseekbar.setangle((int) ((angle / 2.55) * 3.6));
								int valShow = (int) (angle / 255.0 * 100);
								lampvaluetv.setText(String.valueOf(valShow) + "%");
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sizes the white-light panel from a 640 px design width, wires the seekbar, restores the
	 * saved level and wires the switch back to the RGB panel.
	 */
	private void initlampweight() {
		lampcenterig = (ImageView) findViewById(R.id.lampcenterig);
		// e.g. a 1080 px wide screen gives 1080 * 150 / 640 = 253 px for the centre image and 1080
		// * 380 / 640 = 641 px for the frame.
		int centerWidth = phonewidth * 150 / 640;
		int centerHeight = phonewidth * 150 / 640;
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(centerWidth, centerHeight);
		centeriglp.gravity = Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv = (TextView) findViewById(R.id.lampvaluetv);
		lampframelayout = (FrameLayout) findViewById(R.id.lampframelayout);
		int frameWidth = phonewidth * 380 / 640;
		int frameHeight = phonewidth * 380 / 640;
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		lampradialseekbar = (Lampradialseekbar) findViewById(R.id.lampradialseekbar);

		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {

			@Override
			public void onLampIntensityChange(int angle) {
				// Maps a 0..360 angle to a percent and then to a 0..255 white level; angle 180
				// gives 50, white (int)(50 * 2.55) = 127 and a label of 49%.
				int value = angle * 100 / 360;
				// Angles above 357 snap to 100% so the end of the track reaches full.
				if (angle > 357) {
					value = 100;
				}
				// Choosing white clears the colour values, so save sends only the white level.
				order = "010001";
				hue = 0;
				saturation = 0;
				light = 0;
				white = (int) (value * 2.55);
				int valShow = (int) (white / 255.0 * 100);
				lampvaluetv.setText(String.valueOf(valShow) + "%");
			}
		});

		// Same restore as handler message 0, run once at start from whatever the DAO already
		// holds; a stored string with fewer than four fields or a non-numeric fourth field throws
		// here.
		YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
		if (yunSet != null) {
			String daymode = yunSet.getDaymode();
			String night = yunSet.getNightmode();
			if (mode == 1) {
				int angle = Integer.parseInt((daymode.split(","))[3]) & 0xff;
				if (angle != 0) {
					if (angle > 0) {
						lampradialseekbar.setangle((int) ((angle / 2.55) * 3.6));
						int valShow = (int) (angle / 255.0 * 100);
						lampvaluetv.setText(String.valueOf(valShow) + "%");
					}
				}
			} else if (mode == 2) {
				int angle = Integer.parseInt((night.split(","))[3]) & 0xff;
				if (angle != 0) {
					if (angle > 0) {
						lampradialseekbar.setangle((int) ((angle / 2.55) * 3.6));
						int valShow = (int) (angle / 255.0 * 100);
						lampvaluetv.setText(String.valueOf(valShow) + "%");
					}
				}
			}
		}
		lampcolorview = (ImageView) findViewById(R.id.lampcolorview);
		int colorViewWidth = phonewidth * 80 / 640;
		int colorViewHeight = phonewidth * 80 / 640;
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(colorViewWidth, colorViewHeight);
		// Pinned to the bottom right, inset 45/640 of the screen width from the right edge.
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		// Switches to the RGB panel and records defaultShow 1 for the broadcast.
		lampcolorview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);
				defaultShow = 1;
			}
		});

	}

	/**
	 * Wires the back and save buttons to onClick; the title starts on the RGB image, and initView
	 * replaces it when defaultShow is not 1.
	 */
	private void inittitle() {
		titleiv = (ImageView) findViewById(R.id.titleimageview);
		// The title image width is scaled from a 1136 px design height.
		LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight * 60 / 1136, LinearLayout.LayoutParams.MATCH_PARENT);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		save_rgb_time_button = (TextView) findViewById(R.id.save_rgb_time_button);
		save_rgb_time_button.setText(R.string.save);
		save_rgb_time_button.setOnClickListener(this);
	}

	/**
	 * Sizes the colour wheel and its overlays from the 640 px design width, hooks the wheel's
	 * colour and intensity callbacks, and sizes the preset radio buttons' top drawables from a
	 * 1920 px design height.
	 */
	private void initRgb() {
		buttomview = findViewById(R.id.buttomview);
		rgbframelayout = (FrameLayout) findViewById(R.id.rgbframelayout);
		LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);

		rgbcolorpickview = (ColorPickView) findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);

		rgboffiv = (ImageView) findViewById(R.id.rgboffiv);
		// The off image shares the wheel's layout params, so both take the same size and centring.
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);

		colorview = (ImageView) findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(phonewidth * 80 / 640, phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);

		// Switches to the white panel and records defaultShow 2.
		colorview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
				defaultShow = 2;
			}
		});

		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				YunDuoSetRGBActivity.this.color = color;
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				// Reduces the picked colour to hue, saturation and lightness; saturation becomes
				// 240 for any value above 1 and 0 otherwise, and lightness is capped at 120, so
				// e.g. l = 150 becomes 120.
				hsl = ColorUtil.rgb2Hsl(r, g, b);
				order = "010011";
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				if (s > 1) {
					s = 240;
				} else {
					s = 0;
				}
				int l = (int) hsl[2];
				if (l > 120) {
					l = 120;
				}
				// Moves the wheel's intensity indicator to match the new colour's lightness.
				rgbcolorpickview.setlampangle(l);
				hue = h;
				saturation = s;
				light = l;
				white = 0;
			}
		});
		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {

			@Override
			public void onIntensityChange(int intensity) {
				// Keeps the last picked colour's hue and saturation but takes lightness from the
				// intensity control, again capped at 120.
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(r, g, b);
				order = "010011";
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				if (s > 1) {
					s = 240;
				} else {
					s = 0;
				}
				int l = intensity;
				if (l > 120) {
					l = 120;
				}
				order = "010011";
				hue = h;
				saturation = s;
				light = l;
				white = 0;
			}
		});

		centerig = (ImageView) findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);

		offlinetv = (TextView) findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);

		twinklecb = (CheckBox) findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) findViewById(R.id.modelcb);

		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);

		// The insertion order gives the indices used by lastcheckbox: 0 twinkle, 1 atmosphere, 2
		// model.
		checkboxs = new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);

		// On a 1920 px tall screen the atmosphere icons are 130 px square and the model icons 90
		// px; setBounds is needed because setCompoundDrawables draws each drawable with its own
		// bounds.
		int atmospherecbwh = phoneheight * 130 / 1920;
		Resources res = getResources();
		radioGroup = (RadioGroup) findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		rockrb = (RadioButton) findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);

		softrb = (RadioButton) findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);

		romanticrb = (RadioButton) findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);

		int modelcbwh = phoneheight * 90 / 1920;
		msoftrb = (RadioButton) findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);

		mromanticrb = (RadioButton) findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);

		mwarm_sweetrb = (RadioButton) findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);

		mtranquilityrb = (RadioButton) findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);

		mfreshrb = (RadioButton) findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);

		mhappyrb = (RadioButton) findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);

		mreadrb = (RadioButton) findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);

		twinkledetailly = (LinearLayout) findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) findViewById(R.id.modelly);

	}

	/**
	 * Returning false leaves the touch unconsumed, so it passes on to the views inside the frame.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Requests table 11 for this device on each resume, tagged with the same constant MyReceiver
	 * is registered under.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int[] tableNos = { 11 };
		readTablesAction.read(tableNos, wifiDevice.getUid(), Constant.yunduoSetRGBActivity);
	}

	/**
	 * Makes the three panel checkboxes exclusive: checking one unchecks the previous one, whose
	 * own callback hides its panel. E.g. with twinkle checked (index 0), checking atmosphere calls
	 * setChecked(false) on twinkle; that nested call hides twinkle's panel, resets lastcheckbox to
	 * -1 and shows the bottom view, then the outer call sets lastcheckbox to 1 and hides the
	 * bottom view.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			int thischeckbox = -1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				thischeckbox = 0;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				thischeckbox = 1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.modelcb:
				thischeckbox = 2;
				modelly.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Must run before lastcheckbox is overwritten, so the nested unchecked callback still
			// sees the old index and clears it.
			if (lastcheckbox != -1) {
				checkboxs.get(lastcheckbox).setChecked(false);
			}
			lastcheckbox = thischeckbox;
		} else if (!isChecked) {
			int falsecheckbox = -1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				falsecheckbox = 0;
				twinkledetailly.setVisibility(View.GONE);
				break;
			case R.id.atmospherecb:
				falsecheckbox = 1;
				atmospheredetailly.setVisibility(View.GONE);
				break;
			case R.id.modelcb:
				falsecheckbox = 2;
				modelly.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// The index resets only when the box being unchecked is the current one.
			if (falsecheckbox == lastcheckbox) {
				lastcheckbox = -1;
			}
		}

		// The bottom view shows only while no panel is open.
		if (lastcheckbox == -1) {
			buttomview.setVisibility(View.VISIBLE);
		} else {
			buttomview.setVisibility(View.GONE);
		}
	}

	/**
	 * The back button closes the screen and the save button goes to saveRGBTime.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.save_rgb_time_button:
			saveRGBTime();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rockrb) {
			order = "010012";

		} else if (checkedId == R.id.softrb) {
			order = "010012";

		} else if (checkedId == R.id.romanticrb) {
			order = "010012";
		} else if (checkedId == R.id.msoftrb) {
			controlModelColor(240, 239, 219);
		} else if (checkedId == R.id.mromanticrb) {
			controlModelColor(175, 117, 238);
		} else if (checkedId == R.id.mwarm_sweetrb) {
			controlModelColor(232, 216, 77);
		} else if (checkedId == R.id.mtranquilityrb) {
			controlModelColor(41, 157, 242);
		} else if (checkedId == R.id.mfreshrb) {
			controlModelColor(106, 223, 233);
		} else if (checkedId == R.id.mhappyrb) {
			controlModelColor(226, 93, 156);
		} else if (checkedId == R.id.mreadrb) {
			controlModelColor(136, 216, 147);
		}
	}

	/**
	 * Same reduction as the colour wheel: saturation is 240 if above 1 and 0 otherwise, lightness
	 * is capped at 120, white is cleared and order is set to 010011.
	 */
	private void controlModelColor(int r_, int g_, int b_) {
		hsl = ColorUtil.rgb2Hsl(r_, g_, b_);
		order = "010011";
		int h = (int) hsl[0];
		int s = (int) hsl[1];
		if (s > 1) {
			s = 240;
		} else {
			s = 0;
		}
		int l = (int) hsl[2];
		if (l > 120) {
			l = 120;
		}
		hue = h;
		saturation = s;
		light = l;
		white = 0;
	}

	/**
	 * In mode 2 the values go back without checks as a broadcast to the destination action with
	 * event 109, and the screen closes. In mode 1 they are joined as hue,saturation,light,white,
	 * e.g. 0,0,0,127 after a white choice of 50%, and sent as a RESSETDAY command; the progress
	 * dialog stays up until MyReceiver handles the reply.
	 */
	private void saveRGBTime() {
		if (order != null && !"".equals(order)) {
		}
		Intent intent = new Intent(destination);
		if (mode == 2) {
			intent.putExtra("hue", hue);
			intent.putExtra("saturation", saturation);
			intent.putExtra("light", light);
			intent.putExtra("white", white);
			intent.putExtra("defaultShow", defaultShow);
			intent.putExtra("mode", mode);
			intent.putExtra("event", 109);
			BroadcastUtil.sendBroadcast(context, intent);
			finish();
		} else if (mode == 1) {
			// 设置白天彩灯状态并保存
			daymode = hue + "," + saturation + "," + light + "," + white;
			// Nothing has been picked yet, so no command is sent.
			if (order == null || "".equals(order)) {
				ToastUtil.showToast(context, R.string.light_unset);
			} else {
				int sessionId = 0;
				// The application's session id is used only when SocketModel reports 2 for this
				// device; otherwise 0 is sent.
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = jnBase.getRgbOpenDefaultStatus(wifiDevice.getUid(), sessionId, daymode);
				jnAction.jnControl(JsCmdHead.RESSETDAY, jn, wifiDevice, Constant.yunduoSetRGBActivity, true, 4);
				MyDialog.show(context, progDialog);
			}
		}
	}

	/**
	 * Stops the broadcast listener and removes this activity from AppManager's list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Handles two kinds of broadcast: flag 1016 is the reply to the day-setting command, and flag
	 * 13 with event 255 triggers a reload of the stored setting on the main-thread handler.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] receData = intent.getByteArrayExtra("receData");
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			if (flag == 1016) {
				if (receData != null) {
					// Byte 22 holds the status: 0 is success, 8 shows the offline message and 1
					// the send-failure message; other values are ignored. Reading it needs
					// receData to be at least 23 bytes long.
					int statues = (receData[22]) & 0xFF;
					if (statues == 0) {
						int offset = receData.length - 22;
						// The text that StringUtil.bytesToString returns for receData.length - 22
						// and 22 is read as JSON, and its ResSetDay.Status is compared with
						// Success.
						String result = StringUtil.bytesToString(receData, offset, 22);
						String re = null;
						try {
							// If parsing fails, re stays null and the dialog is dismissed with a
							// failure message below.
							re = new JSONObject(result).getJSONObject("ResSetDay").getString("Status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (re != null && re.equals("Success")) {
							outline.setVisibility(View.GONE);
							// Stores the sent day string locally; a return of 0 shows the success
							// toast and anything else the failure toast, and the screen closes
							// either way.
							int number = yunSetDao.updYunSetMorenModel(wifiDevice.getUsername(), wifiDevice.getUid(), daymode);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							} else {
								ToastUtil.showToast(context, R.string.fail);
							}

							MyDialog.dismiss(progDialog);
							finish();
							BroadcastUtil.unregisterBroadcast(receiver, context);
						} else {
							MyDialog.dismiss(progDialog);
							ToastUtil.showToast(context, R.string.fail);
						}

					} else if (statues == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						finish();
					} else if (statues == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						finish();
					}
				} else {
					// With no payload, the event code alone decides: 1001 shows the check_wifi
					// message, 1002 the offline message, and 1000 hides the notice; all three
					// close the screen.
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						finish();
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
						MyDialog.dismiss(progDialog);
						finish();
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						finish();
					}
				}
			} else if (flag == 13) {
				// Event 255 is sent to the handler as message 0, so the restore runs through
				// handleMessage.
				switch (event) {
				case 255:
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					break;
				default:
					break;
				}
			}
		}
	}
}
