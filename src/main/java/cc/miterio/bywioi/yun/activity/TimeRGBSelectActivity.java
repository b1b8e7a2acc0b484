/*
 * Lets the user build one lamp action for a timed event and sends it back by broadcast. The
 * white-lamp dial, the colour wheel and its intensity ring, both on/off bulbs, the twinkle speed
 * bar and the atmosphere and model radio groups all overwrite the same five fields (order,
 * playload, cluSters, commandIdentifierField, deviceStatus), so the control used last decides what
 * is saved. initView must run first: it reads the screen size that every widget size is scaled
 * from, then builds the title bar, the white-lamp panel and the RGB panel. Saving puts those
 * fields in an intent and closes the screen, and it refuses while order is null or empty.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.RGBTimePlayloadCmd;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch, click, checkbox and radio-group listener. The two onCheckedChanged
 * overloads are told apart only by their parameter types.
 */
public class TimeRGBSelectActivity extends BaseFragmentActivity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final String TAG = TimeRGBSelectActivity.class.getSimpleName();
	private Context context;
	private FrameLayout rgbframelayout;
	private ImageView colorview, centerig, rgboffiv;
	private TextView offlinetv;
	/**
	 * Index into checkboxs of the mode checkbox that is now checked: 0 twinkle, 1 atmosphere, 2
	 * model, and -1 for none. phonewidth and phoneheight are set in initView and drive every
	 * scaled size.
	 */
	private int lastcheckbox = -1,// 记录最后一次选中的模式检查框,为了实现检查框的互斥状态
			phonewidth, phoneheight;
	private CheckBox twinklecb, atmospherecb, modelcb;
	private RadioGroup radioGroup, modelrgGP;
	private RadioButton rockrb, softrb, romanticrb, msoftrb, mromanticrb,
			mwarm_sweetrb, mtranquilityrb, mfreshrb, mhappyrb, mreadrb;
	private LinearLayout twinkledetailly, atmospheredetailly, modelly, rgbly,
			lamply;
	private ColorPickView rgbcolorpickview;
	/**
	 * rgbstate and lampstate are 1 while their bulb shows on and 2 while it shows off. red, green
	 * and blue hold the channels of the last colour that was converted.
	 */
	private int red, green, blue, rgbstate = 1, lampstate = 1;
	private float[] hsl;
	private List<CheckBox> checkboxs;
	private FrameLayout lampframelayout;
	private TextView lampvaluetv;
	private ImageView lampcenterig, lampcolorview;
	private Lampradialseekbar lampradialseekbar;
	/**
	 * Percentage ceiling for the white-lamp dial and the on-bulb value.
	 */
	private final int LAMPMAX = 100;
	private SeekBar twinkleseekbar;
	private View buttomview;
	/**
	 * A defaultShow of 1 opens the RGB panel, and any other value opens the white-lamp panel.
	 * deviceStatus is 1 for on and 0 for off, and is sent on save.
	 */
	private int defaultShow = 1, deviceStatus = 1;// 默认显示彩灯操作
	/**
	 * Values set here: 0 white lamp, 1 twinkle, 7 picked colour, 8 atmosphere, 9 model preset.
	 */
	private int commandIdentifierField;// 命令标识
	/**
	 * order is null until a control is first used, and saveRGBTime refuses to save while it is
	 * null or empty. cluSters is "0800" on the white-lamp paths and "0003" on every RGB path.
	 */
	private String order, playload, cluSters = "";
	private WifiDevices wifiDevice;
	private TextView save_rgb_time_button;
	/**
	 * Last colour reported by the picker. It stays 0 until the picker reports one, so the
	 * intensity ring or off bulb used before any pick converts 0, 0, 0.
	 */
	private int color;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private ImageView titleiv;
	@Override
	protected int getContentViewID() {
		return R.layout.time_rgb_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// 重写初始化方法，子类可以重写也可以不重写，如果重写，请一定要在第一行写上 super.initView(savedInstanceState);
		super.initView(savedInstanceState);
		// The stored context is used later by the toast and the broadcast. The activity is
		// registered here and removed again in onDestroy.
		context=this;
		AppManager.getAppManager().addActivity(this);
		// The screen size must be read before the init helpers below, because they scale every
		// view from it.
		phonewidth = PhoneUtil.getViewWandH(TimeRGBSelectActivity.this)[0];
		phoneheight = PhoneUtil.getViewWandH(TimeRGBSelectActivity.this)[1];
		// inittitle has to run before the panel choice below, because that choice writes to
		// titleiv and ivTitleName.
		rgbly = (LinearLayout) findViewById(R.id.rgbly);
		lamply = (LinearLayout) findViewById(R.id.lamply);
		//初始标题栏
		inittitle();
		//初始化白灯操作组件
		initlampweight();
		//初始化RGB灯操作组件
		initRgb();
		//获取设备与默认显示的操作界面
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra(
				"wifiDevice");
		defaultShow = getIntent().getIntExtra("defaultShow", 1);
		// Falls back to the application's current device when the intent carries none.
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		//1默认显示RGB操作，否则显示单色灯（白灯操作组件）
		if (defaultShow == 1) {
			// Only one panel is visible at a time. The colorview and lampcolorview clicks swap the
			// panels in the same way.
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

	}

	/**
	 * 初始化白灯操作组件
	 */
	private void initlampweight() {
		lampcenterig = (ImageView) findViewById(R.id.lampcenterig);
		// Sizes are scaled from a 640-wide design. On a 1080-pixel-wide screen, 1080*150/640
		// truncates to 253 pixels.
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 150 / 640, phonewidth * 150 / 640);
		centeriglp.gravity = Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv = (TextView) findViewById(R.id.lampvaluetv);
		lampframelayout = (FrameLayout) findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(
				phonewidth * 380 / 640, phonewidth * 380 / 640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		lampradialseekbar = (Lampradialseekbar) findViewById(R.id.lampradialseekbar);
		lampradialseekbar
				.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {

					@Override
					public void onLampIntensityChange(int angle) {
						// Integer division truncates, so 180 degrees gives 50 and 358 gives 99.
						// Angles above 357 are forced to 100 so that a full sweep reads 100%.
						int value = angle * LAMPMAX / 360;//将0-360度换算成0-100%之间
						if (angle > 357) {
							value = LAMPMAX;
						}
						lampvaluetv.setText(String.valueOf(value + "%"));//把百分比显示在最中间
						if (value == 0) {//判断移动百分比时候为0或者不为0（为熄灯操作还是为开灯操作）
							deviceStatus = 0;//1表示开灯，0表示熄灯
						} else {
							deviceStatus = 1;
						}
						// Each dial move rewrites the whole command as a white-lamp one, replacing
						// any RGB or mode choice made before.
						order = "010001";
						playload = RGBTimePlayloadCmd.getWhiteLamp(value);//获取白灯的控制字（亮度值饱和度）
						commandIdentifierField = 0;
						cluSters = "0800";//单色灯
					}
				});
		lampcolorview = (ImageView) findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		// Switches to the RGB panel. Only the visibility and title change; the pending command
		// fields are kept.
		lampcolorview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);
			}
		});

	}

	/**
	 * 初始化标题栏与保存按钮
	 */
	private void inittitle() {
		titleiv = (ImageView) findViewById(R.id.titleimageview);
		// The title icon width is scaled from an 1136-tall design height, unlike the panels, which
		// use the width.
		LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
				phoneheight * 60 / 1136, LinearLayout.LayoutParams.MATCH_PARENT);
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
	 * 彩灯操作组件的初始化
	 */
	private void initRgb() {
		buttomview = findViewById(R.id.buttomview);
		rgbframelayout = (FrameLayout) findViewById(R.id.rgbframelayout);
		// The colour wheel frame is 460/640 of the screen width. Its touch listener returns false,
		// so touches still reach the wheel.
		LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(
				phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);
		rgbcolorpickview = (ColorPickView) findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(
				phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv = (ImageView) findViewById(R.id.rgboffiv);
		// The off image reuses the wheel's layout params, so it covers exactly the area of the
		// hidden wheel.
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview = (ImageView) findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(phonewidth * 80 / 640,
				phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);
		colorview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
			}
		});
		rgbcolorpickview
				.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {

					@Override
					public void onColorChange(int color) {
						// 记住选中的颜色，供亮度调节使用
						TimeRGBSelectActivity.this.color = color;
						red = Color.red(color);
						green = Color.green(color);
						blue = Color.blue(color);
						// Indices 0, 1 and 2 of the converted array are used as hue, saturation
						// and brightness. Saturation collapses to 240 when above 1 and to 0
						// otherwise, and brightness is capped at 120.
						hsl = ColorUtil.rgb2Hsl(red, green, blue);
						order = "010011";
						int hue = (int) hsl[0];
						int saturation = (int) hsl[1];
						if (saturation > 1) {
							saturation = 240;
						} else {
							saturation = 0;
						}
						int brightness = (int) hsl[2];
						if (brightness > 120) {
							brightness = 120;
						}
						deviceStatus = 1;
						playload = RGBTimePlayloadCmd.getRGBColour(hue,
								saturation, brightness);
						commandIdentifierField = 7;
						cluSters = "0003";
						// Passes the capped brightness back to the picker so that its intensity
						// ring matches the chosen colour.
						rgbcolorpickview.setlampangle(brightness);

					}
				});
		rgbcolorpickview
				.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {

					@Override
					public void onIntensityChange(int angle) {
						// Rebuilds the colour from the stored color field and uses the ring angle
						// as brightness, so a change of intensity keeps the last hue.
						red = Color.red(color);
						green = Color.green(color);
						blue = Color.blue(color);
						hsl = ColorUtil.rgb2Hsl(red, green, blue);
						order = "010011";
						int hue = (int) hsl[0];
						int saturation = (int) hsl[1];
						if (saturation > 1) {
							saturation = 240;
						} else {
							saturation = 0;
						}
						int brightness = angle;
						if (brightness > 120) {
							brightness = 120;
						}
						playload = RGBTimePlayloadCmd.getRGBColour(hue,
								saturation, brightness);
						// An angle of 0 marks the device off, but a payload with brightness 0 is
						// still built.
						if (angle == 0) {
							deviceStatus = 0;
						} else {
							deviceStatus = 1;
						}
						cluSters = "0003";
						commandIdentifierField = 7;
						order = "010011";

					}
				});
		centerig = (ImageView) findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv = (TextView) findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		// Places the offline text 290/640 of the screen width below the top of the frame.
		offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);

		twinklecb = (CheckBox) findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) findViewById(R.id.modelcb);
		// 设置选中改变监听器，用于实现设置项的监听
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		// 将所有的检查框放入集合
		checkboxs = new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);

		// Icon sizes are scaled from a 1920-tall design, so a 1920-pixel-tall screen gives 130
		// pixels here and 90 for the model icons.
		int atmospherecbwh = phoneheight * 130 / 1920;
		Resources res = getResources();
		radioGroup = (RadioGroup) findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		modelrgGP = (RadioGroup) findViewById(R.id.modelrg);
		modelrgGP.setOnCheckedChangeListener(this);
		rockrb = (RadioButton) findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res
				.getDrawable(R.drawable.rockswitch_select);
		// setCompoundDrawables draws only within bounds already set on the drawable, so each icon
		// gets explicit square bounds first.
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);

		softrb = (RadioButton) findViewById(R.id.softrb);
		Drawable softrbdrawable = res
				.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);

		romanticrb = (RadioButton) findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res
				.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);

		int modelcbwh = phoneheight * 90 / 1920;
		msoftrb = (RadioButton) findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res
				.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);

		mromanticrb = (RadioButton) findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res
				.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);

		mwarm_sweetrb = (RadioButton) findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res
				.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb
				.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);

		mtranquilityrb = (RadioButton) findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res
				.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null,
				null);

		mfreshrb = (RadioButton) findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res
				.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);

		mhappyrb = (RadioButton) findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res
				.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);

		mreadrb = (RadioButton) findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res
				.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);

		twinkledetailly = (LinearLayout) findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) findViewById(R.id.modelly);
		twinkleseekbar = (SeekBar) findViewById(R.id.twinkleseekbar);
		// The twinkle speed is applied only when a drag ends.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch unconsumed.
		return false;
	}

	/**
	 * 选中改变监听器，用于实现模式检查框的互斥
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked == true) {
			int thischeckbox = -1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				// 节律闪烁
				thischeckbox = 0;
				// Setting the progress from code does not call onStopTrackingTouch, so the default
				// 50% twinkle payload is built here directly.
				int progress = 50;
				twinkleseekbar.setProgress(progress);// 默认节律闪烁的速度是50%
				order = "010013";
				playload = RGBTimePlayloadCmd.getSelfChangeCmd(progress);
				cluSters = "0003";
				commandIdentifierField = 1;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				// 氛围渐变
				thischeckbox = 1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				// Re-checking the box does not make the radio group fire again, so an existing
				// selection is replayed to rebuild its payload. -1 means nothing is selected, and
				// then the fields are left as they were.
				if (radioGroup.getCheckedRadioButtonId() != -1) {
					onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
				}
				break;
			case R.id.modelcb:
				// 模式渐变
				thischeckbox = 2;
				modelly.setVisibility(View.VISIBLE);
				if (modelrgGP.getCheckedRadioButtonId() != -1) {
					onCheckedChanged(modelrgGP, modelrgGP.getCheckedRadioButtonId());
				}
				break;

			}
			// 如果最后一次记录的不等于-1表示已经有一个被选中过，应该把上次这个取消选中的状态
			if (lastcheckbox != -1) {
				// Unchecking the previous box re-enters this method with false. Since lastcheckbox
				// still holds that old index, it is reset to -1 there and then overwritten on the
				// next line. For example, checking model while twinkle is on hides the twinkle
				// details and ends with lastcheckbox = 2.
				checkboxs.get(lastcheckbox).setChecked(false);
			}
			// 并把最后选中的记录下来
			lastcheckbox = thischeckbox;

		} else if (isChecked == false) {
			int falsecheckbox = -1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				// 节律闪烁
				falsecheckbox = 0;
				twinkledetailly.setVisibility(View.GONE);

				break;
			case R.id.atmospherecb:
				// 氛围渐变
				falsecheckbox = 1;
				atmospheredetailly.setVisibility(View.GONE);

				break;
			case R.id.modelcb:
				// 模式渐变
				falsecheckbox = 2;
				modelly.setVisibility(View.GONE);
				break;

			}
			// 如果取消选中的那个的位置索引和最后选中的位置索引相同则取消选中
			if (falsecheckbox == lastcheckbox) {
				lastcheckbox = -1;
			}
		}
		// 灯光操作和模式设置互斥
		if (lastcheckbox == -1) {
			buttomview.setVisibility(View.VISIBLE);
		} else {
			buttomview.setVisibility(View.GONE);
		}
	}

	/**
	 * 节律闪烁设置中的拖动条，用于控制节律闪烁的速度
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
			// Reads the final progress once, when the finger lifts.
			int progress = arg0.getProgress();
			order = "010013";
			playload = RGBTimePlayloadCmd.getSelfChangeCmd(progress);
			cluSters = "0003";
			commandIdentifierField = 1;
		}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ivTitleBtnLeft://返回键
			finish();
			break;
		case R.id.lampcenterig:
			// 白灯界面中灯泡的控制按钮（开灯或者熄灯）
			if (lampstate == 1) {
				lampvaluetv.setText("");
				lampstate = 2;
				// Moves the dial to 0 so that it matches the off state.
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				deviceStatus = 0;
				cluSters = "0800";
				order="010001";
				playload = RGBTimePlayloadCmd.getWhiteLamp(0);
				commandIdentifierField = 0;
			} else if (lampstate == 2) {
				lampvaluetv
						.setText(String.valueOf(LAMPMAX) + "%");
				lampstate = 1;
				lampcenterig.setImageResource(R.drawable.lamponig);
				// An angle of 360 is a full dial, matching LAMPMAX percent.
				lampradialseekbar.setangle(360);
				deviceStatus = 1;
				order="010001";
				playload = RGBTimePlayloadCmd.getWhiteLamp(LAMPMAX);
				cluSters = "0800";
				commandIdentifierField = 0;
			}
			break;
		case R.id.centerig:
			// 彩灯界面中灯泡的控制按钮（开灯或者熄灯）
			if (rgbstate == 1) {
				rgbstate = 2;
				rgbcolorpickview.setVisibility(View.GONE);
				rgboffiv.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgboffig);//开启灯泡变成灭掉灯泡的图片
				deviceStatus = 0;
				cluSters = "0003";
				order = "010011";
				commandIdentifierField = 7;
			
				// The off command is the stored colour with brightness 0. If nothing was picked,
				// color is 0 and the conversion uses 0, 0, 0.
				red = Color.red(color);
         		green = Color.green(color);
        		blue = Color.blue(color);
        		hsl = ColorUtil.rgb2Hsl(red, green, blue);
        		order = "010011";
        		int hue = (int) hsl[0];
        		int saturation = (int) hsl[1];
        		if (saturation > 1) {
        			saturation = 240;
        		} else {
        			saturation = 0;
        		}
        		int brightness = 0;
        		playload = RGBTimePlayloadCmd.getRGBColour(hue,
        				saturation, brightness);
			} else if (rgbstate == 2) {
				// Turning the bulb back on empties order, so saving shows a toast until a new
				// colour, intensity, mode or white-lamp setting is chosen.
				rgbstate = 1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
				deviceStatus = 1;
				order = "";
			}
			break;
		case R.id.save_rgb_time_button://点击保存时间RGB按钮
			saveRGBTime();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The atmosphere buttons send preset numbers 1 to 3 under identifier 8. The model buttons
		// below each pass a fixed RGB triple to controlModelColor.
		if (checkedId == R.id.rockrb) {
			//氛围中的摇滚
			
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(1);
			deviceStatus = 1;//1打开
			cluSters = "0003";
			commandIdentifierField = 8;

		} else if (checkedId == R.id.softrb) {
			//氛围中的柔和
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(2);
			deviceStatus = 1;
			cluSters = "0003";
			commandIdentifierField = 8;
		} else if (checkedId == R.id.romanticrb) {
			//氛围中的浪漫
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(3);
			deviceStatus = 1;
			cluSters = "0003";
			commandIdentifierField = 8;
		} else if (checkedId == R.id.msoftrb) {
			//模式中的柔和
			controlModelColor(240, 239,
					219);
		} else if (checkedId == R.id.mromanticrb) {
			//模式中的浪漫
			controlModelColor(175, 117,
					238);
		} else if (checkedId == R.id.mwarm_sweetrb) {
			//模式中的温馨
			controlModelColor(232, 216,
					77);
		} else if (checkedId == R.id.mtranquilityrb) {
			//模式中的宁静
			controlModelColor(41, 157,
					242);
		} else if (checkedId == R.id.mfreshrb) {
			//模式中的清新
			controlModelColor(106, 223,
					233);
		} else if (checkedId == R.id.mhappyrb) {
			//模式中的开心
			controlModelColor(226, 93,
					156);
		} else if (checkedId == R.id.mreadrb) {
			//模式中的阅读
			controlModelColor(136, 216,
					147);
		}
	}

	/**
	 * 按给定的RGB颜色生成模式颜色命令
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 */
	private void controlModelColor(int red, int green, int blue) {
		// Applies the same saturation and brightness rules as the colour picker, but to a fixed
		// triple and with identifier 9. It does not change color, so the intensity ring and the
		// off bulb still use the picked colour.
		hsl = ColorUtil.rgb2Hsl(red, green,
				blue);
		order = "010011";
		int hue = (int) hsl[0];
		int saturation = (int) hsl[1];
		if (saturation > 1) {
			saturation = 240;
		} else {
			saturation = 0;
		}
		int brightness = (int) hsl[2];
		if (brightness > 120) {
			brightness = 120;
		}
		deviceStatus = 1;
		playload = RGBTimePlayloadCmd.getRGBColour(hue,
				saturation, brightness);
		cluSters = "0003";
		commandIdentifierField = 9;
	}

	/**
	 * 把选择的定时操作以广播发送出去
	 */
	private void saveRGBTime() {
		// order is null before any control is used, and empty after the RGB bulb is turned back
		// on.
		if (order == null || "".equals(order)) {
			ToastUtil.showToast(context, R.string.setMovement);
		} else {
			// The receiver gets cluSters, playload, commandIdentifierField and deviceStatus, and
			// event is always 101 from here. order itself is not put in the intent; it only
			// decides whether saving goes ahead.
			Intent intent = new Intent(Constant.yunduoTimmingSet_action);
			intent.putExtra("cluSters", cluSters);
			intent.putExtra("playload", playload);
			intent.putExtra("event", 101);
			intent.putExtra("commandIdentifierField", commandIdentifierField);
			intent.putExtra("deviceStatus", deviceStatus);
			BroadcastUtil.sendBroadcast(context, intent);
			// The screen closes right after sending, so each visit yields at most one saved
			// action.
			finish();
		}
		
	}
	@Override
	protected void onDestroy() {
			super.onDestroy();
			// Removes the activity from AppManager, matching the addActivity call in initView.
			AppManager.getAppManager().finishActivity(this);
	}
}
