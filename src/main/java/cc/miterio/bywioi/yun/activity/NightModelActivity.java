/*
 * Sets up the cloud night-light mode for the device passed in the intent: its on/off switch, its
 * light colour and its active hours. On open it loads the stored YunSet and shows the switch
 * state, highlights soft or coloured light, and places the two seek-bar thumbs. A colour picked in
 * YunDuoSetRGBActivity comes back as a broadcast with event 109 and fills nightmode. Saving sends
 * status, nightmode and nightTime through JNAction and shows a progress dialog. The reply, with
 * flag 1016, is handled by MyReceiver; on success the values are written to YunSetDao and the
 * screen closes.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.MyDialog;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云朵夜灯模式设置
 * 类名称：NightModelActivity</br>
 */
public class NightModelActivity extends BaseFragmentActivity  implements View.OnClickListener {
	private Context context; //上下文
	private MyReceiver receiver; //广播
	private ImageButton ivTitleBtnLeft; //标题栏左按钮
	private ImageButton ivTitleBtnRight; //标题栏右按钮
	private TextView ivTitleName; //标题栏名称
	private TextView right; //完成按钮
	/**
	 * Always changed together with status; night drives the switch toggle and status is what gets
	 * sent and stored.
	 */
	private int night=0; //夜灯开关状态
	private ImageView night_control; //夜灯开关控件
	private TextView lightes; //柔光按钮
	private TextView rgb; //彩光按钮
	/**
	 * Holds "hue,saturation,light,white"; it stays empty until a stored setting or a colour
	 * broadcast fills it, and saving is refused while it is empty.
	 */
	private String nightmode=""; //夜灯模式
	/**
	 * Holds "startHour,0,endHour,0", e.g. "20,0,4,0".
	 */
	private String nightTime=""; //夜灯时间
	private JNAction jnAction;
	private WifiDevices wifiDevice; //设备实例
	private JNBase jnBase = new JNBase(); //获取JNBase实例
	private YunSetDao yunSetDao;
	private int status=0; //开关状态
	private LinearLayout nightSet; //夜灯模式内容
	private View nightView; //夜灯模式关闭内容
	private TextView error_tips; //失败提示
	private LinearLayout outline; //失败布局
	private Dialog progDialog;
	/**
	 * Maps a seek-bar index from 0 to 14 to an hour: 0→18 up to 6→24, then 7→1 up to 14→8.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	/**
	 * Inverse of map: turns a stored hour back into a seek-bar index.
	 */
	private Map<Integer, Integer> map2 = new HashMap<Integer, Integer>();
	
	@Override
	protected int getContentViewID() {
		return R.layout.nightmodel;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		progDialog = MyDialog.getMyDialog(context);
		AppManager.getAppManager().addActivity(this);
		initView();
		initNumber();
		jnAction = new JNAction(context);
		yunSetDao=new YunSetDao(context);
		// Every later use of wifiDevice (the DAO lookup, save and colour picker) needs this extra
		// to be present.
		wifiDevice=(WifiDevices)getIntent().getSerializableExtra("wifiDevice");
		// 注册广播
		if (receiver!=null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver=null;
		}
		// Listens on yunduoNightModel_action, which is both the destination given to the colour
		// picker and the action passed to jnControl for the save reply.
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoNightModel_action);

