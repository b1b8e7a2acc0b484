/*
 * Sends an "rs" command to one device and turns the outcome into broadcasts for destination.
 * rsControl records the target, registers this action for "rs" and sends from a worker thread.
 * Resend and timeout events arrive in handleMsg, and a matching reply arrives in receive. Both a
 * timeout and a status-8 reply hand the device to ReconnectAction, and mFinish detaches the
 * receiver and that helper's listeners.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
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

public class RSAction  extends BaseAction{
	private String uid;
	private String udpId;
	private boolean isReconnect;
	private String destination;
	private WifiDevices wifiDevice;
	private byte[] cmd;
	private Context context;
	private int connectType;
	private ReconnectAction reconnectAction;
	private static final String TAG = "RSAction";
	

	public RSAction(Context context) {
		super();
		this.context = context;
		reconnectAction = new ReconnectAction(context, this);
	}


	/**
	 * The fields are set before the null check, so a null cmd still replaces the target that later
	 * callbacks use but sends nothing. Connection model 2 sends to MinaService.tcpHost; any other
	 * model sends to the device's UDP address.
	 */
	public void rsControl(byte[] cmd,WifiDevices wifiDevice,String destination, boolean isReconnect, int connectType) {
		if(isReconnect)
			reconnectAction = new ReconnectAction(context, this);
		this.cmd = cmd;
		this.destination = destination;
		this.isReconnect = isReconnect;
		this.wifiDevice = wifiDevice;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();
		this.connectType = connectType;
		if (cmd == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				RSAction.this.unRegisterReceiver(context);
				RSAction.this.registerReceiver(context, "rs");
				int model = 1;
				String ip = null;
				if (SocketModel.getModel(context, uid) == 2) {
					ip = MinaService.tcpHost;
					model = 2;
				} else {
					ip = udpId;
				}
				RSAction.this.sendMsg(RSAction.this.cmd, "rs", model);
				RSAction.this.send(RSAction.this.cmd, ip);
			}
		}.start();
	}
	
	@Override
	public void handleMsg(byte[] buff, int whichConnect) {
		// A resend only goes out while an "rs" entry is still pending, so a late resend event
		// after receive has removed it does nothing.
		if (whichConnect == What.RS_RESEND_WHAT && hasWhat("rs")) {
			String ip = null;
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			} else {
				ip = udpId;
			}
			RSAction.this.send(buff, ip);
		} else if (whichConnect == What.RS_TIMEOUT_WHAT) {
			if(isReconnect && reconnectAction != null){
				List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
				wifiDevices.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(wifiDevices, "rs", connectType);
			}
			BroadcastUtil.sendBroadcast(context, 1018, 1019, destination);
			unRegisterReceiver(context);
		} else {
			BroadcastUtil.sendBroadcast(context, 1018, 1019, destination);
			unRegisterReceiver(context);
		}
	}
	
	@Override
	public void receive(byte[] buff, int sessionid, int direct) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
		// Only session 255 frames are examined. A matching "rs" reply cancels the pending message,
		// forwards the whole frame to destination and unregisters; a status of 8 in byte 22 also
		// triggers a reconnect of this device.
		if (sessionid == 255) {
			if (buff != null) {
				String CMD = StringUtil.bytesToString(buff, 2, 4);
				if ("rs".equals(CMD)) {
					removeMsg(CMD);
					BroadcastUtil.sendBroadcast(context, 1019, destination, buff);
					unRegisterReceiver(context);
					int status = buff[22] & 0xff;
					if(status == 8 && reconnectAction != null){
						List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(wifiDevices, "rs", connectType);
					}
				}
			}
		}
	}
	
	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
	}

}
