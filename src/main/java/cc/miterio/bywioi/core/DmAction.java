/*
 * Sends a "dm" command to one device and turns its reply, timeout or reconnect outcome into
 * broadcasts. dmControl stores the target, then sends on a new thread over TCP or UDP and queues
 * resends. handleMsg resends or reports a timeout, receive handles the device reply and reconnect
 * results, and onDeviceReconnect handles reconnect results for "dm". A result of 200 starts
 * TopWindowService with operation 100.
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

public class DmAction extends BaseAction {
	private static final String TAG = "DmAction";

	private byte[] cmd;
	private String destination;
	private Context context;
	private boolean isReconnect;
	private ReconnectAction reconnectAction;
	private int connectType;
	private WifiDevices wifiDevice;
	private String uid;
	private String udpId;

	public DmAction(Context context) {
		this.context = context;
		// Created here, so a reply with result 8 can still reconnect even though dmControl
		// disables timeout reconnects.
		reconnectAction = new ReconnectAction(context, this);
	}

	/**
	 * 发送dm指令
	 * 
	 * @param cmd
	 * @param wifiDevice
	 * @param destination
	 * @param isReconnect 未使用，超时重连始终关闭
	 * @param connectType
	 */
	public void dmControl(byte[] cmd, WifiDevices wifiDevice,final String destination, boolean isReconnect,int connectType) {
		boolean reconnectEnabled = false;
		if (reconnectEnabled) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = reconnectEnabled;
		this.wifiDevice = wifiDevice;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.connectType = connectType;
		if (cmd != null) {
				// 开始线程发送指令
				new Thread() {
					@Override
					public void run() {
						unRegisterReceiver(context);
						registerReceiver(context, "dm");
						String socketIp; // 发送指令的地址
						int method; // 1为udp方式，2为tcp方式
						// Mode 2 means TCP via MinaService.tcpHost; any other value uses the
						// device's UDP address.
						int RprotId = SocketModel.getModel(context, uid); // 连接模式
						if (RprotId == 2) {
							socketIp = MinaService.tcpHost;
							method = 2;
						} else {
							socketIp = udpId;
							method = 1;
						}
						sendMsg(DmAction.this.cmd, "dm", method);// 添加消息重传
						send(DmAction.this.cmd, socketIp);
					}
				}.start();
		}
	}

	@Override
	public void handleMsg(byte[] data, int method) {
		if (method == What.DM_RESEND_WHAT && hasWhat("dm")) {// 重传，优先级最小，不存入服务器
			String socketIp; // 发送指令的地址
			// Unlike the first send's cached choice, each resend looks up the connection mode
			// again, so a mode change between sends is followed.
			int RprotId = SocketModel.getModel(context, uid); // 连接模式
			if (RprotId == 2) {
				socketIp = MinaService.tcpHost;
			} else {
				socketIp = udpId;
			}
			send(data, socketIp);
		} else if (method == What.DM_TIMEOUT_WHAT) {// 超时
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "dm", connectType);
				}
			}
			// Reports the timeout with code 1010 tagged 1009 and the caller's description, then
			// stops listening.
			BroadcastUtil.sendBroadcast(context, 1010, 1009, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] data, int method, int showType) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		// Only method 255 with data counts as a device reply; the tag is read with
		// StringUtil.bytesToString(data, 2, 4).
		if (method == 255 && data != null) {
			String what = StringUtil.bytesToString(data, 2, 4);
			if ("dm".equals(what)) {
				removeMsg(what);
				BroadcastUtil.sendBroadcast(context,
						1009,
						destination, data);
				// Unregisters as soon as the reply arrives, before the result byte is examined.
				unRegisterReceiver(context);
				// The result byte sits at offset 22, so a reply shorter than 23 bytes would throw
				// here.
				int result = data[22] & 0xff;
				if (result == 200) {// 成功
					Intent intent = new Intent(context,
							TopWindowService.class);
					intent.putExtra("operation",
							100);
					context.startService(intent);
				}
				if (result == 8) {// 超时
					if (reconnectAction != null) {
						List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(wifiDevices, "dm", connectType);
					}
				}
			}
		} else if (method == 258) {
			LogUtil.i(TAG, "返回重连结果[" + showType + "]");
			// Method 258 carries a reconnect outcome in showType; 1000 also clears isReconnect,
			// and any other value is ignored.
			if (showType == 1000) {// 生成心指令完成
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, showType,
						1009, destination);
				unRegisterReceiver(context);
			} else if (showType == 1001) {// 生成心指令失败
				BroadcastUtil.sendBroadcast(context, showType,
						1009, destination);
				unRegisterReceiver(context);
			} else if (showType == 1002) {// 生成心指令超时
				BroadcastUtil.sendBroadcast(context, showType,
						1009, destination);
				unRegisterReceiver(context);

			}
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
	}

	public void onDeviceReconnect(String des, int state) {
		// Reacts only to outcomes for the "dm" command, with the same codes and broadcasts as the
		// method-258 branch of receive.
		if ("dm".equals(des)) {
			if (state == 1000) {// 生成心指令完成
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, state, 1009,
						destination);
				unRegisterReceiver(context);
			} else if (state == 1001) {// 生成心指令失败
				BroadcastUtil.sendBroadcast(context, state, 1009,
						destination);
				unRegisterReceiver(context);
			} else if (state == 1002) {// 生成心指令超时
				BroadcastUtil.sendBroadcast(context, state, 1009,
						destination);
				unRegisterReceiver(context);
			}
		}
	}
}
