/*
 * Sends a CD command to one Wi-Fi device and follows it up. It chooses TCP or UDP for the device,
 * arms resend and timeout tracking under the key cd, and listens for the reply on the cd
 * broadcast. A reply is forwarded to the destination broadcast and may hide the floating window or
 * start a reconnect; a timeout reports failure and may also reconnect. The fields set by the last
 * cdControl call are read by every later callback, so a new call changes the target of any request
 * still pending.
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

/**
 * CD命令处理
 * 
 */
public class CDAction extends BaseAction {
	private static final String TAG = "CDAction";

	private WifiDevices wifiDevice;
	private byte[] cmd;
	private Context context;
	private boolean isReconnect;
	private ReconnectAction reconnectAction;
	private String destination;
	private String uid;
	/**
	 * 设备的IP地址
	 */
	private String udpId;
	private int connectType;

	public CDAction(Context context) {
		this.context = context;
		this.reconnectAction = new ReconnectAction(context, this);
	}

	/**
	 * 
	 * @param cmd
	 *            指令
	 * @param wifiDevice
	 *            设备
	 * @param destination
	 *            设备控制广播
	 * @param isReconnect
	 *            是否需要重连
	 * @param connectType
	 *            重连类型
	 */
	public void cdControl(final byte[] cmd, WifiDevices wifiDevice,
			String destination, boolean isReconnect, int connectType) {
		if (isReconnect) {
			// When a reconnect is requested, a fresh ReconnectAction replaces the one built in the
			// constructor, and mFinish removes only the current instance from the listeners.
			this.reconnectAction = new ReconnectAction(context, this);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevice;
		uid = wifiDevice.getUid();
		udpId = wifiDevice.getUdpIp();
		this.connectType = connectType;
		// 开始发送CD
		if (cmd != null) {
			new Thread() {
				public void run() {
					unRegisterReceiver(context);
					registerReceiver(context, "cd");
					// 1:UDP 2:TCP
					int version = 1;
					String host;
					// Model 2 selects TCP, using version 2 and MinaService.tcpHost; any other
					// model uses version 1 and the device's own address.
					if (SocketModel.getModel(context, uid) == 2) {
						version = 2;
						host = MinaService.tcpHost;
					} else {
						host = udpId;
					}
					// Tracking is armed before the send, so a reply that arrives quickly can still
					// cancel it through removeMsg.
					sendMsg(CDAction.this.cmd, "cd", version);
					send(CDAction.this.cmd, host);
				};
			}.start();

		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @Title:handleMsg
	 * 
	 * @Description:处理超时重发请求
	 * 
	 * @see cc.miterio.bywioi.core.BaseAction#handleMsg(byte[], int)
	 */
	@Override
	public void handleMsg(byte[] req, int cmd) {
		if (cmd == What.CD_RESEND_WHAT) {
			// Resends only while the cd entry is still queued, so once a reply has called
			// removeMsg no further resends go out.
			if (hasWhat("cd")) {
				String host;
				if (SocketModel.getModel(context, uid) == 2) {
					host = MinaService.tcpHost;
				} else {
					host = udpId;
				}
				send(req, host);
			}
		} else if (cmd == What.CD_TIMEOUT_WHAT) {
			// Reconnects only while isReconnect is true, which cdControl sets and a 1000 result
			// clears; the failure code 1012 is broadcast either way.
			if (isReconnect && null != reconnectAction) {
				List<WifiDevices> devices = new ArrayList<WifiDevices>();
				devices.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(devices, "cd",
						connectType);
			}
			BroadcastUtil.sendBroadcast(context, 1012,
					1013, destination);
			unRegisterReceiver(context);
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @Title:receive
	 * 
	 * @Description:服务器返回处理请求
	 * 
	 * @param receData
	 * 
	 * @param flag
	 * 
	 * @param event
	 * 
	 * @see cc.miterio.bywioi.core.BaseAction#receive(byte[], int, int)
	 */
	@Override
	public void receive(byte[] receData, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		// Flag 255 marks a device reply, and 258 only logs a reconnect result.
		if (flag == 255 && receData != null) {
			String cmd = StringUtil.bytesToString(receData, 2, 4);

			if ("cd".equals(cmd)) {
				removeMsg(cmd);
				BroadcastUtil.sendBroadcast(context,
						1013, destination, receData);
				// The status is read as an unsigned value from byte 22, so the reply must be at
				// least 23 bytes long.
				int eventCode = receData[22] & 0xff;
				unRegisterReceiver(context);
				// 返回200时通知悬浮窗服务隐藏悬浮窗
				if (eventCode == 0xC8) {
					Intent intent = new Intent(context, TopWindowService.class);
					intent.putExtra("operation", 100);
					context.startService(intent);
				}
				// 状态为8时重连
				if (eventCode == 8 && null != reconnectAction) {
					List<WifiDevices> devices = new ArrayList<WifiDevices>();
					devices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(devices,
							"cd", connectType);
				}
			}
		} else if (flag == 258) {
			LogUtil.i(TAG, "返回重连结果[" + event + "]");
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @Title:mFinish
	 * 
	 * @Description:消毁处理
	 * 
	 * @see cc.miterio.bywioi.core.BaseAction#mFinish()
	 */
	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);

	}

	/**
	 * 重连返回
	 * 
	 * @param destination
	 *            :重连目的地
	 * @param event
	 *            :事件
	 */
	public void onDeviceReconnect(String des, int event) {
		// Only results for cd are handled; any other event value is ignored and the receiver stays
		// registered.
		if ("cd".equals(des)) {
			if (event == 1000) {
				// Clearing the flag stops a later timeout for this device from starting another
				// reconnect.
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event,
						1013, destination);
				unRegisterReceiver(context);
			} else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event,
						1013, destination);
				unRegisterReceiver(context);
			} else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event,
						1013, destination);
				unRegisterReceiver(context);
			}
		}
	}
}
