/*
 * Finds new devices on the local network and syncs the first one found with the app's database.
 * start() broadcasts a query-all command three times. LoginReceiver accepts the first qa reply
 * that is new and matches searchType, stores it and posts message 2. The handler then logs in to
 * that device and reads version table 1. Progress per uid is kept in outletsFlagMap: 4 found, 6
 * logging in or login failed, 7 login timeout, 10 reading tables, 12 read timeout, 255 synced.
 * finish() turns these codes into config_action broadcasts and deletes devices that did not reach
 * 255.
 */
package cc.miterio.bywioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DealCmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.Socket;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @描述：查询用户新插座和红外转发
 */
public class Search implements ICmdListener.CLListener {
	/**
	 * Log tag used by the LogUtil calls in this class.
	 */
	private String TAG = "Search";
	private Context context;
	private PopupWindow popupWindow;
	private MicroSmartApplication wa;
	private LoginReceiver loginReceiver;
	private Map<Integer, HashMap<Integer, Integer>> tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
	/**
	 * Uids already stored for the current user; any qa reply from one of these is ignored as not
	 * new.
	 */
	private Map<String, String> uidsMap;
	/**
	 * Progress code per uid; finish() treats 255 and above as synced and anything else as failed.
	 */
	private Map<String, Integer> outletsFlagMap = new HashMap<String, Integer>();// 记录同步结果
	/**
	 * Devices parsed from qa replies during the current search; the receiver accepts a reply only
	 * while this is empty, so a search collects at most one device.
	 */
	private Map<String, Socket> socketsMap;
	/**
	 * Devices inserted into the database for syncing; getNextSocket walks this list in insertion
	 * order.
	 */
	private List<WifiDevices> outlets = new ArrayList<WifiDevices>();
	/**
	 * Uid of the device being logged in to or read; static, so it is shared by every Search
	 * instance.
	 */
	private static String cUid;// 当前插座唯一标识
	private ReadTablesAction readTablesAction;
	private LoginAction loginAction;// 登录
	private JNAction jNAction;
	/**
	 * Selects which model prefix the receiver accepts: 1 OLT, 2 IRT, 3 RGB, 4 SBX.
	 */
	private int searchType;// 类型，1.插座，2.红外转发，3.云盾 4.体感，小瓷砖
	/**
	 * 1 limits the search to the uid held in wa.uid; with 1 or 2, a config_action broadcast is
	 * sent when nothing is found.
	 */
	private int actionFlag;

	/**
	 * Registers LoginReceiver for Constant.search_action, so login, table and status replies sent
	 * with that action reach this instance. Field initializers, mHandler among them, have already
	 * run by the time this body executes.
	 */
	public Search(Context context, PopupWindow popupWindow, int actionFlag,
			int searchType) {
		this.context = context;
		this.popupWindow = popupWindow;
		this.actionFlag = actionFlag;
		wa = MicroSmartApplication.getInstance();
		// 257 is the same flag value that later goes out in the config_action broadcasts.
		wa.setCurrentActivityFlag(257);
		readTablesAction = new ReadTablesAction(context);
		jNAction = new JNAction(context);
		loginAction = new LoginAction(context);
		this.searchType = searchType;
		if (loginReceiver != null) {
			BroadcastUtil.unregisterBroadcast(loginReceiver, context);
			loginReceiver = null;
		}
		loginReceiver = new LoginReceiver();
		BroadcastUtil.recBroadcast(loginReceiver, context,
				Constant.search_action);
	}

	/**
	 * @描述：开始查询
	 */
	public void start() {
		// Runs on a worker thread because queryAllOutletCmd sleeps between sends and does database
		// work.
		new Thread() {
			@Override
			public void run() {
				if (tablesMap == null) {
					tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				} else {
					tablesMap.clear();
				}
				if (outletsFlagMap != null) {
					outletsFlagMap.clear();
				} else {
					outletsFlagMap = new HashMap<String, Integer>();
				}
				queryAllOutletCmd();
			}
		}.start();
	}

