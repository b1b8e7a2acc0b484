/*
 * Sends a "us" command to one device and follows it through resend, timeout and reply.
 * deviceUpdateAction stores the target's uid and UDP address, then sends on a new thread over TCP
 * or UDP as SocketModel reports, queuing a resend first. Resend and timeout events arrive in
 * handleMsg, and replies tagged "us" arrive in receive, which rebroadcasts them and may trigger a
 * reconnect. mFinish cancels pending messages and drops every reference.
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

public class DeviceUpdateAction extends BaseAction {
	private static final String TAG = "DeviceUpdateAction";
	private String destination;
	private byte[] cmd;
	private Context context;
	/**
	 * 是否需要断开连接后再重连
	 */
	private boolean isReconnect;
	
	/**
	 * Stays -1 until deviceUpdateAction sets it; it is passed to ReconnectAction.reconnect on
	 * timeout.
	 */
	private int reconnectType = -1;
	
	private ReconnectAction reconnectAction;
	
	private WifiDevices wifiDevice;
	
	private String uid;
	
	private String udpId;
	public DeviceUpdateAction(Context context) {
		this.context = context;
	}


	/**
	 * 发送us指令
	 * 
	 * @param cmd
	 *            指令
	 * @param wifiDevice
	 *            目标设备
	 * @param destination
	 *            文字描述
	 * @param isReconnect
	 *            超时后是否重连
	 * @param reconnectType
	 *            重连类型
	 */
	public void deviceUpdateAction(byte[] cmd, WifiDevices wifiDevice,final String destination,
			boolean isReconnect,int reconnectType) {
		// A new ReconnectAction is created only when reconnect is requested; otherwise any earlier
		// one is kept.
		if(isReconnect){
			reconnectAction = new ReconnectAction(context, this);
		}
		this.destination = destination;
		this.uid = wifiDevice.getUid();
		this.udpId = wifiDevice.getUdpIp();;
		this.cmd = cmd;
		this.isReconnect = isReconnect;
		this.reconnectType = reconnectType;
		this.wifiDevice = wifiDevice;
		// 先注册接收器
		registerReceiver(context, "us");
		if (cmd != null) {
			// 开始线程发送指令
				new Thread() {
					@Override
					public void run() {
						// Re-registers on the sending thread, removing the registration made just
						// before so only one remains.
						unRegisterReceiver(context);
						registerReceiver(context, "us");
						String socketIp;// 发送指令的地址
						int method;// 1为udp方式，2为tcp方式
						// Mode 2 routes through MinaService.tcpHost; any other value sends to the
						// device's UDP address.
						int RprotId = SocketModel.getModel(context, uid);;// 连接模式
						if (RprotId == 2) {
							socketIp = MinaService.tcpHost;
							method = 2;
						} else {
							socketIp = udpId;
							method = 1;
						}
						// Queues the resend and timeout tracking before the first send, so a fast
						// reply can be matched and cancelled.
						sendMsg(DeviceUpdateAction.this.cmd, "us", method);// 添加消息重传
						send(DeviceUpdateAction.this.cmd, socketIp);
					}
					
				}.start();
		} 
	}

	@Override
	public void handleMsg(byte[] data, int method) {
		if (method == What.US_RESEND_WHAT && hasWhat("us")) {// 重传，优先级最小，不存入服务器
				String socketIp;// 发送指令的地址
				// Resends always go to the UDP address, even when the first send used TCP.
				socketIp = udpId;
				send(data, socketIp);
		} else if (method == What.US_TIMEOUT_WHAT) {// 超时
			// Reconnects only if requested; the timeout broadcast and unregistering happen either
			// way.
			if(isReconnect && reconnectAction!=null){
				List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
				wifiDevices.add(wifiDevice);
				Log.e("Log", "超时重连 ");
				reconnectAction.reconnect(wifiDevices, "us", reconnectType);
				LogUtil.e(TAG, "handleMsg()-us超时时间");
			}
			LogUtil.e(TAG, "handleMsg()-us超时时间");
			BroadcastUtil.sendBroadcast(context, 1016,
					261, destination);
			unRegisterReceiver(context);
		}
	}

	@Override
	public void receive(byte[] data, int method, int showType) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e(TAG, "接收到广播");
		if (data != null) {
			String what = StringUtil.bytesToString(data, 2, 4);
			if ("us".equals(what)) {
				LogUtil.d(TAG, "receive()-接收到us结果的广播");
				removeMsg(what);
				BroadcastUtil.sendBroadcast(context, 261,
						destination, data);
				// A result byte of 8 at offset 22 triggers a reconnect with type 4 whether or not
				// isReconnect was set, as long as a ReconnectAction exists.
				if((data[22] & 0xff)==8){
					if (reconnectAction != null) {
						List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
						wifiDevices.add(wifiDevice);
						Log.e("Log", "超时重连 ");
						reconnectAction.reconnect(wifiDevices, "us", 4);
					}
				}
			}
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
		context = null;
		destination = null;
		uid = null;
		udpId = null;
		cmd = null;
		reconnectAction = null;
		wifiDevice = null;
	}

}
