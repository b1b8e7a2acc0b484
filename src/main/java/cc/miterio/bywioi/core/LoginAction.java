/*
 * Sends a prepared login command to one outlet and resends it on request. deviceLogin records the
 * uid and UDP IP. On a new thread it registers the command under "cl" through sendMsg, with model
 * 2 when SocketModel reports 2 for the uid and model 1 otherwise, and sends it to
 * MinaService.tcpHost or the UDP IP accordingly. handleMsg resends on CL_RESEND_WHAT only while
 * hasWhat("cl") holds, choosing the address again at that moment; receive only logs, and mFinish
 * unregisters.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.util.Log;

import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

public class LoginAction extends BaseAction {
	private final static String TAG = "LoginAction";

	private DeviceStatusManage deviceStatusManage;
	private byte[] cmd;
	private Context context;
	private String destination;
	private String uid;

	private String udpId;

	public LoginAction(Context context) {
		this.context = context;
		deviceStatusManage = DeviceStatusManage.getInstance();
	}

	public void deviceLogin(byte[] cmd, WifiDevices wifiDevices,
			String destination) {
		this.cmd =cmd;
		this.destination = destination;
		this.uid = wifiDevices.getUid();
		this.udpId = wifiDevices.getUdpIp();
		// 发送命令
		if (cmd != null) {
			new Thread() {
				@Override
				public void run() {
					int model = 1;// 设置当前的发送指令类型
					String ip = udpId;
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}
					sendMsg(LoginAction.this.cmd, "cl", model);
					send(LoginAction.this.cmd, ip);
				}
			}.start();
		}
	}
	@Override
	public void handleMsg(byte[] buf, int what) {
		switch (what) {
		case What.CL_RESEND_WHAT:
			if (hasWhat("cl")) {
				String ip = udpId;
				if (SocketModel.getModel(context, uid) == 2) {
					ip = MinaService.tcpHost;
				}
				send(buf, ip);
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
	}

	@Override
	public void mFinish() {
		unRegisterReceiver(context);
	}
}
