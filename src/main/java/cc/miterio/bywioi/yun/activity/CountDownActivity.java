/*
 * Lets the user start, watch and stop a device countdown chosen from a fixed list of durations. On
 * start it asks the device through CDAction whether a countdown is running. Replies come back as
 * broadcasts on Constant.yunduoCountdown_action to MyReceiver, which reads the remaining seconds
 * and starts mHandler ticking the display once per second. Picking a list row saves its position,
 * and Handler sends the set command half a second later. Tapping the switch while it is on sends
 * the stop command and clears the display, and onDestroy releases both handlers and the receiver.
 */
package cc.miterio.bywioi.yun.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CDAction;
import cc.miterio.bywioi.core.CDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.activity.adapter.TimeSetAdapter;

import java.util.HashMap;
import java.util.Map;

public class CountDownActivity extends BaseFragmentActivity implements View.OnClickListener{
	private ImageButton ivTitleBtnLeft;//返回
	private TextView ivTitleName;//标题栏名字
	private ImageView count_control;//开关
	private TextView countInfo;//当前倒计时信息
	private ListView listView;//倒计时时间列表
	private CDAction cdAction;
	private Context context;
	private WifiDevices wifiDevice;
	private TimeSetAdapter adapter;
	/**
	 * Switch state: 0 means off with the list hidden and 1 means on with the list shown; onClick
	 * toggles on it, and MyReceiver and mHandler reset it.
	 */
	private int count=0;
	/**
	 * Seconds still to show, set from each device reply and decremented by mHandler on each
	 * displayed tick.
	 */
	private int retSecond;
	private SharedPreferences sp;
	private String[] timesArr;
	private MyReceiver receiver;
	private LinearLayout content_list,progressbar;//缓冲图标
	
	/**
	 * Maps a list position to a countdown length in seconds; initValue fills it and a row click
	 * reads it.
	 */
	private Map<Integer,Integer> map=new HashMap<Integer,Integer>();
		@Override
		protected int getContentViewID() {
			return R.layout.countdown;
		}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = CountDownActivity.this;
		AppManager.getAppManager().addActivity(this);
		initView();
		timesArr=context.getResources().getStringArray(R.array.time);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		cdAction = new CDAction(context);
		// Unregisters any earlier receiver before creating a new one, so two receivers never
		// handle the same replies.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.yunduoCountdown_action);
		initValue();
		// The session id goes into the command only when the device's model is 2; otherwise 0 is
		// sent.
		int wifimodel = SocketModel.getModel(context, wifiDevice.getUid());
		int sessionId = 0;
		if (wifimodel == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		//查询看当前是否在工作
		byte[] buffer = CDBase.getCountDownControlZCL(wifiDevice.getUid(), sessionId, 1, 1, 0);
		// The reply arrives as a broadcast on the same action, and MyReceiver restores the switch
		// and list if a countdown is running.
		cdAction.cdControl(buffer, wifiDevice, Constant.yunduoCountdown_action,true,4);
	}

