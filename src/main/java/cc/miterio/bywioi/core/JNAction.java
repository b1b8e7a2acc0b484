/*
 * Sends a "jn" command to a Wi-Fi device and handles its reply, resends and timeout. A reply is
 * matched by its command tag and by the JSON head passed in as type. jnControl stores the target
 * and sends from a new thread, handleMsg resends or reports a timeout, and receive parses replies
 * and reconnect results. When the destination is Constant.deviceStatusKeep_action, replies and
 * timeouts also go to the status-refresh listeners. Each outcome is broadcast to the stored
 * destination and the receiver is unregistered.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bamboo.service.TopWindowService;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DealCmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class JNAction extends BaseAction{
	private byte[] cmd;
	private Context context;
	private boolean isReconnect;
	private String destination;
	private String uid;
	private String udpId;
	private WifiDevices wifiDevice;
	private int connectType;
	private String type;
	private static final String TAG="JNAction";
	private ReconnectAction  reconnectAction;
	public JNAction(Context context) {
		this.context=context;
		reconnectAction=new ReconnectAction(context, this);
	}
	
	/**
	 * Unless it is the JSON head of the reply, receive ignores that reply. Every field set here is
	 * shared with the callbacks, so overlapping calls retarget them.
	 */
	public void jnControl(String type,byte[] cmd,WifiDevices wifiDevice, String destination,boolean isReconnect,int connectType){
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
		this.type=type;
		if (cmd != null) {
			new Thread() {
				public void run() {
					// Unregistering first avoids a duplicate registration; registering under "jn"
					// is what lets hasWhat and removeMsg find this command.
					unRegisterReceiver(context);
					registerReceiver(context, "jn");
					int model = 1;
					String ip;
					// Model 2 sends through the shared TCP host, and any other model sends to the
					// device's UDP address. The message is queued under "jn" before the packet
					// goes out.
					if (SocketModel.getModel(context, uid) == 2) {
						ip = MinaService.tcpHost;
						model = 2;
					}
					else {
						ip = udpId;
					}
					sendMsg(cmd, "jn", model);
					send(cmd, ip);
				};
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// Resends only while a "jn" message is still pending, and chooses the address again on
		// each attempt.
		if (what == What.JN_RESEND_WHAT && hasWhat("jn")) {
			String ip;
			if (SocketModel.getModel(context, uid) == 2) {
				ip = MinaService.tcpHost;
			}else {
				ip = udpId;
			}
			send(cmd, ip);
		}else if (what == What.JN_TIMEOUT_WHAT) {
			if (isReconnect) {
				if (Constant.deviceStatusKeep_action.equals(destination)) {
					List<ICmdListener.YunduoStatusRefreshListener> list=CmdListenerManage.getYdFinishListener();
					if (list.size() > 0) {
						for (ICmdListener.YunduoStatusRefreshListener listener : list) {
							listener.onYunduoStatusRefresh(uid,null);
						}
					}
				}
				if (reconnectAction != null) {
					List<WifiDevices> wifiDevices=new ArrayList<WifiDevices>();
					wifiDevices.add(wifiDevice);
					Log.e("Log", "超时重连 ");
					reconnectAction.reconnect(wifiDevices, "jn",connectType);
				}
				
				BroadcastUtil.sendBroadcast(context, 1017, 1016, destination);
				unRegisterReceiver(context);
			}else {
				if (Constant.deviceStatusKeep_action.equals(destination)) {
					List<ICmdListener.YunduoStatusRefreshListener> list=CmdListenerManage.getYdFinishListener();
					if (list.size() > 0) {
						for (ICmdListener.YunduoStatusRefreshListener listener : list) {
							listener.onYunduoStatusRefresh(uid,null);
						}
					}
				}
				BroadcastUtil.sendBroadcast(context, 1017, 1016, destination);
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
				String cmd = StringUtil.bytesToString(buf, 2, 4);
				String jsonhead = StringUtil.getJSONHead(buf);
				// A status of 0xc8 at offset 22 starts TopWindowService with operation 100 for any
				// reply, before the tag check. The length test guards the index.
				if (buf.length > 22 && (buf[22] & 0xff) == 0xc8) {
					Intent intent = new Intent(context, TopWindowService.class);
					intent.putExtra("operation", 100);
					context.startService(intent);
					unRegisterReceiver(context);
				}
				// Both the tag and the JSON head must match, so a reply to a jn request of another
				// type is ignored.
				if ("jn".equals(cmd)&&jsonhead.equals(type)) {
					removeMsg(cmd);
					BroadcastUtil.sendBroadcast(context, 1016, destination,buf);
					unRegisterReceiver(context);
					int status = buf[22] & 0xff;
					// For status-keep requests, the reply goes through both status parsers and is
					// then passed to every refresh listener.
					if (Constant.deviceStatusKeep_action.equals(destination)) {
						DealCmdUtil.dealYunduoStatuscmd(buf, context);
						DealCmdUtil.dealSbxStatuscmd(buf, context);
						List<ICmdListener.YunduoStatusRefreshListener> list=CmdListenerManage.getYdFinishListener();
						if (list.size() > 0) {
							for (ICmdListener.YunduoStatusRefreshListener listener : list) {
								listener.onYunduoStatusRefresh(uid,buf);
							}
						}
					}
					// A status of 0x08 starts a reconnect with the stored connectType after the
					// reply has been reported.
					if (status == 0x08) {
						if (reconnectAction != null) {
							List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
							wifiDevices.add(wifiDevice);
							Log.e("Log", "超时重连 ");
							reconnectAction.reconnect(wifiDevices, "jn",connectType);
						}
					}
					
				}
			}
		}else if (flag==258) {
			// Flag 258 carries a reconnect result in event. Result 1000 also clears isReconnect,
			// so a later timeout will not reconnect again.
			LogUtil.i(TAG, "返回重连结果["+event+"]");
			if (event == 1000) {
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			}else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			}else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			} 
		}
	}
	
	/**
	 * Adds an 80-by-80 button at (100, 100) and moves it when it is dragged. On ACTION_DOWN it
	 * records the raw pointer and the window position. On ACTION_MOVE it shifts that position by
	 * the pointer's travel. For example, a press at raw x 300 with params.x 100, followed by a
	 * move to 350, gives params.x 150.
	 */
	private void createFloatView() {
		
		final Button btn_floatView = new Button(context.getApplicationContext());
		btn_floatView.setText("警告");
		btn_floatView.setBackgroundResource(R.drawable.logo);
		final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			params.gravity = Gravity.TOP;
			params.x = 100;
			params.y = 100;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = 1;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.width = 80;
			params.height = 80;
			btn_floatView.setOnTouchListener(new View.OnTouchListener() {
				int paramX, paramY, x, y;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x = (int) event.getRawX();
						y = (int) event.getRawY();
						paramX = params.x;
						paramY = params.y;
						break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) event.getRawX() - x;
						int dy = (int) event.getRawY() - y;
						params.x = paramX + dx;
						params.y = paramY + dy;
						wm.updateViewLayout(btn_floatView, params);
						break;
					}
					return true;
				}
			});
			wm.addView(btn_floatView, params);
		}
	
	
	/**
	 * Along with unregistering, removes reconnectAction from both CmdListenerManage listener
	 * lists.
	 */
	@Override
	public void mFinish() {
		unRegisterReceiver(context);
		CmdListenerManage.getInstance().removeClListener(reconnectAction);
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
	}

	/**
	 * Handles outcomes the same way as the flag 258 path in receive, but only for the "jn" tag.
	 */
	public void onDeviceReconnect(String des, int event) {
		if ("jn".equals(des)) {
			if (event == 1000) {
				isReconnect = false;
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			}else if (event == 1001) {
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			}else if (event == 1002) {
				BroadcastUtil.sendBroadcast(context, event, 1016, destination);
				unRegisterReceiver(context);
			} 
		}
		
	}
	
}
