/*
 * Lets the user pick a lamp setting for a timed event and sends it back by broadcast. The
 * white-lamp panel uses a radial dial and an on/off button; the RGB panel uses a colour picker, an
 * on/off mask, a twinkle speed bar and atmosphere and mode radio groups. Every handler rewrites
 * the same four fields (order, playload, cluSters, commandIdentifierField). Those fields together
 * describe the pending command. initView first builds the views, then seeds these fields from the
 * Intent and shows whichever panel cluSters selects. Saving broadcasts the four fields, plus the
 * event, to the action named by the destination extra, then closes the screen.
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
import cc.miterio.bywioi.core.RGBTimePlayloadCmd;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class ModelRGBSelectActivity extends BaseFragmentActivity implements
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private final String TAG="TimeRGBSelectActivity";
	private Context context;
	/**
	 * Taken from the Intent, or from the application instance when the extra is absent; it is only
	 * read at start-up here.
	 */
	private WifiDevices wifiDevice;// 设备
	/**
	 * Intent action used by saveRGBTime for the result broadcast; it comes from the "destination"
	 * extra.
	 */
	private String destination;
	/**
	 * Passed through unchanged from the "event" extra to the result broadcast; -1 when the extra
	 * is missing.
	 */
	private int event;

	private ImageView titleiv;
	private TextView ivTitleName;
	private TextView save_rgb_time_button;
	private ImageButton ivTitleBtnLeft;

	private LinearLayout rgbly;
	private LinearLayout lamply;
	private ColorPickView rgbcolorpickview;
	private ImageView rgboffiv;
	private ImageView lampcenterig;
	private FrameLayout lampframelayout;

	private Lampradialseekbar lampradialseekbar;
	private ImageView lampcolorview;
	private TextView lampvaluetv;
	private ImageView centerig;
	private ImageView colorview;
	/**
	 * Last colour reported by the picker; the intensity handler and the centre off button derive
	 * hue and saturation from it. It starts at 0 until the picker reports a colour.
	 */
	private int color;
	
	//竟然用到了三个数据
	private int r;
	private int g;
	private int b;
	private float[] hsl;
	private FrameLayout rgbframelayout;
	
	/**
	 * Shown only while no effect checkbox is checked (lastcheckbox == -1), and hidden as soon as
	 * one is.
	 */
	private View buttomview;
	private TextView offlinetv;
	
	private int phonewidth;
	private int phoneheight;
	private CheckBox twinklecb;
	private CheckBox atmospherecb;
	private CheckBox modelcb;
	private LinearLayout atmospheredetailly;
	private LinearLayout twinkledetailly;
	private LinearLayout modelly;
	/**
	 * Holds the twinkle, atmosphere and mode boxes in that order, so indices 0, 1 and 2 match the
	 * values kept in lastcheckbox.
	 */
	private List<CheckBox> checkboxs;
 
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

	/**
	 * 判断是否是刷新控件的值
	 */
	private boolean isfresh=true;

	private SeekBar twinkleseekbar;
	/**
	 * Index into checkboxs of the currently checked effect box, or -1 for none; used to keep at
	 * most one box checked.
	 */
	private int lastcheckbox=-1;
	/**
	 * 1 while the colour picker is shown and 2 while the off mask is shown; toggled by the centre
	 * button.
	 */
	private int rgbstate=1;
	/**
	 * 1 when the white lamp is shown as on and 2 when it is shown as off; the dial and the centre
	 * button both update it.
	 */
	private int lampstate=1;
	
	/**
	 * Together with playload, cluSters and commandIdentifierField it forms the pending command;
	 * saveRGBTime refuses to send while it is null or empty.
	 */
	private String order="010001";
	private String playload=RGBTimePlayloadCmd.getWhiteLamp(0);
	private int commandIdentifierField=0;
	private String cluSters="0800";
	/**
	 * Remembered twinkle speed, default 50; re-applied whenever the twinkle box is checked again.
	 */
	private int rgbProcess=50;
	@Override
	protected int getContentViewID() {
		return R.layout.time_rgb_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context=this;
		AppManager.getAppManager().addActivity(this);
		// Screen size must be read before the init methods run, because they size views as
		// fractions of it. The sizes are based on a 640-wide or 1136/1920-high design.
		phonewidth = PhoneUtil.getViewWandH(this)[0];
		phoneheight = PhoneUtil.getViewWandH(this)[1];

		rgbly=(LinearLayout)findViewById(R.id.rgbly);
		lamply=(LinearLayout)findViewById(R.id.lamply);
		// Views must be found before initRgbVal or initWhiteVal run, since those set their state.
		inittitle();
		initlampweight();
		initRgb();
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		event=getIntent().getIntExtra("event", -1);
		
		if (wifiDevice == null) {
			wifiDevice =MicroSmartApplication.getInstance().getWifiDevices();
		}
		 destination = getIntent().getStringExtra("destination");
		 // Intent values replace the field defaults; missing, empty or sentinel values fall back
		 // to the white-lamp defaults below.
		 cluSters=getIntent().getStringExtra("cluSters");
		 playload=getIntent().getStringExtra("playload");
		 commandIdentifierField=getIntent().getIntExtra("commandIdentifierField", 0);
		 if(cluSters==null||"".equals(cluSters)||"0000".equals(cluSters)){
			 cluSters="0800";
		 }
		 if(playload==null||"".equals(playload)||"0,0,0,0,0,0".equals(playload)){
				playload=RGBTimePlayloadCmd.getWhiteLamp(0);
		}
		// Only "0003" opens the RGB panel; any other cluSters, including the "0800" default, opens
		// the white-lamp panel.
		if("0003".equals(cluSters)){
			//如果cluSters等于0003代表是rbg	
			initRgbVal();
		}else{
			initWhiteVal();
		}	
		 
	}
	/**
	 * Restores the RGB panel from the incoming command. Checking a box or radio button here fires
	 * the same listeners as a tap, so those listeners rewrite playload from the restored
	 * selection. A malformed playload throws inside the try, leaving whatever was set before the
	 * failure.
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
			rgbstate=1;
			if(commandIdentifierField==7){
				order="010011";
			}else if(commandIdentifierField==1){
				order="010013";
				// rgbProcess must be set before twinklecb is checked, because the checkbox handler
				// rebuilds playload from rgbProcess.
				int value= Integer.parseInt(playload.split(",")[1]);
				rgbProcess=value;
				twinkleseekbar.setProgress(value);
				twinklecb.setChecked(true);
			}else if(commandIdentifierField==8){
				order="010012";
				// With no atmosphere button checked yet, checking the box changes nothing; the
				// radio button checked below triggers the group listener, which rebuilds playload.
				atmospherecb.setChecked(true);
				int value= Integer.parseInt(playload.split(",")[0]);
				if(value==1){
					rockrb.setChecked(true);
				}else if(value==2){
					softrb.setChecked(true);
				}else if(value==3){
					romanticrb.setChecked(true);
				}
			}else if(commandIdentifierField==9){
				order="010011";
				modelcb.setChecked(true);
				// Only the low byte of the first playload field is compared; a value that matches
				// none of the listed ones leaves no mode button checked.
				int Hue= Integer.parseInt(playload.split(",")[0])&0xff;
				if(Hue==38){
					msoftrb.setChecked(true);
				}else if(Hue==179){
					mromanticrb.setChecked(true);
				}else if(Hue==36){
					mwarm_sweetrb.setChecked(true);
				}else if(Hue==137){
					mtranquilityrb.setChecked(true);
				}else if(Hue==123){
					mfreshrb.setChecked(true);
				}else if(Hue==221){
					mhappyrb.setChecked(true);
				}else if(Hue==85){
					mreadrb.setChecked(true);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Restores the white-lamp panel. It only changes the dial when commandIdentifierField is 0;
	 * otherwise the panel opens with the dial as the layout left it.
	 */
	private void initWhiteVal() {
		try {
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
			if(commandIdentifierField==0){
				order="010001";
				// 如果点开始是灯亮的状态,将灯设置为关闭状态
				lampvaluetv.setText("");
				lampstate=2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				// Integer math truncates before Math.round, e.g. val 254 gives 25400/255 = 99
				// (99%), and an angle of 99*360/100 = 356.
				int val=Integer.parseInt(playload.split(",")[0])&0xff;
				int valShow=Math.round(val*100/255);
				if(valShow>0){
					lampvaluetv.setText(String.valueOf(valShow)+"%");
					lampstate=1;
					lampcenterig.setImageResource(R.drawable.lamponig);
					int angle=Math.round(valShow * 360 / 100);
					lampradialseekbar.setangle(angle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sizes and wires the white-lamp panel; e.g. on a 1080-pixel-wide screen the centre button
	 * becomes 1080*150/640 = 253 px square.
	 */
	private void initlampweight() {
		lampcenterig=(ImageView)findViewById(R.id.lampcenterig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 150 / 640, phonewidth * 150 / 640);
		centeriglp.gravity = Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		
		lampcenterig.setOnClickListener(this);
		lampvaluetv=(TextView)findViewById(R.id.lampvaluetv);
		lampframelayout=(FrameLayout)findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(
				phonewidth * 380 / 640, phonewidth * 380 / 640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		
		lampradialseekbar=(Lampradialseekbar)findViewById(R.id.lampradialseekbar);
		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
			public void onLampIntensityChange(int i) {
				isfresh=false;
				// Dial angle 0..360 maps to a brightness of 0..255 and then to a percentage, each
				// step truncating; e.g. angle 180 gives 45900/360 = 127, then 12700/255 = 49%.
				int value=Math.round(i * 255 / 360);
				int valShow=Math.round(value * 100 / 255);
				lampvaluetv.setText(String.valueOf(valShow)+"%");
				// A dial near zero shows 0% and is treated as off, but playload still carries the
				// computed value.
				if(valShow==0){
					lampcenterig.setImageResource(R.drawable.lampoffig);
					lampvaluetv.setText("");
					lampstate=2;
				}else{
					lampcenterig.setImageResource(R.drawable.lamponig);
					lampstate=1;
				}
				
				order = "010001";
				playload=RGBTimePlayloadCmd.getWhiteLamp(value);
				commandIdentifierField=0;
				cluSters="0800";
				
			}
		});
		
		lampcolorview=(ImageView)findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		
		lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		
		// Only switches the visible panel; the pending command is not changed until a control on
		// the RGB panel is used.
		lampcolorview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);
			}
		});
	}

	private void inittitle() {
		titleiv=(ImageView)findViewById(R.id.titleimageview);
		LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(
				phoneheight * 60 / 1136, LinearLayout.LayoutParams.MATCH_PARENT);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName = (TextView) this.findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		
		save_rgb_time_button = (TextView) this.findViewById(R.id.save_rgb_time_button);
		save_rgb_time_button.setText(R.string.save);
		
		save_rgb_time_button.setOnClickListener(this);
		
	}

	/**
	 * Builds the RGB panel: the colour picker, its off mask, the effect checkboxes and the radio
	 * groups. Radio icons are scaled to 130/1920 or 90/1920 of the screen height.
	 */
	private void initRgb(){	
		buttomview=this.findViewById(R.id.buttomview);
		 rgbframelayout=(FrameLayout)findViewById(R.id.rgbframelayout);
		LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(
				phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		 rgbframelayout.setOnTouchListener(this);
		 rgbcolorpickview=(ColorPickView)findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(
				phonewidth * 460 / 640, phonewidth * 460 / 640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv=(ImageView)findViewById(R.id.rgboffiv);
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		
		colorview=(ImageView)findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(
				phonewidth * 80 / 640, phonewidth * 80 / 640);
		colorview.setLayoutParams(colorviewlp);
		
		// Only switches back to the white panel; the pending command is left as it was.
		colorview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
			}
		});
		
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			public void onColorChange(int color) {
				 // The colour is stored so that later intensity changes and the off button reuse
				 // the same hue.
				 ModelRGBSelectActivity.this.color = color;
				 r = Color.red(color);
				 g=Color.green(color);
				 b=Color.blue(color);
				 hsl = ColorUtil.rgb2Hsl(r,g,b);
				 order = "010011";
				 cluSters="0003";
				 int h=(int) hsl[0];
				 int s=(int) hsl[1];
				 // Saturation collapses to two levels: anything above 1 becomes 240, otherwise 0.
				 if(s>1){
					 s=240;
				 }else{
					 s=0;
				 }
				 int l=(int) hsl[2];
				 // Lightness is capped at 120 before it goes into playload and before the picker's
				 // dial is moved to it.
				 if(l>120){
					 l=120;
				 }
				playload=RGBTimePlayloadCmd.getRGBColour(h, s, l);
				commandIdentifierField=7;
				
				rgbcolorpickview.setlampangle(l);
			}
		});
		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {

			public void onIntensityChange(int intensity) {
				 r = Color.red(color);
				 g=Color.green(color);
				 b=Color.blue(color);
				 hsl = ColorUtil.rgb2Hsl(r,g,b);
				 int h=(int) hsl[0];
				 int s=(int) hsl[1];
				 if(s>1){
					 s=240;
				 }else{
					 s=0;
				 }
				 // Here the picker's intensity replaces the colour's own lightness; hue and
				 // saturation come from the last colour picked.
				 int l=intensity;
				 if(l>120){
					 l=120;
				 }
				playload=RGBTimePlayloadCmd.getRGBColour(h, s, l);
				commandIdentifierField=7;
				order = "010011";
				 cluSters="0003";
			}

		});
		
		//设置蒙版上开关等
		centerig=(ImageView)findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(
				phonewidth * 90 / 640, phonewidth * 90 / 640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv=(TextView)findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth*290/640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);
		twinklecb=(CheckBox)findViewById(R.id.twinklecb);
		atmospherecb=(CheckBox)findViewById(R.id.atmospherecb);
		modelcb=(CheckBox)findViewById(R.id.modelcb);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		checkboxs=new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		int atmospherecbwh= phoneheight*130/1920;
		Resources res=getResources();
		 radioGroup = (RadioGroup)findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		modelrgGP=(RadioGroup)findViewById(R.id.modelrg);
		modelrgGP.setOnCheckedChangeListener(this);
		rockrb = (RadioButton)findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
		softrb = (RadioButton) findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);
		romanticrb = (RadioButton)findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);
		//model
		int modelcbwh=phoneheight*90/1920;
		msoftrb = (RadioButton)findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
		mromanticrb = (RadioButton)findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
		
		mwarm_sweetrb = (RadioButton)findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);
		
		mtranquilityrb = (RadioButton)findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);
		
		mfreshrb = (RadioButton)findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
		
		mhappyrb = (RadioButton)findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
		
		mreadrb = (RadioButton)findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
		
		twinkledetailly=(LinearLayout)this.findViewById(R.id.twinkledetailly);
		atmospheredetailly=(LinearLayout)findViewById(R.id.atmospheredetailly);
		modelly=(LinearLayout)findViewById(R.id.modelly);
		twinkleseekbar = (SeekBar) this.findViewById(R.id.twinkleseekbar);
		// Twinkle speed is applied only when the user releases the bar.
		twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
	
	}
	
	/**
	 * Commits the twinkle speed when a drag ends, so playload is built once per drag rather than
	 * on every progress step.
	 */
	public class DimingSeekbarListener implements
			SeekBar.OnSeekBarChangeListener {
		

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			int process = seekBar.getProgress();
			// Remembered so that re-checking the twinkle box later restores this speed.
			rgbProcess=seekBar.getProgress();
			order = "010013";
			playload=RGBTimePlayloadCmd.getSelfChangeCmd(process);
			cluSters="0003";
			commandIdentifierField=1;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets touches on the colour frame reach the picker underneath.
		return false;
	}

	
	/**
	 * Keeps the effect checkboxes mutually exclusive. Checking a new box unchecks the previous
	 * one, and that re-enters this method with isChecked false. The nested call hides the old
	 * detail panel and clears lastcheckbox while it still names the old box. Back in the outer
	 * call, lastcheckbox becomes the new index and the bottom view is hidden.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		int thischeckbox=-1;
		if (isChecked == true) {
			
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				thischeckbox=0;
				int process=rgbProcess;
				twinkleseekbar.setProgress(process);
				order = "010013";
				playload=RGBTimePlayloadCmd.getSelfChangeCmd(process);
				cluSters="0003";
				commandIdentifierField=1;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				thischeckbox=1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				if(radioGroup.getCheckedRadioButtonId()!=-1){
					// Re-applies an atmosphere already chosen, so re-checking the box restores its
					// command without a new radio tap.
					onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
				}
				break;
			case R.id.modelcb:
				thischeckbox=2;
				modelly.setVisibility(View.VISIBLE);
				if(modelrgGP.getCheckedRadioButtonId()!=-1){
					onCheckedChanged(modelrgGP, modelrgGP.getCheckedRadioButtonId());
				}
				break;
			}
			// Must run before lastcheckbox is overwritten; the nested callback compares against
			// the old index.
			if(lastcheckbox!=-1){
				checkboxs.get(lastcheckbox).setChecked(false);
			}
			lastcheckbox=thischeckbox;
			
		} else if (isChecked == false){
			
			int falsecheckbox=-1;
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				falsecheckbox=0;
				twinkledetailly.setVisibility(View.GONE);
				break;
			case R.id.atmospherecb:
				falsecheckbox=1;
				atmospheredetailly.setVisibility(View.GONE);
				break;
			case R.id.modelcb:
				falsecheckbox=2;
				modelly.setVisibility(View.GONE);
				break;
			}
			// Unchecking a box that is not the current one, as happens during the nested call,
			// leaves lastcheckbox alone.
			if(falsecheckbox==lastcheckbox){
				lastcheckbox=-1;
			}
		}
		if(lastcheckbox==-1){
			buttomview.setVisibility(View.VISIBLE);
		}else{
		
			buttomview.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		
		case R.id.centerig:
			// Turning RGB off keeps the last hue and saturation and sends lightness 0.
			if(rgbstate == 1){//如果点开始是开灯的状态，将灯关闭
				//先将颜色选择器关闭
				rgbstate = 2;
				rgbcolorpickview.setVisibility(View.GONE);
				rgboffiv.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgboffig);
				order ="010011";
				commandIdentifierField=7;
				cluSters="0003";
				r = Color.red(color);
				g=Color.green(color);
				b=Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(r,g,b);
				int h=(int) hsl[0];
				int s=(int) hsl[1];
				if(s>1){
					 s=240;
				 }else{
					 s=0;
				 }
				int l=0;
				playload=RGBTimePlayloadCmd.getRGBColour(h, s, l);
				
			}else if (rgbstate == 2){
				//先将颜色选择器打开
				rgbstate = 1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
				// Turning RGB back on clears order, so saving is refused until the user picks a
				// colour, intensity or effect.
				order = "";
			}
			break;
		case R.id.lampcenterig:
			// On/off toggle for the white lamp: off sends 0, on sends 254 and shows 100% with the
			// dial at a full 360.
			if(lampstate==1){
				lampvaluetv.setText("");
				lampstate=2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				order = "010001";
				playload=RGBTimePlayloadCmd.getWhiteLamp(0);
				commandIdentifierField=0;
				cluSters="0800";
			}else if(lampstate==2){
				lampvaluetv.setText(String.valueOf(100)+"%");
				lampstate=1;
				lampcenterig.setImageResource(R.drawable.lamponig);
				lampradialseekbar.setangle(360);
				order = "010001";
				cluSters="0800";
				commandIdentifierField=0;
				playload=RGBTimePlayloadCmd.getWhiteLamp(254);
			}
			break;
		case R.id.save_rgb_time_button:
			saveRGBTime();//保存添加时间
			break;
		}
	}


	/**
	 * Handles both radio groups, told apart by button id. Atmosphere buttons send preset 1, 2 or
	 * 3; mode buttons turn a fixed RGB triple into a colour command. It is also called directly
	 * when an effect box is re-checked.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==R.id.rockrb){
			order = "010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(1);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.softrb){
			order = "010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(2);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.romanticrb){
			order = "010012";
			playload=RGBTimePlayloadCmd.getRGBAtmosphere(3);
			cluSters="0003";
			commandIdentifierField=8;
		}else if(checkedId==R.id.msoftrb){
			controlModelColor(240,239,219);
		}else if(checkedId==R.id.mromanticrb){
			controlModelColor(175,117,238);
		}else if(checkedId==R.id.mwarm_sweetrb){
			controlModelColor(232,216,77);
		}else if(checkedId==R.id.mtranquilityrb){
			controlModelColor(41,157,242);
		}else if(checkedId==R.id.mfreshrb){
			controlModelColor(106,223,233);
		}else if(checkedId==R.id.mhappyrb){
			controlModelColor(226,93,156);
		}else if(checkedId==R.id.mreadrb){
			controlModelColor(136,216,147);
		}
	}
	
	/**
	 * Like a picked colour, except saturation is passed through unchanged and
	 * commandIdentifierField is 9, so initRgbVal later restores a mode button instead of treating
	 * it as a free colour.
	 */
	private void controlModelColor(int paramR,int paramG,int paramB) {
		 hsl = ColorUtil.rgb2Hsl(paramR,paramG,paramB);
		 order = "010011";
		 int h=(int) hsl[0];
		 int s=(int) hsl[1];
		 int l=(int) hsl[2];
		 if(l>120){
			 l=120;
		 }
		playload=RGBTimePlayloadCmd.getRGBColour(h, s, l);
		cluSters="0003";
		commandIdentifierField=9;
		
	}
	/**
	 * Sends the pending command as a broadcast to the destination action and closes the screen.
	 * With an empty order it only shows a toast and stays open.
	 */
	private void saveRGBTime() {
		if (order!= null &&!"".equals(order)) {
			Intent intent = new Intent(destination);
				intent.putExtra("order", order);
				intent.putExtra("playload", playload);
				intent.putExtra("event", event);
				intent.putExtra("cluSters", cluSters);
				intent.putExtra("commandIdentifierField", commandIdentifierField);
				BroadcastUtil.sendBroadcast(context, intent);	
			finish();
		} else {
			ToastUtil.showToast(context, R.string.setMovement);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in initView.
		AppManager.getAppManager().finishActivity(this);
	}
}
