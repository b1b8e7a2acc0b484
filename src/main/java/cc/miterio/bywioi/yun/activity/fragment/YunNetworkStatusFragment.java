/*
 * Shows the Wi-Fi networks a device reports and lets the user pick one, which opens
 * YunAddWifiFragment. onResume sends a list request through DFAction and starts a 15 s timeout on
 * mHandler. The reply reaches onYunduoDfChangeListener, which parses the raw buffer and posts the
 * parsed list to handler, which updates NetworkStatusAdapter. The list field and the DFACTION
 * state link a status reply to the list reply that follows it, and each request adds the listener
 * back after the previous reply or onPause removed it. Broadcasts with flag 1012 go to MyReceiver,
 * which posts a success or failure toast to handler.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.app.Dialog;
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
import android.util.Log;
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
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.NetworkStatusAdapter;

import java.util.ArrayList;
import java.util.List;

public class YunNetworkStatusFragment extends Fragment implements View.OnClickListener, ICmdListener.YunduoDfChangeListener
{
	private Context context;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName, error_tips;
	private ListView listView;
	private LinearLayout progress_bar, outline;
	private View view, customView;
	/**
	 * Read from the fragment arguments and used only to look up wifiDevice.
	 */
	private String uid;
	private WifiDevices wifiDevice;
	private NetworkStatusAdapter adapter;
	private DFAction dfAction;
	/**
	 * Handed to the adapter in initView; the DFACTION 2 or 3 branch replaces this field with a new
	 * list, which reaches the adapter through setList.
	 */
	private List<String> list = new ArrayList<String>();
	private PopupWindow popupwindow;
	private MicroSmartApplication app;
	private Dialog progDialog;
	private MyReceiver receiver;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Network name taken from a state 1 reply; stays null until one arrives and is matched against
	 * list rows to set number.
	 */
	private String name = null;
	/**
	 * number is -1 while no row is marked, and is set by an item click or by a name match.
	 * DFACTION stays 0 until the first status reply, then holds that reply's state byte.
	 */
	private int number = -1, sessionId, phonewidth, phoneheight, DFACTION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.network_status, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// wifiDevice is dereferenced below with no null check, so the uid must match a stored
		// device for the current user.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, app.getU_id());
		// The receiver is non-null only if onCreateView runs again on the same fragment instance;
		// unregistering it first avoids a second live registration.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "YunNetworkStatusFragment");
		dfAction = new DFAction(context);
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// Height scales from a 1136-pixel reference: on a 1920-pixel screen it is 1920 * 70 / 1136
		// = 118 after integer division.
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
		initView();
		sessionId = 0;
		// sessionId stays 0 unless the socket model for this device is 2, and every list request
		// carries it.
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2)
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		dFListener();
		// A null status means the device has never reported one, and no notice is shown then.
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		// Show the offline notice unless the device status is unknown, 0 or 1
		if (status != null && status.intValue() != 0 && status.intValue() != 1) {
			popupwindow.setFocusable(true);
			// The top offset uses the same scaling: 1920 * 120 / 1136 = 202 pixels.
			popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight * 120 / 1136);
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the notice dismisses it; returning false lets the touch
					// continue to other handlers.
					if ((popupwindow != null) && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					return false;
				}
			});
			ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((popupwindow != null) && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Cleared before every fresh request, and the list view told so. Timeout message
		// DF_TIMEOUT_WHAT fires after 15 s unless a parsed reply cancels it first.
		list.clear();
		adapter.notifyDataSetChanged();
		// onPause removed the listener, so it is added again before the request.
		dFListener();
		// The first request passes 6, as does a refresh before any status reply; follow-ups pass 5.
		byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 6);
		dfAction.dfControl(df, wifiDevice, "YunNetworkStatusFragment", true, 4);
		mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
		progress_bar.setVisibility(View.VISIBLE);
	}

	private void initView() {
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		progress_bar = (LinearLayout) view.findViewById(R.id.progress_bar);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setImageResource(R.drawable.refresh);
		// The refresh button stays hidden until the timeout handler shows it, and a parsed list
		// reply hides it again.
		ivTitleBtnRight.setVisibility(View.INVISIBLE);
		ivTitleBtnRight.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_status);
		listView = (ListView) view.findViewById(R.id.wifi_list);
		adapter = new NetworkStatusAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String winame = list.get(position);
				// Remembered so that a later success broadcast (case 1 in handler) passes this row
				// to the adapter.
				number = position;
				YunAddWifiFragment fragment = new YunAddWifiFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putInt("type", 3);
				bundle.putString("name", winame);
				fragment.setArguments(bundle);
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				// Added rather than replaced, so this fragment stays in the container and the back
				// stack entry returns to it.
				transaction.add(R.id.set_content, fragment);
				transaction.addToBackStack("YunAddWifiFragment");
				transaction.commit();
			}
		});
	}

	private void dFListener() {
		// Removing before adding keeps the repeated calls from onCreateView and onResume from
		// stacking registrations, provided remove drops an existing entry.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Pops the top back stack entry, which closes this fragment when it was opened through
			// a back stack transaction.
			getFragmentManager().popBackStack();
			break;
		case R.id.ivTitleBtnRight:
			// Added again because each reply removes the listener; the request and timeout match
			// those of onResume.
			CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, DFACTION == 0 ? 6 : 5);
			dfAction.dfControl(df, wifiDevice, "YunNetworkStatusFragment", true, 4);
			mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			progress_bar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int type) {
		// Removed on every reply so that one reply is handled per request; the branches that send
		// a follow-up add it back.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		if (buf != null) {
			// Byte 25 of a joined-network reply (type 6) holds the state: 1 carries the connected
			// network name, while 2 and 3 only show a toast. Each of the three states sends a
			// follow-up list request. In a list reply (type 5) bytes 25-26 are the list's length.
			int state = type == 6 ? (buf[25] & 0xFF) : 0;
			// The declared length is clamped to the bytes present after offset 27: with a 100-byte
			// buffer declaring 200, len is 73.
			final int len = Math.min(StringUtil.byte2Int2(buf, 25), buf.length - 27);
			if (state == 2) {
				ToastUtil.showToast(context, R.string.connectFail);
				DFACTION = 2;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, "YunNetworkStatusFragment", true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			} else if (state == 3) {
				ToastUtil.showToast(context, R.string.unconfig);
				DFACTION = 3;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, "YunNetworkStatusFragment", true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			} else if (state == 1) {
				// Byte 26 holds the name length and the name follows from byte 27, so a reply
				// naming "Home" needs at least 31 bytes.
				int nameLen = (buf[26] & 0xFF);
				byte[] dst3 = new byte[nameLen];
				for (int i = 0; i < dst3.length; i++) {
					dst3[i] = buf[i + 27];
				}
				name = StringUtil.bytesToUtf8String(dst3).trim();
				DFACTION = 1;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, "YunNetworkStatusFragment", true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			}
			// DFACTION may come from an earlier reply. A list reply (type 5) that follows a status
			// reply is therefore parsed the way that status chose.
			try {
				if (DFACTION == 1 && type == 5) {
					mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					byte[] dst3 = new byte[len];
					for (int i = 0; i < dst3.length; i++) {
						dst3[i] = buf[i + 27];
					}
					String wifiName = StringUtil.bytesToUtf8String(dst3).trim();
					if (!"".equals(wifiName)) {
						// The payload is a run of quoted names: "Home" "Office" loses its outer
						// quotes, becomes Home" "Office, and splits into Home and Office.
						String[] list1 = wifiName.substring(1, wifiName.length() - 1).split("\" \"");
						for (int i = 0; i < list1.length; i++) {
							// This branch appends to the existing list, so skipping names already
							// present keeps repeated replies from doubling rows; onResume clears
							// the list before each new request.
							if (!list.contains(list1[i])) {
								list.add(list1[i]);
								Log.v("ee", list1[i]);
							}
						}
						// If several rows equal the connected name, the last index wins.
						for (int i = 0; i < list.size(); i++) {
							if ((!"".equals(name)) && (name != null) && (name.equals(list.get(i)))) {
								number = i;
							}
						}
						// The list goes to handler with what 0, which also passes number to the
						// adapter to mark the connected row.
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						handler.sendMessage(message);
					} else {
						progress_bar.setVisibility(View.GONE);
					}
				} else if (((DFACTION == 2) || (DFACTION == 3)) && type == 5) {
					mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					byte[] dst3 = new byte[len];
					for (int i = 0; i < dst3.length; i++) {
						dst3[i] = buf[i + 27];
					}
					String wifiName = StringUtil.bytesToUtf8String(dst3).trim();
					// Rebuilt from scratch here, and handler case 3 does not mark any row, because
					// no connected name came with this state.
					list = new ArrayList<String>();
					if (!"".equals(wifiName)) {
						String[] list1 = wifiName.substring(1, wifiName.length() - 1).split("\" \"");
						for (int i = 0; i < list1.length; i++) {
							if (!list.contains(list1[i])) {
								list.add(list1[i]);
								Log.v("ee", list1[i]);
							}
						}
						Message message = new Message();
						message.what = 3;
						message.obj = list;
						handler.sendMessage(message);
					} else {
						progress_bar.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no buffer the type alone picks the notice: 1001 and 1002 show the bar with
			// different texts, and 1000 hides it.
			if (type == 1001) {
				error_tips.setText(R.string.check_wifi);
				outline.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
			if (type == 1000) {
				outline.setVisibility(View.GONE);
				progress_bar.setVisibility(View.GONE);
			}
			if (type == 1002) {
				error_tips.setText(R.string.outline);
				outline.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// Pending timeouts are dropped so that no toast or view update runs after the fragment is
		// gone.
		if (mHandler != null) {
			mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeCallbacksAndMessages(null);
			// Setting the field to null makes handleMessage and MyReceiver ignore anything still
			// in flight.
			handler = null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Replies that arrive while paused are ignored; onResume registers again before its next
		// request.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	/**
	 * Only the timeout is handled here; every path that accepts a list reply removes
	 * DF_TIMEOUT_WHAT first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Wi-Fi list request timed out
			if (msg.what == What.DF_TIMEOUT_WHAT) {
				ToastUtil.showToast(context, R.string.getWifi_outtime);
				ivTitleBtnRight.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// After onDestroy the handler field is null, so messages delivered late do nothing.
			if (handler != null) {
				switch (msg.what) {
				case 0:
					List<String> list = (List<String>) msg.obj;
					// What 0 carries the merged list and marks the connected row when number is
					// set; the progress bar hides either way.
					adapter.setList(list);
					if (number != -1) {
						adapter.removeOtherSe(number);
					}
					progress_bar.setVisibility(View.GONE);
					break;
				case 1:
					// Sent by MyReceiver one second after a result byte of 0; the mark moves to
					// number, which an item click or a name match set.
					ToastUtil.showToast(context, R.string.successful);
					adapter.removeselected();
					adapter.removeOtherSe(number);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					// Sent by MyReceiver for a result byte of 1; the selection is cleared and no
					// row is marked.
					ToastUtil.showToast(context, R.string.fail);
					adapter.removeselected();
					adapter.notifyDataSetChanged();
					break;
				case 3:
					List<String> list1 = (List<String>) msg.obj;
					// What 3 carries a rebuilt list from a state 2 or 3 reply and leaves rows
					// unmarked.
					adapter.setList(list1);
					progress_bar.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag reads as -1 and matches no case, so such intents are ignored.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("event", -1);
			switch (flag) {
			case 1012:
				// Both a payload and a live handler are required, because the result is posted to
				// handler.
				if (receData != null && handler != null) {
					String msgStr = StringUtil.bytesToString(receData, 2, 4);
					// Only replies whose bytes 4 and 5 read "md" are handled. Byte 22 is then 0 for
					// success and 1 for failure, and the result is shown after a 1 s delay.
					if (msgStr.equals("md")) {
						int rec = (receData[22] & 0xFF);
						if (rec == 0) {
							handler.sendEmptyMessageDelayed(1, 1000);
						} else if (rec == 1)
							handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
				break;
			}
		}
	}
}
