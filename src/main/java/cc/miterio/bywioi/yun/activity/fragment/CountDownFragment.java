/*
 * Shows and drives a countdown timer for one Wi-Fi outlet, found by the "uid" argument and the
 * logged-in user. On creation it registers a receiver, builds its widgets and two popups, and
 * sends a query command. The reply to that query (flag 1013) hides the progress bar. If time
 * remains, the reply also turns the switch on and starts mHandler's once-a-second tick. List taps
 * and the switch send commands through cdAction, each built by CDBase.getCountDownControlZCL with
 * a sequence that is the session id when the socket model is 2 and 0 otherwise. The fields count,
 * value and retSecond are shared by the click handlers, the receiver and the tick.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.adapter.CountTimeAdapter;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CDAction;
import cc.miterio.bywioi.core.CDBase;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import java.util.HashMap;
import java.util.Map;

public class CountDownFragment extends Fragment implements OnClickListener{
	private View view;
	private JNAction jnAction;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private View customView,customView2;
	private PopupWindow popupwindow,popupwindow2;
	private ImageView count_control;
	/**
	 * Seconds last sent as a countdown: -1 until one is sent, then set to 0 on cancel or
	 * switch-off.
	 */
	private int value=-1;
	private MicroSmartApplication wa;
	private SharedPreferences sp;
	/**
	 * Switch state read by onClick: 0 is off with the list hidden, 1 is on; the tick and the
	 * receiver also reset it to 0.
	 */
	private int count=0;
	private ListView listView;
	private  CDAction cdAction;
	/**
	 * Remaining seconds shown by mHandler; set from the device reply and lowered by one per tick.
	 */
	private int retSecond;
	private LinearLayout content_list,progressbar;
	private TextView countInfo,textView;
	private int  phonewidth,phoneheight;
	private WheelView min_wv;
	private WifiDevicesDao wifiDevicesDao;
	private Context context;
	private String uid;
	private WifiDevices wifiDevice;
	private CountTimeAdapter adapter;
	private MyReceiver receiver;
	/**
	 * Maps a list position to countdown seconds for the fixed presets; it is filled by initValue.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
	private JNBase jnBase=new JNBase();
	/**
	 * Sends the preset picked in the list, with msg.arg1 carrying the seconds; the item click
	 * posts it 500 ms later.
	 */
	private android.os.Handler Handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int number = msg.arg1;
				int seq = 0;

				// Every command in this class picks its sequence the same way: the application
				// session id when the socket model is 2, otherwise 0.
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					seq = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] data = CDBase.getCountDownControlZCL(wifiDevice.getUid(), seq, 0, 1, number);
				cdAction.cdControl(data, wifiDevice,TAG,true,4);
				value=number;
				break;
			
			}
		}
	};
	private final static String TAG = "CountDownFragment";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 view=inflater.inflate(R.layout.countdown, null);
		 Bundle bundle=getArguments();
		 if(bundle!=null){
			 uid=bundle.getString("uid");
		 }
		 wifiDevicesDao=new WifiDevicesDao(context);
		 cdAction=new CDAction(context);
		 // Every later command reads the outlet's uid from this record.
		 wifiDevice=wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		 // Drops a receiver left from an earlier view of this fragment, so only one stays
		 // registered under TAG.
		 if(receiver!=null){
				BroadcastUtil.unregisterBroadcast(receiver, context);
				receiver=null;
		 }
		 receiver=new MyReceiver();
		 BroadcastUtil.recBroadcast(receiver, context, TAG);
		 phonewidth=PhoneUtil.getViewWandH(getActivity())[0];
		 phoneheight=PhoneUtil.getViewWandH(getActivity())[1];
		 initView();
		 initValue();
		 
		 customView = LayoutInflater.from(context).inflate(R.layout.set_time, null);
		 popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		  
		 customView2 = LayoutInflater.from(context).inflate(R.layout.outline, null);
		 // The banner height scales with screen height: a 1920-pixel screen gives 1920*70/1136 =
		 // 118 pixels after integer division.
		 popupwindow2 = new PopupWindow(customView2, ViewGroup.LayoutParams.MATCH_PARENT,phoneheight*70/1136);
		 
		 //发送获得倒计时命令
		 int send = 0;
		 if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				send = MicroSmartApplication.getInstance().getSessionId();
			}
		 byte[] data1 = CDBase.getCountDownControlZCL(wifiDevice.getUid(), send, 1,1, 0);
		 // The third argument is 1 here, while the set and cancel calls pass 0 and the stop call
		 // passes 2; the reply is handled in MyReceiver.
		 cdAction.cdControl(data1, wifiDevice,TAG,true,4);
		 
		 //遍历状态 如果设备下线
			Map<String, Integer> deviceStatus= DeviceStatusManage.getDeviceStatus();
			Integer status = deviceStatus.get(wifiDevice.getUid());
			// A status of 0 or 1, or no recorded status, counts as reachable; any other value
			// shows the banner.
			if(status!=null&&(status!=0&&status!=1)){
				
				popupwindow2.setFocusable(true);
				 // The vertical offset also scales: 1920*120/1136 = 202 pixels below the top.
				 popupwindow2.showAtLocation(customView2,
		                    Gravity.TOP, 0, phoneheight*120/1136);
				 // Any touch on the banner dismisses it; returning false lets the touch carry on
				 // to the view.
				 customView2.setOnTouchListener(new OnTouchListener() {
					 
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindow2 != null && popupwindow2.isShowing()) {
								popupwindow2.dismiss();
							}
							return false;
						}
					});
				 ImageView cancel = (ImageView)customView2.findViewById(R.id.cancelout);
				 cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupwindow2 != null && popupwindow2.isShowing()) {
							popupwindow2.dismiss();
						}
					}
				});
			}
		 return view;
	}
	/*
	 * 初始化值
	 */
	private void initValue(){
		// Positions 1 to 3 are 10, 30 and 60 minutes. Position 0 is cancel and position 4 is the
		// custom entry, so neither has an entry here.
		map.put(1, 600);
		map.put(2, 1800);
		map.put(3, 3600);
	}
	/*
	 * 初始化组建
	 */
	private void initView(){
		content_list=(LinearLayout)view.findViewById(R.id.content_list);
		progressbar=(LinearLayout)view.findViewById(R.id.progressbar);
		
		ivTitleBtnLeft = (ImageButton)view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView)view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.count_down);
		count_control=(ImageView)view.findViewById(R.id.count_control);
		count_control.setOnClickListener(this);
		countInfo=(TextView)view.findViewById(R.id.countInfo);
		listView=(ListView)view.findViewById(R.id.count_time);
		listView.setVisibility(View.INVISIBLE);
		adapter=new CountTimeAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// MyReceiver reads this saved position back to re-highlight the row when the
				// device reports a running countdown.
				sp=context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
				Editor editor=sp.edit();
				editor.putInt("value", position);
				editor.commit();
				//取消倒计时
				if(position==0){
					// Cancel sends a count of 0, with the same third argument as a set.
					value=0;
					adapter.removeOtherSe(position);
					adapter.notifyDataSetChanged();
			
					int seq2 = 0;
					if(SocketModel.getModel(context, wifiDevice.getUid())==2){
						seq2 = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] data2 = CDBase.getCountDownControlZCL(wifiDevice.getUid(), seq2,0,1,0);
					cdAction.cdControl(data2, wifiDevice,TAG,true,4);
				}else if(position==4){
					adapter.removeOtherSe(position);
					adapter.notifyDataSetChanged();
					  Resources res = getActivity().getResources();
					  int[] r = PhoneTool.obtainResolution(context);
					  String min = res.getString(R.string.min);
					  popupwindow.setFocusable(true);
						popupwindow.showAtLocation(customView,Gravity.CENTER, 0, 0);
					 customView.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							}
							return false;
						}
					});
					 min_wv = (WheelView)customView.findViewById(R.id.min_wv);
					 min_wv.setCyclic(true);
					 // The wheel offers 1 to 180 minutes and wraps around.
					 min_wv.setAdapter(new NumericWheelAdapter(1,180));
					 min_wv.setLabel(min);
					 min_wv.setCurrentItem(30);
					 min_wv.setVisibleItems(5);
					 min_wv.setIsdrawlable(false);
					 // Sets the wheel text size to 5 percent of the first value from
					 // obtainResolution.
					 min_wv.TEXT_SIZE=5*r[0]/100;
					LinearLayout closeTime=(LinearLayout)customView.findViewById(R.id.closeTime);
					closeTime.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A command is sent only if the dialog is still open. The index plus
							// one gives the minutes, so the initial index of 30 sends 31 minutes,
							// which is 1860 seconds.
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();	
								int number = min_wv.getCurrentItem() + 1;	
								adapter.setValue(number+"");;
								int seq3 = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									seq3 = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] data3 =  CDBase.getCountDownControlZCL(wifiDevice.getUid(), seq3, 0, 1,number*60);
								cdAction.cdControl(data3, wifiDevice,TAG,true,4);
								value=number*60;

							}
						}
					});
				}else{
					//设置倒计时
					adapter.removeOtherSe(position);
					adapter.notifyDataSetChanged();
					Message message = new Message();
					message.what = 0;
					// Positions other than 0 and 4 are looked up in map; for example, position 2
					// sends 1800 seconds after 500 ms.
					message.arg1 = map.get(position);
					Handler.sendMessageDelayed(message, 500);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.count_control:
			
			//开机
			if(count==0){
				
				// Turning the switch on only shows the list; no command is sent until a row is
				// picked.
				count_control.setImageResource(R.drawable.kaiguan2);
				listView.setVisibility(View.VISIBLE);
				count=1;
				
			}else{//..关机
				count_control.setImageResource(R.drawable.kaiguan1);
				// Stops the tick first, so a queued message cannot show countInfo's text again.
				mHandler.removeMessages(What.SHOW_COUNTDOWN);
				countInfo.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
				int seqold=0;
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					seqold = MicroSmartApplication.getInstance().getSessionId();
				}
				// Passes a third argument of 2 and a last argument of 5, where the set and query
				// calls pass 0 or 1 and 4.
				byte[] dataold = CDBase.getCountDownControlZCL(wifiDevice.getUid(), seqold, 2, 1,0);
				cdAction.cdControl(dataold, wifiDevice,TAG,true,5);
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				count=0;
				value=0;
			}
			break;
		}
	}
	
	
	
	/**
	 * Ticks once a second until retSecond drops below 1, then hides the controls. Removing pending
	 * SHOW_COUNTDOWN messages before each re-send keeps only one tick queued, so repeated starts
	 * from the receiver don't speed up the countdown.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mHandler!=null && msg.what == What.SHOW_COUNTDOWN && countInfo!=null){
				countInfo.setText(DateUtil.getTimeStr(context, retSecond));
				if(retSecond < 1){
					mHandler.removeMessages(What.SHOW_COUNTDOWN);
					count_control.setImageResource(R.drawable.kaiguan1);
					listView.setVisibility(View.INVISIBLE);
					countInfo.setVisibility(View.INVISIBLE);
					count=0;
				}else{
					retSecond--;
					mHandler.removeMessages(What.SHOW_COUNTDOWN);
	       			mHandler.sendEmptyMessageDelayed(What.SHOW_COUNTDOWN, 1000);
				}
			}
       	}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver=null;
		}
		// Clears both handlers so no delayed preset send or tick runs after the fragment is
		// destroyed.
		Handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		System.gc();
	}
	  
	    @Override
	    public void onResume() {
	        super.onResume();
	       
	        // Lets the root view take focus in touch mode once the fragment is shown.
	        view.setFocusableInTouchMode(true);
	        view.requestFocus();
	    }

	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replies with flag 1013 are handled; buf holds the raw reply frame.
			int flag=intent.getIntExtra("flag",-1);
			byte[] buf = intent.getByteArrayExtra("receData");
			if(flag==1013){
				if(buf!=null){
					// Byte 22 is read as an unsigned status; only 0 is treated as a countdown
					// reply.
					int status = (buf[22] & 0xFF);
					if(status==0){
						content_list.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.INVISIBLE);
						// Reads an int at offset 24 and subtracts one: a reported 600 gives 599,
						// while a reported 1 gives 0 and takes the off branch.
						retSecond = StringUtil.byte2Int2(buf, 24)-1;
						if(retSecond > 0  && mHandler!=null){
							if(countInfo!=null){
								countInfo.setVisibility(View.VISIBLE);
								countInfo.setText(DateUtil.getTimeStr(context, retSecond));
								count_control.setImageResource(R.drawable.kaiguan2);
								listView.setVisibility(View.VISIBLE);
								count=1;
								sp=context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
								// This local value shadows the field, so the field keeps the last
								// seconds that were sent.
								int value=sp.getInt("value",-1);
								adapter.removeOtherSe(value);
								adapter.notifyDataSetChanged();
								// The first tick runs at once and shows the same number again
								// before lowering it.
								mHandler.sendEmptyMessage(What.SHOW_COUNTDOWN);
							}
						}else{
							count_control.setImageResource(R.drawable.kaiguan1);
							listView.setVisibility(View.INVISIBLE);
							count=0;
						}
					}else{
						// A non-zero status or a missing frame still swaps the progress bar for
						// the content, leaving the switch as it was.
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
}
