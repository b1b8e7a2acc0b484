/*
 * Shows a device's wifi repeater switch and a link to the wifi password editor. onCreateView loads
 * the device record and its stored YunSet, sets the switch image and statues from the saved ap
 * value, and registers MyReceiver under the tag "WifiFunctionFragment". Tapping the switch sends
 * an MDAction command and covers the screen with a progress popup. The reply comes back as a
 * broadcast with flag 1012, which dismisses the popup and, on success, flips statues and the image
 * and saves the new ap value. Since statues changes only on a successful reply, taps made before
 * then send the same command.
 */
package cc.miterio.bywioi.bamboo;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class WifiFunctionFragment extends Fragment implements OnClickListener {

	private View view;
	// 控件
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private LinearLayout editpass;
	private LinearLayout outline;
	private TextView error_tips;
	private ImageView wifi_control;

	private MyReceiver receiver;
	private MicroSmartApplication wa;
	private PopupWindow popupWindow;
	private WifiDevicesDao wifiDevicesDao; // wifi插座dao
	private WifiDevices wifiDevice; // 当前设备
	private String uid;
	private Context context;
	private YunSetDao yunSetDao;// 云朵dao类
	/**
	 * Mirrors the switch image: 1 while kaiguan1 is shown and 0 while kaiguan2 is. onClick reads
	 * it to pick the command, and MyReceiver flips it.
	 */
	private int statues = 0;
	/**
	 * Value saved through updYunSetAp after a successful toggle: 1 when the switch moves to
	 * kaiguan1 and 2 when it moves to kaiguan2. The local ap in onCreateView is a separate
	 * variable.
	 */
	private int ap = 0;// 设置ap模式
	private int phonewidth;
	private int phoneheight;
	private View customView2;
	private PopupWindow popupwindow2;
	private MDAction mdAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wififunction, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// Unregisters a receiver left from an earlier pass, so that only one stays registered when
		// the view is created again.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "WifiFunctionFragment");
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		customView2 = LayoutInflater.from(context).inflate(R.layout.outline,
				null);
		popupwindow2 = new PopupWindow(customView2,
				LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
		mdAction = new MDAction(context, 2);
		yunSetDao = new YunSetDao(context);
		initlayout();
		// A missing YunSet counts as ap 1, so the switch starts on kaiguan1 with statues 1; any
		// stored value other than 1 gives kaiguan2 and statues 0.
		if (wifiDevice != null) {
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(
					wifiDevice.getUid(), wifiDevice.getUsername());
			int ap;
			if (yunSet != null) {
				ap = yunSet.getAp();
			} else {
				ap = 1;
			}
			if (ap == 1) {
				wifi_control.setImageResource(R.drawable.kaiguan1);
				statues = 1;
			} else {
				wifi_control.setImageResource(R.drawable.kaiguan2);
				statues = 0;
			}
		}
		// A missing device yields a null status, so the popup stays hidden; it shows only for a
		// recorded status other than 0 or 1.
		Integer status = wifiDevice == null ? null : DeviceStatusManage.getDeviceStatus().get(
				wifiDevice.getUid());
		if (status == null || status == 0 || status == 1) {
		} else {
			popupwindow2.setFocusable(true);
			popupwindow2.showAtLocation(customView2, Gravity.TOP, 0,
					phoneheight * 120 / 1136);
			customView2.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow2 != null && popupwindow2.isShowing())
						popupwindow2.dismiss();
					return false;
				}
			});
			ImageView cancel = (ImageView) customView2
					.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupwindow2 != null && popupwindow2.isShowing())
						popupwindow2.dismiss();
				}
			});
		}
		return view;
	}

	private void initlayout() {
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		editpass = (LinearLayout) view.findViewById(R.id.editpass);
		editpass.setOnClickListener(this);
		wifi_control = (ImageView) view.findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_repeat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.wifi_control:
			// The session id stays 0 unless SocketModel reports model 2 for this device. The last
			// argument is 1 when statues is 0 and 2 when it is 1. So from kaiguan2 the command
			// carries 1, and a successful reply then sets ap to 1 and shows kaiguan1.
			int sessionId = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			if (statues == 0) {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(),
						sessionId, 3, 1);
				mdAction.mdControl(md, wifiDevice, "WifiFunctionFragment", true);
			} else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(),
						sessionId, 3, 2);
				mdAction.mdControl(md, wifiDevice, "WifiFunctionFragment", true);
			}
			// A new full-screen progress popup is created on each tap and stored in popupWindow,
			// which MyReceiver dismisses when the reply arrives.
			View progress_view = LayoutInflater.from(context).inflate(
					R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.editpass:
			// The password editor receives this device's uid and replaces the content area. Adding
			// it to the back stack lets its back action return here.
			EditWifiPassFragment four = new EditWifiPassFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("uid", wifiDevice.getUid());
			four.setArguments(bundle3);
			FragmentManager manager2 = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction2 = manager2.beginTransaction();
			transaction2.replace(R.id.id_content, four);
			transaction2.addToBackStack("EditWifiPassFragment");
			transaction2.commit();
			break;
		default:
			break;
		}
	}

	// 广播接收器
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Only flag 1012 is handled, and both branches dismiss the progress popup before
			// updating the view.
			if (flag == 1012) {
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22, read unsigned, is the reply status: 0 toggles the switch, 8 and 1
					// show an error text in the outline row, and any other value only dismisses
					// the popup.
					int status = receData[22] & 0xFF;
					if (status == 0) {
						outline.setVisibility(View.GONE);
						if (statues == 1) {
							wifi_control.setImageResource(R.drawable.kaiguan2);
							statues = 0;
							ap = 2;
						} else {
							wifi_control.setImageResource(R.drawable.kaiguan1);
							statues = 1;
							ap = 1;
						}
						int number = yunSetDao.updYunSetAp(
								wifiDevice.getUsername(), wifiDevice.getUid(),
								ap);
						// A return of 0 from updYunSetAp shows the success toast; any other count
						// shows the failure toast.
						if (number == 0) {
							ToastUtil.showToast(context, R.string.successful);
						} else {
							ToastUtil.showToast(context, R.string.fail);
						}
					} else if (status == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					} else if (status == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
				} else {
					PopupWindowUtil.disPopup(popupWindow);
					// Without data, the event code decides what changes: 1001 and 1002 show an
					// error text, 1000 hides the outline row, 1015 shows a toast, and other codes
					// change nothing more.
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
					}
					if (event == 1002) {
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

	// fragment销毁的时候注销掉广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}
}
