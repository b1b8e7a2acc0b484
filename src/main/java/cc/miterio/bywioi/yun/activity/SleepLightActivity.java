/*
 * Drives a sleep-light screen with two panels, one for a colour light and one for a white lamp,
 * and turns their gestures into control frames for one WiFi device. onCreate sizes every view from
 * the screen size, attaches listeners, then chooses which panel to show from the intent. Colour
 * picks are built by DMBase and sent through DmAction at once. Lamp brightness and colour
 * intensity are first debounced through two Handlers, which read the shared whiteValue and
 * colourValue fields when they fire. Tapping the small colour view on either panel swaps to the
 * other panel, and onDestroy broadcasts a sleep-set event before the activity leaves AppManager.
 */
package cc.miterio.bywioi.yun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DMBase;
import cc.miterio.bywioi.core.DmAction;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to touches on the colour frame, to the mode checkboxes, to clicks on the title and
 * centre buttons, and to the atmosphere radio group.
 */
public class SleepLightActivity extends Activity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private final String TAG = "RgbActivity";
	private ImageButton ivTitleBtnLeft;
	//视图组件
	private TextView ivTitleName,offlinetv;
	private ImageView titleiv,colorview,centerig;
	//控制操作类
	private DmAction dmAction;
	//设备信息类
	private WifiDevices wifiDevice;
	// 协议类
	private DMBase base = new DMBase();
	private Context context;
	private View buttomview;
	//视图组件
	private CheckBox twinklecb,atmospherecb,modelcb,rgbgroupcontrol;
	private LinearLayout twinkledetailly,atmospheredetailly,modelly,rgbly,lamply;
	private FrameLayout rgbframelayout;
	private ColorPickView rgbcolorpickview;
	/**
	 * Holds the three mode checkboxes in index order 0, 1, 2, so lastcheckbox can find the one to
	 * uncheck.
	 */
	private List<CheckBox> checkboxs;
	private RadioGroup radioGroup;
	private RadioButton rockrb,softrb,romanticrb,msoftrb,mromanticrb,mwarm_sweetrb,mtranquilityrb,mfreshrb,mhappyrb,mreadrb;
	private SeekBar twinkleseekbar;
	
	/**
	 * Index into checkboxs of the mode panel now open, or -1 when none is open and the bottom view
	 * is shown.
	 */
	private int lastcheckbox=-1;
	private final int RGB_SEEKBAR_MAX = 100;
	//屏幕的像素信息
	private int phonewidth,phoneheight;
	//设备类型（1表示彩灯，其他表示台灯）
	private int defaultShow = 1;
	
	private ImageView rgboffiv;
	
	//台灯部分
	private Lampradialseekbar lampradialseekbar;
	private TextView lampvaluetv;
	private ImageView lampcenterig,lampcolorview;
	/**
	 * 1 means the panel looks switched on and 2 means it looks switched off; onClick flips between
	 * the two.
	 */
	private int rgbstate=1,lampstate=1;
	private final int LAMPMAX=100;
	private FrameLayout lampframelayout;
	/**
	 * Each debounce Handler uses its own message code, so removing pending messages on one never
	 * cancels the other.
	 */
	private static final int lamp_seek_change=31;
	private static final int rgb_seek_change=32;
	// 白光的值
	private int whiteValue = 0;
	
	//RGB控制
	private int colourValue = 0;
	// RGB的颜色值
	private int redValue, greenValue, blueValue;
	/**
	 * onDestroy broadcasts order, playload and lightType with whatever values they hold at that
	 * moment.
	 */
	private String playload;
	private int lightType=1;
	private String order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamplight);
		// 添加Activity到堆栈
		context=this;
		AppManager.getAppManager().addActivity(this);
		//获取屏幕的像素信息
		phonewidth=PhoneUtil.getViewWandH(this)[0];
		// phonewidth and phoneheight must be set before the init methods run, because every size
		// below is a fraction of them.
		phoneheight=PhoneUtil.getViewWandH(this)[1];
		rgbly=(LinearLayout) findViewById(R.id.rgbly);
		lamply=(LinearLayout) findViewById(R.id.lamply);
		//初始化标题
		inittitle();
		initlampweight();
		//初始化彩灯
		initRgb();
		// dmAction is created after the listeners are attached, but those listeners only fire on
		// later user input, so it is set by the time they need it.
		dmAction = new DmAction(context);
		//接收到传递过来设备信息
		wifiDevice=(WifiDevices) this.getIntent().getSerializableExtra("wifiDevice");
		// Any type other than 1 selects the lamp panel, and a missing extra defaults to 1, the
		// colour panel.
		defaultShow=this.getIntent().getIntExtra("type", 1);
		// Without a device in the intent, the device held by the application is used, so every
		// later wifiDevice.getUid() call relies on one of the two being set.
		if(wifiDevice==null){
			wifiDevice= MicroSmartApplication.getInstance().getWifiDevices();
		}
		// This overrides the colour-panel title that inittitle has already set.
		if(defaultShow==1){
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
		}else{
			rgbly.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
		}
		
	}

	
	//初始化台灯视图
	private void initlampweight() {
		lampcenterig=(ImageView) findViewById(R.id.lampcenterig);
		// Sizes are given on a 640-px-wide design and scaled to the real width; on a 1080 px
		// screen the centre button gets 1080*150/640 = 253 px.
		FrameLayout.LayoutParams centeriglp=new FrameLayout.LayoutParams(phonewidth*150/640, phonewidth*150/640);
		centeriglp.gravity=Gravity.CENTER;
		lampcenterig.setLayoutParams(centeriglp);
		lampcenterig.setOnClickListener(this);
		lampvaluetv=(TextView) findViewById(R.id.lampvaluetv);
		lampframelayout=(FrameLayout) findViewById(R.id.lampframelayout);
		RelativeLayout.LayoutParams lampframelayoutlp=new RelativeLayout.LayoutParams(phonewidth*380/640, phonewidth*380/640);
		lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lampframelayout.setLayoutParams(lampframelayoutlp);
		lampradialseekbar=(Lampradialseekbar) findViewById(R.id.lampradialseekbar);
		lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
			@Override
			public void onLampIntensityChange(int angle) {
				// 设置白光的值
				int value=angle*100/360;
				// Integer division rounds down, so 180° gives 50 and 358° gives 99; angles above
				// 357 are snapped to 100 so the full circle reads 100%.
				if(angle>357){
					value=100;
				}
				whiteValue = value;
				lampvaluetv.setText(String.valueOf(value)+"%");
				// Each change cancels the pending send and schedules a new one, so a command goes
				// out only after 500 ms without a change, carrying the latest whiteValue.
				if (lampseekHandler.hasMessages(lamp_seek_change))
					lampseekHandler.removeMessages(lamp_seek_change);
				lampseekHandler.sendEmptyMessageDelayed(lamp_seek_change, 500);
			}
		});
		lampcolorview=(ImageView) findViewById(R.id.lampcolorview);
		RelativeLayout.LayoutParams lampcolorviewlp=new RelativeLayout.LayoutParams(phonewidth*80/640, phonewidth*80/640);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
		lampcolorviewlp.setMargins(0, 0, phonewidth*45/640, 0);
		lampcolorview.setLayoutParams(lampcolorviewlp);
		// Tapping the small colour view on the lamp panel switches to the colour panel and its
		// title, the reverse of the handler in initRgb.
		lampcolorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lamply.setVisibility(View.GONE);
				rgbly.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.rgb_title);
				ivTitleName.setText(R.string.rgb_turn);
			}
		});
	}

	// 初始化标题
	private void inittitle() {
		titleiv=(ImageView) findViewById(R.id.titleimageview);
		// The title icon's width scales with screen height on an 1136-px-tall design, and it fills
		// the bar's height.
		LinearLayout.LayoutParams titleimagelp=new LinearLayout.LayoutParams(phoneheight*60/1136, LinearLayout.LayoutParams.MATCH_PARENT);
		titleiv.setLayoutParams(titleimagelp);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		titleiv.setImageResource(R.drawable.rgb_title);
		ivTitleName.setText(R.string.rgb_turn);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	//初始化彩灯视图部分
	private void initRgb() {
		buttomview=findViewById(R.id.buttomview);
		rgbframelayout=(FrameLayout) findViewById(R.id.rgbframelayout);
		// The colour wheel frame is square, 460/640 of the screen width.
		LinearLayout.LayoutParams rgbframelayoutlp=new LinearLayout.LayoutParams(phonewidth*460/640, phonewidth*460/640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		// onTouch returns false, so touches on this frame are not consumed and still reach the
		// picker inside it.
		rgbframelayout.setOnTouchListener(this);
		rgbcolorpickview = (ColorPickView) findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp=new FrameLayout.LayoutParams(phonewidth*460/640, phonewidth*460/640);
		rgbcolorpickviewlp.gravity=Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		rgboffiv=(ImageView) findViewById(R.id.rgboffiv);
		// The off image shares the picker's layout parameters, so the two fill the same square
		// when centerig swaps them.
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		colorview=(ImageView) findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp=new LinearLayout.LayoutParams(phonewidth*80/640, phonewidth*80/640);
		colorview.setLayoutParams(colorviewlp);
		// Tapping the small colour view switches to the lamp panel and its title.
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);
			}
		});
		// 设置颜色拾取监听器
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int color) {
				// The chosen colour is split into its red, green and blue channels, which are kept
				// in fields and then turned into HSL.
				redValue = Color.red(color);
				greenValue = Color.green(color);
				blueValue = Color.blue(color);
				float[] hsl=ColorUtil.rgb2Hsl(redValue, greenValue, blueValue);
				//色调，饱和度，亮度
				int hue=0,saturation=0,lightness=0;
				hue=(int) hsl[0];
				saturation=(int) hsl[1];
				// Saturation is reduced to two values, 240 when the HSL value is above 1 and 0
				// otherwise.
				if(saturation>1)
					saturation=240;
				else
					saturation=0;
				lightness=(int) hsl[2];
				// Lightness is capped at 120 before it is passed to the picker and into the frame.
				if(lightness>120){
					lightness=120;
				}
				rgbcolorpickview.setlampangle(lightness);
				// Unlike intensity changes, each colour change builds and sends a frame at once,
				// with no debounce.
				byte[] dm = base.getRGBControlZCL(wifiDevice.getUid(), 0,"010011", hue,saturation,lightness, -1);
				dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
			}
		});
		// 设置亮度改变监听器
		rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
			@Override
			public void onIntensityChange(int intensity) {
				colourValue = intensity;
				// Same 500 ms debounce as the lamp: only the last intensity in a burst is sent,
				// through rgbseekHandler.
				if (rgbseekHandler.hasMessages(rgb_seek_change))
					rgbseekHandler.removeMessages(rgb_seek_change);
				rgbseekHandler.sendEmptyMessageDelayed(rgb_seek_change, 500);
			}
		});
		
		centerig=(ImageView) findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp=new FrameLayout.LayoutParams(phonewidth*90/640, phonewidth*90/640);
		centeriglp.gravity=Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		offlinetv=(TextView) findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity=Gravity.CENTER_HORIZONTAL;
		// Pushes the offline label down by 290/640 of the width, into the lower part of the
		// 460-wide wheel frame.
		offlinetvlp.setMargins(0, phonewidth*290/640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);
		twinklecb=(CheckBox) findViewById(R.id.twinklecb);
		atmospherecb=(CheckBox) findViewById(R.id.atmospherecb);
		modelcb=(CheckBox) findViewById(R.id.modelcb);
		rgbgroupcontrol=(CheckBox) findViewById(R.id.rgbgroupcontrol);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		// The order of adding must match the indices 0, 1, 2 used in onCheckedChanged.
		checkboxs=new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		// Atmosphere icons are square, 130/1920 of the screen height; on a 1920 px screen that is
		// 130 px.
		int atmospherecbwh=phoneheight*130/1920;
		Resources res=getResources();
		radioGroup=(RadioGroup) findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		
		rockrb=(RadioButton) findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
		softrb=(RadioButton) findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		softrb.setCompoundDrawables(null, softrbdrawable, null, null);
		romanticrb=(RadioButton) findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
		romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);
		// Mode icons use the same scaling at 90/1920 of the height, so they are smaller than the
		// atmosphere icons.
		int modelcbwh=phoneheight*90/1920;
		msoftrb=(RadioButton) findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
		mromanticrb=(RadioButton) findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
		mwarm_sweetrb=(RadioButton) findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);
		mtranquilityrb=(RadioButton) findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);
		mfreshrb=(RadioButton) findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
		mhappyrb=(RadioButton) findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
		mreadrb=(RadioButton) findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
		mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
		
		twinkledetailly=(LinearLayout) findViewById(R.id.twinkledetailly);
		atmospheredetailly=(LinearLayout) findViewById(R.id.atmospheredetailly);
		modelly=(LinearLayout) findViewById(R.id.modelly);
	}

	/**
	 * Returning false leaves the event unhandled, so the frame's children still get it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}
	
	//复选框被选中执行的操作
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps the mode panels exclusive. Example: with twinkle open (lastcheckbox 0), checking
		// atmosphere shows its panel, then setChecked(false) on twinkle calls this method again.
		// That inner call hides twinkle's panel and resets lastcheckbox to -1. The outer call then
		// sets lastcheckbox to 1 and hides the bottom view.
		int thischeckbox=-1;
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.twinklecb:
				thischeckbox=0;
				twinkledetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.atmospherecb:
				thischeckbox=1;
				atmospheredetailly.setVisibility(View.VISIBLE);
				break;
			case R.id.modelcb:
				thischeckbox=2;
				modelly.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Unchecking the previous box calls this method again with isChecked false, before
			// lastcheckbox is updated below.
			if(lastcheckbox!=-1){
				checkboxs.get(lastcheckbox).setChecked(false);
			}
			lastcheckbox=thischeckbox;
		}else if(isChecked==false){
			// rgbgroupcontrol has no listener attached, so only the three boxes handled here reach
			// this method.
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
			default:
				break;
			}
			// Resets only when the open box itself was unchecked; in the nested call during a
			// switch, the outer call then sets the new index.
			if(falsecheckbox==lastcheckbox){
				lastcheckbox=-1;
			}
			
		}
		// The bottom view shows only while no mode panel is open.
		if(lastcheckbox==-1){
			buttomview.setVisibility(View.VISIBLE);
		}else{
			buttomview.setVisibility(View.GONE);
		}
	}
	
	//设置白光的控制逻辑
	@SuppressLint("HandlerLeak")
	private Handler lampseekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread 500 ms after the last lamp change and reads whiteValue as it
			// stands then, not as it was when the message was posted.
			int dimValue = 0;
			dimValue = whiteValue;
			byte[] dm = base.getWhiteLampControlZCL(wifiDevice.getUid(), 0,"010001", dimValue);
			dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
		}

	};
	//设置彩光的控制逻辑
	@SuppressLint("HandlerLeak")
	private Handler rgbseekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sends only the latest colourValue, as the third value, with -1 for hue and
			// saturation and for the last argument.
			byte[] dm = base.getRGBControlZCL(wifiDevice.getUid(), 0,"010001", -1,-1,colourValue, -1);
			dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		case R.id.lampcenterig:
			// Toggles the lamp button's look: off clears the text and sets the dial to 0°, on
			// shows 100% and sets it to 360°.
			if(lampstate==1){
				lampvaluetv.setText("");
				lampstate=2;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
			}else if(lampstate==2){
				lampvaluetv.setText(String.valueOf(LAMPMAX)+"%");
				lampstate=1;
				lampcenterig.setImageResource(R.drawable.lamponig);
				lampradialseekbar.setangle(360);
			}
			break;
		case R.id.centerig:
			// Toggles between the colour wheel and the off image in the same square and swaps the
			// centre icon to match.
			if(rgbstate==1){
				rgbstate=2;
				rgbcolorpickview.setVisibility(View.GONE);
				rgboffiv.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgboffig);
			}else if(rgbstate==2){
				rgbstate=1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
			}
			break;
		default:
			break;
		}
	}

	//炫彩模式部分逻辑
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each of the three atmosphere buttons sends the same command string with its own last
		// argument, 1, 2 or 3; any other checked id sends nothing.
		if(checkedId==R.id.rockrb){
			byte[] dm = base.getRGBControlZCL(wifiDevice.getUid(), 0,"010012",-1, -1,-1,1);
			dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
		}else if(checkedId==R.id.softrb){
			byte[] dm = base.getRGBControlZCL(wifiDevice.getUid(), 0,"010012",-1, -1,-1, 2);
			dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
		}else if(checkedId==R.id.romanticrb){
			byte[] dm = base.getRGBControlZCL(wifiDevice.getUid(), 0,"010012",-1, -1,-1, 3);
			dmAction.dmControl(dm, wifiDevice, Constant.dmCtrlAction, true, 4);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells listeners of this action that the sleep screen has closed, sending event 2 and the
		// current order, playload and lightType.
		Intent intent=new Intent(Constant.yunduoSleepSet_action);
		intent.putExtra("order", order);
		intent.putExtra("playload", playload);
		intent.putExtra("lightType", lightType);
		intent.putExtra("event", 2);
		BroadcastUtil.sendBroadcast(context, intent);
		// Removes this activity from the AppManager stack it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
}
