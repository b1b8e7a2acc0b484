/*
 * Sends an infrared command to a Wi-Fi device and tracks its reply. The command is either a
 * control send ("ic") or a learning request ("ls"), and the instance's type decides which reply
 * tag it accepts. irControl and irLearning store the target and send the command from a new
 * thread. handleMsg handles resend and timeout signals, receive matches device replies, and
 * onDeviceReconnect passes on reconnect outcomes. Most outcomes end by broadcasting a result to
 * the stored destination and unregistering the receiver.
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

public class IrAction extends BaseAction{
	private byte[] cmd;
	private Context context;
	private boolean isReconnect;
	private String destination;
	private String uid;
	private String udpId;
	private WifiDevices wifiDevice;
	private int connectType;
	private static final String TAG = "IrAction";
	private ReconnectAction reconnectAction;
	private int type;//1:发送  2:接受
	public IrAction(Context context,int type){
		this.context=context;
		reconnectAction=new ReconnectAction(context, this);
		this.type=type;
	}
	
	/**
	 * Every field set here is read later by handleMsg, receive and the reconnect path, so a second
	 * call retargets the pending callbacks. If cmd is null, the state is still stored but nothing
	 * is sent.
	 */
	public void irControl(byte[] cmd,WifiDevices wifiDevice, String destination,boolean isReconnect,int connectType){
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.cmd = cmd;
		this.destination= destination;
		this.isReconnect=isReconnect;
		this.wifiDevice=wifiDevice;
		uid=wifiDevice.getUid();
		udpId=wifiDevice.getUdpIp();
		this.connectType=connectType;
		if (cmd != null) {
			new Thread() {
				public void run() {
					// Unregistering first keeps a single registration when the action is reused.
					// Registering under "ic" lets hasWhat and removeMsg find this command.
					unRegisterReceiver(context);
					registerReceiver(context, "ic");
					int model = 1;
					String ip;
					// Model 2 sends through the shared TCP host; any other model sends straight to
					// the device's UDP address.
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}
					else {
						ip = udpId;
					}
					sendMsg(cmd, "ic", model);
					send(cmd, ip);
				};
			}.start();
		}
	};
	
	/**
	 * Follows the same flow as irControl under the "ls" tag, but connectType keeps whatever value
	 * an earlier irControl stored.
	 */
	public void irLearning(byte[] cmd,WifiDevices wifiDevice, String destination,boolean isReconnect){
		if (isReconnect) {
			reconnectAction = new ReconnectAction(context, this);
		}
		this.cmd = cmd;
		this.destination= destination;
		this.isReconnect=isReconnect;
		this.wifiDevice=wifiDevice;
		uid=wifiDevice.getUid();
		udpId=wifiDevice.getUdpIp();
		if (cmd != null) {
			new Thread() {
				public void run() {
					unRegisterReceiver(context);
					registerReceiver(context, "ls");
					int model = 1;
					String ip;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}
					else {
						ip = udpId;
					}
					sendMsg(cmd, "ls", model);
					send(cmd, ip);
				};
			}.start();
		}
	};

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// Resends only while an "ic" message is pending, and picks the address again on each
		// attempt.
		if (what == What.IC_RESEND_WHAT && hasWhat("ic")) {
			String ip;
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			}else {
				ip = udpId;
			}
			send(cmd, ip);
		} else if (what == 24 && type == 1) {
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices=new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "ic",connectType);
				}
			}
			BroadcastUtil.sendBroadcast(context, 1006, 1005, destination);
			unRegisterReceiver(context);
		} else if (what == What.LS_RESEND_WHAT && hasWhat("ls")) {
			String ip = udpId;
			send(cmd, ip);
		} else if (what == 24) {
			if (isReconnect) {
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices=new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "ic",3);
				}
			}else {
				BroadcastUtil.sendBroadcast(context, 1006, 1005, destination);
				unRegisterReceiver(context);
			}
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log","接收到广播");
		if (flag == 255) {
			if (buf != null) {
				// The reply's tag is read from offset 2, and each instance accepts only the tag
				// that matches its type.
				String cmd = StringUtil.bytesToString(buf, 2, 4);
				if ("ls".equals(cmd)) {
					if (type==2) {
						removeMsg(cmd);
						BroadcastUtil.sendBroadcast(context, 1005, destination,buf);
						unRegisterReceiver(context);
					}
				}else if ("ic".equals(cmd)) {
					if (type==1) {
						removeMsg(cmd);
						BroadcastUtil.sendBroadcast(context, 1005, destination,buf);
						unRegisterReceiver(context);
						// A status byte of 0x08 at offset 22 still triggers a reconnect after the
						// reply has been broadcast.
						if ((buf[22] & 0xff) == 0x08) {
							if (reconnectAction != null) {
								List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
								wifiDevices.add(wifiDevice);
								Log.e("Log", "超时重连 ");
								reconnectAction.reconnect(wifiDevices, "ic",connectType);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}

	/**
	 * Forwards outcomes 1000, 1001 and 1002 as the event code. Only 1000 clears isReconnect, so a
	 * later timeout will not reconnect again.
	 */
	public void onDeviceReconnect(String des, int event) {
		if ("ic".equals(des)) {
			if (event == 1000) {
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event, 1005, destination);
				unRegisterReceiver(context);
			}else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event, 1005, destination);
				unRegisterReceiver(context);
			}else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event, 1005, destination);
				unRegisterReceiver(context);
			} 
		} 
	}
	
}
