/*
 * Reconnects a list of outlets one after another and reports the outcome to a listener or as a
 * broadcast. reconnect starts the first entry, and connect picks a LAN query or a remote TCP login
 * from the network state. The query and login steps each arm a delayed timeout on mHandler and
 * register this object with CmdListenerManage. A query answer leads to a UDP login with the local
 * password, a login success moves on through getNextSocket, and timeouts move on or fall back to
 * TCP. The synchronized methods share sockets, cUid and currentSocket, and finish drops the
 * listeners and pending messages.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.List;

/**
 * 往回连接插座Action
 * 
 */
public class ReconnectAction implements ICmdListener.QGListener, ICmdListener.CLListener {
	private String TAG = "ReconnectAction";
	private Context context;
	private MicroSmartApplication wa;
	private QueryDeviceAction queryDeviceAction;
	private LoginAction loginAction;
	private List<WifiDevices> sockets;// 插座集合;
	private WifiDevices currentSocket;// 当前插座
	private String destination;// 目的地
	/**
	 * connect and login build their commands from this uid, not from the socket passed in, and
	 * getNextSocket advances it, so it must name the outlet being worked on before connect runs.
	 */
	private String cUid;// 当前插座Uid;
	/**
	 * A value of 3 forbids the remote login in connect; 0 or 4 enable the TCP fallback after a LAN
	 * query timeout.
	 */
	private int type;
	private ICmdListener.ReconnectListener owner;// 重连结果回调，为空时以 flag 258 广播到 destination

	public ReconnectAction(Context context, ICmdListener.ReconnectListener owner) {
		this(context);
		this.owner = owner;
	}

	public ReconnectAction(Context context) {
		this.context = context;
		wa = MicroSmartApplication.getInstance();
		if (queryDeviceAction == null)
			queryDeviceAction = new QueryDeviceAction(context);
		if (loginAction == null)
			loginAction = new LoginAction(context);
	}

	/** 添加到局域网查询监听 **/
	private void addQgListener() {
		CmdListenerManage.getInstance().addQgListener(this);
	}

	/** 从局域网查询监听中移除 **/
	private void removeQgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	/** 添加到局域网登录监听 **/
	private void addClListener() {
		CmdListenerManage.getInstance().addClListener(this);
	}

	/** 从局域网登录监听中移除 **/
	private void removeClListener() {
		CmdListenerManage.getInstance().removeClListener(this);
	}

	/**
	 * Only the first outlet is started here; later ones are reached through getNextSocket from the
	 * callbacks and timeouts. A null or empty list starts nothing and reports nothing.
	 */
	public synchronized void reconnect(List<WifiDevices> sockets, String destination, int type) {
		LogUtil.e(TAG, "reconnect()-开始重连");
		this.sockets = sockets;
		this.destination = destination;
		this.type = type;
		if (queryDeviceAction == null)
			queryDeviceAction = new QueryDeviceAction(context);
		if (sockets != null && sockets.size() > 0) {
			WifiDevices socket = sockets.get(0);
			if (socket != null) {
				cUid = socket.getUid();
				connect(socket);

			}
			// The overall deadline (what 25) grows with the list: 3 outlets give 3 × 8000 = 24000
			// ms, after which handlerMsg reports 1001 whatever step is in flight.
			mHandler.sendEmptyMessageDelayed(25, sockets.size() * 8000);
		}
	}