	/**
	 * @描述：结束查询
	 */
	public void stop() {
		// Cancels pending timers and stops receiving broadcasts, but leaves the actions and the
		// listener registration as they are; unReceiver also tears those down.
		removeAllMsg();
		BroadcastUtil.unregisterBroadcast(loginReceiver, context);
	}

	/**
	 * @描述：插座查询消息管理
	 */
	private void handlerMsg(byte[] bytes, int msgwhat) {
		switch (msgwhat) {
		// Fired either by the 7.5 s query timeout or at once by the receiver after a device is
		// stored.
		case 2:// 搜索插座或者红外转发
			mHandler.removeMessages(2);
			LogUtil.e("handlerMsg()-qa超时时间到，检查是否接收到新插座和红外转发");
			// outletsFlagMap is tested first, so when nothing was found socketsMap is not touched.
			if (outletsFlagMap.size() > 0 && socketsMap.size() > 0) {
				LogUtil.i(TAG, "handlerMsg()-探索到新插座和红外转发，数据同步！");
				if (tablesMap == null) {
					tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				} else {
					tablesMap.clear();
				}
				Map<String, String> ipMap = MinaService.outletUidToIpMap;
				Iterator<Socket> iterator = socketsMap.values().iterator();
				// Only one device is turned into a WifiDevices here, which matches the receiver's
				// rule of at most one entry in socketsMap.
				if (iterator.hasNext()) {
					Socket socket = iterator.next();
					WifiDevices outlet = new WifiDevices();
					outlet.setUid(socket.getUid());
					outlet.setLocalPassword(socket.getPassword());
					outlet.setModel(socket.getModel().trim());
					outlet.setStatus(socket.getStatus());
					outlet.setUdpIp(ipMap.get(socket.getUid()));
					outlet.setUsername(wa.getU_id());
					outlet.setTime(socket.getTime());
					// Model decides the type: OLT and SOC become type 1, IRT type 2. Other models
					// such as RGB or SBX leave type and AP/light status unset here.
					if (socket.getModel().trim().equals("OLT")) {
						outlet.setType("1");
						outlet.setApStatus(socket.getApStatus());
						outlet.setLightStatus(socket.getLightStatus());
					}
					if (socket.getModel().trim().equals("SOC")) {
						outlet.setType("1");
						outlet.setApStatus(-1);
						outlet.setLightStatus(-1);
					}
					if (socket.getModel().trim().equals("IRT")) {
						outlet.setApStatus(-1);
						outlet.setLightStatus(-1);
						outlet.setType("2");
					}

					outlets.add(outlet);
				}
				if (outlets.size() <= 0) {
					LogUtil.e(TAG,
							"系统错误：搜索到新插座，但到数据库查询新插座时却查询不出来。");
					unReceiver();
					// UI calls are posted to the looper of the thread that created this Search,
					// because handlerMsg runs on a worker thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							removeAllMsg();
							ToastUtil.showToast(context, R.string.sysCrash);
							PopupWindowUtil.disPopup(popupWindow);
						}
					});
				} else {
					new WifiDevicesDao(context).insSockets(outlets);
					LogUtil.d(TAG, "handlerMsg()-搜索到的新插座： " + outlets);
					LogUtil.d(TAG, "handlerMsg()-搜索到的新插座的标志： " + outletsFlagMap);
					// Syncing starts with the first inserted device; the others are reached
					// through message 253.
					WifiDevices socket = outlets.get(0);
					cUid = socket.getUid();
					LogUtil.d(TAG, "handlerMsg()-当前同步的插座：" + socket);
					byte[] clCmd = CmdUtil.getUdpLoginCmd(cUid,
							socket.getLocalPassword());
					login(clCmd, socket);
				}
			} else {
				LogUtil.e("handlerMsg()-查询不到插座和红外转发");
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The same config_action broadcast (event 1, flag 257) goes out for action
						// flags 1 and 2; with 2, pending timers are also cancelled.
						if (actionFlag == 1) {
							BroadcastUtil.sendBroadcast(
									context,
									1,
									257,
									Constant.config_action);
						} else if (actionFlag == 2) {
							LogUtil.e("handlerMsg()-Search时查询不到插座和红外转发");
							BroadcastUtil.sendBroadcast(
									context,
									1,
									257,
									Constant.config_action);
							removeAllMsg();
						}
					}
				});
			}
			break;
		case 6:// 登录其中一个插座超时
			// Model 2 marks a device reached through the remote path; only then is its stored
			// status set to 2 on a login timeout.
			if (SocketModel.getModel(context, cUid) == 2) {
				WifiDevicesDao outletDao = new WifiDevicesDao(context);
				outletDao
						.updOutletStatus(cUid, 2, MicroSmartApplication.getInstance().getU_id());
			}
			// Code 7 is below 255, so finish() will delete this device.
			outletsFlagMap.put(cUid, 7);
			LogUtil.e(TAG, "handlerMsg()-登录[" + cUid + "]插座超时，操作下一个插座");
			mHandler.sendEmptyMessage(253);
			// Dropped so that a late login result for this uid no longer triggers onLoginDevice.
			CmdListenerManage.getInstance().removeClListener(
					Search.this);
			break;
		case 11:// 读某个插座返回版本表超时
			// Code 12 marks a failed table read; message 253 moves on without retrying.
			outletsFlagMap.put(cUid, 12);
			LogUtil.e(TAG, "读[" + cUid + "]插座返回版本表数据超时，读取下一个插座");
			mHandler.sendEmptyMessage(253);
			break;
		case 253:// 操作下一个插座
			// Clears the timers of the previous device before the next one starts; 6 is not listed
			// because onLoginDevice or case 6 has already consumed it.
			mHandler.removeMessages(9);
			mHandler.removeMessages(7);
			mHandler.removeMessages(8);
			mHandler.removeMessages(11);
			LogUtil.d(TAG, "handlerMsg()-操作下一个插座");
			// getNextSocket also sets cUid; null means cUid was the last entry, or not in the
			// list.
			WifiDevices temp = getNextSocket();
			if (temp == null) {
				LogUtil.i(TAG, "handlerMsg()-已是最后一个插座，数据同步结束2");
				finish();
			} else {
				if (tablesMap == null) {
					tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				} else {
					tablesMap.clear();
				}
				cUid = temp.getUid();
				// Model 1 makes send() and later lookups use the device's LAN address.
				SocketModel.saveModel(context, cUid, 1);
				byte[] clCmd = CmdUtil.getUdpLoginCmd(cUid,
						temp.getLocalPassword());
				login(clCmd, temp);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @描述：发送消息
	 * @param buf
	 * @param sendType
	 */
	private void send(byte[] buf, int sendType) {
		switch (sendType) {
		case 0:// tcp
			// Defaults to the server host; a device saved with model 1 is addressed by its LAN IP
			// from outletUidToIpMap instead.
			String ip = MinaService.tcpHost;
			if (SocketModel.getModel(context, cUid) == 1) {//本地插座
				ip = MinaService.outletUidToIpMap.get(cUid);
			}
			int tcpCode = MinaService.send(buf, ip);
			if (tcpCode != 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				MinaService.send(buf, ip);
			}
			break;
		case 1:// 广播
			int bCode = MinaService.sendBroadcast(buf);
			if (bCode != 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				MinaService.sendBroadcast(buf);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @描述：查询所有插座
	 */
	private void queryAllOutletCmd() {
		mHandler.removeMessages(2);
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			LogUtil.e(TAG, "连接网络失败");
			mHandler.sendEmptyMessage(2);
		} else if (wifiFlag == 1) {
			WifiDevicesDao outletDao = new WifiDevicesDao(context);
			// Resets the new-device marks in the database before the round begins.
			outletDao
					.updAllOutletNewFlag(MicroSmartApplication.getInstance().getU_id());
			// Local list of devices already stored, separate from the outlets field.
			List<WifiDevices> outlets = outletDao
					.queryAllOutlets(wa.getU_id());
			if (uidsMap == null) {
				uidsMap = new HashMap<String, String>();
			} else {
				uidsMap.clear();
			}
			if (socketsMap == null) {
				socketsMap = new HashMap<String, Socket>();
			} else {
				socketsMap.clear();
			}
			for (int i = 0; i < outlets.size(); i++) {
				uidsMap.put(outlets.get(i).getUid(), outlets.get(i).getUid());
			}
			// Armed before the broadcasts go out, because the receiver accepts replies only while
			// message 2 is pending.
			mHandler.sendEmptyMessageDelayed(2, 7500L);
			byte[] qaCmd = CmdUtil.getQueryAllOutletBrodcastCmd();
			// Three broadcasts 200 ms apart, so the loop takes at least 600 ms plus any retry
			// delays in send().
			for (int i = 0; i < 3; i++) {
				LogUtil.d(TAG, "第[" + i + "]次qa");
				send(qaCmd, 1);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			LogUtil.e(TAG,"是否过了qa超时时间： " + mHandler.hasMessages(2));
		} else {
			mHandler.removeMessages(2);
			LogUtil.e(TAG,
					StringUtil.getStringByStringId(context,
							R.string.setDevice_tcp_error));
		}
	}

	/**
	 * @描述：登录等待返回版本表数据
	 * @param clCmd
	 * @param wifiDevice
	 */
	private void login(byte[] clCmd,
			WifiDevices wifiDevice) {
		outletsFlagMap.put(cUid, 6);
		CmdListenerManage.getInstance().addClListener(this);
		if (loginAction != null) {
			// The reply action is search_action, so the results come back to LoginReceiver.
			loginAction.deviceLogin(clCmd, wifiDevice,
					Constant.search_action);
		}
		mHandler.sendEmptyMessageDelayed(6, 5000L);
	}

	/**
	 * @描述：返回下一个插座
	 * @return
	 */
	private WifiDevices getNextSocket() {
		WifiDevices nextSocket = null;
		boolean isEqual = false;
		for (int i = 0, len = outlets.size(); i < len; i++) {
			WifiDevices outlet = outlets.get(i);
			if (isEqual) {
				cUid = outlet.getUid();
				nextSocket = outlet;
				break;
			}
			if (outlet.getUid().equals(cUid)) {
				isEqual = true;
			}
		}
		return nextSocket;
	}

	/**
	 * Cancels all timer messages by code; message 253 and posted Runnables are not removed.
	 */
	private void removeAllMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(2);
			mHandler.removeMessages(5);
			mHandler.removeMessages(6);
			mHandler.removeMessages(7);
			mHandler.removeMessages(8);
			mHandler.removeMessages(11);
			mHandler.removeMessages(9);
		}
	}

	/**
	 * @描述：停止线程及消息循环、unReceiver()
	 */
	public void unReceiver() {
		removeAllMsg();
		if (loginAction != null) {
			loginAction.mFinish();
			loginAction = null;
		}
		if (readTablesAction != null) {
			readTablesAction.mFinish();
			readTablesAction = null;
		}
		CmdListenerManage.getInstance().removeClListener(
				Search.this);
		BroadcastUtil.unregisterBroadcast(loginReceiver, context);
	}

	/**
	 * @描述：结束同步
	 */
	private void finish() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					boolean isSearch = false;
					List<String> uids = new ArrayList<String>();
					for (Iterator<String> iterator = outletsFlagMap.keySet()
							.iterator(); iterator.hasNext();) {
						String uid = iterator.next();
						int flag = outletsFlagMap.get(uid);
						// Each device at 255 or above gets its own config_action event 2 naming
						// its uid, and the popup is dismissed.
						if (flag >= 255) {
							isSearch = true;
							PopupWindowUtil.disPopup(popupWindow);
							Intent intent = new Intent(
									Constant.config_action);
							intent.putExtra("event", 2);
							intent.putExtra("flag", 257);
							intent.putExtra("did", uid);
							BroadcastUtil.sendBroadcast(context, intent);
						} else {// 从局域网中删除数据同步失败的插座
							if (flag != 255) {
								// Failed devices are removed from the live status map here and
								// deleted from the database below in a single call.
								DeviceStatusManage.getDeviceStatus().remove(
										uid);
								LogUtil.e(TAG, "finish()-[" + uid + "]插座数据同步失败");
								uids.add(uid);
							}
						}
					}
					if (uids.size() > 0) {
						new WifiDevicesDao(context).delSockets(uids,
								MicroSmartApplication.getInstance().getU_id());
					}
					// Nothing synced: show a failure toast and still send the event-1 broadcast so
					// the listener is not left waiting.
					if (!isSearch) {
						ToastUtil.showToast(context, R.string.queryAllOutlet_fail);
						BroadcastUtil.sendBroadcast(
								context,
								1,
								257,
								Constant.config_action);// 即使没有搜索到局域网新插座也要发
					}
				}
			});
		}
		unReceiver();
	}

	/**
	 * @描述：登录结果回调 这里结果是可能是登录失败
	 */
	@Override
	public void onLoginDevice(String uid, int result) {
		if (cUid != null && uid.equals(cUid)) {// 先判断是否为当前插座
			mHandler.removeMessages(6);
			CmdListenerManage.getInstance().removeClListener(
					Search.this);
			if (result == 0 && readTablesAction != null) {// 登录成功，读版本表
				LogUtil.i(TAG, "返回登录成功，开始读版本表");
				outletsFlagMap.put(uid, 10);
				int[] tableNos = new int[] { 1 };
				readTablesAction.read(tableNos, uid,
						Constant.search_action);
			} else {
				outletsFlagMap.put(uid, 6);
				mHandler.sendEmptyMessage(253);
			}
		}
	}

	// 登录广播
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			if (mHandler == null) {
				LogUtil.e(TAG, "onReceive()-mHandler为空");
			} else synchronized (Search.this) {
				int flag = intent.getIntExtra("flag", -1);
				int event = intent.getIntExtra("event", -1);
				byte[] receData = intent.getByteArrayExtra("receData");
				// Flag 255 carries a raw qa reply; bytes 4 and 5 hold the command letters.
				if (flag == 255
						&& receData != null && receData.length > 5) {// 本地qa返回结果
					char cmd1 = (char) (receData[4] & 0xff);
					char cmd2 = (char) (receData[5] & 0xff);
					if (cmd1 == 'q' && cmd2 == 'a') {
						// The time field is read at offset 37 with count 4, so shorter replies are
						// dropped before any parsing.
						if (receData.length < 41) {
							LogUtil.e(TAG, "onReceive()-qa数据长度不足：" + receData.length);
							return;
						}
						String uid = StringUtil.bytesToHexString(receData, 7, 12)
								.trim();
						LogUtil.d(TAG, "返回qa结果-[" + uid + "]");
						// With action flag 1, only the uid held in wa.uid is accepted, and it is
						// cleared after the first match so the filter applies once.
						if (actionFlag == 1// 需要判断是否同一个UID
								&& wa.uid != null) {
							if (!wa.uid.equals(uid)) {// 搜索到的不是同一个插座
								return;
							} else {
								wa.uid = null;
							}
						}
						// Accepts a reply only inside the timeout window, only for a uid not
						// already stored, and only while no device has been collected yet.
						if (mHandler.hasMessages(2) && !uidsMap.containsKey(uid)
								&& socketsMap.size() == 0 && !socketsMap.containsKey(uid)) {
							String password = StringUtil
									.bytesToHexString(receData, 19, 12)
									.trim();
							String model = StringUtil.bytesToString(
									receData, 6, 31).trim();
							if (model.length() < 3) {
								LogUtil.e(TAG, "onReceive()-model数据无效：" + model);
								return;
							}
							// The first three characters of the model string select the product
							// branch below.
							String retStr = model.substring(0, 3);
							if (searchType == 1) {// 执行本地添加插座操作//插座
								if (!retStr.equals("OLT")) {// 表示是其它产品发送过来的数据
									LogUtil.e(TAG,
											"表示是其它产品发送过来的数据model=" + model
													+ ",retStr=" + retStr
													+ ",wifiStr="
													+ retStr);
									return;
								}
								// OLT parsing reads bytes 41 and 42, so it needs at least 43
								// bytes.
								if (receData.length < 43) {
									LogUtil.e(TAG, "onReceive()-qa数据长度不足：" + receData.length);
									return;
								}
								WifiDevicesVersionDao versionDao = new WifiDevicesVersionDao(
										context);
								// First time this uid is seen: create its version rows and a
								// default countdown record with command 255 and zero timing.
								if (versionDao
										.queryOutletVerionByUidAndTableNo(
												uid, 1, MicroSmartApplication.getInstance().getU_id()) == null) {
									versionDao.insOutletVersions(uid,MicroSmartApplication.getInstance().getU_id());
									Countdown countdown = new Countdown();
									countdown.setUid(uid);
									countdown.setCommand(255);
									countdown.setOperation(0);
									countdown.setSecond(0);
									countdown.setStartTime(0L);
									countdown.setUsername(wa.getU_id());
									new CountdownDao(context)
											.insCountdown(countdown);
								}
								// Time is parsed as base-16 text; for example, hex "0000003C"
								// gives 60.
								long time = Long.parseLong(StringUtil.bytesToHexString(
										receData, 37, 4), 16);
								int status = receData[41] & 0xff;
								Socket socket = new Socket();
								socket.setUid(uid);
								socket.setPassword(password);
								socket.setModel(model);
								socket.setStatus(status);
								socket.setTime(time);
								socket.setUsername(wa.getU_id());
								socket.setType("1");
								if (retStr.equals("OLT")) {
									int lightStatus = receData[42] & 0xff;
									socket.setLightStatus(lightStatus);
								} else if (retStr.equals("SOC")) {
									socket.setLightStatus(-1);
									socket.setApStatus(-1);
								}
								socketsMap.put(uid, socket);
								LogUtil.i(TAG, "onReceive()-[" + uid
										+ "]插座返回了搜索qa结果\n" + socket);
								SocketModel.saveModel(context, uid, 1);
								outletsFlagMap.put(uid,
										4);// 该标识是记录是否同步成功
								// Replaces the pending timeout with an immediate message 2, so
								// syncing starts now instead of after 7.5 s.
								mHandler.removeMessages(2);
								mHandler.sendEmptyMessage(2);
							}
							if (searchType == 2) {// 执行本地添加插座操作//红外
								if (!retStr.equals("IRT")) {// 表示是其它产品发送过来的数据
									LogUtil.e(TAG,
											"表示是其它产品发送过来的数据model=" + model
													+ ",retStr=" + retStr
													+ ",wifiStr="
													+ retStr);
									return;
								}
								WifiDevicesVersionDao versionDao = new WifiDevicesVersionDao(
										context);
								if (versionDao
										.queryOutletVerionByUidAndTableNo(
												uid, 1, MicroSmartApplication.getInstance().getU_id()) == null) {
									versionDao.insIrVersions(uid,MicroSmartApplication.getInstance().getU_id());
								}
								long time = Long.parseLong(StringUtil.bytesToHexString(
										receData, 37, 4), 16);
								Socket socket = new Socket();
								socket.setUid(uid);
								socket.setPassword(password);
								socket.setModel(model);
								socket.setStatus(-1);
								socket.setTime(time);
								socket.setLightStatus(-1);
								socket.setApStatus(-1);
								socket.setUsername(wa.getU_id());
								socket.setType("2");
								socketsMap.put(uid, socket);
								LogUtil.i(TAG, "onReceive()-[" + uid
										+ "]插座返回了搜索qa结果\n" + socket);
								SocketModel.saveModel(context, uid, 1);
								outletsFlagMap.put(uid,
										4);
								mHandler.removeMessages(2);
								mHandler.sendEmptyMessage(2);
							}
							// RGB and SBX replies reach the catch-all branch, so status, light and
							// AP status are set to -1 and type is not set.
							if (searchType == 3) {// 执行本地添加插座操作/云盾
								if (!retStr.equals("RGB")) {
									// 表示是其它产品发送过来的数据
									return;
								}
								long time = Long.parseLong(StringUtil
										.bytesToHexString(receData, 37, 4), 16);
								Socket socket = new Socket();
								socket.setUid(uid);
								socket.setPassword(password);
								socket.setModel(model);
								socket.setTime(time);
								socket.setUsername(wa.getU_id());
								if (retStr.equals("OLT")) {
									int status = receData[41] & 0xff;
									socket.setType("1");
									socket.setStatus(status);
									int lightStatus = receData[42] & 0xff;
									socket.setLightStatus(lightStatus);
								} else if (retStr.equals("IRT")) {
									socket.setType("2");
									socket.setStatus(0);
									socket.setLightStatus(-1);
									socket.setApStatus(-1);
								} else {
									socket.setStatus(-1);
									socket.setLightStatus(-1);
									socket.setApStatus(-1);
								}
								socketsMap.put(uid, socket);
								WifiDevicesVersionDao versionDao = new WifiDevicesVersionDao(
										context);
								if (versionDao
										.queryOutletVerionByUidAndTableNo(
												uid, 1, MicroSmartApplication.getInstance().getU_id()) == null) {
									versionDao.insYunVersions(uid,MicroSmartApplication.getInstance().getU_id());
								}
								LogUtil.i(TAG, "onReceive()-[" + uid
										+ "]插座返回了搜索qa结果\n" + socket);
								SocketModel.saveModel(context, uid, 1);
								// Clearing first leaves this uid as the only entry, so only it can
								// be reported by finish().
								outletsFlagMap.clear();
								outletsFlagMap
										.put(uid,
												4);
								mHandler.removeMessages(2);
								mHandler.sendEmptyMessage(2);
							}
							if (searchType == 4) {// 执行本地添加插座操作/体感
													// 或则小瓷砖
								if (!retStr.equals("SBX")) {
									// 表示是其它产品发送过来的数据
									return;
								}
								long time = Long.parseLong(StringUtil
										.bytesToHexString(receData, 37, 4), 16);
								Socket socket = new Socket();
								socket.setUid(uid);
								socket.setPassword(password);
								socket.setModel(model);
								socket.setTime(time);
								socket.setUsername(wa.getU_id());
								if (retStr.equals("OLT")) {
									int status = receData[41] & 0xff;
									socket.setType("1");
									socket.setStatus(status);
									int lightStatus = receData[42] & 0xff;
									socket.setLightStatus(lightStatus);
								} else if (retStr.equals("IRT")) {
									socket.setType("2");
									socket.setStatus(0);
									socket.setLightStatus(-1);
									socket.setApStatus(-1);
								} else {
									socket.setStatus(-1);
									socket.setLightStatus(-1);
									socket.setApStatus(-1);
								}
								socketsMap.put(uid, socket);
								WifiDevicesVersionDao versionDao = new WifiDevicesVersionDao(
										context);
								if (versionDao
										.queryOutletVerionByUidAndTableNo(
												uid, 1, MicroSmartApplication.getInstance().getU_id()) == null) {
									versionDao.insYunVersions(uid,MicroSmartApplication.getInstance().getU_id());
								}
								LogUtil.i(TAG, "onReceive()-[" + uid
										+ "]插座返回了搜索qa结果\n" + socket);
								SocketModel.saveModel(context, uid, 1);
								outletsFlagMap.clear();
								outletsFlagMap
										.put(uid,
												4);
								mHandler.removeMessages(2);
								mHandler.sendEmptyMessage(2);
							}
						} else {
							LogUtil.e(TAG, "onReceive()-qa超时时间外");
						}
					}
				} else if (flag == 13) {
					switch (event) {
					case 11:
						mHandler.sendEmptyMessage(11);
						break;
					case 255:// 通知下一条
						if(socketsMap.get(cUid) != null){
							// The first three model characters choose the completion path: OLT and
							// IRT are done at once, while RGB and SBX may need a status query.
							String model = socketsMap.get(cUid).getModel().trim().substring(0, 3);
							if("OLT".equals(model) || "IRT".equals(model)){
								outletsFlagMap.put(cUid,
										255);
								mHandler.sendEmptyMessage(253);
							}
							if("RGB".equals(model) || "SBX".equals(model)){
								WifiDevicesDao wifiDao = new WifiDevicesDao(context);
								WifiDevices wifiDevice = wifiDao.queryOutletByUid(cUid, wa.getU_id());
								if(wifiDevice == null){
									mHandler.sendEmptyMessage(253);
									return;
								}
								String softwareVersion = wifiDevice.getFirmwareVersion();
								String hardwareVersion = wifiDevice.getHardwVersion();
								// Dots are removed before parsing; for example, "2.0.1" becomes
								// 201 and "20.0.1" becomes 2001, which exceeds 2000 and triggers
								// the status query.
								int localSoftVersion = Integer.valueOf(softwareVersion.replace(".", "").trim());
								int localHardVersion = Integer.valueOf(hardwareVersion.replace(".", "").trim());
								if(localSoftVersion>2000||localHardVersion>2000){
									JNBase JNSender = new JNBase();
									byte[] cmd = JNSender.getYunStatus(cUid, 0);
									// The reply to this query arrives as a flag 1016 broadcast,
									// which marks the device synced.
									jNAction.jnControl(JsCmdHead.RESCLOUDSTATTS, cmd, wifiDevice, Constant.search_action, false, 4);
								}else{
									outletsFlagMap.put(cUid,
											255);
									mHandler.sendEmptyMessage(253);
								}
							}
						}
						break;
					default:
						mHandler.sendEmptyMessage(11);
						break;
					}
				}else if(flag == 1016){//设备状态返回
					if(receData!=null){
						String model = socketsMap.get(cUid).getModel().trim().substring(0, 3);
						if("RGB".equals(model)){
							DealCmdUtil.dealYunduoStatuscmd(receData, context);
							outletsFlagMap.put(cUid,255);
							mHandler.sendEmptyMessage(253);
						} else if("SBX".equals(model)){
							DealCmdUtil.dealSbxStatuscmd(receData, context);
							outletsFlagMap.put(cUid,255);
							mHandler.sendEmptyMessage(253);
						}
					}else{
						outletsFlagMap.put(cUid,255);
						mHandler.sendEmptyMessage(253);
					}
				}
			}
		}
	}

	/**
	 * Each message is handed to a new thread that runs handlerMsg under the Search lock. This
	 * keeps sleeps and database work off the looper thread. Empty messages carry no obj, so cmd is
	 * null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				final byte[] cmd = (byte[]) msg.obj;
				final int what = msg.what;
				new Thread() {

					@Override
					public void run() {
						synchronized (Search.this) {
							handlerMsg(cmd, what);
						}
					}
				}.start();
			}
		}

	};

}
