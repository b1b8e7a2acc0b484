/*
 * Provides a screen for choosing a device's default light, either a coloured (RGB) level or a
 * plain white level, and either saves it to the device or hands it back to another screen. The
 * colour picker, the vertical slider, the white-level ring, the scene buttons and the centre
 * on/off icons all write the same shared fields (order, hue, saturation, light, white).
 * saveRGBTime reads those fields when Save is pressed. In mode 2 they are broadcast to the
 * destination named in the arguments. In mode 1 they are sent to the device, and MyReceiver
 * handles the device's reply, updates the stored setting and closes the fragment. A second path
 * posts to the handler, which reloads the stored white level into the ring.
 */
package cc.miterio.bywioi.yun.activity.fragment;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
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
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.ColorUtil;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.util.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own touch, checkbox, click and radio-group events, so each callback
 * below tells its sources apart by view id.
 */
public class YunDuoSetRGBFragment extends Fragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * Set in onCreate from getActivity(). It is used for every DAO, dialog, toast and broadcast
	 * call.
	 */
	private Context context;
	private View view;
	private String uid;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private Dialog progDialog;
	private MicroSmartApplication application;
	private JNBase jnBase;
	private JNAction jnAction;

	
	/**
	 * Read when the white ring is filled in, and written in MyReceiver after the device accepts a
	 * mode-1 save.
	 */
	private YunSetDao yunSetDao;//设置表数据操作类
	private ReadTablesAction readTablesAction;//读表
	//标题栏
	private ImageView titleiv;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;

	//组件
	private ImageView rgboffiv;
	private ImageView lampcenterig;
	private FrameLayout rgbframelayout;
	private VerticalSeekBar voice_seekbar;
	private ImageView colorview,lampcolorview;
	private View buttomview;
	private TextView offlinetv,lampvaluetv;
	private FrameLayout lampframelayout;
	private ColorPickView rgbcolorpickview;
	private Lampradialseekbar lampradialseekbar;//环形调光
	private PopupWindow popupwindow;
	private View customView;
	private TextView error_tips;
	private TextView save_rgb_time_button;
	private LinearLayout  outline,seekBarprogress,rgbly,lamply;
	/**
	 * Index into checkboxs of the menu checkbox that is currently checked, or -1 when none is;
	 * onCheckedChanged keeps this so at most one menu is open.
	 */
	private int lastcheckbox=-1;
	private CheckBox twinklecb,atmospherecb,modelcb;
	private LinearLayout twinkledetailly,atmospheredetailly,modelly;
	private ImageView  centerig;//中心图标
	private List<CheckBox> checkboxs;
	private RadioGroup radioGroup;
	private RadioButton rockrb,softrb,romanticrb,//情调
	msoftrb,mromanticrb,mwarm_sweetrb,mtranquilityrb,mfreshrb,mhappyrb,mreadrb;//情境
	private int phonewidth,phoneheight;
	/**
	 * Action string for the intent that saveRGBTime broadcasts in mode 2; it is taken from the
	 * "destination" argument.
	 */
	private String destination;//目的地广播名
	/**
	 * The last command code chosen: "010001" on the white-lamp paths, "010011" on the colour paths
	 * and "010012" for the three atmosphere buttons. In mode 1 a null or empty value stops the
	 * save with a toast.
	 */
	private String order;
	/**
	 * Values pending for the next save; each control overwrites all four together, so the last
	 * control touched wins.
	 */
	private int hue,saturation,light,white;
	//RGB相关
	private int r, g, b,color;
	/**
	 * Result of ColorUtil.rgb2Hsl; index 0 feeds hue, index 1 only decides saturation, index 2
	 * feeds light.
	 */
	private float[] hsl;//存储中间值
	//rgb状态
	private int rgbstate=1;
	//灯的状态
	private int lampstate=1;

	/**
	 * Only used when the white lamp is switched on: the ring is set to LAMPMAX-30, that is an
	 * angle of 70.
	 */
	private final  int LAMPMAX = 100;
	/**
	 * defaultShow 1 opens on the RGB panel and any other value on the white panel; mode -1 is the
	 * default when no argument is given, and saveRGBTime acts only on 1 or 2.
	 */
	private int defaultShow=1,mode;
	private MyReceiver receiver;
	/**
	 * The "saturation,hue,light,white" string built by saveRGBTime. MyReceiver writes it to the
	 * database once the device reports success.
	 */
	private String daymode="";//白天模式设置
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		application = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Sizes below are scaled from a 640-pixel-wide (or 1136/1920-pixel-high) design, e.g.
		// phonewidth*150/640 gives 253 px on a 1080-px-wide screen.
		view = inflater.inflate(R.layout.set_rgb_select, null);
		Bundle bundle = getArguments();
		if(bundle!=null){
			uid = bundle.getString("uid");
		}
		wifiDevicesDao =  new WifiDevicesDao(context);
		// Looks the device up by uid and the current user; if that finds nothing, the
		// application's current device is used a few lines below.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		rgbly = (LinearLayout) view.findViewById(R.id.rgbly);
		lamply = (LinearLayout) view.findViewById(R.id.lamply);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		yunSetDao = new YunSetDao(context);
		readTablesAction = new ReadTablesAction(context);
		// bundle is dereferenced here without the null check used for uid, so the fragment must be
		// created with arguments.
		defaultShow = bundle.getInt("defaultShow",1);
		mode =  bundle.getInt("mode",-1);
		// This fallback must run before initlampweight, which reads wifiDevice's uid and username
		// straight away.
		if (wifiDevice==null) { 
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		// Order matters: inittitle and initRgb assign titleiv, ivTitleName and seekBarprogress,
		// which the defaultShow branch below uses right away.
		inittitle();//初始化标题
		initlampweight();
		initRgb();//初始化RGB
		
		destination= bundle.getString("destination");
		//接收数据
		receiver = new MyReceiver();
		// Registers under the same name that onResume and saveRGBTime pass as the tag of their
		// requests.
		BroadcastUtil.recBroadcast(receiver, context, "YunDuoSetRGBFragment");
		progDialog = MyDialog.getMyDialog(context);
		customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// The banner's height scales with the screen, e.g. 1920*70/1136 = 118 px on a 1920-px-high
		// display.
		popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT,phoneheight*70/1136);
		
		// Chooses the starting panel; the colour-block buttons later switch panels and keep
		// defaultShow in step.
		if(defaultShow == 1){
			lamply.setVisibility(View.GONE);
			rgbly.setVisibility(View.VISIBLE);
			seekBarprogress.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.rgb_title);
			ivTitleName.setText(R.string.rgb_turn);
		}else{
			rgbly.setVisibility(View.GONE);
			seekBarprogress.setVisibility(View.GONE);
			lamply.setVisibility(View.VISIBLE);
			titleiv.setImageResource(R.drawable.lamp_title);
			ivTitleName.setText(R.string.lamp_turn);
		}
		
		jnBase = new JNBase();
		jnAction = new JNAction(context);
		// A device status of null, 0 or 1 shows nothing; any other status opens the banner under
		// the title bar at phoneheight*120/1136.
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if(status == null || status ==0 || status==1){
		}else{
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight*120/1136);
			// Any touch on the banner closes it. Returning false lets the touch go on to normal
			// handling.
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(popupwindow!=null&&popupwindow.isShowing()){
						popupwindow.dismiss();
					}
					return false;
				}
			});
			ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupwindow!=null&&popupwindow.isShowing()){
						popupwindow.dismiss();
					}
				}
			});
		}
		return view;
	}
	//初始化白灯
	private void initlampweight(){
			//中心灯图标
			lampcenterig = (ImageView) view.findViewById(R.id.lampcenterig);
			int centerSize = phonewidth*150/640;
			int centerSizeHeight = phonewidth*150/640;
			FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(centerSize, centerSizeHeight);
			centeriglp.gravity = Gravity.CENTER;
			lampcenterig.setLayoutParams(centeriglp);
			lampcenterig.setOnClickListener(this);

			lampvaluetv = (TextView) view.findViewById(R.id.lampvaluetv);
			//调光圈
			lampframelayout = (FrameLayout) view.findViewById(R.id.lampframelayout);
			int frameWidth = phonewidth*380/640;
			int frameHeight = phonewidth*380/640;
			RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
			lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lampframelayout.setLayoutParams(lampframelayoutlp);
			//初始化环形调光
			lampradialseekbar = (Lampradialseekbar) view.findViewById(R.id.lampradialseekbar);
			lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
				@Override
				public void onLampIntensityChange(int angle) {
					// The ring angle (0-360) becomes a percentage. E.g. angle 180 gives 50, so
					// white = (int)(50*2.55) = 127 and the label shows (int)(127/255.0*100) = 49%.
					int value = angle*100/360;
					// Without this override, 358*100/360 = 99, so the ring's end would never reach
					// full white 255.
					if(angle>357){
						value=100;
					}
					order ="010001";
					hue = 0;
					saturation = 0;
					light =0;
					white = (int) (value * 2.55);
					int valShow = (int)(white/255.0*100);
					lampvaluetv.setText(String.valueOf(valShow)+"%");
				}
			});
			// Stored settings hold day and night strings in the "saturation,hue,light,white" form
			// that saveRGBTime builds.
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(),wifiDevice.getUsername());
			if(yunSet!=null){
				String  daymode = yunSet.getDaymode();//白天模式
				String  night = yunSet.getNightmode();//夜间模式	
				if(mode==1){
					// Field 3 is the white level. E.g. white 127 puts the ring at
					// (int)((127/2.55)*3.6) = 179 degrees and shows 49%. Only a nonzero level
					// moves the ring.
					int angle = Integer.parseInt(daymode.split(",")[3])&0xff;//获取默认白光
					if(angle!=0&&angle>0){
						lampradialseekbar.setangle((int)((angle/2.55)*3.6));
						int valShow = (int)(angle/255.0*100);
						lampvaluetv.setText(String.valueOf(valShow)+"%");
					}
				}else if(mode==2){
					int angle = Integer.parseInt(night.split(",")[3])&0xff;//获取默认白光
					if(angle!=0&&angle>0){
						lampradialseekbar.setangle((int)((angle/2.55)*3.6));
						int valShow = (int)(angle/255.0*100);
						lampvaluetv.setText(String.valueOf(valShow)+"%");
					}
				}
			}

			//色块
			lampcolorview = (ImageView) view.findViewById(R.id.lampcolorview);
			int colorViewWidth = phonewidth*80/640;
			int colorViewHeight = phonewidth*80/640;
			RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(colorViewWidth, colorViewHeight);
			lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The block is anchored at the bottom right of its parent, lined up with the ring's
			// right edge and pulled in by phonewidth*45/640.
			lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.lampframelayout);
			lampcolorviewlp.setMargins(0, 0, phonewidth*45/640, 0);
			lampcolorview.setLayoutParams(lampcolorviewlp);
			// Switches to the RGB panel and resets the white side to off. Pending values are
			// cleared, so the next save carries the colour chosen afterwards.
			lampcolorview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lamply.setVisibility(View.GONE);
					rgbly.setVisibility(View.VISIBLE);
					seekBarprogress.setVisibility(View.VISIBLE);
					titleiv.setImageResource(R.drawable.rgb_title);
					ivTitleName.setText(R.string.rgb_turn);
					defaultShow=1;
					initRgbStatus();
				}
			});
			
	}
	//初始化标题栏
	private void inittitle(){
		titleiv = (ImageView) view.findViewById(R.id.titleimageview);
		LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight*60/1136, ViewGroup.LayoutParams.MATCH_PARENT);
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
	//初始化RGB
	private void initRgb(){
		seekBarprogress = (LinearLayout) view.findViewById(R.id.seekBarprogress);
		
		buttomview = view.findViewById(R.id.buttomview);
		//调光圈
		rgbframelayout = (FrameLayout) view.findViewById(R.id.rgbframelayout);
		LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(phonewidth, phonewidth*460/640);
		rgbframelayout.setLayoutParams(rgbframelayoutlp);
		rgbframelayout.setOnTouchListener(this);
		
		//滑动条
		voice_seekbar = (VerticalSeekBar) view.findViewById(R.id.voice_seekbar);
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(phonewidth*30/640, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(phonewidth*15/640, phonewidth*20/640, 0, phonewidth*20/640);
		voice_seekbar.setLayoutParams(params);
		// The slider's maximum of 120 is the same cap that every colour path applies to light.
		voice_seekbar.setMax(120);
		voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				 
					
					r = Color.red(color);
					g = Color.green(color);
					b = Color.blue(color);
					hsl = ColorUtil.rgb2Hsl(r,g, b);
					order="010011";
					int h = (int) hsl[0];
					int s = (int) hsl[1];
					if(s>1){
						s=240;
					}else{
						s=0;
					}
					int l = seekBar.getProgress();
					if(l>120){
						l=120;
					}
					order =  "010011";
					hue = h;
					saturation = s;
					light = l;
					white = 0;
			}
		});
		rgbcolorpickview = (ColorPickView) view.findViewById(R.id.rgbcolorpickview);
		FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(phonewidth*460/640, phonewidth*460/640);
		rgbcolorpickviewlp.gravity = Gravity.CENTER;
		rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
		//关图标
		rgboffiv = (ImageView) view.findViewById(R.id.rgboffiv);
		rgboffiv.setLayoutParams(rgbcolorpickviewlp);
		//色块
		colorview = (ImageView) view.findViewById(R.id.colorview);
		LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(phonewidth*80/640, phonewidth*80/640);
		colorview.setLayoutParams(colorviewlp);
		// Switches to the white panel and refills the ring from the stored setting for the current
		// mode, the same way initlampweight does.
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rgbly.setVisibility(View.GONE);
				seekBarprogress.setVisibility(View.GONE);
				
				lamply.setVisibility(View.VISIBLE);
				titleiv.setImageResource(R.drawable.lamp_title);
				ivTitleName.setText(R.string.lamp_turn);

				YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(),wifiDevice.getUsername());
				if(yunSet!=null){
					String  daymode = yunSet.getDaymode();//白天模式
					String  night = yunSet.getNightmode();//夜间模式	
					if(mode==1){
						int angle = Integer.parseInt(daymode.split(",")[3])&0xff;//获取默認白光
						if(angle!=0&&angle>0){
							lampradialseekbar.setangle((int)((angle/2.55)*3.6));
							int valShow = (int)(angle/255.0*100);
							lampvaluetv.setText(String.valueOf(valShow)+"%");
						}
					}else if(mode==2){
						int angle = Integer.parseInt(night.split(",")[3])&0xff;//获取默認白光
						if(angle!=0&&angle>0){
							lampradialseekbar.setangle((int)((angle/2.55)*3.6));
							int valShow = (int)(angle/255.0*100);
							lampvaluetv.setText(String.valueOf(valShow)+"%");
						}
					}
				}
			
				// Set before initWhiteLampStatus, which resets the RGB side's state and pending
				// values.
				defaultShow=2;
				initWhiteLampStatus();
			}
		});
		rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
			@Override
			public void onColorChange(int colores) {
				color = colores;
				r = Color.red(colores);
				g = Color.green(colores);
				b = Color.blue(colores);
				hsl = ColorUtil.rgb2Hsl(r,g, b);
				order =  "010011";
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				int l = (int) hsl[2];
				if(l>120){
					l=120;
				}
				// Moves the picker's own intensity ring to match the new light value.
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
				r = Color.red(color);
				g = Color.green(color);
				b = Color.blue(color);
				hsl = ColorUtil.rgb2Hsl(r,g, b);
				order = "010011";
				int h = (int) hsl[0];
				int s = (int) hsl[1];
				if(s>1){
					s=240;
				}else{
					s=0;
				}
				int l = intensity;
				if(l>120){
					l=120;
				}
				order = "010011";
				hue = h;
				saturation = s;
				light = l;
				white = 0;
			}
		});

		//中心灯图标
		centerig = (ImageView) view.findViewById(R.id.centerig);
		FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth*90/640, phonewidth*90/640);
		centeriglp.gravity = Gravity.CENTER;
		centerig.setLayoutParams(centeriglp);
		centerig.setOnClickListener(this);
		
		//离线文本
		offlinetv = (TextView) view.findViewById(R.id.offlinetv);
		FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
		offlinetvlp.setMargins(0, phonewidth*290/640, 0, 0);
		offlinetv.setLayoutParams(offlinetvlp);
		
		
		//按钮
		twinklecb = (CheckBox) view.findViewById(R.id.twinklecb);
		atmospherecb = (CheckBox) view.findViewById(R.id.atmospherecb);
		modelcb = (CheckBox) view.findViewById(R.id.modelcb);
		twinklecb.setOnCheckedChangeListener(this);
		atmospherecb.setOnCheckedChangeListener(this);
		modelcb.setOnCheckedChangeListener(this);
		// Insertion order gives the indexes 0, 1 and 2 that onCheckedChanged stores in
		// lastcheckbox.
		checkboxs= new ArrayList<CheckBox>();
		checkboxs.add(twinklecb);
		checkboxs.add(atmospherecb);
		checkboxs.add(modelcb);
		
		// Scene icons are sized from the screen height, e.g. 1920*130/1920 = 130 px for the
		// atmosphere row and 90 px for the scene row.
		int atmospherecbwh = phoneheight*130/1920;
		Resources res = this.getActivity().getResources();
		//情调相关
		radioGroup = (RadioGroup) view.findViewById(R.id.atmosphererg);
		radioGroup.setOnCheckedChangeListener(this);
		
		rockrb = (RadioButton) view.findViewById(R.id.rockrb);
		Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
		rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		rockrb.setCompoundDrawables(null,rockrbdrawable,null,null);
		
		softrb = (RadioButton) view.findViewById(R.id.softrb);
		Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
		softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		softrb.setCompoundDrawables(null,softrbdrawable,null,null);

		romanticrb = (RadioButton) view.findViewById(R.id.romanticrb);
		Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
		romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		romanticrb.setCompoundDrawables(null,romanticrbrbdrawable,null,null);

		//情境相关
		int modelcbwh = phoneheight*90/1920;
		msoftrb = (RadioButton) view.findViewById(R.id.msoftrb);
		Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
		msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		msoftrb.setCompoundDrawables(null,msoftrbdrawable,null,null);

		mromanticrb = (RadioButton) view.findViewById(R.id.mromanticrb);
		Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
		mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mromanticrb.setCompoundDrawables(null,mromanticrbdrawable,null,null);

		mwarm_sweetrb = (RadioButton) view.findViewById(R.id.mwarm_sweetrb);
		Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
		mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mwarm_sweetrb.setCompoundDrawables(null,mwarm_sweetrbdrawable,null,null);


		mtranquilityrb = (RadioButton) view.findViewById(R.id.mtranquilityrb);
		Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
		mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mtranquilityrb.setCompoundDrawables(null,mtranquilityrbdrawable,null,null);

		mfreshrb = (RadioButton) view.findViewById(R.id.mfreshrb);
		Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
		mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mfreshrb.setCompoundDrawables(null,mfreshrbdrawable,null,null);

		mhappyrb = (RadioButton) view.findViewById(R.id.mhappyrb);
		Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
		mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mhappyrb.setCompoundDrawables(null,mhappyrbdrawable,null,null);

		mreadrb = (RadioButton) view.findViewById(R.id.mreadrb);
		Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
		mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);//第一0是距左边距离，第二0是距上边距离，后两个分别是长宽
		mreadrb.setCompoundDrawables(null,mreadrbdrawable,null,null);
		//二级菜单
		twinkledetailly = (LinearLayout) view.findViewById(R.id.twinkledetailly);
		atmospheredetailly = (LinearLayout) view.findViewById(R.id.atmospheredetailly);
		modelly = (LinearLayout) view.findViewById(R.id.modelly);
		
	}
	//初始化灯、上次选中为rgb
	private void initWhiteLampStatus(){
		hue = 0;
		saturation = 0;
		light =0;
		white = 0;
		centerig.setImageResource(R.drawable.rgboffig);
		voice_seekbar.setProgress(0);
		rgbstate =2;
		rgboffiv.setVisibility(View.VISIBLE);
		rgbcolorpickview.setVisibility(View.GONE);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// This reads the argument, not the field, which the caller has just set to 2, so an
			// RGB-first fragment keeps its picker shown as on.
			int defaultShow = bundle.getInt("defaultShow",1);
			if(defaultShow == 1){
				rgbcolorpickview.setVisibility(View.VISIBLE);
				centerig.setImageResource(R.drawable.rgbonig);
				rgbstate =1;
			}
		}
	}
	//初始化RGB、上次选中为白灯
	private void initRgbStatus(){
		hue = 0;
		saturation = 0;
		light =0;
		white = 0;
		lampradialseekbar.setangle(0);
		lampcenterig.setImageResource(R.drawable.lampoffig);
		lampvaluetv.setText("");
		lampstate =2;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the frame's touches to its children and default handling.
		return false;
	}

	@Override
	public void onResume(){
		super.onResume();
		view.setFocusableInTouchMode( true );
		view.requestFocus();
		// Asks for table 11 each time the fragment resumes, tagged with the name the receiver is
		// registered under.
		int[] tableNos = new int[1];
		tableNos[0] = 11;
		readTablesAction.read(tableNos, wifiDevice.getUid(), "YunDuoSetRGBFragment");
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous box calls this method again for it. E.g. checking atmospherecb
		// while twinklecb is last: the inner call sees 0 == lastcheckbox and clears it, then the
		// outer call sets lastcheckbox to 1 and hides the bottom view.
		int thischeckbox = -1;
		if (isChecked) {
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
			}
		
			// setChecked(false) only fires the listener when the state really changes, so this
			// does not loop.
			if(lastcheckbox!=-1){
				checkboxs.get(lastcheckbox).setChecked(false);//取消上一个选中的
			}
			lastcheckbox = thischeckbox;
		}else if(!isChecked){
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
			// Only the open tab's own uncheck clears lastcheckbox; that is how the recursive call
			// above keeps the new selection.
			if(falsecheckbox == lastcheckbox){
				lastcheckbox=-1;
			}
		}

		//没有选中的按钮时显示底部视图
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
			getFragmentManager().popBackStack();
			break;
		case R.id.lampcenterig:
			// Toggles the white lamp; both branches use "010001" and zero colour values.
			if(lampstate == 1){
				order =  "010001";
				hue = 0;
				saturation = 0;
				light =0;
				white = 0;
				lampradialseekbar.setangle(0);
				lampcenterig.setImageResource(R.drawable.lampoffig);
				lampvaluetv.setText("");
				lampstate = 2;
			}else if(lampstate == 2){
				order =  "010001";
				hue = 0;
				saturation = 0;
				light =0;
				white = 100;
				// The label's 19% is what the ring angle of 70 gives through the ring's own
				// formula: 70*100/360 = 19.
				lampradialseekbar.setangle(LAMPMAX-30);
				int valShow = 19;
				lampvaluetv.setText(valShow+"%");
				lampcenterig.setImageResource(R.drawable.lamponig);
				lampstate = 1;
			}
			break;
		case R.id.centerig:
			// Toggles the RGB side: off sends light 0, on sends light 100 with the slider at its
			// 120 maximum; both use hue 125 and saturation 240.
			if(rgbstate == 1){
				voice_seekbar.setProgress(0);
				order =  "010011";
				hue =  125;
				saturation = 240;
				light =0;
				white = 0;
				centerig.setImageResource(R.drawable.rgboffig);
				rgbstate = 2;
				rgboffiv.setVisibility(View.VISIBLE);
				rgbcolorpickview.setVisibility(View.GONE);
			}else if(rgbstate == 2){
				voice_seekbar.setProgress(120);
				order =  "010011";
				hue =  125;
				saturation = 240;
				light = 100;
				white = 0;
				centerig.setImageResource(R.drawable.rgbonig);
				rgbstate = 1;
				rgboffiv.setVisibility(View.GONE);
				rgbcolorpickview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.save_rgb_time_button:
			//保存时给设备发送白天设置、或给UI发送数据
			saveRGBTime();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The three atmosphere buttons only change order and leave the pending colour values as
		// they were; the seven scene buttons load a fixed colour through controlModelColor.
		if(checkedId == R.id.rockrb){//摇滚
			order= "010012";
		}else if(checkedId == R.id.softrb){//柔和
			order= "010012";
		}else if(checkedId == R.id.romanticrb){//浪漫
			order= "010012";
		}else if(checkedId == R.id.msoftrb){//柔和
			controlModelColor(240, 239, 219);
		}else if(checkedId == R.id.mromanticrb){//浪漫
			controlModelColor(175, 117, 238);
		}else if(checkedId == R.id.mwarm_sweetrb){//温馨甜蜜
			controlModelColor(232, 216, 77);
		}else if(checkedId == R.id.mtranquilityrb){//宁静
			controlModelColor(41, 157, 242);
		}else if(checkedId == R.id.mfreshrb){//新鲜
			controlModelColor(106, 223, 233);
		}else if(checkedId == R.id.mhappyrb){//快乐
			controlModelColor(226, 93, 156);
		}else if(checkedId == R.id.mreadrb){//阅读
			controlModelColor(136, 216, 147);
		}
	}
	/**
	 * 模式下的颜色控制
	 * @param red
	 * @param green
	 * @param blue
	 */
	private void controlModelColor(int red,int green,int blue){
		// Applies the same rules as the picker: saturation above 1 becomes 240, otherwise 0, and
		// light is capped at 120. White is always cleared.
		hsl = ColorUtil.rgb2Hsl(red,green, blue);
		order="010011";
		int h = (int) hsl[0];
		int s = (int) hsl[1];
		if(s>1){
			s=240;
		}else{
			s=0;
		}
		int l = (int) hsl[2];
		if(l>120){
			l=120;
		}
		hue = h;
		saturation = s;
		light = l;
		white = 0;
	}

	/**
	 * 保存RGB时间
	 */
	private void saveRGBTime() {
		if(order!=null&&!"".equals(order)){
		}

		// Mode 2 hands the values back by broadcast and closes at once; mode 1 sends them to the
		// device and waits for MyReceiver; other modes do nothing.
		if(mode==2){
			Intent intent = new Intent(destination);
			intent.putExtra("hue", hue);
			intent.putExtra("saturation", saturation);
			intent.putExtra("light", light);
			intent.putExtra("white", white);
			intent.putExtra("defaultShow", defaultShow);
			intent.putExtra("mode", mode);
			// event 109 goes along with the values to the destination receiver.
			intent.putExtra("event", 109);
			BroadcastUtil.sendBroadcast(context,intent);
			getFragmentManager().popBackStack();
		}else if(mode==1){
			// Field order is saturation, hue, light, white. E.g. RGB switched on gives
			// "240,125,100,0", and index 3 is what the ring code reads back as the white level.
			daymode = saturation+","+hue+","+light+","+white;
			if(order==null||"".equals(order)){//判断有收到数据为前提
				ToastUtil.showToast(context, R.string.light_unset);
			}else{
				int sessionId = 0;
				// A nonzero session id is used only when SocketModel reports model 2 for this
				// device; otherwise 0 is sent.
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = jnBase.getRgbOpenDefaultStatus(wifiDevice.getUid(), sessionId, daymode);
				jnAction.jnControl(JsCmdHead.RESSETDAY, jn, wifiDevice, "YunDuoSetRGBFragment", true,4);
				// The dialog stays up until MyReceiver's flag 1016 branch dismisses it.
				MyDialog.show(context, progDialog);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the handler is cleared; a table-read answer queued
		// before that still reaches onReceive, which then finds the handler null and skips it.
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null ;
		}
		if(handler!=null){
			// removeCallbacksAndMessages(null) already clears every pending message, including
			// what 0.
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}

	/**
	 * Handles replies addressed to this fragment. Flag 1016 finishes a mode-1 save and flag 13
	 * with event 255 asks the handler to reload the white ring.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * 获取数据
			 */
			byte[] receData = intent.getByteArrayExtra("receData");
			int flag  = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);

			if(flag==1016){
				if(receData!=null){
					// Byte 22 is the reply status: 0 leads to parsing a ResSetDay status, 8 shows
					// the outline message and 1 shows irCodeSendFail; in each case the dialog is
					// dismissed and the fragment popped.
					int statues = receData[22]&0xff;
					if(statues==0){
						//解析设置套件返回值
						int offset = receData.length - 22;
						String result = StringUtil.bytesToString(receData,  offset, 22);
						String re = null;
						try {
							re = (new JSONObject(result)).getJSONObject("ResSetDay").getString("Status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSON error leaves re null, which falls through to the failure toast.
						if (re!=null&&re.equals("Success")) {
							outline.setVisibility(View.GONE);
							// Writes the daymode string built in saveRGBTime. The success toast is
							// shown only when the DAO returns 0.
							int number = yunSetDao.updYunSetMorenModel(wifiDevice.getUsername(), wifiDevice.getUid(), daymode);
							if(number==0){
								ToastUtil.showToast(context, R.string.successful);
							}else{
								ToastUtil.showToast(context, R.string.fail);
							}
							MyDialog.dismiss(progDialog);
							getFragmentManager().popBackStack();
							// The receiver is unregistered here as well as in onDestroy.
							BroadcastUtil.unregisterBroadcast(receiver,context);
						}else{
							MyDialog.dismiss(progDialog);
							ToastUtil.showToast(context, R.string.fail);
						}
					}else if(statues==8){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						getFragmentManager().popBackStack();

					}else if(statues==1){
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						getFragmentManager().popBackStack();
					}
				}else{
					// With no payload, event 1001 shows check_wifi, 1002 shows the outline message
					// and 1000 hides it; each of these closes the fragment.
					MyDialog.dismiss(progDialog);
					if(event ==1001){
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						getFragmentManager().popBackStack();
					}
					if(event==1000){
						outline.setVisibility(View.GONE);
						MyDialog.dismiss(progDialog);
						getFragmentManager().popBackStack();
					}
					if(event ==1002){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
						getFragmentManager().popBackStack();
					}
				}
			}else if (flag == 13) {
				switch (event) {
				case 255:
					Message message = new Message();
					message.what = 0x00;
					// The handler is nulled in onDestroy, so a late broadcast is ignored instead
					// of touching released views.
					if(handler!=null){
						handler.sendMessage(message);
					}
					break;
				}
			}
		}
	}

	/**
	 * Created with no Looper argument, so it runs handleMessage on the thread that built the
	 * fragment. Message 0 re-reads the stored setting and refreshes the white ring and label.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x00:
				YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(),wifiDevice.getUsername());
				if(yunSet!=null){
					String  daymode = yunSet.getDaymode();//白天模式
					String  night = yunSet.getNightmode();//夜间模式	
					if(mode==1){
						// Same decoding as in initlampweight: field 3 is the white level, and only
						// a nonzero level moves the ring.
						int angle = Integer.parseInt(daymode.split(",")[3])&0xff;//获取默認白光
						if(angle!=0&&angle>0){
							lampradialseekbar.setangle((int)((angle/2.55)*3.6));
							int valShow = (int)(angle/255.0*100);
							lampvaluetv.setText(String.valueOf(valShow)+"%");
						}
					}else if(mode==2){
						int angle = Integer.parseInt(night.split(",")[3])&0xff;//获取默認白光
						if(angle!=0&&angle>0){
							lampradialseekbar.setangle((int)((angle/2.55)*3.6));
							int valShow = (int)(angle/255.0*100);
							lampvaluetv.setText(String.valueOf(valShow)+"%");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
