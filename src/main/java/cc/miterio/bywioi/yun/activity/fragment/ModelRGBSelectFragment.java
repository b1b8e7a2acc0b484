/*
 * Lets the user pick one lamp action, either a white-lamp brightness or an RGB color, twinkle
 * speed, atmosphere preset or color preset, and hands it back to whoever opened the fragment.
 * onCreateView builds all widgets first, then restores the passed-in action from the arguments.
 * Every control listener then rewrites the same four shared fields: order, playload, cluSters and
 * commandIdentifierField, so the last control touched wins. Saving broadcasts those fields, plus
 * event, to the action named by the "destination" argument and pops the back stack.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.RGBTimePlayloadCmd;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.ColorUtil;
import cc.miterio.bywioi.yun.util.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class ModelRGBSelectFragment extends Fragment implements OnTouchListener,
		CompoundButton.OnCheckedChangeListener, OnClickListener, RadioGroup.OnCheckedChangeListener {
	private View view;
	private Context context;
	private ColorPickView rgbcolorpickview;
	private VerticalSeekBar voice_seekbar;
	private ImageView colorview;

	/**
	 * Screen size in pixels; widget sizes below are scaled from a 640-wide (or 1136/1920-high)
	 * design, so 150 units on a 1080-wide screen give 150*1080/640 = 253 px.
	 */
	private int phoneheight, phonewidth;
	private FrameLayout rgbframelayout;
	private int color;
	private int red, green, blue;
	private float[] hsl;
	private boolean isfresh = true;
	private ImageView rgboffiv;
	private ImageView centerig;

	private CheckBox twinklecb;
	private CheckBox atmospherecb;
	private CheckBox modelcb;
	private List<CheckBox> checkboxs;
	/**
	 * Index into checkboxs (0 twinkle, 1 atmosphere, 2 model) of the mode box now checked, or -1
	 * when none is; it keeps the three boxes mutually exclusive.
	 */
	private int lastcheckbox = -1;
	private LinearLayout twinkledetailly;
	private LinearLayout atmospheredetailly;
	private LinearLayout modelly;

	private RadioGroup radioGroup;
	private RadioGroup modelrgGP;

	private RadioButton rockrb;
	private RadioButton softrb;
	private RadioButton romanticrb;

	private RadioButton msoftrb;
	private RadioButton mromanticrb;
	private RadioButton mwarm_sweetrb;
	private RadioButton mtranquilityrb;
	private RadioButton mfreshrb;
	private RadioButton mhappyrb;
	private RadioButton mreadrb;

	private SeekBar twinkleseekbar;
	private TextView offlinetv;
	/**
	 * 1 while the RGB picker is shown (on), 2 while the off image replaces it; toggled by
	 * centerig.
	 */
	private int rgbstate = 1;
	/**
	 * 1 when the white lamp shows a non-zero brightness, 2 when it shows off; toggled by
	 * lampcenterig and the radial seekbar.
	 */
	private int lampstate = 1;

	/**
	 * Pending action sent on save; it starts as the white lamp at 0, so saving untouched sends
	 * that unless the arguments replace it.
	 */
	private String order = "010001";
	private String playload = RGBTimePlayloadCmd.getWhiteLamp(0);
	/**
	 * Kind of action as used in this file: 0 white lamp, 1 twinkle, 7 free RGB color, 8
	 * atmosphere, 9 color preset.
	 */
	private int commandIdentifierField = 0;
	/**
	 * "0800" goes with white-lamp actions and "0003" with every RGB action; onCreateView uses
	 * "0003" to pick which page to restore.
	 */
	private String cluSters = "0800";
	/**
	 * Intent action that saveRGBTime broadcasts to, taken from the arguments.
	 */
	private String destination;
	/**
	 * Passed through unchanged from the arguments into the saved broadcast; -1 when absent.
	 */
	private int event;
	private ImageView titleiv;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private TextView save_rgb_time_button;
	private FrameLayout lampframelayout;
	private TextView lampvaluetv;
	private Lampradialseekbar lampradialseekbar;
	private ImageView lampcolorview;
	private ImageView lampcenterig;
	private MicroSmartApplication application;
	private String uid;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private LinearLayout lamply;

	private LinearLayout rgbly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity serves as the Context for the DAO, resources, toasts and
		// broadcasts.
		context = getActivity();
		application = MicroSmartApplication.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Widget lookups, sizing and value restore must run in this order, since initRgbVal and
		// initWhiteVal touch views that the init methods find.
		view = inflater.inflate(R.layout.time_rgb_select, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// Device lookup by uid and the application's user id; when it finds nothing the
		// application's current device is used instead.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		rgbly = (LinearLayout) view.findViewById(R.id.rgbly);
		lamply = (LinearLayout) view.findViewById(R.id.lamply);
		// Title first, then both pages; the lamp and RGB pages live in the same layout and are
		// shown or hidden by visibility.
		inittitle();
		initlampweight();
		initRgb();
		event = bundle.getInt("event", -1);
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		destination = bundle.getString("destination");
		cluSters = bundle.getString("cluSters");
		playload = bundle.getString("playload");
		commandIdentifierField = bundle.getInt("commandIdentifierField", 0);
		// Missing, empty or "0000" cluster values fall back to the white lamp, and an empty or
		// all-zero playload becomes the white lamp at 0, so the restore below always has a
		// playload to parse.
		if (cluSters == null || "".equals(cluSters) || "0000".equals(cluSters)) {
			cluSters = "0800";
		}
		if (playload == null || "".equals(playload) || "0,0,0,0,0,0".equals(playload)) {
			playload = RGBTimePlayloadCmd.getWhiteLamp(0);
		}
		// Only "0003" restores the RGB page; any other cluster restores the white-lamp page.
		if ("0003".equals(cluSters)) {
			initRgbVal();
		} else {
			initWhiteVal();
		}
		return view;
	}

	/**
	 * Shows the RGB page and re-selects the control matching commandIdentifierField, reading its
	 * value from the comma-separated playload. Checking a box or radio button fires the listeners
	 * below, which rebuild playload from that control, so the restored command is regenerated
	 * rather than kept verbatim.
	 */
	private void initRgbVal() {
		try {
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
			rgboffiv.setVisibility(View.GONE);
			rgbcolorpickview.setVisibility(View.VISIBLE);
			centerig.setImageResource(R.drawable.rgbonig);
			rgbstate = 1;
			if (commandIdentifierField == 7) {
				order = "010011";
			} else if (commandIdentifierField == 1) {
				order = "010013";
				// rgbProcess is set before twinklecb is checked because the checkbox listener
				// builds the twinkle command from rgbProcess, not from the seekbar.
				int value = Integer.parseInt(playload.split(",")[1]);
				rgbProcess=value;
				twinkleseekbar.setProgress(value);
				twinklecb.setChecked(true);
			} else if (commandIdentifierField == 8) {
				order = "010012";
				// Checking the box first opens the atmosphere list; the radio button checked next
				// fires the group listener, which sets the preset command. A first field other
				// than 1, 2 or 3 leaves no preset chosen.
				atmospherecb.setChecked(true);
				int value = Integer.parseInt(playload.split(",")[0]);
				if (value == 1) {
					rockrb.setChecked(true);
				} else if (value == 2) {
					softrb.setChecked(true);
				} else if (value == 3) {
					romanticrb.setChecked(true);
				}
			} else if (commandIdentifierField == 9) {
				order = "010011";
				modelcb.setChecked(true);
				// The first field is matched against fixed values, one per color-preset button;
				// any other value checks no button.
				int Hue = Integer.parseInt(playload.split(",")[0]);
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the white-lamp page; only commandIdentifierField 0 restores a brightness. It starts
	 * from the off look and switches to on only when the stored level maps to at least 1%.
	 */
	private void initWhiteVal() {
		try {
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
			if (commandIdentifierField == 0) {
				order = "010001";
				lampvaluetv.setText("");
				lampstate = 2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				// The first playload field is masked to 0..255; for example 300 becomes 44.
				int val = Integer.parseInt(playload.split(",")[0]) & 0xff;
				// Integer division runs before Math.round, so rounding adds nothing: 128 gives
				// 12800/255 = 50%, and 1 or 2 give 0% and stay off.
				int valShow = Math.round(val * 100 / 255);
				if (valShow > 0) {
					lampvaluetv.setText(new StringBuilder(String.valueOf(String.valueOf(valShow))).append("%")
							.toString());
					lampstate = 1;
					lampcenterig.setImageResource(R.drawable.lamponig);
					// 50% maps to 50*360/100 = 180 degrees on the radial seekbar.
					int angle = Math.round(valShow * 360 / 100);
					lampradialseekbar.setangle(angle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initlampweight() {
		lampcenterig = (ImageView) view.findViewById(R.id.lampcenterig);
		// Center button 150/640 of the screen width, ring 380/640, color button 80/640; all
		// squares.
		LayoutParams centeriglp = new LayoutParams(phonewidth * 150 / 640, phonewidth * 150 / 640);
		centeriglp.gravity = Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv = (TextView) view.findViewById(R.id.lampvaluetv);
		lampframelayout = (FrameLayout) view.findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(phonewidth * 380 / 640,
				phonewidth * 380 / 640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		lampradialseekbar = (Lampradialseekbar) view.findViewById(R.id.lampradialseekbar);
		lampradialseekbar
				.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
					@Override
					public void onLampIntensityChange(int angle) {
						isfresh = false;
						// Angle 0..360 becomes a level 0..255, then a percentage, both by integer
						// division: 180 degrees gives 127, then 12700/255 = 49%. The 0..255 level,
						// not the percentage, goes into the command.
						int value = Math.round(angle * 255 / 360);
						int valShow = Math.round(value * 100 / 255);
						lampvaluetv.setText(new StringBuilder(String.valueOf(String.valueOf(valShow))).append("%")
								.toString());
						// A 0% reading clears the label and shows off.
						if (valShow == 0) {
							lampcenterig.setImageResource(R.drawable.lampoffig);
							lampvaluetv.setText("");
							lampstate = 2;
						} else {
							lampcenterig.setImageResource(R.drawable.lamponig);
							lampstate = 1;
						}
						order = "010001";
						playload = RGBTimePlayloadCmd.getWhiteLamp(value);
						commandIdentifierField = 0;
						cluSters = "0800";
					}
				});

		lampcolorview = (ImageView) view.findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(phonewidth * 80 / 640,
				phonewidth * 80 / 640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);

		// Switches to the RGB page without changing the pending command; the command changes only
		// when an RGB control is used.
		lampcolorview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);

			}
		});
	}

	private void inittitle() {

		titleiv = (ImageView) view.findViewById(R.id.titleimageview);
		// Title icon width scales with screen height against a 1136-high design.
		android.widget.LinearLayout.LayoutParams titleimagelp = new android.widget.LinearLayout.LayoutParams(
				phoneheight * 60 / 1136, LayoutParams.MATCH_PARENT);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		save_rgb_time_button = (TextView) view.findViewById(R.id.save_rgb_time_button);
		save_rgb_time_button.setText(R.string.save);
		save_rgb_time_button.setOnClickListener(this);
	}

	/**
	 * Shown only when no mode box is checked, hidden while a mode panel is open.
	 */
	private View buttomview;

	/**
	 * Finds and sizes the RGB page widgets and wires the picker, the lightness bar, the on/off
	 * button, the three mode boxes, both radio groups and the twinkle bar.
	 */
	private void initRgb() {

		buttomview = view.findViewById(R.id.buttomview);
		rgbframelayout = (FrameLayout) view.findViewById(R.id.rgbframelayout);
		android.widget.LinearLayout.LayoutParams rgbframelayoutlp = new android.widget.LinearLayout.LayoutParams(
				phonewidth, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);
		voice_seekbar = (VerticalSeekBar) view.findViewById(R.id.voice_seekbar);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				phonewidth * 30 / 640, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(phonewidth * 15 / 640, phonewidth * 20 / 640, 0, phonewidth * 20 / 640);
		voice_seekbar.setLayoutParams(params);
		// Progress 0..120 is used directly as lightness; the cap below matches this maximum.
		voice_seekbar.setMax(120);
		voice_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Uses the last color picked (field color, 0 before any pick) for hue and
				// saturation, and the bar for lightness.
				red = Color.red(color);
				green = Color.green(color);
				blue = Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(red, green, blue);
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				// Saturation is snapped to either 240 or 0, so a chosen color is sent at full
				// saturation and a gray at none.
				if (s > 1) {
					s = 240;
				} else {
					s = 0;
				}
				int l = seekBar.getProgress();
				if (l > 120) {
					l = 120;
				}
				playload = RGBTimePlayloadCmd.getRGBColour(h, s, l);
				commandIdentifierField = 7;
				order = "010011";
				cluSters = "0003";
			}
		});
		rgbcolorpickview = (ColorPickView) view.findViewById(R.id.rgbcolorpickview);
		LayoutParams rgbcolorpickviewlp = new LayoutParams(phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);

		rgboffiv = (ImageView) view.findViewById(R.id.rgboffiv);
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview = (ImageView) view.findViewById(R.id.colorview);
		android.widget.LinearLayout.LayoutParams colorviewlp = new android.widget.LinearLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);
		colorview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the white-lamp page without changing the pending command.
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
			}
		});
		// A new color sets hue and saturation and takes lightness from the color itself, capped at
		// 120, then moves the picker's own intensity ring to that lightness.
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int colores) {
				color = colores;
				red = Color.red(colores);
				green = Color.green(colores);
				blue = Color.blue(colores);
				hsl = ColorUtil.rgb2Hsl(red, green, blue);
				order = "010011";
				cluSters = "0003";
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
				playload = RGBTimePlayloadCmd.getRGBColour(h, s, l);
				commandIdentifierField = 7;
				rgbcolorpickview.setlampangle(l);
			}
		});

		// The picker's intensity ring changes only lightness, keeping hue and saturation from the
		// last color picked.
		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {

			@Override
			public void onIntensityChange(int intensity) {
				red = Color.red(color);
				green = Color.green(color);
				blue = Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(red, green, blue);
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
				playload = RGBTimePlayloadCmd.getRGBColour(h, s, l);
				commandIdentifierField = 7;
				order = "010011";
				cluSters = "0003";
			}
		});
		centerig = (ImageView) view.findViewById(R.id.centerig);
		LayoutParams centeriglp = new LayoutParams(phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv = (TextView) view.findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);

		twinklecb = (CheckBox) view.findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) view.findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) view.findViewById(R.id.modelcb);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		// The list order gives the indices kept in lastcheckbox, so it must match the 0/1/2 values
		// set in onCheckedChanged.
		checkboxs = new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		// Atmosphere icons are 130/1920 of the screen height square, color-preset icons 90/1920.
		int atmospherecbwh = phoneheight * 130 / 1920;
		Resources res = context.getResources();
		radioGroup = (RadioGroup) view.findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		modelrgGP = (RadioGroup) view.findViewById(R.id.modelrg);
		modelrgGP.setOnCheckedChangeListener(this);
		rockrb = (RadioButton) view.findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
		softrb = (RadioButton) view.findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);
		romanticrb = (RadioButton) view.findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);

		int modelcbwh = phoneheight * 90 / 1920;

		msoftrb = (RadioButton) view.findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
		mromanticrb = (RadioButton) view.findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
		mwarm_sweetrb = (RadioButton) view.findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);
		mtranquilityrb = (RadioButton) view.findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);
		mfreshrb = (RadioButton) view.findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
		mhappyrb = (RadioButton) view.findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
		mreadrb = (RadioButton) view.findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
		twinkledetailly = (LinearLayout) view.findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) view.findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) view.findViewById(R.id.modelly);
		twinkleseekbar = (SeekBar) view.findViewById(R.id.twinkleseekbar);
		// Twinkle speed is taken only when the user lets go of the bar.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
	}
	/**
	 * Last twinkle speed, 50 until the bar is released or a twinkle command is restored; checking
	 * the twinkle box reuses it.
	 */
	private int rgbProcess=50;

	/**
	 * Returning false leaves the touch to the frame's children and default handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		return false;
	}

	/**
	 * Handles all three mode boxes. Checking one opens its panel, then unchecks the previous box;
	 * that uncheck re-enters this method, hides the old panel and resets lastcheckbox to -1.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			int thischeckbox = -1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				thischeckbox = 0;
				// Twinkle sets its command as soon as it is checked, using the remembered speed.
				// Atmosphere and model only open their lists, and their command is set when a
				// radio button is picked; both also reapply a preset that is still picked.
				int progress = rgbProcess;
				twinkleseekbar.setProgress(progress);
				order = "010013";
				playload = RGBTimePlayloadCmd.getSelfChangeCmd(progress);
				cluSters = "0003";
				commandIdentifierField = 1;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				thischeckbox = 1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				if (radioGroup.getCheckedRadioButtonId() != -1) {
					onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
				}
				break;
			case R.id.modelcb:
				thischeckbox = 2;
				modelly.setVisibility(View.VISIBLE);
				if (modelrgGP.getCheckedRadioButtonId() != -1) {
					onCheckedChanged(modelrgGP, modelrgGP.getCheckedRadioButtonId());
				}
				break;
			}
			// lastcheckbox is assigned only after the nested uncheck, so the -1 it leaves is
			// overwritten; reversing these steps would leave no box recorded.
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
			}
			// Only unchecking the recorded box clears lastcheckbox, for example when the user taps
			// the open box again.
			if (falsecheckbox == lastcheckbox) {
				lastcheckbox = -1;
			}
		}
		// Runs after both branches, so the bottom view reappears exactly when no mode box is left
		// checked.
		if (lastcheckbox == -1) {
			buttomview.setVisibility(View.VISIBLE);
		} else {
			buttomview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Back pops without sending anything; only the save button broadcasts.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.lampcenterig:
			// Toggles between off (level 0) and full (254, shown as 100%, ring at 360 degrees).
			if (lampstate == 1) {
				lampvaluetv.setText("");
				lampstate = 2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				order = "010001";
				playload = RGBTimePlayloadCmd.getWhiteLamp(0);
				commandIdentifierField = 0;
				cluSters = "0800";
			} else if (lampstate == 2) {
				lampvaluetv.setText(new StringBuilder(String.valueOf(String.valueOf(100))).append("%").toString());
				lampstate = 1;
				lampcenterig.setImageResource(R.drawable.lamponig);
				lampradialseekbar.setangle(360);
				order = "010001";
				cluSters = "0800";
				commandIdentifierField = 0;
				playload = RGBTimePlayloadCmd.getWhiteLamp(254);
			}
			break;
		case R.id.centerig:
			// Turning RGB off sends the current hue and snapped saturation with lightness 0.
			if (rgbstate == 1) {
				rgbstate = 2;
				rgbcolorpickview.setVisibility(View.GONE);
				rgboffiv.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgboffig);
				order = "010011";
				commandIdentifierField = 7;
				cluSters = "0003";
				red = Color.red(color);
				green = Color.green(color);
				blue = Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(red, green, blue);
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				if (s > 1) {
					s = 240;
				} else {
					s = 0;
				}
				int l = 0;
				playload = RGBTimePlayloadCmd.getRGBColour(h, s, l);
			} else if (rgbstate == 2) {
				rgbstate = 1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
				// Turning RGB back on clears order, so saving shows a toast until another control
				// sets a command.
				order = "";
			}
			break;
		case R.id.save_rgb_time_button:
			saveRGBTime();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the atmosphere and color-preset groups; it also runs when a mode box re-applies a
	 * preset that is still checked.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rockrb) {
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(1);
			cluSters = "0003";
			commandIdentifierField = 8;
		} else if (checkedId == R.id.softrb) {
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(2);
			cluSters = "0003";
			commandIdentifierField = 8;
		} else if (checkedId == R.id.romanticrb) {
			order = "010012";
			playload = RGBTimePlayloadCmd.getRGBAtmosphere(3);
			cluSters = "0003";
			commandIdentifierField = 8;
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
	 * Converts a fixed RGB color to HSL and builds the preset command. Unlike the picker paths,
	 * saturation is sent as converted, not snapped to 240 or 0; lightness is still capped at 120.
	 */
	private void controlModelColor(int paramR, int paramG, int paramB) {
		hsl = ColorUtil.rgb2Hsl(paramR, paramG, paramB);
		order = "010011";
		int h = (int) hsl[0];
		int s = (int) hsl[1];
		int l = (int) hsl[2];
		if (l > 120) {
			l = 120;
		}
		playload = RGBTimePlayloadCmd.getRGBColour(h, s, l);
		cluSters = "0003";
		commandIdentifierField = 9;
	}

	/**
	 * Sends the pending command only when order is non-empty; otherwise it shows a toast and stays
	 * open.
	 */
	private void saveRGBTime() {
		if (order != null && !"".equals(order)) {
			// The broadcast action is the destination argument, and every pending field plus event
			// goes along as extras.
			Intent intent = new Intent(destination);
			intent.putExtra("order", order);
			intent.putExtra("playload", playload);
			intent.putExtra("event", event);
			intent.putExtra("cluSters", cluSters);
			intent.putExtra("commandIdentifierField", commandIdentifierField);
			BroadcastUtil.sendBroadcast(context, intent);
			getFragmentManager().popBackStack();
		} else {
			ToastUtil.showToast(context, R.string.setMovement);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Makes the root view focusable in touch mode and gives it focus each time the fragment
		// resumes.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * Twinkle speed bar listener; only the release of the bar acts.
	 */
	public class DimingSeekbarListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// Stored so that checking the twinkle box again restores this speed.
			rgbProcess=seekBar.getProgress();
			order = "010013";
			playload = RGBTimePlayloadCmd.getSelfChangeCmd(progress);
			cluSters = "0003";
			commandIdentifierField = 1;
		}
	}
}
