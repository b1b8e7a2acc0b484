/*
 * Shows whether a device's storage is enabled, its total and usable capacity, and offers a button
 * to format it. onCreate must run before onCreateView, because it sets the context and application
 * object used there. onCreateView reads the uid and device arguments, loads the device record,
 * registers MyReceiver under the tag "UStatusFragment", binds the views and sends the status
 * request through JNAction. The status reply and any later format reply come back as broadcasts
 * with flag 1016, which MyReceiver parses and shows. onDestroy unregisters the receiver.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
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
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UStatusFragment extends Fragment implements OnClickListener,
		OnTouchListener {

	/**
	 * Root layout inflated in onCreateView; initLayout and the listener set in onResume both use
	 * it, so they depend on onCreateView having run first.
	 */
	private View view;
	// 控件
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private TextView IsEnable;
	private TextView TotalCapacity;
	private TextView UsableCapacity;
	/**
	 * MyReceiver hides progressbar and shows content_list once a 1016 reply arrives with status 0
	 * or with no data at all.
	 */
	private LinearLayout progressbar; // 进度条
	private LinearLayout content_list; // 内容布局
	private LinearLayout total_capacity;
	private LinearLayout usable_capacity;
	private LinearLayout clearup;
	private JNAction jnAction;

	private MyReceiver receiver;
	private MicroSmartApplication wa;
	private JNBase base = new JNBase();
	private WifiDevicesDao wifiDevicesDao; // wifi插座dao
	private WifiDevices wifiDevice; // 当前设备
	private String uid;
	private String device;
	/**
	 * Raw strings from the last ResCloudDiskStatus reply; the two capacity fields are overwritten
	 * in place with their formatted text.
	 */
	private String isEnable = null;
	private String totalCapacity = null;
	private String usableCapacity = null;
	private Context context;
	private int phonewidth;
	private int phoneheight;
	private View customView;
	private PopupWindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.u_status, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			device = bundle.getString("device");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// If the view is created again, for example on return from the back stack, the receiver
		// from the previous pass is unregistered first so that only one stays registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "UStatusFragment");
		jnAction = new JNAction(context);
		// 初始化长度宽度
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		customView = LayoutInflater.from(context).inflate(R.layout.outline,
				null);
		// Popup height and top offset scale with screen height against a base of 1136. With a
		// height of 1920, the popup is 1920 * 70 / 1136 = 118 tall and sits 1920 * 120 / 1136 =
		// 202 from the top. Multiplying before dividing keeps integer division from dropping the
		// fraction too early.
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
				phoneheight * 70 / 1136);
		initLayout();
		loadMore();
		// The popup is shown only when the device has a recorded status other than 0 or 1; no
		// entry, 0 or 1 leaves it hidden. Touching the popup or its cancel image dismisses it.
		Integer status = DeviceStatusManage.getDeviceStatus().get(
				wifiDevice.getUid());
		if (status == null || status == 0 || status == 1) {
		} else {
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.TOP, 0,
					phoneheight * 120 / 1136);
			customView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing())
						popupwindow.dismiss();
					return false;
				}
			});
			ImageView cancel = (ImageView) customView
					.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupwindow != null && popupwindow.isShowing())
						popupwindow.dismiss();

				}
			});
		}

		return view;
	}

	/**
	 * Sends the disk status request. The session id stays 0 unless SocketModel reports model 2 for
	 * this device, in which case the application's current session id is used. The reply reaches
	 * MyReceiver through the "UStatusFragment" tag.
	 */
	private void loadMore() {
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = base.getUStatus(wifiDevice.getUid(), sessionId);
		jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice,
				"UStatusFragment", true, 4);
	}

	// 初始化控件
	private void initLayout() {
		content_list = (LinearLayout) view.findViewById(R.id.content_list);
		progressbar = (LinearLayout) view.findViewById(R.id.progressbar);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.deviceStatus);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);

		IsEnable = (TextView) view.findViewById(R.id.IsEnable);
		TotalCapacity = (TextView) view.findViewById(R.id.TotalCapacity);
		UsableCapacity = (TextView) view.findViewById(R.id.UsableCapacity);
		total_capacity = (LinearLayout) view.findViewById(R.id.total_capacity);
		usable_capacity = (LinearLayout) view
				.findViewById(R.id.usable_capacity);
		clearup = (LinearLayout) view.findViewById(R.id.clearup);
		// This fragment is the click handler for both the back button and the format row; onClick
		// tells them apart by view id.
		clearup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.clearup:
			// The device argument only chooses the prompt text: "yunduo" shows isClen and anything
			// else shows isClenTf. Both confirm handlers build the same format command with the
			// same session rule as loadMore, send it and close the prompt.
			if (device.equals("yunduo")) {
				PromptPopUtil.getInstance().showPromptPop(context,
						getString(R.string.isClen),
						getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(View v) {
								int sessionId = 0;
								if (SocketModel.getModel(context,
										wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication
											.getInstance().getSessionId();
								}
								byte[] jn = base.getFormatDisk(
										wifiDevice.getUid(), sessionId);
								jnAction.jnControl(JsCmdHead.RESFORMATDISK, jn,
										wifiDevice, "UStatusFragment", true, 4);
								PromptPopUtil.getInstance().dismissPop();
							}
						});
			} else {
				PromptPopUtil.getInstance().showPromptPop(context,
						getString(R.string.isClenTf),
						getString(R.string.confirm), new OnClickListener() {

							@Override
							public void onClick(View v) {
								int sessionId = 0;
								if (SocketModel.getModel(context,
										wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication
											.getInstance().getSessionId();
								}
								byte[] jn = base.getFormatDisk(
										wifiDevice.getUid(), sessionId);
								jnAction.jnControl(JsCmdHead.RESFORMATDISK, jn,
										wifiDevice, "UStatusFragment", true, 4);
								PromptPopUtil.getInstance().dismissPop();
							}
						});
			}

			break;
		default:
			break;
		}
	}

	// 广播接收器
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with flag 1016 are handled; a missing flag reads as -1 and is
			// ignored.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1016) {
				if (receData != null) {
					// Byte 22 is read as unsigned (0 to 255) and must be 0 for the reply to be
					// parsed. Any other value leaves the progress bar and the hidden content as
					// they are.
					int Status = receData[22] & 0xFF;
					if (Status == 0) {
						content_list.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						// The JSON text is decoded using the remaining length receData.length - 22
						// and start index 22, so a 100-byte reply passes 78 and 22.
						int playloadLength = receData.length - 22;
						String result = StringUtil.bytesToStringSec(receData,
								playloadLength, 22);
						JSONObject object = new JSONObject();
						JSONObject jsonObject = new JSONObject();
						try {
							object = new JSONObject(result);
							// The header of the raw reply decides which JSON object to read, so
							// one receiver serves both the status request and the format request.
							String re = StringUtil.getJSONHead(receData);
							if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
								jsonObject = object
										.getJSONObject("ResCloudDiskStatus");
								isEnable = jsonObject.getString("IsEnable");
								if (isEnable.equals("Enable")) {
									totalCapacity = jsonObject
											.getString("TotalCapacity");
									usableCapacity = jsonObject
											.getString("UsableCapacity");
									// Capacities must be plain integers that fit in a long,
									// because Long.valueOf throws NumberFormatException and
									// only JSONException is caught here. The number is divided by
									// 1024 twice to pick the unit: 3145728 gives "3.00G", 2048
									// gives "2M" and 500 gives "500K".
									long M = Long.valueOf(totalCapacity) / 1024;
									long K = M / 1024;
									if (K > 0) {
										// K > 0 means the value is at least 1024 * 1024, so the
										// float result is at least 1 and "###.00" prints two
										// decimals. For example, 1572864 becomes 1.5 and then
										// "1.50G".
										DecimalFormat df = new DecimalFormat(
												"###.00");
										float g = Float.valueOf(totalCapacity) / 1024 / 1024;
										totalCapacity = df.format(g) + "G";
									} else if (M > 0) {
										totalCapacity = M + "M";
									} else {
										totalCapacity = Long
												.valueOf(totalCapacity) + "K";
									}

									// Usable capacity goes through the same three-way unit choice
									// as the total.
									M = Long.valueOf(usableCapacity) / 1024;
									K = M / 1024;
									if (K > 0) {
										DecimalFormat df = new DecimalFormat(
												"###.00");
										float g = Float.valueOf(usableCapacity) / 1024 / 1024;
										usableCapacity = df.format(g) + "G";
									} else if (M > 0) {
										usableCapacity = M + "M";
									} else {
										usableCapacity = Long
												.valueOf(usableCapacity) + "K";
									}
									IsEnable.setText(R.string.available);
									TotalCapacity.setText(totalCapacity);
									UsableCapacity.setText(usableCapacity);
								} else if (isEnable.equals("Disable")) {
									IsEnable.setText(R.string.unavailable);
									total_capacity.setVisibility(View.INVISIBLE);
									usable_capacity.setVisibility(View.INVISIBLE);
									clearup.setVisibility(View.INVISIBLE);
								}
							} else if (re.equals(JsCmdHead.RESFORMATDISK)) {
								jsonObject = object
										.getJSONObject("ResFormatDisk");
								// Only a "Success" status shows a toast and other values are
								// silent. A missing key throws JSONException, which is caught
								// below.
								re = jsonObject.getString("Status");
								if (re != null) {
									if (re.equals("Success")) {
										ToastUtil.showToast(context,
												R.string.successful);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A 1016 broadcast without data is shown as the unavailable state in place of
					// the progress bar.
					content_list.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					IsEnable.setText(R.string.unavailable);
					total_capacity.setVisibility(View.INVISIBLE);
					usable_capacity.setVisibility(View.INVISIBLE);
					clearup.setVisibility(View.INVISIBLE);

				}
			}
		}
	}

	// fragment 销毁的时候注销掉广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so the receiver is released together with
		// the fragment.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {

				}
				return false;
			}
		});
	}
}
