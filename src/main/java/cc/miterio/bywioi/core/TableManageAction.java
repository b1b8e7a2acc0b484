/*
 * Sends a tm table command to one device and reports the result by broadcast to destination.
 * tableManage stores the target and command, registers for tm replies and calls sendCmd, which
 * schedules the resend and timeout messages through sendMsg. handleMsg resends while a tm entry is
 * pending and broadcasts event 256 on timeout; receive takes the matching reply. An offline status
 * or a timeout hands the device to ReconnectAction, whose result comes back in onDeviceReconnect,
 * and a success there resends the same command.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送表格操作指令 "tm"（TableManager 生成），超时重发；
 * 结果以 flag 260 发往 destination：有应答时带 receData，超时为 event 256，重连失败为 event 1001/1002。
 */
public class TableManageAction extends BaseAction {

	private static final String TAG = "TableManageAction";
	private Context context;
	private String destination;
	private String uid;
	private String udpIp;
	private byte[] cmd;
	private int tableNo;
	private ReconnectAction reconnectAction;
	private boolean isReconnect;
	private int reconnectType = -1;
	private WifiDevices wifiDevice;

	public TableManageAction(Context context) {
		this.context = context;
	}

	/**
	 * 发送表格操作指令
	 * @param tmCmd 指令
	 * @param wifiDevice 设备
	 * @param destination 结果广播的 action
	 * @param tableNo 表号
	 * @param isReconnect 超时或离线时是否重连
	 * @param reconnectType 重连类型
	 */
	public void tableManage(byte[] tmCmd, WifiDevices wifiDevice, String destination, int tableNo,
			boolean isReconnect, int reconnectType) {
		// The ReconnectAction is created once and kept across calls until mFinish drops it.
		if (isReconnect && reconnectAction == null) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.destination = destination;
		this.uid = wifiDevice.getUid();
		this.udpIp = wifiDevice.getUdpIp();
		this.cmd = tmCmd;
		this.tableNo = tableNo;
		this.isReconnect = isReconnect;
		this.reconnectType = reconnectType;
		this.wifiDevice = wifiDevice;
		// A null command still replaces the stored target fields but sends nothing.
		if (tmCmd != null) {
			registerReceiver(context, "tm");
			sendCmd();
		}
	}

	private void sendCmd() {
		int type = 1;
		// The address found for the uid takes priority over the device's own UDP IP; model 2 then
		// overrides both with the TCP host and send type 2.
		String host = MinaService.outletUidToIpMap.get(uid);
		if (host == null) {
			host = udpIp;
		}
		if (SocketModel.getModel(context, uid) == 2) {
			type = 2;
			host = MinaService.tcpHost;
		}
		LogUtil.d(TAG, "sendCmd()-table[" + tableNo + "],uid=" + uid + ",host=" + host);
		sendMsg(cmd, "tm", type);
		send(cmd, host);
	}

	@Override
	public void handleMsg(byte[] bytes, int what) {
		if (what == What.TM_RESEND_WHAT && hasWhat("tm")) {
			// The host is looked up again on each resend, so a changed map entry or model takes
			// effect.
			String host = MinaService.outletUidToIpMap.get(uid);
			if (host == null) {
				host = udpIp;
			}
			if (SocketModel.getModel(context, uid) == 2) {
				host = MinaService.tcpHost;
			}
			send(bytes, host);
		} else if (what == What.TM_TIMEOUT_WHAT) {
			LogUtil.e(TAG, "handleMsg()-tm超时");
			if (isReconnect && reconnectAction != null) {
				List<WifiDevices> list = new ArrayList<WifiDevices>();
				list.add(wifiDevice);
				reconnectAction.reconnect(list, "tm", reconnectType);
			}
			// The timeout is broadcast even when a reconnect has just been started.
			Intent intent = new Intent(destination);
			intent.putExtra("flag", 260);
			intent.putExtra("event", 256);
			BroadcastUtil.sendBroadcast(context, intent);
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		if (buf == null || buf.length < 23 || !"tm".equals(StringUtil.bytesToString(buf, 2, 4))) {
			return;
		}
		String rUid = StringUtil.bytesToHexString(buf, 6, 12).trim();
		// Replies from other devices, or replies arriving when no tm entry is pending, are
		// ignored.
		if (!rUid.equalsIgnoreCase(uid) || !hasWhat("tm")) {
			return;
		}
		removeMsg("tm");
		BroadcastUtil.sendBroadcast(context, 260, destination, buf);
		// Status 8 is the device-offline code listed in TableError; the reply has already been
		// broadcast before the reconnect starts.
		if ((buf[22] & 0xFF) == 8 && isReconnect && reconnectAction != null) {
			List<WifiDevices> list = new ArrayList<WifiDevices>();
			list.add(wifiDevice);
			reconnectAction.reconnect(list, "tm", reconnectType);
		}
	}

	/** ReconnectAction 的重连结果 */
	public void onDeviceReconnect(String des, int eventCode) {
		if (!"tm".equals(des) || context == null) {
			return;
		}
		if (eventCode == 1000) {
			// Cleared so that a later timeout or offline reply to this resend does not start
			// another reconnect.
			isReconnect = false;
			sendCmd();
		} else if (eventCode == 1001 || eventCode == 1002) {
			BroadcastUtil.sendBroadcast(context, eventCode, 260, destination);
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		if (context != null) {
			unRegisterReceiver(context);
		}
		// A later tableManage call with isReconnect true creates a fresh ReconnectAction.
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
		reconnectAction = null;
	}
}