	/**
	 * 
	 * 数值键
	 */
	private void initValue() {
		// Covers positions 0 to 8 of the list; for example row 4 gives 1800 seconds (30 minutes)
		// and row 8 gives 10800 (three hours).
		map.put(0,300);
		map.put(1,600);
		map.put(2,900);
		map.put(3,1200);
		map.put(4,1800);
		map.put(5,2400);
		map.put(6,3600);
		map.put(7,7200);
		map.put(8,10800);
	}
	@SuppressLint("HandlerLeak")
	private Handler Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://发送倒计时时间
				int time=msg.arg1;
				int wifimodel = SocketModel.getModel(context, wifiDevice.getUid());
				int sessionId = 0;
				if (wifimodel == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// Mode 0 carries the chosen seconds, so row 1 sends 600, while the query in
				// initView and the stop in onClick pass 0 seconds.
				byte[] buffer = CDBase.getCountDownControlZCL(wifiDevice.getUid(), sessionId, 0, 1,time);
				cdAction.cdControl(buffer, wifiDevice, Constant.yunduoCountdown_action,true,4);
				break;
			default:
				break;
			}
		};
	};
	private void initView() {
		content_list = (LinearLayout) findViewById(R.id.content_list);
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.count_down);
		count_control=(ImageView) findViewById(R.id.count_control);
		count_control.setOnClickListener(this);
		countInfo=(TextView) findViewById(R.id.countInfo);
		listView=(ListView) findViewById(R.id.count_time);
		listView.setVisibility(View.INVISIBLE);
		adapter = new TimeSetAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									// MyReceiver reads this saved position back to re-highlight
									// the row when a later reply reports a running countdown.
									sp=context.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor=sp.edit();
									editor.putInt("value", position);
									editor.commit();
									adapter.removeOtherSe(position);
									adapter.notifyDataSetChanged();
									Message message = new Message();
									message.what = 0;
									message.arg1 =map.get(position);
									// The command itself is built and sent half a second later in
									// Handler's case 0, not inside this click callback.
									Handler.sendMessageDelayed(message, 500);
								}

							});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft://退出界面
			finish();
			break;
		case R.id.count_control://开关倒计时
			// Turning the switch on only reveals the list, and nothing is sent until a row is
			// picked.
			if(count==0){
				count_control.setImageResource(R.drawable.kaiguan2);
				listView.setVisibility(View.VISIBLE);
				count=1;
			}else{
				count_control.setImageResource(R.drawable.kaiguan1);
				listView.setVisibility(View.INVISIBLE);
				//关闭倒计时
				int wifimodel = SocketModel.getModel(context, wifiDevice.getUid());
				int sessionId = 0;
				if (wifimodel == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// Mode 2 stops the countdown on the device, and the local tick below is cancelled
				// without waiting for a reply.
				byte[] buffer = CDBase.getCountDownControlZCL(wifiDevice.getUid(), sessionId, 2, 1, 0);
				cdAction.cdControl(buffer, wifiDevice, Constant.yunduoCountdown_action,true,5);
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				mHandler.removeMessages(What.SHOW_COUNTDOWN);
				countInfo.setText("");
				count=0;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both queues keeps a pending tick or a delayed set command from running against
		// a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		Handler.removeCallbacksAndMessages(null);
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flag 1013 replies are handled, and every branch of one hides the progress bar
			// and shows the content.
			int flag=intent.getIntExtra("flag", -1);
			byte[] buf=intent.getByteArrayExtra("receData");
			if(flag==1013){
				if(buf!=null){
					// The status byte sits at offset 22, and masking with 0xff reads it as 0 to
					// 255 instead of a negative byte.
					int status = buf[22] & 0xff;
					if (status == 0) {
						content_list.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.INVISIBLE);
						// One second is taken off the reported value, so a reply of 600 leaves 599
						// to display.
						retSecond=(StringUtil.byte2Int2(buf, 24))-1;//返回的是秒数
						// A remaining time of zero or less counts as no running countdown and
						// turns the switch off.
						if(retSecond>0&&mHandler!=null){
							if(countInfo!=null){
							countInfo.setVisibility(View.VISIBLE);
							countInfo.setText(DateUtil.getTimeStr(context, retSecond));
							count_control.setImageResource(R.drawable.kaiguan2);
							listView.setVisibility(View.VISIBLE);
							count=1;
							sp=context.getSharedPreferences("CountDown", Context.MODE_PRIVATE);
							// The value defaults to -1 when no row was ever saved.
							int value=sp.getInt("value", -1);
							adapter.removeOtherSe(value);
							adapter.notifyDataSetChanged();
							mHandler.sendEmptyMessage(What.SHOW_COUNTDOWN);
							}
						}else{
							count_control.setImageResource(R.drawable.kaiguan1);
							listView.setVisibility(View.INVISIBLE);
							count=0;
						}
					} else {
						content_list.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.INVISIBLE);
					}
				}else{
					content_list.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	/**
	 * Ticks the remaining time on screen, and the stop path in onClick and onDestroy removes its
	 * pending messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Each tick shows retSecond, then decrements it. For example, a value of 3 is shown as 3,
		// 2, 1, 0 and the tick then stops. Removing pending SHOW_COUNTDOWN messages before posting
		// keeps at most one tick queued, so a new reply does not speed up the count.
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case What.SHOW_COUNTDOWN:
					if (countInfo != null) {
						countInfo.setText(DateUtil.getTimeStr(context, retSecond));
						if (retSecond < 1) {// 计时结束
							mHandler.removeMessages(What.SHOW_COUNTDOWN);
							count_control.setImageResource(R.drawable.kaiguan1);
							listView.setVisibility(View.INVISIBLE);
							countInfo.setVisibility(View.INVISIBLE);
							count=0;
						} else {
							retSecond--;
							mHandler.removeMessages(What.SHOW_COUNTDOWN);
							mHandler.sendEmptyMessageDelayed(What.SHOW_COUNTDOWN, 1000);
						}
					}
					break;
				}
			}
		};
	};
}