	/**
	 * sockets holds the caller's own list, so clear() empties that list too. With isRelease the
	 * handler is nulled, after which handleMessage and handlerMsg return at once.
	 */
	public synchronized void finish(boolean isRelease) {
		remveAllMsg();
		if (sockets != null) {
			sockets.clear();
			sockets = null;
		}
		/** 从局域网登录和查询监听中移除 **/
		removeClListener();
		removeQgListener();
		if (isRelease) {
			mHandler = null;
			TAG = null;
			context = null;
			cUid = null;
			if (queryDeviceAction != null)
				queryDeviceAction.mFinish();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				// 消息在返回后会被回收，先取出内容
				final byte[] cmd = (byte[]) msg.obj;
				final int what = msg.what;
				// Each message gets its own thread, so handlerMsg being synchronized is what
				// orders it against the listener callbacks.
				new Thread() {
					public void run() {
						handlerMsg(cmd, what);
					};
				}.start();
			}
		};
	};

	private synchronized void handlerMsg(byte[] cmd, int what) {
		if (mHandler == null)
			return;
		if (what == What.QG_TIMEOUT_WHAT) {// 查询超时，此插座重连失败
			mHandler.removeMessages(What.QG_RESEND_WHAT);
			mHandler.removeMessages(What.QG_RESEND_WHAT);
			LogUtil.e(TAG, "handlerMsg()-qg超时");
			removeQgListener();
			// 尝试一下外网登录
			if (type == 0 || type == 4) {
				// The outlet is switched to remote mode (2) and reloaded from the database for the
				// current user to get its remote password; if found, the TCP login takes over and
				// the next outlet is not tried yet.
				SocketModel.saveModel(context, cUid, 2);
				WifiDevices socket = new WifiDevicesDao(context).queryOutletByUid(cUid, MicroSmartApplication
						.getInstance().getU_id());
				if (socket != null) {
					currentSocket = socket;
					login(socket.getRemotePassword(), 2);// 2TCP
					return;
				}
			}
			// Without the fallback, or when the outlet is not in the database, the list moves on;
			// reaching its end reports failure 1001.
			WifiDevices socket = getNextSocket();
			if (socket == null) {
				LogUtil.e(TAG, "handlerMsg()-重连失败destination=" + destination);
				report(1001);
				finish(false);
			} else {
				LogUtil.d(TAG, "handlerMsg()-重连下一个插座socket=" + socket);
				connect(socket);
			}
		} else if (what == What.CL_TIMEOUT_WHAT) {// TCP登录超时，此插座重连失败
			mHandler.removeMessages(What.CL_TIMEOUT_WHAT);
			LogUtil.e(TAG, "handlerMsg()-cl超时");
			removeClListener();
			if (currentSocket != null) {
				// Status 4 is recorded for the outlet whose login timed out before the next one is
				// tried.
				DeviceStatusManage.getDeviceStatus().put(currentSocket.getUid(), 4);
			}
			WifiDevices socket = getNextSocket();
			if (socket == null) {
				mHandler.removeMessages(25);
				report(1001);
				finish(false);
			} else {
				LogUtil.d(TAG, "handlerMsg()-重连下一个插座socket=" + socket);
				connect(socket);
			}
		} else if (what == 25) {// 重连总超时
			report(1001);
			finish(false);
		}
	}

	private void connect(WifiDevices socket) {
		// Per the branch comments, -1 means no network, 1 LAN, anything else remote. With no
		// network nothing is sent and no step timeout is armed, so only the overall deadline ends
		// the attempt.
		int netStatus = WifiUtil.checkNet(context);
		currentSocket = socket;
		if (netStatus == -1) {// 没有连接网络
			LogUtil.e(TAG, "connect()-没有连接网络");
		} else if (netStatus == 1) {// 连接局域网
			SocketModel.saveModel(context, cUid, 1);
			byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(cUid);
			queryDeviceAction.queryDevice(qgCmd, Constant.reconnect_action);
			// 2500 ms for the LAN query answer; onQueryDevice cancels it on success.
			mHandler.sendEmptyMessageDelayed(What.QG_TIMEOUT_WHAT, 2500);
			addQgListener();// 添加到局域网查询监听
		} else {// 连接外网
			if (type == 3) {
				LogUtil.e(TAG, "connect()-没有连接wifi，不能进行本地操作");
			} else if (context != null) {
				SocketModel.saveModel(context, cUid, 2);
				login(socket.getRemotePassword(), 2);// 2TCP
				addClListener();// 添加到局域网登录监听
			}
		}
	}

	/**
	 * loginType 1 builds a UDP command, any other value a TCP one; the command uses cUid but is
	 * sent for currentSocket, so both must refer to the same outlet. The 5000 ms timeout is
	 * cancelled by onLoginDevice on success.
	 */
	private void login(String password, int loginType) {
		byte[] loginCmd;
		if (loginType == 1) {// UDP登录
			loginCmd = CmdUtil.getUdpLoginCmd(cUid, password);
		} else {// TCP登录
			loginCmd = CmdUtil.getTcpLoginCmd(cUid, password);
		}
		loginAction.deviceLogin(loginCmd, currentSocket,Constant.reconnect_action);
		mHandler.sendEmptyMessageDelayed(What.CL_TIMEOUT_WHAT, 5000);
		addClListener();// 添加到局域网登录监听
	}

	/** 向调用者报告重连结果：1000 成功，1001 失败，1002 设备离线 **/
	private void report(int event) {
		// The owner callback wins over the broadcast; with no owner and context nulled by
		// finish(true), nothing is sent.
		LogUtil.i(TAG, "report()-destination=" + destination + ",event=" + event);
		if (owner != null) {
			owner.onDeviceReconnect(destination, event);
		} else if (context != null && destination != null) {
			BroadcastUtil.sendBroadcast(context, event, 258, destination);
		}
	}

	/** 得到下个插座 **/
	private WifiDevices getNextSocket() {
		// Returns the entry after the one whose uid equals cUid and makes it the new cUid. For [A,
		// B, C] with cUid B it returns C and sets cUid to C; with cUid C, an unknown cUid or
		// sockets null after finish it returns null and leaves cUid as is.
		WifiDevices nextSocket = null;
		boolean isEqual = false;
		if (sockets != null) {
			int size = sockets.size();
			for (int i = 0; i < size; i++) {
				WifiDevices socket = sockets.get(i);
				if (isEqual) {
					cUid = socket.getUid();
					nextSocket = socket;
					break;
				}
				if (socket.getUid().equals(cUid)) {
					isEqual = true;
				}
			}
		}
		return nextSocket;
	}

	private void remveAllMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(What.QG_RESEND_WHAT);
			mHandler.removeMessages(What.QG_TIMEOUT_WHAT);
			mHandler.removeMessages(What.CL_RESEND_WHAT);
			mHandler.removeMessages(What.CL_TIMEOUT_WHAT);
			mHandler.removeMessages(25);

		}

	}

	@Override
	public synchronized void onLoginDevice(String uid, int event) {
		if (currentSocket != null && uid.equals(currentSocket.getUid())) {
			if (event == 0) {
				mHandler.removeMessages(What.CL_TIMEOUT_WHAT);
				removeClListener();
				WifiDevices socket = getNextSocket();
				if (socket == null) {// 队列已结束
					// Success cancels the overall deadline only once the queue has ended.
					mHandler.removeMessages(25);
					LogUtil.d(TAG, "receive()-所有插座已重连完毕。");
					// The last outlet's recorded status picks the final event: 2 reports 1002, any
					// other value or no entry reports 1000.
					Integer status = DeviceStatusManage.getDeviceStatus().get(uid);
					if (status != null) {
						int status_Int = status;
						switch (status_Int) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							report(1002);// 设备离线
							finish(false);
							return;
						case 3:
							break;
						case 4:
							break;
						}
					}
					report(1000);
					finish(false);
				} else {
					LogUtil.d(TAG, "receive()-重连下一个插座socket=" + socket);
					connect(socket);
				}
			}
		}
	}

	@Override
	public synchronized void onQueryDevice(String uid, int event) {
		if (currentSocket != null && uid.equals(currentSocket.getUid())) {
			if (event == 0) {
				mHandler.removeMessages(What.QG_TIMEOUT_WHAT);
				removeQgListener();
				login(currentSocket.getLocalPassword(), 1);
			}
		}
	}
}
