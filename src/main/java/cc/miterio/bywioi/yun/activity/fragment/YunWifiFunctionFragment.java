/*
 * Shows a device's WiFi repeat switch, sends on/off commands for it and updates the switch from
 * the device's replies. onCreateView loads the device for the "uid" argument and registers
 * MyReceiver for broadcasts tagged "YunWifiFunctionFragment". It then paints the switch from the
 * stored YunSet ap value and pops an offline banner when the cached device status is neither 0 nor
 * 1. A tap on the switch sends a command through MDAction and shows a progress popup. MyReceiver
 * dismisses that popup on a 1012 reply, flips statues and saves the new ap value.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

public class YunWifiFunctionFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Context context;
	private String uid;
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private MyReceiver receiver;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private YunSetDao yunSetDao;
	private LinearLayout editpass;
	private PopupWindow popupwindow;
	private ImageView wifi_control;
	/**
	 * statues is 1 while the switch shows on (kaiguan1) and 0 while off; ap holds the value the
	 * receiver saves, 1 for on and 2 for off.
	 */
	private int statues=0,ap=0;
	private LinearLayout outline;
	private TextView error_tips;
	private View customView;
	private MDAction mdAction;
	private PopupWindow popupWindow;
	private int phonewidth;
	private int phoneheight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.wififunction, null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
		}
		wifiDevicesDao=new WifiDevicesDao(context);
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// onCreateView can run again on the same fragment before onDestroy, so any earlier
		// receiver is unregistered first and only one listener stays registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver=new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "YunWifiFunctionFragment");
		mdAction = new MDAction(context,2);
		yunSetDao=new YunSetDao(context);
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// The banner height is scaled from 70 px on a 1136 px tall reference; multiplying before
		// dividing keeps precision, e.g. a 1920 px height gives 1920*70/1136 = 118.
		popupwindow = new PopupWindow(customView, android.view.ViewGroup.LayoutParams.FILL_PARENT, phoneheight *70/ 1136);
		initlayout();
		if(wifiDevice!=null){
			// This local shadows the ap field and defaults to 1, so a device without a stored
			// YunSet is shown as on.
			int ap=1;
			YunSet yunSet=yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(),wifiDevice.getUsername());
			if(yunSet!=null){
				ap=yunSet.getAp();
			}
			if (ap==1) {
				wifi_control.setImageResource(R.drawable.kaiguan1);
				statues=1;
			} else {
				wifi_control.setImageResource(R.drawable.kaiguan2);
				statues=0;
			}
		}
		// Status is boxed and is null when there is no device or no cached entry; the null test
		// must come before the comparisons, which unbox it.
		Integer status = wifiDevice == null ? null : DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if(status != null && status != 0 && status != 1){
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView,Gravity.TOP, 0, phoneheight*120/ 1136);
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					return false;
				}
			});
			final ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					
				}
			});
		}
		return view;
	}
	private void initlayout() {
		error_tips=(TextView) view.findViewById(R.id.error_tips);
		outline=(LinearLayout) view.findViewById(R.id.outline);
		editpass=(LinearLayout) view.findViewById(R.id.editpass);
		editpass.setOnClickListener(this);
		wifi_control=(ImageView) view.findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_repeat);
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.editpass:
			// Opens the password editor in set_content with the same uid; the back-stack entry
			// lets popBackStack return here. Relies on wifiDevice having been found in
			// onCreateView.
			YunEditWifiPassFragment fragment=new YunEditWifiPassFragment();
			Bundle bundle=new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			fragment.setArguments(bundle);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        transaction.replace(R.id.set_content, fragment);
	        transaction.addToBackStack("EditWifiPassFragment");
	        transaction.commit();
			break;
		case R.id.wifi_control:
			int sessionId=0;
			int model= SocketModel.getModel(context,wifiDevice.getUid());
			if(model== 2){
				sessionId= MicroSmartApplication.getInstance().getSessionId();
			}
			// The last argument asks for the opposite of the current state, 1 when the switch is
			// off and 2 when it is on. The session id is filled in only when SocketModel reports
			// model 2, otherwise 0 is sent.
			if (statues == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,3, 1);
				mdAction.mdControl(md, wifiDevice, "YunWifiFunctionFragment", true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,3, 2);
				mdAction.mdControl(md, wifiDevice, "YunWifiFunctionFragment", true);
			}
			// A new full-screen progress popup is built for each tap and stays up until MyReceiver
			// handles the 1012 reply.
			View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus(); 
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}
	/**
	 * Only flag 1012 is acted on, and every 1012 broadcast dismisses the progress popup whether or
	 * not reply data came with it.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1012) {
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22 of the reply is read unsigned as the result code. 0 applies the
					// change, 8 shows the offline text and 1 shows the send-failure text; other
					// codes change nothing.
					int status=receData[22]&0xFF;
					if(status==0){
						outline.setVisibility(View.GONE);
						// The switch is flipped locally rather than read from the reply: on
						// becomes off with ap 2, and off becomes on with ap 1.
						if(statues==1){
							wifi_control.setImageResource(R.drawable.kaiguan2);
							statues=0;
							ap=2;
						}else{
							wifi_control.setImageResource(R.drawable.kaiguan1);
							statues=1;
							ap=1;
						}
						int number=yunSetDao.updYunSetAp(wifiDevice.getUsername(), wifiDevice.getUid(), ap);
						// The toast is chosen from the update's returned count: 0 shows the
						// success text and any other count shows the failure text.
						if(number==0){
							ToastUtil.showToast(context, R.string.successful);
						}else{
							ToastUtil.showToast(context, R.string.fail);
						}
					}else if(status==8){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if(status==1){
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
				}else{
					// Without a payload the event code drives the banner: 1001 asks to check WiFi,
					// 1002 shows offline and 1000 hides it. 1015 only toasts a set failure.
					PopupWindowUtil.disPopup(popupWindow);
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
					}
					if(event == 1002){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1015) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			}
		}
		
	}
}
