/*
 * Shows the timing song list for one device and lets the user add to it through a popup with three
 * sources, each opening another fragment in set_content. onCreateView looks up the device by uid,
 * builds the popup and registers MyReceiver for the TimingMusicFragment action. After a 2 second
 * delay it sends a cloud disk status query through JNAction. MyReceiver either posts to the
 * handler, which reloads the list from TimingListDao, or parses the status reply into isUse, which
 * gates the local music option. When the view is torn down, the first list entry is broadcast back
 * and the stored list for the device is deleted.
 */
package cc.miterio.bywioi.yun.activity.fragment;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.SortListFragment;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.TimingMusicAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;
import cc.miterio.bywioi.yun.himalayas.dao.TimingListDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingMusicFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private View view;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private ListView listView;
	/**
	 * Replaced as a whole by the handler on each reload; only its first entry is sent back on
	 * teardown.
	 */
	private List<TimingList> list = new ArrayList<TimingList>();
	private TimingMusicAdapter adapter;
	private ImageButton ivTitleBtnRight;
	private TextView right;
	private String uid;
	private TimingListDao timingListDao;
	private int sign = 0;

	/**
	 * 云多音乐功能是否可用标志位
	 */
	private boolean isUse;
	/**
	 * 云多音乐功能启用状态（Enable/Disable）
	 */
	private String isEnable=null;

	private JNBase jnBase = new JNBase();
	private JNAction jnAction;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private MyReceiver receiver;
	private PopupWindow popupwindow;
	private View customView;
	private TextView localMusic;
	private TextView radio;
	private TextView NetMusic;
	private MicroSmartApplication application;
	private LinearLayout musictop;
	/**
	 * Together with totalProgress, overwritten on every broadcast this fragment receives and
	 * forwarded on teardown.
	 */
	private int radioType;
	private int totalProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		application=MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.timing_music, null);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,application.getU_id());
		customView = LayoutInflater.from(context).inflate(
				R.layout.choose_music_timing, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		timingListDao = new TimingListDao(context);
		jnAction = new JNAction(context);
		initView();
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy.
		BroadcastUtil.recBroadcast(receiver, context, "TimingMusicFragment");
		// Until the reply to this delayed query arrives, isUse stays false and local music shows
		// the unavailable toast.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadMore();
			}
		}, 2000);
		// Looked up in the host activity rather than in this fragment's view, and hidden in
		// onDestroyView.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	private void initView() {
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.add);
		right.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.timingSong);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lis);
		adapter = new TimingMusicAdapter(context, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 查询云盘功能状态
	 */
	private void loadMore() {
		// Session id stays 0 unless SocketModel reports mode 2 for this device, in which case the
		// application's session id is sent.
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
		// The reply comes back on the TimingMusicFragment action, where MyReceiver matches it by
		// the RESCLOUNDDISKSTATUS head.
		jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice,
				"TimingMusicFragment", true, 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// 获取焦点
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.CENTER_VERTICAL, 0, 0);
			// 点击空白取消dialog
			customView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					return false;
				}
			});
			// The option listeners are set each time the popup opens, and all three lead back into
			// this onClick.
			localMusic = (TextView) customView.findViewById(R.id.localMusic);
			localMusic.setOnClickListener(this);
			NetMusic = (TextView) customView.findViewById(R.id.NetMusic);
			NetMusic.setOnClickListener(this);
			radio = (TextView) customView.findViewById(R.id.radio);
			radio.setOnClickListener(this);

			break;
		case R.id.ivTitleBtnLeft:
			this.getFragmentManager().popBackStack();
			break;

		// Each source adds its fragment over set_content with a back stack entry, so back returns
		// here, and then dismisses the popup.
		case R.id.radio:
			SortListFragment sortList = new SortListFragment();
			Bundle bond = new Bundle();
			bond.putString("uid", wifiDevice.getUid());
			bond.putString("activity", "TimingMusicFragment");
			sortList.setArguments(bond);
			FragmentManager manager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.set_content, sortList);
			transaction.addToBackStack("SortListFragment");
			transaction.commit();
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			break;
		case R.id.localMusic:
			// Opens only if the last status reply said Enable; otherwise a toast is shown, and the
			// popup is dismissed either way.
			if (isUse) {
				YunMusicListingFragment fragment = new YunMusicListingFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				fragment.setArguments(bundle);
				FragmentManager fManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transactions = fManager.beginTransaction();
				transactions.add(R.id.set_content, fragment);
				transactions.addToBackStack("YunMusicListingFragment");
				transactions.commit();
			} else {
				ToastUtil.showToast(context, R.string.function_unUse);
			}
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
			break;
		case R.id.NetMusic:
			YunHimalayasFragment label = new YunHimalayasFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putInt("type", 7);
			label.setArguments(bundle);
			FragmentManager labelManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction labelTransaction = labelManager
					.beginTransaction();
			labelTransaction.add(R.id.set_content, label);
			labelTransaction.addToBackStack("YunHimalayasFragment");
			labelTransaction.commit();
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		musictop.setVisibility(View.GONE);
		// With an empty list nothing is sent and the stored entries are kept. Otherwise only the
		// first entry's title and getPlay_url_64 link go out with event 102, after which every
		// stored timing entry for this uid and username is deleted.
		if (list.size() > 0) {
			Intent intent = new Intent("YunduoTimmingSetFragment");
			intent.putExtra("event", 102);
			intent.putExtra("radioType", radioType);
			intent.putExtra("totalProgress", totalProgress);
			intent.putExtra("ringName", list.get(0).getTitle());
			intent.putExtra("ringLink", list.get(0).getPlay_url_64());
			BroadcastUtil.sendBroadcast(context, intent);
			timingListDao.delAllTimingListByUid(wifiDevice.getUid(),
					wifiDevice.getUsername());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// Messages are sent with what left at 0, so both removals drop any pending reload before
		// the handler is released.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		System.gc();
	}

	/**
	 * 广播接收器
	 */
	private class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras are read on every broadcast; value 1 asks for a list reload and takes
			// priority over a flag 1016 reply.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int value = intent.getIntExtra("value", -1);
			// Read before the branch, so every broadcast on this action resets radioType and
			// totalProgress, to -1 and 0 when the extras are absent.
			radioType = intent.getIntExtra("radioType", -1);
			totalProgress = intent.getIntExtra("totalProgress", 0);
			if (value == 1) {
				Message message1 = new Message();
				message1.arg1 = 0;
				// Routed through the handler so that the database query and adapter update run on
				// the thread the fragment was constructed on.
				handler.sendMessage(message1);
			} else if (flag == 1016) {
				if (receData != null) {
					// Byte 22 holds a status and only 0 goes on to parsing. The converter is given
					// offset 22 and the length minus 22, so a 100 byte frame yields 78 bytes of
					// JSON text.
					int status = receData[22] & 0xff;
					if (status == 0) {
						try {
							int playloadLength = receData.length - 22;
							String ss = StringUtil.bytesToStringSec(receData,
									playloadLength, 22);
							JSONObject json = new JSONObject();
							JSONObject jSONArray = new JSONObject();
							json = new JSONObject(ss);
							// The command head is read from the frame itself, so other replies
							// with the same flag are ignored.
							String re = StringUtil.getJSONHead(receData);
							if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
								jSONArray = json
										.getJSONObject("ResCloudDiskStatus");
								isEnable = jSONArray.getString("IsEnable");
								// Any value other than Enable or Disable leaves isUse unchanged,
								// as does a missing IsEnable, whose JSONException is only logged.
								if (isEnable.equals("Enable")) {
									isUse = true;
								} else if (isEnable.equals("Disable")) {
									isUse = false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Carries out reloads requested by MyReceiver. It queries all timing entries for the device's
	 * username and uid and gives the new list to the adapter, so the list field matches what the
	 * adapter was given.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				list = timingListDao.queryAlltimingList(
						wifiDevice.getUsername(), wifiDevice.getUid());
				adapter.setList(list);
			}
		}
	};
}
