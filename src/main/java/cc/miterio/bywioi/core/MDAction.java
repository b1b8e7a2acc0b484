/*
 * Sends an "md" command to one outlet and relays the outcome to the destination action by
 * broadcast. mdControl stores the device, re-registers the "md" receiver and sends on a new thread
 * to the UDP IP or, in model 2, to MinaService.tcpHost. Replies reach receive, and resends and
 * timeouts reach handleMsg. A ReconnectAction reports back through onDeviceReconnect when
 * reconnection was requested.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.miterio.bywioi.bamboo.service.TopWindowService;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class MDAction extends BaseAction {

	private final static String TAG = "MDAction";
	private String uid;
	private String destination;
	private byte[] cmd;
	private Context context;
	private String udpId;
	private boolean isReconnect;// 是否需要重连
	private WifiDevices wifiDevice;
	private ReconnectAction reconnectAction;

	public MDAction(Context context, int what) {
		this.context = context;
		reconnectAction = new ReconnectAction(context, this);
	}

	public void mdControl(byte[] cmd, WifiDevices wifiDevices,
			String destination, boolean isReconnect) {
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevices;
		this.uid = wifiDevices.getUid();
		this.udpId = wifiDevices.getUdpIp();
		// 发送命令
		if (cmd != null) {
			new Thread() {
				@Override
				public void run() {
					// Drops any registration left from an earlier call before registering again.
					unRegisterReceiver(context);
					registerReceiver(context, "md");
					int model = 1;// 设置当前的发送指令类型
					String ip = udpId;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}
					sendMsg(MDAction.this.cmd, "md", model);
					send(MDAction.this.cmd, ip);
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] buf, int what) {
		switch (what) {
		case What.MD_RESEND_WHAT:
			if (hasWhat("md")) {
				String ip = udpId;
				if (SocketModel.getModel(context, uid) == 2) {
					ip = MinaService.tcpHost;
				}
				send(buf, ip);
			} else if (hasWhat("md")) {
				String ip = udpId;
				send(buf, ip);
			}
			break;
		case What.MD_TIMEOUT_WHAT:
			// With reconnect on, the device is handed to reconnectAction with code 3 and 1015 is
			// still reported; without it, only 1015 is reported, and the receiver is unregistered
			// in both cases.
			if (isReconnect) {
				if (reconnectAction!=null) {
				List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
				wifiDevices.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(wifiDevices, "md", 3);
				BroadcastUtil
				.sendBroadcast(context, 1015, 1012, destination);
				unRegisterReceiver(context);
				}
			} else {
				BroadcastUtil
						.sendBroadcast(context, 1015, 1012, destination);
				unRegisterReceiver(context);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		// Needs at least 23 bytes because the status is read at index 22.
		if (!(flag == 255) || buf == null || buf.length < 23) {
			return;
		}
		String cmdStr = StringUtil.bytesToString(buf, 2, 4);
		removeMsg(cmdStr);
		BroadcastUtil.sendBroadcast(context, 1012, destination, buf);
		unRegisterReceiver(context);
		// Status 200 starts TopWindowService with operation 100; status 8 asks reconnectAction to
		// reconnect the device with code 4.
		int status = buf[22] & 0xff;
		if (status == 200) {
			//启动悬浮控制
			Intent intent = new Intent(context, TopWindowService.class);
			intent.putExtra("operation", 100);
			context.startService(intent);
		}
		if (status == 8) {
			if (reconnectAction != null) {
				List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
				wifiDevices.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(wifiDevices, "md", 4);
			}
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		// Also detaches reconnectAction from CmdListenerManage's cl and qg listeners.
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
	}

	/**
	 * Relays codes 1000, 1001 and 1002 for "md" under 1012 and unregisters, ignoring anything
	 * else; only 1000 clears isReconnect, so a later timeout reports 1015 without reconnecting
	 * again.
	 */
	public void onDeviceReconnect(String what, int code) {
		if ("md".equals(what)) {
			if (code == 1000) {
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, code, 1012, destination);
				unRegisterReceiver(context);
			} else if (code == 1001) {
				BroadcastUtil.sendBroadcast(context, code, 1012, destination);
				unRegisterReceiver(context);
			} else if (code == 1002) {
				BroadcastUtil.sendBroadcast(context, code, 1012, destination);
				unRegisterReceiver(context);
			}
		}
	}
}