		SeekBarPressure barPressure=(SeekBarPressure)findViewById(R.id.seekBar);
		barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBarPressure sbp, double progressLow,
					double progressHigh, int mprogressLow, int mprogressHigh,
					double testLow, double testHigh) {
				// Rebuilds nightTime from the thumb indices, e.g. low 2 and high 10 give
				// "20,0,4,0".
				nightTime=map.get(mprogressLow)+",0,"+map.get(mprogressHigh)+",0";
			}
		});
		// With no stored row the screen keeps its defaults: switch off, nightmode empty and
		// nightTime empty.
		YunSet yunSet=yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
		if(yunSet!=null){
			int open=yunSet.getOpen();
			nightmode=yunSet.getNightmode();
			nightTime=yunSet.getTime();
			if(open==0){
				night_control.setImageResource(R.drawable.kaiguan1);
				night=0;
				status=0;
				nightView.setVisibility(View.VISIBLE);
				nightSet.setVisibility(View.GONE);
			}else if(open==1){
				night_control.setImageResource(R.drawable.kaiguan2);
				night=1;
				status=1;
				nightView.setVisibility(View.GONE);
				nightSet.setVisibility(View.VISIBLE);
			}
			// The fourth field of nightmode is the white value; 0 highlights coloured light, any
			// other value highlights soft light, matching defaultShow 1 and 2 in the receiver.
			if(Integer.parseInt(nightmode.split(",")[3])==0){
				rgb.setTextColor(getResources().getColor(R.color.c_00A87D));
				lightes.setTextColor(Color.WHITE);
			}else{
				lightes.setTextColor(getResources().getColor(R.color.c_00A87D));
				rgb.setTextColor(Color.WHITE);
			}
			// For example, "21,0,6,0" gives a low index of 3 (21→3) and a high index of 12 (6→12).
			String[] times=nightTime.split(",");
			int mini;
			int maxi;
			// A start hour of 0 or 17 puts the low thumb at index 0; any other hour is looked up
			// in map2.
			if(Integer.parseInt(times[0])==0|| Integer.parseInt(times[0])==17)
				mini=0;
			else
				mini=map2.get(Integer.parseInt(times[0]));
			barPressure.setProgressLowInt(mini);
			// An end hour of 0 or 9 puts the high thumb at index 14; any other hour is looked up
			// in map2.
			if(Integer.parseInt(times[2])==0|| Integer.parseInt(times[2])==9)
				maxi=14;
			else
				maxi=map2.get(Integer.parseInt(times[2]));
			barPressure.setProgressHighInt(maxi);
		}
	}

	/**
	 * 初始化时间段
	 */
	private void initNumber() {
		map.put(0, 18);
		map.put(1, 19);
		map.put(2, 20);
		map.put(3, 21);
		map.put(4, 22);
		map.put(5, 23);
		map.put(6, 24);
		map.put(7, 1);
		map.put(8, 2);
		map.put(9, 3);
		map.put(10, 4);
		map.put(11, 5);
		map.put(12, 6);
		map.put(13, 7);
		map.put(14, 8);
		
		map2.put(18, 0);
		map2.put(19, 1);
		map2.put(20, 2);
		map2.put(21, 3);
		map2.put(22, 4);
		map2.put(23, 5);
		map2.put(24, 6);
		map2.put(1, 7);
		map2.put(2, 8);
		map2.put(3, 9);
		map2.put(4, 10);
		map2.put(5, 11);
		map2.put(6, 12);
		map2.put(7, 13);
		map2.put(8, 14);
	}
	
	// 初始化控件
	private void initView() {
		nightSet=(LinearLayout)findViewById(R.id.nightSet);
		nightView=findViewById(R.id.nightView);
		error_tips=(TextView)findViewById(R.id.error_tips);
		outline=(LinearLayout)findViewById(R.id.outline);
		lightes = (TextView) findViewById(R.id.lightes);
		lightes.setOnClickListener(this);
		rgb=(TextView)findViewById(R.id.rgb);
		rgb.setOnClickListener(this);
		night_control=(ImageView)findViewById(R.id.night_control);
		night_control.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.nightModel);
		
		right=(TextView)findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.save);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Blocks saving until a colour exists, either loaded from the DAO or received from the
			// picker.
			if("".equals(nightmode)){
				ToastUtil.showToast(context, R.string.light_unset);
				return;
			}
			int format=0;
			// When SocketModel reports 2 for this uid, the application session id goes into the
			// command; otherwise 0 is sent.
			if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				format=MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] nodeRoute = jnBase.getRgbNightMode(wifiDevice.getUid(), format, nightmode,nightTime,status);
			// The reply is broadcast on yunduoNightModel_action, so MyReceiver handles it with
			// flag 1016.
			jnAction.jnControl(JsCmdHead.RESSETNIGHT, nodeRoute, wifiDevice, Constant.yunduoNightModel_action, true, 4);
			MyDialog.show(context, progDialog);
			break;
		case R.id.ivTitleBtnLeft:
			BroadcastUtil.unregisterBroadcast(receiver, context);
			finish();
			break;
		//更改夜灯开关状态
		case R.id.night_control:
			// Flips between 0 and 1 and shows either the off panel or the settings panel, the same
			// way initView does for the stored value.
			if(night==0){
				night_control.setImageResource(R.drawable.kaiguan2);
				night=1;
				status=1;
				nightView.setVisibility(View.GONE);
				nightSet.setVisibility(View.VISIBLE);
			}else if(night==1){
				night_control.setImageResource(R.drawable.kaiguan1);
				night=0;
				status=0;
				nightView.setVisibility(View.VISIBLE);
				nightSet.setVisibility(View.GONE);
			}
			break;
		//更改柔光颜色
		case R.id.lightes:
			Intent intent =new Intent(context, YunDuoSetRGBActivity.class);
			// defaultShow 2 opens the picker on soft light and mode 2 marks the result for night
			// mode; the picker's broadcast echoes both back.
			intent.putExtra("defaultShow", 2);
			intent.putExtra("mode", 2);
			intent.putExtra("destination", Constant.yunduoNightModel_action);
			intent.putExtra("wifiDevice", wifiDevice);
			startActivity(intent);
			break;
		//更改彩光颜色
		case R.id.rgb:
			Intent intent2 =new Intent(context, YunDuoSetRGBActivity.class);
			// Same as the soft-light button, but defaultShow 1 opens the picker on coloured light.
			intent2.putExtra("defaultShow", 1);
			intent2.putExtra("mode", 2);
			intent2.putExtra("destination", Constant.yunduoNightModel_action);
			intent2.putExtra("wifiDevice", wifiDevice);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 广播接收
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras default to -1, so a reply that lacks event, defaultShow or flag matches
			// none of the branches below.
			int event = intent.getIntExtra("event", -1);
			int hue = intent.getIntExtra("hue", -1);
			int saturation = intent.getIntExtra("saturation", -1);
			int light = intent.getIntExtra("light", -1);
			int white = intent.getIntExtra("white", -1);
			int mode = intent.getIntExtra("mode", -1);
			int defaultShow = intent.getIntExtra("defaultShow", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int flag=intent.getIntExtra("flag", -1);
			
			// Event 109 is the colour picker's result; defaultShow chooses which button to
			// highlight.
			if(event == 109){
				if(defaultShow==2){
					lightes.setTextColor(getResources().getColor(R.color.c_00A87D));
					rgb.setTextColor(Color.WHITE);
				}
				else if(defaultShow==1){
					rgb.setTextColor(getResources().getColor(R.color.c_00A87D));
					lightes.setTextColor(Color.WHITE);
				}
				setOpenStatus(hue, saturation, light, white, mode);
			}else if(flag==1016){
				if (receData != null) {
					// Byte 22 of the reply is the result code: 0 is success, 8 is offline, 1 is
					// send failure, and any other value is a general failure.
					int statues = receData[22] & 0xFF;
					if (statues == 0) { // 设置成功
						// Everything after the first 22 bytes is decoded as text and parsed for
						// ResSetNight.Status.
						int json_length = receData.length - 22;
						String json = StringUtil.bytesToString(receData, json_length, 22);
						String re = null;
						try {
							JSONObject object = new JSONObject(json);
							JSONObject jsonObject = object.getJSONObject("ResSetNight");
							re = jsonObject.getString("Status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only a "Success" status saves the values locally and closes the screen;
						// a parse failure leaves re null.
						if (re != null && re.equals("Success")) {
							outline.setVisibility(View.GONE);
							// The DAO returning 0 counts as success; the device has already
							// accepted the setting whatever the local write returns.
							if(yunSetDao.updYunSetNightModel(wifiDevice.getUsername(), wifiDevice.getUid(), status, nightmode, nightTime)==0){
								ToastUtil.showToast(context, R.string.successful);
							}else{
								ToastUtil.showToast(context, R.string.fail);
							}
							MyDialog.dismiss(progDialog);
							finish();
							BroadcastUtil.unregisterBroadcast(receiver, context);
						}
					}else if (statues == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}else if (statues == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}else{
						ToastUtil.showToast(context, R.string.fail);
						finish();
						MyDialog.dismiss(progDialog);
						BroadcastUtil.unregisterBroadcast(receiver, context);
					}
				}else{
					// Without a payload the event code reports connection state: 1001 asks to
					// check Wi-Fi, 1000 hides the error bar, and 1002 and 1017 show the offline
					// tip.
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
						MyDialog.dismiss(progDialog);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}
					if (event == 1017) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						MyDialog.dismiss(progDialog);
					}
				}
			}
		}
	}
	
	/**
	 * 设置色彩开关状态等等
	 * @param hue
	 * @param saturation
	 * @param light
	 * @param white
	 * @param mode
	 */
	private void setOpenStatus(int hue, int saturation, int light, int white,
			int mode) {
		// Only mode 2 results change nightmode, the mode both picker buttons request, so results
		// sent for other modes leave it unchanged.
		if(mode==2)
		nightmode=hue+","+saturation+","+light+","+white;
	}

}
