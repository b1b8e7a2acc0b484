/*
 * Shows the timing list of one device, chosen by the "uid" argument, and lets the user switch each
 * timing on or off, add a timing or edit one. The list is loaded from TimingDao on view creation
 * and on resume, and reloaded whenever the handler gets message 0 or 1. A toggle from
 * TimeCtrlListener flips the row's value, wraps a modify-table command in a transaction command,
 * sends it and shows a progress popup. MyReceiver takes the reply broadcast (flag 263), saves the
 * toggled timing and posts to the handler. Adding, or tapping a row in edit mode, replaces this
 * screen with YunduoTimmingSetFragment.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.core.TransactionOperationAction;
import cc.miterio.bywioi.core.TransactionOperationBo;
import cc.miterio.bywioi.core.TransactionOperationCmd;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.TimmingAdapter;
import cc.miterio.bywioi.yun.bo.MusicRadioTiming;
import cc.miterio.bywioi.yun.bo.RGBTiming;
import cc.miterio.bywioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.bywioi.yun.dao.RGBTimingDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class YunduoTimmingListFragment extends Fragment implements View.OnClickListener{
	/**
	 * Root view from onCreateView; it is also the anchor for the progress popup in
	 * TimeCtrlListener.
	 */
	private View view;
	private ImageButton ivTitleBtnLeft;
	private View customView;
	private ListView listView;
	private TextView ivTitleName;
	private int phonewidth;
	private int phoneheight;
	private PopupWindow popupwindow;
	private Context context;
	private MyReceiver receiver;
	private LinearLayout yun_timming_add_ll;
	private TextView right;
	private String uid;
	private LinearLayout listlinear ,musictop;
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private TimingDao timingDao;
	private List<Timing> list;
	private TimmingAdapter adapter;
	private byte[] timingCmd;
	private byte[] toCmd;
	private PopupWindow progress_popup;
	private View progress_view;
	/**
	 * Timing last toggled by TimeCtrlListener; MyReceiver saves whichever timing is held here when
	 * a success reply arrives, so a second toggle before the reply changes which row gets saved.
	 */
	private Timing timing;
	private MusicRadioTimingDao musicRadioTimingDao;
	private RGBTimingDao rgbTimingDao;
	private TransactionOperationAction transactionOperationAction;
	private ReadTablesAction readTablesAction;
	/**
	 * Reused for every toggle; toList is cleared before each send, so a transaction carries
	 * exactly one table operation.
	 */
	private TransactionOperationBo timingBo = new TransactionOperationBo();
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	private ImageButton ivTitleBtnRight;
	/**
	 * 0 is normal mode and 1 is edit mode; the right title text switches it, and row taps open the
	 * editor only while it is 1.
	 */
	private int edit=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yunduo_timing_list, null);
		Bundle bundle = getArguments();
		if (bundle!=null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		phonewidth=PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight=PhoneUtil.getViewWandH(getActivity())[1];
		customView=LayoutInflater.from(context).inflate(R.layout.outline, null);
		// Height scales 70 px of a 1136 px reference screen, multiplying before dividing to keep
		// precision: a 1920 px screen gives 1920*70/1136 = 118 px.
		popupwindow=new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT, phoneheight*70/1136);
		timingDao = new TimingDao(context);
		musicRadioTimingDao = new MusicRadioTimingDao(context);
		transactionOperationAction = new TransactionOperationAction(context);
		rgbTimingDao = new RGBTimingDao(context);
		readTablesAction = new ReadTablesAction(context);
		initWigdet();
		// Unregistering any earlier receiver first keeps a recreated view from leaving two
		// receivers on the "YunduoTimmingListFragment" tag.
		if (null!=receiver) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
		this.receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "YunduoTimmingListFragment");
		list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),wifiDevice.getUid());
		adapter = new TimmingAdapter(context, list, new TimeCtrlListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            	// The footer "add" row also counts as a position, equal to list.size();
            	// editTimming's bound check skips it.
            	if (edit==1) {
            		editTimming(position);
            		
				}
            
            }

        });
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);

		// A missing status, 0 or 1 shows nothing; any other value shows the outline banner
		// 120/1136 of the screen height below the top.
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if(status!=null && status.intValue()!=0
				&& status.intValue()!=1){
			  popupwindow.setFocusable(true);
				popupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, phoneheight*120/1136);
				// Returning false lets the touch still reach the banner's children, such as the
				// cancel image.
				customView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
						return false;
					}
				});
				ImageView cancel=(ImageView) customView.findViewById(R.id.cancelout);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupwindow != null
								&& popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
						
					}
				});
		}

		return view;
	}

	private void initWigdet() {
		listView=(ListView)view.findViewById(R.id.list2);
		// The listView parent with attachToRoot false gives the footer its layout params without
		// adding it twice; addFooterView places it after all rows.
		View viewbottom = getActivity().getLayoutInflater().inflate(R.layout.addbutton, listView, false);
		yun_timming_add_ll=(LinearLayout) viewbottom.findViewById(R.id.yun_timming_add_ll);
		yun_timming_add_ll.setOnClickListener(this);
		listView.addFooterView(viewbottom);
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.timingSet);
		right=(TextView)view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.main_edit);
		right.setOnClickListener(this);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight=(ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);

		progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
		// Full-screen progress popup, shown while a toggle waits for its reply and dismissed by
		// MyReceiver.
		progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(progress_popup,context);
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The old list instance is emptied before the new query result is handed to
		// adapter.refresh.
		list.clear();
		list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),wifiDevice.getUid());
		adapter.refresh(list);
		// Asks the device for tables 3, 7 and 8; replies come back as flag 13, event 0xff
		// broadcasts that reload the list.
		int [] tableNos ={3,7,8};
		readTablesAction.read(tableNos, wifiDevice.getUid(),"YunduoTimmingListFragment");	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.right:
			if (edit==0) {
				right.setText(R.string.txt_done);
				edit=1;
				
			}else {
				right.setText(R.string.main_edit);
				edit=0;
			}
			break;
			//添加定时
		case R.id.yun_timming_add_ll:
			// At most ten timings: with 9 the set screen opens, with 10 only a toast is shown.
			if (list.size()<10) {
				YunduoTimmingSetFragment timmingSetFragment = new YunduoTimmingSetFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				// "value" 1 opens the set screen for a new timing; editTimming passes 2 with the
				// timing to change.
				bundle.putInt("value", 1);
				timmingSetFragment.setArguments(bundle);
				FragmentManager manager = this.getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.set_content, timmingSetFragment);
				transaction.addToBackStack("YunduoTimmingSetFragment");
				transaction.commit();
			
			}else {
			  ToastUtil.showToast(context, R.string.timingTask);
			}
			break;
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
			
		}
	}
	/**
	 * Looks up the timing at the tapped position and forwards it, with its first RGB and
	 * music-radio timing for the same timing number, to the set screen.
	 */
	private void editTimming(int index) {
		if (list.size()>index) {
			Timing timing = list.get(index);
			int timeNo=timing.getTimmingNo();
			List<RGBTiming> rgbList = rgbTimingDao.queryAllRGBTiming(
					MicroSmartApplication.getInstance().getU_id(),
					wifiDevice.getUid(),timeNo);
			List<MusicRadioTiming> musicList = musicRadioTimingDao.queryAllMusicRadioTiming(MicroSmartApplication.getInstance().getU_id(), 
					wifiDevice.getUid(),timeNo);
			
			YunduoTimmingSetFragment timmingSetFragment = new YunduoTimmingSetFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putInt("value", 2);
			// Action type 2 is written onto the list element itself, not a copy made here.
			timing.setActionType(2);
			bundle.putSerializable("timing", timing);
			// Only the first RGB and first music-radio timing are forwarded; any others for the
			// same number are not passed on.
			if(rgbList!=null && rgbList.size()>0){
				RGBTiming rgbTiming =rgbList.get(0);
				rgbTiming.setActionType(2);
				bundle.putSerializable("rgbTiming", rgbTiming);
			}
			if(musicList!=null && musicList.size()>0){
				MusicRadioTiming musicRadioTiming = musicList.get(0);
				musicRadioTiming.setActionType(2);
				bundle.putSerializable("musicTiming",musicRadioTiming);
			}
			timmingSetFragment.setArguments(bundle);
			FragmentManager manager = this.getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.set_content, timmingSetFragment);
			transaction.addToBackStack("YunduoTimmingSetFragment");
			transaction.commit();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null!=receiver){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// removeCallbacksAndMessages(null) drops every pending message, so no reload runs after
		// teardown; the field is then nulled.
		if(null!=handler){
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		// musictop belongs to the activity, so it stays hidden after this fragment is gone.
		musictop.setVisibility(View.GONE);
		System.gc();
	}
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData =  intent.getByteArrayExtra("receData");
			// Reply to the remote table-modify command sent by TimeCtrlListener; every branch
			// dismisses the progress popup.
			if(flag == 263){//远程控制返回数据
				if(null!=receData){
					if (null != progress_popup) {
						PopupWindowUtil.disPopup(progress_popup);
					}
					// Byte 22 of the reply, read as unsigned, is the return status; the reply must
					// hold at least 23 bytes.
					int retStatus = receData[22] & 0xff;
					// Status 0 with a toggled timing saves it; updTiming returning 0 is taken as
					// success (reload plus success toast), any other row count shows a failure
					// toast.
					if(retStatus ==0x00 && null!=timing){
						int row = timingDao.updTiming(timing);
						if (row==0) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else {
							ToastUtil.showToast(context, R.string.oper_fail);
						}
					}else if(retStatus ==0x08 ){
						ToastUtil.showToast(context, R.string.yunduo_not_line);
						handler.sendEmptyMessage(0);
					}else {
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.showToast(context, R.string.oper_fail);
						handler.sendEmptyMessage(0);
					}
				}else {
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.showToast(context, R.string.oper_fail);
					handler.sendEmptyMessage(0);
				}
			}else if (flag == 13) {
				switch (event) {
				case 0xff://读表操作
					Message msg = new Message();
					msg.what=0;
					handler.sendMessage(msg);
					break;
					
				}
			}else if (flag == 0) {
				right.setText(R.string.txt_done);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://读表更新UI
				list.clear();
				list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),wifiDevice.getUid());
				adapter.refresh(list);
				break;
			case 1://修改后更新ui
				list.clear();
				list = timingDao.queryAllTimmingByUid(wifiDevice.getUsername(),wifiDevice.getUid());
				adapter.refresh(list);
				ToastUtil.showToast(context, R.string.oper_success);
				break;
			}
			
		};
	};
	/**
	 * Set on each row's toggle by the adapter; the clicked view's tag must hold that row's Timing.
	 */
	public class TimeCtrlListener implements View.OnClickListener {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			timing = (Timing) v.getTag();
			try {
					// Value 0 becomes 1 and any other value becomes 0; the same modify command is
					// then built from the updated timing.
					if (timing.getValue() == 0) {
						timing.setValue(1);
						timingCmd = new TableOperationCmd()
								.getModifyTableCmd(1, timing, "timming");
					} else {
						timing.setValue(0);
						timingCmd = new TableOperationCmd()
								.getModifyTableCmd(1, timing, "timming");
					}
					timingBo.setCmd(timingCmd);
					timingBo.setTableObject(timing);
					timingBo.setDataLen(timingCmd.length);
					toList.clear();
					toList.add(timingBo);
					// Session stays 0 unless SocketModel reports mode 2 for this device, in which
					// case the application's session id is used.
					int session = 0;
					if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
						session = MicroSmartApplication.getInstance().getSessionId();
					}
					toCmd = new TransactionOperationCmd()
							.getTransactionOperationCmd(wifiDevice.getUid(),session, toList);
					transactionOperationAction
							.tableManage(
									toCmd,wifiDevice,"YunduoTimmingListFragment",true,4);
					// The popup stays up until MyReceiver handles the flag 263 reply.
					progress_popup.showAtLocation(view, Gravity.CENTER,0, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}
}
