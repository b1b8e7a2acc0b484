/*
 * Shows a device's current Wi-Fi connection and the networks it reports, fetched through DFAction
 * with the device taken from the "wifiDevice" intent extra. initView sends a status request and
 * registers the activity as a one-shot listener; onYunduoDfChangeListener decodes each reply,
 * records the state in DFACTION and, after a status reply, asks for the network list. A list reply
 * is split into names and posted to handler, which refreshes the adapter and marks the joined
 * network's row. Each request arms a 15 s timeout on mHandler that reveals the refresh button, and
 * MyReceiver posts success or failure results of a Wi-Fi setting to handler.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.activity.adapter.NetworkStatusAdapter;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusActivity extends BaseFragmentActivity implements View.OnClickListener,
		ICmdListener.YunduoDfChangeListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleName;
	private List<String> list = new ArrayList<String>();
	private ListView listView;
	private WifiDevices wifiDevice;
	private NetworkStatusAdapter adapter;
	private String name = null;
	private int number = -1;// list中当前连接的wifi的下标

	private LinearLayout progress_bar;
	private LinearLayout outline;
	private TextView error_tips;
	private DFAction dfAction;
	private int sessionId;
	private MyReceiver myReceiver;
	private Dialog progDialog;
	/**
	 * 0 means no status reply has arrived yet, so onClick's refresh asks for status again instead
	 * of the list.
	 */
	private int DFACTION = 0;// 1.已连接wifi 2.连接失败 3.未配置

	@Override
	protected int getContentViewID() {
		return R.layout.network_status;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		// Every request uses this device's uid, so the extra must be present before any request is
		// built.
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		dfAction = new DFAction(context);
		initView();
		// Drops any receiver left from an earlier call so only one receiver is registered for the
		// action.
		if (this.myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(this.myReceiver, context);
			myReceiver = null;
		}
		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(this.myReceiver, context, Constant.yunduoWifiSet_action);
		sessionId = 0;
		// sessionId stays 0 unless SocketModel returns 2 for this uid, in which case the
		// application-wide session id is sent with each request.
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}

		dFListener();
		// The first request passes 6, as does a refresh before any status reply; follow-ups pass 5.
		byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 6);
		dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true, 4);
		// Cancelled only when a list reply (type 5) arrives; otherwise after 15000 ms mHandler
		// shows the timeout toast and the refresh button.
		mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
		progress_bar.setVisibility(View.VISIBLE);

	}

	private void dFListener() {
		// Removing before adding keeps the activity from being registered twice when this runs
		// again.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	private void initView() {
		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setImageResource(R.drawable.refresh);
		// Hidden until a request times out; hidden again whenever a list reply arrives.
		ivTitleBtnRight.setVisibility(View.INVISIBLE);
		ivTitleBtnRight.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_status);

		listView = (ListView) findViewById(R.id.wifi_list);
		adapter = new NetworkStatusAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 点击列表项进入Wi-Fi设置页面
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String winame = list.get(position);
				// The clicked position becomes the marked row that handler message 1 highlights
				// after a successful setting.
				number = position;
				Toast.makeText(context, winame, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, AddWifiActivity.class);
				intent.putExtra("name", winame);
				intent.putExtra("type", 3);
				intent.putExtra("wifiDevices", wifiDevice);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// onDestroy also unregisters this receiver.
			BroadcastUtil.unregisterBroadcast(this.myReceiver, context);
			finish();
			break;
		case R.id.ivTitleBtnRight:
			// Re-added because every callback removes the listener before handling a reply.
			CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, DFACTION == 0 ? 6 : 5);
			dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true, 4);
			mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			progress_bar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(this.myReceiver, context);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Replies that arrive while paused are not delivered to this activity.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int type) {
		// One-shot registration: each branch below that sends a follow-up request re-adds the
		// listener first, so replies outside those branches end listening.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		if (buf != null) {
			// Bytes 0 to 26 are the header; the payload starts at byte 27, so shorter replies are
			// ignored.
			if (buf.length < 27) {
				return;
			}
			// Byte 25 of a joined-network reply (type 6) is the connection state: 1 connected, 2
			// connect failed, 3 not configured. Any other reply leaves DFACTION as it was.
			int wifiStatus = type == 6 ? (buf[25]) & 0xff : 0;
			// Payload length read by byte2Int2 from offset 25, clamped to the bytes actually
			// present: a declared 200 in a 100-byte reply gives 73.
			int wifiLens = Math.min(StringUtil.byte2Int2(buf, 25), buf.length - 27);
			byte[] wifiNameBuf;
			if (wifiStatus == 2) {// 连接失败
				ToastUtil.showToast(context, R.string.connectFail);
				DFACTION = 2;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			} else if (wifiStatus == 3) {
				ToastUtil.showToast(context, R.string.unconfig);
				DFACTION = 3;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			} else if (wifiStatus == 1) {
				// Name length comes from byte 26, clamped as well: a value of 10 in a 30-byte
				// reply copies only 3 bytes.
				int wifiNameLength = Math.min((buf[26]) & 0xff, buf.length - 27);
				wifiNameBuf = new byte[wifiNameLength];
				for (int i = 0; i < wifiNameBuf.length; i++) {
					wifiNameBuf[i] = buf[i + 27];
				}
				name = StringUtil.bytesToUtf8String(wifiNameBuf).trim();
				DFACTION = 1;
				CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
				byte[] df = DFBase.getWIFIList(wifiDevice.getUid(), sessionId, 5);
				dfAction.dfControl(df, wifiDevice, Constant.yunduoWifiSet_action, true, 4);
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000L);
			}
			try {
				// List replies are only parsed once a status reply has set DFACTION; before that a
				// type-5 reply is ignored.
				if (DFACTION == 1 && type == 5) {// 找出已连接wifi在list中的下标
					mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					wifiNameBuf = new byte[wifiLens];
					for (int i = 0; i < wifiNameBuf.length; i++) {
						wifiNameBuf[i] = buf[i + 27];
					}
					String wifiNames = StringUtil.bytesToUtf8String(wifiNameBuf).trim();
					if (!"".equals(wifiNames)) {
						// The payload is a series of quoted names separated by spaces: dropping
						// the outer quotes of "Home" "Office" and splitting on the
						// quote-space-quote separator yields Home and Office.
						String[] values = wifiNames.substring(1, wifiNames.length() - 1).split("\" \"");
						for (int i = 0; i < values.length; i++) {
							// The list is kept across replies in this state, so names already
							// shown are skipped and new ones appended.
							if (!list.contains(values[i])) {
								list.add(values[i]);
								Log.v("ee", values[i]);
							}
						}
						// number ends as the index of the last entry equal to the joined network's
						// name; it keeps its old value when nothing matches.
						for (int i = 0; i < list.size(); i++) {
							if (!"".equals(name) && name != null) {// 已连接的wifi名不为空
								if (name.equals(list.get(i))) {// number就是下标
									number = i;
								}
							}
						}
						Message message = new Message();
						message.what = 0;
						message.obj = list;
						handler.sendMessage(message);
					}else {
						// An empty payload leaves the shown list as it was and only hides the
						// spinner.
						progress_bar.setVisibility(View.GONE);
					}
				} else if ((DFACTION == 2 || DFACTION == 3) && type == 5) {
					mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
					ivTitleBtnRight.setVisibility(View.INVISIBLE);
					wifiNameBuf = new byte[wifiLens];
					for (int i = 0; i < wifiNameBuf.length; i++) {
						wifiNameBuf[i] = buf[i + 27];
					}
					String wifiNames = StringUtil.bytesToUtf8String(wifiNameBuf).trim();
					// In the failed or unconfigured state the list is rebuilt from scratch on each
					// reply and no row is marked.
					list = new ArrayList<String>();
					if (!"".equals(wifiNames)) {
						String[] values = wifiNames.substring( 1, wifiNames.length() - 1).split("\" \"");
						for (int i = 0; i < values.length; i++) {
							if (!list.contains(values[i])) {
								list.add(values[i]);
								Log.v("ee", values[i]);
							}
						}
						Message message = new Message();
						message.what = 3;
						message.obj = list;
						handler.sendMessage(message);
					}else {
						progress_bar.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// A null buffer carries a link state in type: 1001 and 1002 show the banner with
			// different tips, 1000 hides it.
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

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				// Message 0 comes from a list reply in the connected state and marks the joined
				// network's row.
				if (msg.what == 0) {
					List<String> info = (List<String>) msg.obj;
					adapter.setList(info);
					// -1 means no listed name matched the joined network.
					if (number != -1) {// 当前连接的wifi
						adapter.removeOtherSe(number);
					}
					progress_bar.setVisibility(View.GONE);
				} else if (msg.what == 1) {
					ToastUtil.showToast(context, R.string.successful);
					adapter.removeselected();
					adapter.removeOtherSe(number);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					ToastUtil.showToast(context, R.string.fail);
					adapter.removeselected();
					adapter.notifyDataSetChanged();
				} else if (msg.what == 3) {
					List<String> info = (List<String>) msg.obj;
					adapter.setList(info);
					progress_bar.setVisibility(View.GONE);
				}
			}
		}

	};

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("event", -1);

			// Flag 1012 marks a reply carrying raw data; other broadcasts on the action are
			// ignored.
			if (flag == 1012 && receData != null) {
				String cmd = StringUtil.bytesToString(receData, 2, 4);
				// Only replies whose command code at bytes 4 and 5 is "md" are handled. Byte 22
				// is 0 on success and 1 on failure.
				if (cmd.equals("md")) {
					int netStatus = (int) receData[22] & 0xff;

					if (netStatus == 0) {
						// Delayed by 1000 ms before the toast and row update; status values other
						// than 0 and 1 post nothing.
						handler.sendEmptyMessageDelayed(1, 1000);

					} else if (netStatus == 1) {
						handler.sendEmptyMessageDelayed(2, 1000);
					}

				}
			}

		}

	}

	/**
	 * DF_TIMEOUT_WHAT is the 15 s list timeout. It shows the refresh button so the user can retry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.DF_TIMEOUT_WHAT:
				ToastUtil.showToast(context, R.string.getWifi_outtime);
				// Lets the user repeat the request; onClick rearms the same timeout.
				ivTitleBtnRight.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
