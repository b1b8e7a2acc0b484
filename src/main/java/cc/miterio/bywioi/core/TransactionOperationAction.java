/*
 * Sends a built transaction packet (tagged "to") to one device and passes the device's reply or
 * failure to the caller by broadcasting to the destination action. tableManage stores the device
 * and command and sends it on a new thread. The transport is type 2 with MinaService.tcpHost when
 * SocketModel reports model 2 for the uid, and type 1 with the device's UDP address otherwise.
 * handleMsg resends or reports a timeout, receive handles the reply, and onDeviceReconnect resends
 * after a reconnect. mFinish clears the stored state.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class TransactionOperationAction extends BaseAction {

	private static final String TAG = "TransactionOperationAction";
	private Context context;
	private String destination;
	private String uid;
	private String udpId;
	private byte[] cmd;
	private ReconnectAction reconnectAction;
	private boolean isReconnect;
	/**
	 * The reconnect type is passed to ReconnectAction when a timeout triggers a reconnect.
	 */
	private int reconnectType = -1;
	private WifiDevices wifiDevice;

	public TransactionOperationAction(Context context) {
		this.context = context;
	}

	/**
	 * 发送表格操作指令
	 * @param tmCmd
	 * @param wifiDevice
	 * @param destination
	 * @param isReconnect
	 * @param reconnectType
	 */
	public void tableManage(byte[] tmCmd, WifiDevices wifiDevice,String destination, boolean isReconnect,
			int reconnectType) {
		// A ReconnectAction exists only when reconnecting was requested, and the timeout and reply
		// paths check it for null.
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.destination = destination;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.cmd = tmCmd;
		this.isReconnect = isReconnect;
		this.reconnectType = reconnectType;
		this.wifiDevice = wifiDevice;
		registerReceiver(context, "to");
		// With a null command the receiver stays registered but nothing is sent.
		if (tmCmd != null) {
			new Thread() {
				@Override
				public void run() {
					// The receiver is unregistered first so that registering "to" again does not
					// stack a second registration.
					unRegisterReceiver(context);
					registerReceiver(context, "to");
					int type = 1;
					String host=udpId;
					if(SocketModel.getModel(context, uid)==2){
						type=2;
						host=MinaService.tcpHost;
					}
					sendMsg(cmd, "to",type);
					send(cmd, host);
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] bytes, int flag) {
		if (flag == What.TO_RESEND_WHAT && hasWhat("to")) {
			String host=udpId;
			if(SocketModel.getModel(context, uid)==2){
				host=MinaService.tcpHost;
			}
			send(bytes, host);
		} else if (flag == What.TO_TIMEOUT_WHAT) {
			// isReconnect is cleared after a successful reconnect, so each send gets at most one
			// reconnect on timeout.
			if(isReconnect && reconnectAction != null){
				List<WifiDevices> yunduoList = new ArrayList<WifiDevices>();
				yunduoList.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(yunduoList, "to",reconnectType);
			}
			LogUtil.e(TAG, "handleMsg()-to超时时间");
			// The caller is told of the timeout with flag 0x107 and event 0x100, even when a
			// reconnect has just been started.
			Intent intent = new Intent(destination);
			intent.putExtra("flag", 0x107);
			intent.putExtra("event", 0x100);
			BroadcastUtil.sendBroadcast(context, intent);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] buf, int what, int from) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e(TAG, "接收到广播");
		if (buf != null) {
			// The reply's command tag is read with bytesToString(buf, 2, 4). Only a reply tagged
			// "to" is handled.
			String awhat = StringUtil
					.bytesToString(buf, 2, 4);
			if ("to".equals(awhat)) {
				LogUtil.d(TAG, "receive()-接收到to结果的广播");
				removeMsg(awhat);
				BroadcastUtil.sendBroadcast(context, 0x107, destination, buf);
				unRegisterReceiver(context);
				// An unsigned value of 8 in byte 22 of the reply starts a reconnect of type 4,
				// after the reply has already been forwarded.
				if (((int)buf[22] & 0xff) == 8) {
					if(reconnectAction != null){
						List<WifiDevices> yunduoList = new ArrayList<WifiDevices>();
						yunduoList.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(yunduoList, "to",4);
					}
				}
			}
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
		context = null;
		destination = null;
		uid = null;
		udpId = null;
		cmd = null;
		wifiDevice = null;
		// The reconnect helper is removed from both listener lists before the reference is
		// dropped.
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
		reconnectAction = null;
	}
	public void onDeviceReconnect(String des,int eventCode){
		if("to".equals(des)){
			// After a successful reconnect, the stored command is sent again over whichever
			// transport the device now uses.
			if(eventCode == 1000){/**重连成功*/
				isReconnect = false;
				int type = 1;
				String host=udpId;
				if(SocketModel.getModel(context, uid)==2){
					type=2;
					host=MinaService.tcpHost;
				}
				unRegisterReceiver(context);
				registerReceiver(context, "to");
				sendMsg(cmd, "to",type);
				send(cmd, host);
			}else if(eventCode == 1001){/**重连失败*/
				BroadcastUtil.sendBroadcast(context, eventCode,0x107, destination);
				unRegisterReceiver(context);
			}else if(eventCode == 1002){/**重连失败错误码*/
				BroadcastUtil.sendBroadcast(context, eventCode,0x107, destination);
				unRegisterReceiver(context);
			}
		}
	}

}
