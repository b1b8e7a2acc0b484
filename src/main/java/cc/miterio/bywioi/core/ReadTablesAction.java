/*
 * Reads a set of tables from one device and reports progress and the result as broadcasts to
 * destination. read registers MyReceiver and seeds sockets_map with the stored table versions. It
 * then arms an 8 s timeout (message 11) and a packet-loss check (message 9) on mHandler and sends
 * one request per table. MyReceiver passes this uid's status-0 "rt" frames to proHandler, which
 * runs on ProgressThread's own looper and hands each frame to ReadTableManage. mFinish must be
 * called when done; afterwards read only reports failure.
 */
package cc.miterio.bywioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.service.TopWindowService;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevicesVersion;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;
import cc.miterio.bywioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.bywioi.yun.dao.RGBTimingDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取设备的表数据，结果通过广播通知，所有操作结束后调用mFinish函数
 */
public class ReadTablesAction {
	private String TAG="ReadTablesAction";
	private Context context;
	private Handler proHandler;
	private String uid;
	private String destination;
	private int[] tableNos;
	/**
	 * The keys are device uid, then table number, then packet index. Slot 0 holds the stored table
	 * version, or 0 when none is stored, and ReadTableManage gets this uid's map for every frame
	 * and every loss check.
	 */
	private HashMap<String, HashMap<Integer, HashMap<Integer, Integer>>> sockets_map;
	private MyReceiver receiver;

	public ReadTablesAction(Context context) {
		super();
		this.context = context;
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
	}

