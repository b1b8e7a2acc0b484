/*
 * Walks every outlet stored for the current user one at a time, logging in to each and then
 * starting a read of table 1, and signals the app when the last outlet is done. start picks the
 * first outlet and either queries it (when checkNet returns 1) or sends a TCP login. Replies
 * arrive as login_action broadcasts in Logineceiver, which posts messages to mHandler, and every
 * failure, timeout or finished read ends in TABLESOP_NEXTOP, which advances cUid with
 * getNextSocket. Per-outlet progress codes go into the application's hasRtSockets map, and finish
 * tears the instance down after one pass.
 */
package cc.miterio.bywioi.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login {

	
	private String TAG = "Login";
	private Context context;
	private MicroSmartApplication app;
	private Logineceiver loginReceiver;
	/**
	 * Uid of the outlet being worked on; it is static, so every Login instance shares it, and the
	 * handler and receiver match replies against it.
	 */
	private static String cUid;
	// 消息标识
	private static final int QGMSG = 3;
	/**
	 * 查询插座超时
	 */
	private static final int QGGENERALMSG = 4;
	/**
	 * 登陆超时
	 */
	private static final int LOGINTIMEOUTMSG = 5;
	/**
	 * Overall login deadline; its value 6 is also written into hasRtSockets for an outlet whose
	 * login is in progress, the same code the receiver writes for a failed login.
	 */
	private static final int LOGINTIMEOUT = 6;
	private static final int READVERTIMEOUTMSG = 7;
	/**
	 * 返回版本表数据超时
	 */
	private static final int READVERDATATIMEOUT = 8;
	/**
	 * 检查丢包
	 */
	private static final int CHECKLOSEPACKETS = 9;
	/**
	 * 读表超时
	 */
	private static final int READTABLESTIMEOUT = 11;
	
	/**
	 * Posted whenever the current outlet is finished or given up on; its handler starts the next
	 * outlet or ends the pass.
	 */
	private static final int TABLESOP_NEXTOP = 253;
	
	// 丢包记录
	private Map<Integer, HashMap<Integer, Integer>> tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();;
	private Map<String, Integer> outletsFlagMap = new HashMap<String, Integer>();
	/**
	 * Outlets in the order the database returns them; getNextSocket walks this list, so this is
	 * the processing order.
	 */
	private List<WifiDevices> outlets = new ArrayList<WifiDevices>();
	
	
	private ReadTablesAction readTablesAction;
	private QueryDeviceAction queryDeviceAction;
	

	public Login(Context context) {
		this.context = context;
		app = MicroSmartApplication.getInstance();
		if (loginReceiver != null) {
			BroadcastUtil.unregisterBroadcast(loginReceiver, context);
			loginReceiver = null;
		}
		loginReceiver = new Logineceiver();
		queryDeviceAction=new QueryDeviceAction(context);
		readTablesAction=new ReadTablesAction(context);
		// 注册与查询插座状态相关的接收者
		BroadcastUtil
				.recBroadcast(loginReceiver, context, Constant.login_action);
	}

	public void start() {
		int wifiStatus = WifiUtil.checkNet(context);
		app.setLoading(true);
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
		// Reloaded on every start; an empty result goes straight to finish(false) without sending
		// anything.
		outlets = new WifiDevicesDao(context).queryAllOutlets(app.getU_id());
		int size = outlets.size();
		if (size > 0) {
			int model= 0;
			int flag = 0;
			// Example: checkNet returning 1 gives flag 0 and model 1 (query, then send to the
			// outlet's mapped IP); any other value gives flag 4 and model 2 (login through
			// MinaService.tcpHost).
			if (wifiStatus == 1) {
				flag = 0;
				model = 1;
			} else {
				flag = 4;
				model = 2;
			}
			Map<String, Integer> hasRtSockets_map = new HashMap<String, Integer>();
			for (WifiDevices wifiDevices : outlets) {
				outletsFlagMap.put(wifiDevices.getUid(), flag);
				// 设置全局插座连接模式
				SocketModel.saveModel(context, wifiDevices.getUid(), model);
				// 设置插座读表结束之前的状态
				hasRtSockets_map.put(wifiDevices.getUid(), 0);
				app.setHasRtSockets_map(hasRtSockets_map);
			}
			// 取出第一个插座，开始查询
			WifiDevices wifiDevices = outlets.get(0);
			// Only the first outlet is started here; each later one is started by the
			// TABLESOP_NEXTOP handler.
			cUid = wifiDevices.getUid();
			if (wifiStatus == 1) {
				SocketModel.saveModel(context, cUid, 1);
				byte[] cmd = CmdUtil.getQueryAssignOutletCmd(cUid);
				queryDeviceAction.queryDevice(cmd,Constant.login_action);
			} else {
				SocketModel.saveModel(context, cUid, 2);
				byte[] cmd = CmdUtil.getTcpLoginCmd(cUid,
						wifiDevices.getRemotePassword());
				login(cmd, true);
			}
		} else {
			LogUtil.e(TAG, "数据库没有插座，将直接进入app。");
			if (wifiStatus == 1) {
				LogUtil.d(TAG, "连接的是WIFI，切换到UDP模式");
			}
			finish(false);
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param buf
	 *            数据包
	 * @param sendType
	 *            发送类型
	 */
	private void send(final byte[] buf, final int sendType) {
		// Sends off the calling thread; a nonzero result is retried once after 50 ms and the
		// second result is ignored.
		new Thread() {
			@Override
			public void run() {
				switch (sendType) {
				// Type 0 goes to tcpHost, or to the IP mapped for cUid when that outlet is in
				// model 1; type 1 is a broadcast.
				case 0:
					String ip = MinaService.tcpHost;
					if (SocketModel.getModel(context, cUid) == 1) {
						ip = MinaService.outletUidToIpMap
								.get(cUid);
					}
					if (MinaService.send(buf, ip) != 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						MinaService.send(buf, ip);
					}
					break;
				case 1:
					if (MinaService.sendBroadcast(buf) != 0) {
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
		}.start();
	}

	/**
	 * With first true, marks cUid as state LOGINTIMEOUT and schedules a resend of cmd plus a
	 * deadline; with first false it only sends and schedules nothing, so a login is resent at most
	 * once.
	 */
	private void login(byte[] cmd, boolean first) {
		// Clearing a pending resend first keeps a new login from inheriting the previous command's
		// resend.
		mHandler.removeMessages(LOGINTIMEOUTMSG);
		if (first) {
			// 设置插座读表结束之前的状态
			Map<String, Integer> stateMap = app.getHasRtSockets_map();
			if (stateMap == null) {
				stateMap = new HashMap<String, Integer>();
			}
			stateMap.put(cUid, LOGINTIMEOUT);
			app.setHasRtSockets_map(stateMap);
			mHandler.removeMessages(LOGINTIMEOUT);
			Message msg = mHandler.obtainMessage();
			msg.what = LOGINTIMEOUTMSG;
			msg.obj = cmd;
			mHandler.sendMessageDelayed(msg,
					SocketModel.getModel(context, cUid) == 1 ? 3000 : 3000);
			// Trace: in model 1 the 2500 ms deadline fires before the 3000 ms resend and removes
			// it, so no resend happens; in model 2 the resend goes at 3000 ms, inside the 5000 ms
			// window.
			mHandler.sendEmptyMessageDelayed(LOGINTIMEOUT, SocketModel
					.getModel(context, cUid) == 1 ? 2500 : 5000);
		}
		send(cmd, 0);
	}

	/**
	 * Returns the outlet after the one whose uid equals cUid and moves cUid to it; returns null
	 * and leaves cUid as it is when cUid is last or absent.
	 */
	private WifiDevices getNextSocket() {
		boolean flag = false;
		WifiDevices wifiDevices = null;
		for (WifiDevices outlet : outlets) {
			if (flag) {
				wifiDevices = outlet;
				cUid = outlet.getUid();
				break;
			} else if (outlet.getUid().equals(cUid)) {
				flag = true;
			}
		}
		return wifiDevices;
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			byte[] buf = (byte[]) msg.obj;
			switch (msg.what) {
			case LOGINTIMEOUTMSG:
				LogUtil.w(TAG, "重新发送登录指令");
				// A resend happens only while the overall deadline is still pending.
				if (mHandler.hasMessages(LOGINTIMEOUT)) {
					login(buf, false);
				} else {
					LogUtil.e(TAG, "过了登录超时时间，不能重新发送登录指令");
				}
				break;
			case LOGINTIMEOUT:
				mHandler.removeMessages(LOGINTIMEOUTMSG);
				mHandler.removeMessages(LOGINTIMEOUT);
				// In model 2 the missed login also sets the stored outlet status to 2 on a
				// background thread, and the outlet is then put back in model 1.
				if (SocketModel.getModel(context, cUid) == 2) {
					new Thread() {
						@Override
						public void run() {
							new WifiDevicesDao(context).updOutletStatus(cUid, 2, MicroSmartApplication.getInstance().getU_id());
						}
					}.start();
				}
				SocketModel.saveModel(context, cUid, 1);
				LogUtil.e(TAG, "登录[" + cUid + "]插座超时，操作下一个插座");
				mHandler.sendEmptyMessage(TABLESOP_NEXTOP);
				break;
			// Reached when a 1007 broadcast carries no data: the same outlet is retried as a TCP
			// login in model 2 with its stored remote password.
			case QGGENERALMSG:
				LogUtil.e(TAG, "查询[" + cUid + "]插座超时，有可能是插座没在线或有插座在外网。尝试与服务器通信");
				mHandler.removeMessages(QGMSG);
				mHandler.removeMessages(QGGENERALMSG);
				for (WifiDevices outlet : outlets) {
					if (outlet.getUid().equals(cUid)) {
						SocketModel.saveModel(context, cUid, 2);
						byte[] cmd = CmdUtil.getTcpLoginCmd(cUid,
								outlet.getRemotePassword());
						login(cmd, true);
						break;
					}
				}
				break;
			case READVERDATATIMEOUT:
				Map<String, Integer> stateMap = app.getHasRtSockets_map();
				if (stateMap == null) {
					stateMap = new HashMap<String, Integer>();
				}
				// 255 marks an outlet whose version table did not come back.
				stateMap.put(cUid, 255);
				app.setHasRtSockets_map(stateMap);
				LogUtil.e(TAG, "读[" + cUid + "]插座返回版本表数据超时，读取下一个插座");
				mHandler.sendEmptyMessage(TABLESOP_NEXTOP);
				break;
			case CHECKLOSEPACKETS:
				LogUtil.e(TAG, "检查包丢失");
				// Packet-loss checks run only while READTABLESTIMEOUT is pending; tablesMap and
				// this handler are handed to ReadTableManage.
				if (mHandler.hasMessages(READTABLESTIMEOUT)) {
					LogUtil.i(TAG, "读表超时时间内");
					mHandler.removeMessages(CHECKLOSEPACKETS);
					ReadTableManage.checkLosePackets(
							(HashMap<Integer, HashMap<Integer, Integer>>) tablesMap,
							null, mHandler, cUid);
				} else {
					LogUtil.e(TAG, "过了读表超时时间，不再检查包丢失");
				}
				break;
			case TABLESOP_NEXTOP:
				// Cancels the finished outlet's table timers so none fires against the next
				// outlet.
				mHandler.removeMessages(CHECKLOSEPACKETS);
				mHandler.removeMessages(READVERTIMEOUTMSG);
				mHandler.removeMessages(READVERDATATIMEOUT);
				mHandler.removeMessages(READTABLESTIMEOUT);
				LogUtil.d(TAG, "操作下一个插座");
				WifiDevices wifiDevices = getNextSocket();
				if (wifiDevices == null) {
					LogUtil.i(TAG, "已是最后一个插座，数据同步结束2");
					finish(false);
				} else {
					if (tablesMap == null) {
						tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
					} else {
						tablesMap.clear();
					}
					cUid = wifiDevices.getUid();
					// The network is checked again for each outlet, so a network change during the
					// pass changes the path for the outlets still to come.
					int model = WifiUtil.checkNet(context);
					if(model==1){//wifi时
						model=1;
					}else{
						model=2;
					}
					SocketModel.saveModel(context, cUid, model);
					if (model == 1) {
						byte[] aclCmd = CmdUtil.getQueryAssignOutletCmd(cUid);
						queryDeviceAction.queryDevice(aclCmd,Constant.login_action);
					} else {
						byte[] cmd = CmdUtil.getTcpLoginCmd(cUid,
								wifiDevices.getRemotePassword());
						login(cmd, true);
					}
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 删除所有消息
	 */
	private void removeAllMsg() {
		// Nulls mHandler at the end, so a second call does nothing.
		if (mHandler != null) {
			mHandler.removeMessages(QGMSG);
			mHandler.removeMessages(QGGENERALMSG);
			mHandler.removeMessages(LOGINTIMEOUTMSG);
			mHandler.removeMessages(LOGINTIMEOUT);
			mHandler.removeMessages(READVERTIMEOUTMSG);
			mHandler.removeMessages(READVERDATATIMEOUT);
			mHandler.removeMessages(READTABLESTIMEOUT);
			mHandler.removeMessages(CHECKLOSEPACKETS);
			mHandler = null;
		}
	}
	/**
	 * 注销广播
	 */
	public void unReceiver() {
		// Drops queued messages, unregisters the receiver and finishes both helper actions;
		// afterwards context and mHandler are null.
		removeAllMsg();
		BroadcastUtil.unregisterBroadcast(loginReceiver, context);
		mHandler = null;
		context = null;
		loginReceiver = null;
		queryDeviceAction.mFinish();
		readTablesAction.mFinish();
	}

	// 查询插座状态结束
	private void finish(boolean flag) {
		// 读表结束
		app.setLoading(false);
		// 加载插座完毕
		BroadcastUtil.sendBroadcast(context, 1, 256,Constant.mina_action);
		BroadcastUtil.sendBroadcast(context, 1, 256, Constant.guideAction);
		int activityFlag = app.getCurrentActivityFlag();
		BroadcastUtil
				.sendBroadcast(context, 26, 256, Constant.getCurrentActivityAction(activityFlag));
		// unReceiver clears context, so it comes after the broadcasts that need it.
		unReceiver();
	}

	/**
	 * Dispatches login_action broadcasts by their flag extra: 255 is a login reply, 1007 a query
	 * reply, and 13 carries an event about the table read.
	 */
	private class Logineceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			if (mHandler == null) {
				return;
			}
			int flag = intent.getIntExtra("flag", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",event=" + event + ",buf=" + buf);
			if (flag == 255 && buf != null) {
				// Only replies whose bytes 4 and 5 equal 99 and 108 are handled, and the uid is
				// the hex text read from offset 6.
				char ck1 = (char) (buf[4] & 0xff);
				char ck2 = (char) (buf[5] & 0xff);
				if (ck1 == 99 && ck2 == 108) {
					String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
					LogUtil.e("返回登录cl[" + uid + "]结果");
					// A reply counts only while the deadline is pending and it names the current
					// outlet, so late or foreign replies cannot restart the chain.
					if (mHandler.hasMessages(LOGINTIMEOUT)
							&& uid.equals(cUid)) {
						mHandler.removeMessages(QGMSG);
						mHandler.removeMessages(QGGENERALMSG);
						mHandler.removeMessages(LOGINTIMEOUTMSG);
						mHandler.removeMessages(LOGINTIMEOUT);
						int code = ProgressData.progressLogin(context, buf);
						Map<String, Integer> hasRtSockets_map = app
								.getHasRtSockets_map();
						if (hasRtSockets_map == null) {
							hasRtSockets_map = new HashMap<String, Integer>();
						}
						// Code 0 from progressLogin sets state 10 and starts reading table 1; any
						// other code sets 6 and moves to the next outlet.
						if (code == 0) {
							LogUtil.i(TAG, "返回登录成功，开始读版本表");
							hasRtSockets_map.put(uid, 10);
							app.setHasRtSockets_map(hasRtSockets_map);
							int[] tables ={1};
							readTablesAction.read(tables,uid, Constant.login_action);
						} else {
							hasRtSockets_map.put(uid, 6);
							app.setHasRtSockets_map(hasRtSockets_map);
							mHandler.sendEmptyMessage(TABLESOP_NEXTOP);
						}
					} else {
						LogUtil.e(TAG, "消息队列中不存在LOGINTIMEOUTMSG消息，不处理返回的登录结果");
					}
				}
			} else if (flag == 1007) {
				// 返回查询插座结果事件
				if (buf != null) {
					mHandler.removeMessages(QGMSG);
					mHandler.removeMessages(QGGENERALMSG);
					String fUid = StringUtil.bytesToHexString(buf, 7, 12)
							.trim();
					// The uid is read at offset 7 and the password at offset 19; a reply for
					// another uid still clears the query timers but starts no login.
					if (fUid.equals(cUid)) {
						SocketModel.saveModel(context, fUid, 1);
						ProgressData.progressQuery(context, buf);
						outletsFlagMap.put(fUid, 4);
						String password = StringUtil.bytesToHexString(buf,19, 12).trim();
						byte[] cmd = CmdUtil.getUdpLoginCmd(fUid,password);
						login(cmd, true);
					}
				} else {
					mHandler.sendEmptyMessage(QGGENERALMSG);
				}

			} else if (flag == 13) {
				// Event 255 moves to the next outlet; event 11 and every other event count as a
				// version-table timeout, which marks 255 and also moves on.
				switch (event) {
				case 11:
					mHandler.sendEmptyMessage(READVERDATATIMEOUT);
					break;
				case 255:
					mHandler.sendEmptyMessage(TABLESOP_NEXTOP);
					break;
				default:
					mHandler.sendEmptyMessage(READVERDATATIMEOUT);
					break;
				}
			}
		}
	}
}
