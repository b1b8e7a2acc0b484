/*
 * Runs one background worker that works through a queue of outlets, connecting each by a LAN query
 * and UDP login or by a remote TCP login. The worker takes the queue head whenever isPause is
 * false, sets isPause and sends the first command. Replies come through onQueryDevice and
 * onLoginDevice, and timeouts and follow-up steps return as messages 1, 2, 4 and 6 on mHandler.
 * connectNextDevice drops the finished head and starts the next itself, clearing isPause only when
 * the queue empties or there is no network. The instance comes from createAndStart, and the
 * worker, handler and callbacks all share device, needConnDevices and isPause.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartWifidevice implements ICmdListener.QGListener, ICmdListener.CLListener {
	private String TAG = "StartWifidevice";
	private static StartWifidevice instance;
	private Context context;
	private MicroSmartApplication wa;
	private QueryDeviceAction queryDeviceAction;
	private LoginAction loginAction;
	private WifiDevicesDao wifiDevicesDao;

	/**
	 * Handler codes used next to 4 (query timeout) and 6 (login timeout); all four must stay
	 * distinct.
	 */
	private final int syncDeviceStatus = 1;
	private final int connNextDevice = 2;
	private Thread mThread;
	private boolean flag = true;
	/**
	 * The head is the outlet being worked on. Copy-on-write lets the worker read the list while
	 * addFirstDevice and connectNextDevice change it from other threads.
	 */
	private List<WifiDevices> needConnDevices = new CopyOnWriteArrayList<WifiDevices>();
	/**
	 * The worker starts a new outlet only while this is false; volatile because the handler and
	 * callbacks write it and the worker thread reads it.
	 */
	private volatile boolean isPause = false;// 是否在执行重连
	/**
	 * Static, so login, both timeouts and both callbacks all act on this one outlet.
	 */
	private static WifiDevices device;// 需要连接的插座


	private StartWifidevice(Context context) {
		this.context = context;
		wa = MicroSmartApplication.getInstance();
		if (queryDeviceAction == null)
			queryDeviceAction = new QueryDeviceAction(context);
		if (loginAction == null)
			loginAction = new LoginAction(context);
		if (wifiDevicesDao == null) {
			wifiDevicesDao = new WifiDevicesDao(context);
		}
		// The worker starts in the constructor, so queued outlets are picked up as soon as
		// createAndStart returns.
		mThread = new Thread(new myRunnable());
		mThread.start();
	}

	/**
	 * Returns null until createAndStart has run; it never creates the instance.
	 */
	public final static synchronized StartWifidevice getInstance() {
		return instance != null ? instance : instance;
	}

	/**
	 * A second call throws, so only one instance is ever created.
	 */
	public final static StartWifidevice createAndStart(Context context) {
		if (instance != null) {
			throw new RuntimeException("Sip Core Manager already initialized!");
		}
		instance = new StartWifidevice(context);
		return instance;
	}

	/**
	 * Each new uid is inserted at index 0, so a batch ends up reversed at the head: adding [A, B]
	 * to a queue [C] gives [B, A, C]. A uid already queued, including a repeat earlier in the same
	 * batch, is skipped.
	 */
	public synchronized void addFirstDevice(List<WifiDevices> devices) {
		for (WifiDevices wifiDevice : devices) {
			// This local flag shadows the worker's loop flag and only marks a uid already queued.
			boolean flag = false;
			for (WifiDevices temp : needConnDevices) {// 判断数据是否只在集合中
				if (wifiDevice.getUid().equals(temp.getUid())) {
					flag = true;
				}
			}
			if (!flag) {
				needConnDevices.add(0, wifiDevice);// 没有的话就新添加到队头
			}
		}
		// Clearing the pause lets the worker take the new head on its next pass; the attempt in
		// flight is cancelled first.
		if (isPause && needConnDevices.size() > 0) {
			mHandler.removeMessages(4);
			mHandler.removeMessages(6);
			mHandler.removeMessages(syncDeviceStatus);
			mHandler.removeMessages(connNextDevice);
			removeQgListener();
			removeClListener();
			isPause = false;
		}
	}

	private class myRunnable implements Runnable {

		@Override
		public void run() {
			int netstatus = 0;
			try {
				while (flag) {
					netstatus = WifiUtil.checkNet(context);
					// A new outlet starts only when the queue has an entry, no attempt is running
					// and the network is up; otherwise the loop polls every 500 ms.
					if (needConnDevices.size() > 0 && !isPause && netstatus > 0) {
						device = needConnDevices.get(0);
						if (netstatus == -1) {// 没有连接网络
						} else if (netstatus == 1) {// 连接局域网
							// isPause is set before sending, so the next pass does not start the
							// same head again.
							isPause = true;
							SocketModel.saveModel(context, device.getUid(), 1);
							addQgListener();
							byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(device.getUid());
							queryDeviceAction.queryDevice(qgCmd, device.getUid());
							mHandler.sendEmptyMessageDelayed(4, 2500);
						} else {// 连接外网
							isPause = true;
							if (context != null) {
								SocketModel.saveModel(context, device.getUid(), 2);
								login(device.getRemotePassword(), 2);// 2TCP
							}
						}
					} else {
						Thread.sleep(500);
					}
				}
			} catch (Exception e) {
				// Any exception, including an interrupt during the sleep, ends the worker thread.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the finished outlet and, if more remain, starts the new head directly rather than
	 * through the worker, keeping isPause set meanwhile.
	 */
	private void connectNextDevice() {
		needConnDevices.remove(device);
		if (needConnDevices.size() == 0) {
			isPause = false;// 已经没有需要连接的插座，所以暂停状态要取消
		} else {
			isPause = true;
			device = needConnDevices.get(0);
			int netstatus = WifiUtil.checkNet(context);
			if (netstatus == -1) {// 没有连接网络
				if (device != null) {
					// The outlet is marked status 4 and every registered login listener gets event
					// 0 for it; it stays at the head for the worker's retry.
					DeviceStatusManage.getDeviceStatus().put(device.getUid(), 4);
					List<ICmdListener.CLListener> clListeners = CmdListenerManage.getCllister();
					if (clListeners != null && clListeners.size() > 0) {
						for (ICmdListener.CLListener listener : clListeners) {
							listener.onLoginDevice(device.getUid(), 0);
						}
					}
				}
				isPause = false;// 等待网络恢复后由工作线程重试
				LogUtil.e(TAG, "connect()-没有连接网络");
			} else if (netstatus == 1) {// 连接局域网
				SocketModel.saveModel(context, device.getUid(), 1);
				byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(device.getUid());
				queryDeviceAction.queryDevice(qgCmd, device.getUid());
				addQgListener();// 添加到局域网查询监听
				mHandler.sendEmptyMessageDelayed(4, 2500);
			} else {// 连接外网
				if (context != null) {
					SocketModel.saveModel(context, device.getUid(), 2);
					login(device.getRemotePassword(), 2);// 2TCP
				}
			}
		}

	}

	private void addQgListener() {
		CmdListenerManage.getInstance().addQgListener(this);
	}

	private void removeQgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	private void addClListener() {
		CmdListenerManage.getInstance().addClListener(this);
	}

	private void removeClListener() {
		CmdListenerManage.getInstance().removeClListener(this);
	}

	/**
	 * loginType 1 gives a UDP command, any other value a TCP one, built from the static device.
	 * The listener is added before the command is sent, and message 6 allows 5000 ms for the
	 * answer.
	 */
	private void login(String password, int loginType) {
		byte[] loginCmd;
		if (loginType == 1) {// UDP登录
			loginCmd = CmdUtil.getUdpLoginCmd(device.getUid(), password);
		} else {// TCP登录
			loginCmd = CmdUtil.getTcpLoginCmd(device.getUid(), password);
		}
		addClListener();// 添加到局域网登录监听
		loginAction.deviceLogin(loginCmd, device, device.getUid());
		mHandler.sendEmptyMessageDelayed(6, 5000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				// Query timeout: the outlet is switched to remote mode and, if still stored for
				// the current user, retried by TCP with its remote password; otherwise it is
				// dropped from the queue.
				case 4:
					SocketModel.saveModel(context, device.getUid(), 2);
					WifiDevices socket = new WifiDevicesDao(context).queryOutletByUid(device.getUid(),
							MicroSmartApplication.getInstance().getU_id());
					if (socket != null) {
						removeQgListener();
						login(device.getRemotePassword(), 2);
					} else {
						removeQgListener();
						connectNextDevice();
					}
					break;
				// Login timeout: the outlet is marked status 4 and the registered login listeners
				// get event 0 for it before the queue moves on.
				case 6:
					removeClListener();
					if (device != null) {
						DeviceStatusManage.getDeviceStatus().put(device.getUid(), 4);
						List<ICmdListener.CLListener> clListeners = CmdListenerManage.getCllister();
						if (clListeners != null && clListeners.size() > 0) {
							for (ICmdListener.CLListener listener : clListeners) {
								listener.onLoginDevice(device.getUid(), 0);
							}
						}
					}
					connectNextDevice();
					break;
				// The connected outlet is put at the head of DeviceStatusKeep's queue for status
				// syncing, then this queue moves on.
				case syncDeviceStatus:
					List<WifiDevices> list = new ArrayList<WifiDevices>();
					list.add(device);
					DeviceStatusKeep.getInstance().addFirstDevice(list);
					connectNextDevice();
					break;
				case connNextDevice:
					connectNextDevice();
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onQueryDevice(String uid, int event) {
		if (device != null && uid.equals(device.getUid())) {
			if (event == 0) {
				mHandler.removeMessages(4);
				removeQgListener();
				login(device.getLocalPassword(), 1);
			}
		}
	}

	@Override
	public void onLoginDevice(String uid, int event) {
		if (device != null && uid.equals(device.getUid())) {
			if (event == 0) {
				removeClListener();// 登陆成功后取消监听
				mHandler.removeMessages(6);
				Integer status = DeviceStatusManage.getDeviceStatus().get(uid);
				if (status != null) {
					// 在线
					if (status == 0 || status == 1) {
						mHandler.sendEmptyMessage(syncDeviceStatus);// 调用同步设备状态
					}
					// 离线 重连
					if (status == 2 || status == 4) {
						mHandler.sendEmptyMessage(connNextDevice);
					}
				} else {
					mHandler.sendEmptyMessage(connNextDevice);
				}
			}
		}
	}

}