	public void read(final int[] tableNos,String u,final String destination) {
		this.destination=destination;
		this.uid=u;
		this.tableNos=tableNos;
		// mHandler is null only after mFinish, so a finished instance answers at once with the
		// 11/13 broadcast; a missing destination gets the same answer.
		if (mHandler == null || destination == null) {
			BroadcastUtil.sendBroadcast(context, 11, 13, destination);
			return;
		}
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.recBroadcast(receiver, context, Constant.readTable);
		final Handler handler = mHandler;
		try {
			new Thread() {
				public void run() {
					// Any looper left by an earlier read is quit before ProgressThread creates a
					// new proHandler. Replies that arrive before that handler exists are dropped
					// by MyReceiver's null check.
					synchronized (ReadTablesAction.this) {
						if (proHandler != null) {
							proHandler.getLooper().quit();
							proHandler = null;
						}
					}
					new ProgressThread().start();
					
					HashMap<Integer, HashMap<Integer, Integer>> tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
					if (sockets_map != null) {
						sockets_map.clear();
					} else {
						sockets_map = new HashMap<String, HashMap<Integer, HashMap<Integer, Integer>>>();
					}
					
					WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
					int tableCount = tableNos.length;
					LogUtil.d(TAG, "read()-共有["+tableCount+"]个表要读取");
					// Table 1 gets no map entry but is still requested in the send loop below.
					for (int i = 0; i < tableCount; i++) {
						int tableNo = tableNos[i];
						// 1号表不记录版本
						if(tableNo==1){
							continue;
						}
						WifiDevicesVersion outletVersion = outletVersionDao.queryOutletVerionByUidAndTableNo(uid, tableNo, MicroSmartApplication.getInstance().getU_id());
						HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
						if (outletVersion != null) {
							packets_map.put(0,Integer.valueOf(outletVersion.getTableVersion()));
						}else {
							packets_map.put(0,0);
						}
						tables_map.put(tableNo,packets_map);
					}
					sockets_map.put(uid, tables_map);
					
					// Message 11 is the overall deadline: unless completion removes it within 8000
					// ms, the timeout branch reports failure.
					handler.sendEmptyMessageDelayed(11,8000);
					MicroSmartApplication wa = MicroSmartApplication.getInstance();
					int sessionId = wa.getSessionId();
					for (int i = 0; i < tableCount; i++) {
						int tableNo=tableNos[i];
						String tName = TableUtil.getTableNameByTableNo(tableNo);
						LogUtil.i(TAG,"read()-发送读取["+tableNo+"]-["+tName+"]表请求成功");
						// For tables 3, 6, 7 and 8 the matching local records for this uid and
						// user are deleted before the request goes out.
						if(tableNo == 3){
							TimingDao timingDao = new TimingDao(context);
							timingDao.delAllTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id());
						}
						if(tableNo == 6){
							UserDatabase irTimimngDao = new UserDatabase(context);
							irTimimngDao.delAllIrTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id());
						}
						if(tableNo == 7){
							RGBTimingDao rgbTimingDao = new RGBTimingDao(context);
							rgbTimingDao.delRGBTimingsByUid(uid, MicroSmartApplication.getInstance().getU_id());
						}
						if(tableNo == 8){
							MusicRadioTimingDao musicRadioTimingDao = new MusicRadioTimingDao(context); 
							musicRadioTimingDao.delAllMusicRadiosByUid(uid, MicroSmartApplication.getInstance().getU_id());
						}
						byte[] rtCmd = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, 0, 0,0);
						send(rtCmd);
					}
					// The loss check is scheduled after the last request: 4000 ms later on model 1
					// and 6000 ms on other models.
					handler.removeMessages(9);
					int model=SocketModel.getModel(context, uid);
					handler.sendEmptyMessageDelayed(9,model==1?4000:6000);
					LogUtil.d(TAG, "read()-tables_map="+tables_map);
				};
			}.start();
		} catch (Exception e) {
		}
	}

	/**
	 * This handler is created on the thread that constructs the object, so that thread needs a
	 * Looper, and all timeout, loss-check and completion handling runs there. A destination of
	 * "-1" cancels the pending messages and ignores the one delivered.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (mHandler == null) {
				return;
			}
			if("-1".equals(destination)){
				removeAllMsg();
				return;
			}
			switch (msg.what) {
			// On timeout it cancels the loss check and broadcasts 11/13. For the status-keep
			// destination it also passes the uid and code 11 to each RtFinishListener. MyReceiver
			// stays registered in this branch.
			case 11:
				LogUtil.e(TAG, "handleMessage()-读表超时");
				mHandler.removeMessages(9);
				BroadcastUtil.sendBroadcast(context, 11, 13, destination);
				if(Constant.deviceStatusKeep_action.equals(destination)){
					List<ICmdListener.RtFinishListener> list = CmdListenerManage.getRtFinishListener();
					if(list.size()>0){
						for (ICmdListener.RtFinishListener rtFinishListener : list) {
							rtFinishListener.onRtFinish(uid, 11);
						}
					}
				}
				break;
			case 9:
				LogUtil.w(TAG, "handleMessage()-检查包丢失tables_map="+sockets_map.get(uid));
				// The check only runs while the deadline is still pending, so a check that arrives
				// after the timeout only logs.
				if(mHandler.hasMessages(11)){
					ReadTableManage.checkLosePackets(sockets_map.get(uid), null, mHandler, uid);
				}else{
					LogUtil.e(TAG, "handleMessage()-检查包丢失，但过了rt超时时间");
				}
				break;
			// Messages 253 and 255 both cancel every timer, unregister MyReceiver and broadcast
			// 255/13. RtFinishListeners get 255, as the timeout branch gives them 11.
			case 253:
			case 255:
				LogUtil.d(TAG, "handleMessage()-操作下一个插座/数据同步完成");
				mHandler.removeMessages(9);
				mHandler.removeMessages(10);
				mHandler.removeMessages(11);
				BroadcastUtil.unregisterBroadcast(receiver, context);
				BroadcastUtil.sendBroadcast(context, 255, 13, destination);
				if(Constant.deviceStatusKeep_action.equals(destination)){
					List<ICmdListener.RtFinishListener> list = CmdListenerManage.getRtFinishListener();
					if(list.size()>0){
						for (ICmdListener.RtFinishListener rtFinishListener : list) {
							rtFinishListener.onRtFinish(uid, 255);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 开启线程处理数据
	 */
	private class ProgressThread extends Thread {
		/**
		 * Gives proHandler a looper of its own, so frames are processed off the thread that
		 * delivers broadcasts. The lock pairs with read and mFinish. If mFinish has already
		 * cleared receiver, proHandler is reset and the thread ends without looping.
		 */
		public void run() {
			Looper.prepare();
			synchronized (ReadTablesAction.this) {
				if (proHandler != null) {
					proHandler.getLooper().quit();
				}
			proHandler = new Handler() {
				@SuppressWarnings({ "rawtypes" })
				@Override
				public void handleMessage(Message msg) {
					if (proHandler == null) {
						LogUtil.e(TAG, "handleMessage()-proHandler为空");
						return;
					}
					byte[] buf = (byte[]) msg.obj;
					LogUtil.d(TAG, "handleMessage()-接收到rt数据");
					ReadTableManage.progressRTData(context, mHandler, buf, (Map)sockets_map.get(uid));
				}
			};
				if (receiver == null) {
					proHandler = null;
					return;
				}
			}
			Looper.loop();
		}
	}

	/**
	 * 广播接收类
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "onReceive()-接收到广播");
			if (proHandler == null) {
				LogUtil.e(TAG, "onReceive()-proHandler为空");
				return;
			}
			byte[] buf = intent.getByteArrayExtra("receData");
			intent.getIntExtra("flag", -1);
			intent.getIntExtra("event", -1);
			// Every instance hears every "rt" frame: only its own device's are read here.
			if(buf!=null && buf.length > 22 && StringUtil.bytesToHexString(buf, 6, 12).equalsIgnoreCase(uid)){
				String CMD = StringUtil.bytesToString(buf, 2, 4);
				// The length test guarantees index 22, the status byte. Status 200 starts
				// TopWindowService with operation 100 before the command is checked, so this
				// happens for any command.
				int status = buf[22]&0xff;
				if(status==200){
					Intent intent2 = new Intent(context, TopWindowService.class);
					intent2.putExtra("operation", 100);
					context.startService(intent2);
				}
				if ("rt".equals(CMD)){// 接收到读取表的处理
					LogUtil.d(TAG, "onReceive()-接收到读表数据");
					// For "rt" replies, status 0 goes to proHandler, statuses 1 and 8 are reported
					// as 259/13 and 260/13, and any other status is ignored.
					if(status == 0){
						try {
							Message msg = proHandler.obtainMessage();
							msg.obj = buf;
							proHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(status == 1){
						BroadcastUtil.sendBroadcast(context, 259, 13, destination);
					}else if(status == 8){
						BroadcastUtil.sendBroadcast(context, 260, 13, destination);
					}
				}else{
					LogUtil.e(TAG, "onReceive()-CMD="+CMD+",是否处于rt超时时间内："+mHandler.hasMessages(11));
				}
			}
		}
	}

	/**
	 * Uses the address from MinaService.outletUidToIpMap, or tcpHost in model 2. On a non-zero
	 * result it retries once after 50 ms and ignores the retry's result. It is called only from
	 * read's worker thread, so the sleep never blocks mHandler's thread.
	 */
	private void send(byte[] buf) {
		String ip = MinaService.outletUidToIpMap.get(uid);
		if (SocketModel.getModel(context, uid) == 2) {
			ip = MinaService.tcpHost;
		}
		int sendRet = MinaService.send(buf, ip);
		if (sendRet != 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			MinaService.send(buf, ip);
		}
	}

	private void removeAllMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(8);
			mHandler.removeMessages(7);
			mHandler.removeMessages(9);
			mHandler.removeMessages(11);

		}
	}

	/**
	 * Ends this instance for good. Clearing receiver stops a late ProgressThread from looping, and
	 * quitting the looper ends the current one. Nulling mHandler makes read fail at once and makes
	 * already-queued messages return early.
	 */
	public void mFinish() {
		removeAllMsg();
		if (sockets_map != null) {
			sockets_map.clear();
		}
		if (receiver != null && context != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		synchronized (this) {
			if (proHandler != null) {
				proHandler.getLooper().quit();
				proHandler = null;
			}
		}
		mHandler = null;
		destination = null;
		TAG = null;
	}


}
