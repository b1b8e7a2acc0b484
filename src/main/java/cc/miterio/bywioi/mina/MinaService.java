/*
 * Background service that binds two UDP sockets, offers static send helpers over them and runs a
 * heartbeat cycle across the user's stored outlets. onCreate binds the sockets, starts the receive
 * thread, the heartbeat thread and the StartWifidevice and DeviceStatusKeep singletons, and
 * registers MinaReceiver for local broadcasts. Every 30 seconds the heartbeat thread takes the
 * first outlet and either sends a heartbeat, queries the outlet first, or hands it to
 * StartWifidevice. Heartbeat replies reach MinaReceiver, which cancels the pending resend and
 * timeout messages and moves on through hbNextSocket. The static hbUid and outlets_list are shared
 * by the thread, both handlers, the receiver and the query callback.
 */
package cc.miterio.bywioi.mina;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusKeep;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.core.StartWifidevice;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始化IM网络连接
 *
 */
public class MinaService extends Service implements ICmdListener.QGListener {
	public Context context = this;
	public static final String TAG = "MinaService";
	
	/**
	 * hb() looks up the outlet address here when the outlet's saved model is 1; a missing key
	 * gives null, which send() rejects with -1.
	 */
	public static Map<String, String> outletUidToIpMap = new HashMap<String,String>();//存储插座uid到ip映射

	public static String tcpHost = "msgw.ioby.cc";
	public static int tcpPort = 10001;

	/**
	 * Overwritten by send() with the trimmed address just before each UDP send is attempted.
	 */
	public static String udpHost = "";//最近发包地址
	public static int udpPort = 10000;

	/**
	 * nServer binds to this local port, but newUdpSend still sends to udpPort as the destination.
	 */
	public static int nUdpPort = 20000;
	
	/**
	 * Handler codes: hb(true) posts the resend 3 s and the timeout 5 s after the first heartbeat
	 * send.
	 */
	private static final int HB_RESEND_WHAT = 300;
	private static final int HB_TIMEOUT_WHAT = 301;
	private static String hbUid;//心跳包uid
	/**
	 * Only the UDP branch sends anything; for any other value the send methods log an error and
	 * return -1.
	 */
	private static SocketType socketType = SocketType.UDP;// 默认以UDP方式发送数据为默认发送方式
	private static DatagramSocket server,nServer;// 发送数据
	private MicroSmartApplication application;
	/**
	 * Static, so the skip happens once per process, not once per service instance.
	 */
	private static boolean isFirstReceive = true;//初开启应用时注册监听器会先发送一次广播（其实这个广播不用处理）
	
	/**
	 * Reloaded on each heartbeat pass; its order fixes the order in which outlets get heartbeats.
	 */
	private static List<WifiDevices> outlets_list = new ArrayList<WifiDevices>();
	private QueryDeviceAction queryDeviceAction;
	private MinaReceiver receiver;
	private HeartbeetThread heartbeetThread;
	private NetReceiver netReceiver;

	/**
	 * Debounces connectivity broadcasts: each one cancels a pending 252 and posts it again 500 ms
	 * later, so a burst of changes leads to a single check 500 ms after the last one.
	 */
	private class NetReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.removeMessages(252);
			handler.sendEmptyMessageDelayed(252, 500);
		}
	};
	//实现心跳的线程
	public class HeartbeetThread extends Thread{
		/**
		 * Runs on the thread that creates the object (onCreate) and replaces any earlier
		 * connectivity receiver so only one stays registered.
		 */
		public HeartbeetThread() {
			//先移除广播,再重新注册
			if(netReceiver!=null){
				unregisterReceiver(netReceiver);
				netReceiver=null;
			}
			netReceiver = new NetReceiver();
			IntentFilter netFilter = new IntentFilter();
			netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netFilter.setPriority(1000);
			registerReceiver(netReceiver, netFilter);
		}
		public void run() {
			WifiDevicesDao outletDao = new WifiDevicesDao(context);
			LogUtil.d(TAG, "WiWo是否已经退出APP："+application.isExitApp());
			// The loop ends only when the exit flag is set, by MinaReceiver's event 2 or by
			// onDestroy.
			while (!application.isExitApp()) {
				LogUtil.d(TAG, "****************开始循环一次心跳包线程****************");
				try {
					// The sleep comes first, so the first heartbeat happens 30 s after start; an
					// interrupt skips straight to the exit-flag check.
					Thread.sleep(1 * 30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				int isNet = WifiUtil.checkNet(context);
				if(isNet==-1){//无网络
					LogUtil.w(TAG, "无网络，休眠3分钟");
					// The next check comes after the next 30-second sleep, not after three
					// minutes.
					continue;
				}
				
				// Reloaded each pass so added or removed outlets are picked up.
				outlets_list = outletDao.queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
				int outlets_list_size = outlets_list.size();
				if(outlets_list_size<=0){//插座数量为0
					LogUtil.d(TAG, "没有插座，休眠3分钟");
					continue;
				}
				
				//默认拿第0个地址
				WifiDevices current = outlets_list.get(0);
				hbUid = current.getUid();
				
				//获取当前插座状态
				Map<String, Integer> status_map = DeviceStatusManage.getDeviceStatus();
				if(status_map != null){
					Integer status = status_map.get(hbUid);
					// Status 0 or 1 lets a heartbeat go out; any other or missing status hands the
					// outlet to StartWifidevice instead.
					if(status != null && (status == 0 || status == 1)){
						// When checkNet returns 2 the heartbeat is sent without the online query.
						if(isNet==2){
							//直接发心跳
							hb(true);
							continue;
						}
						//查询插座是否在线
						addQgListener();
						// A reply makes onQueryDevice post 40; without one, message 4 fires after
						// 2.5 s. Both paths end in hb(true), having saved model 1 or 2 for this
						// outlet.
						byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(hbUid);
		    			queryDeviceAction.queryDevice(qgCmd, hbUid);
		    			//延迟查询结果
		    			mHandler.sendEmptyMessageDelayed(4, 2500);
		    			continue;
					}
				}
				
				List<WifiDevices> outList = new ArrayList<WifiDevices>();
				outList.add(current);
				StartWifidevice.getInstance().addFirstDevice(outList);
				
				//直接跳转大下一个插座
				hbNextSocket();
			}
		}
	}

	/**
	 * Registered for Constant.mina_action; flag 255 carries received packets, and flag -1 with
	 * event 2 shuts the service's loop and receivers down.
	 */
	private class MinaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "MinaService接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 255) {
				if(receData!=null){
					// Bytes 4 and 5 hold the two-character tag; "hb" marks a heartbeat reply.
					char first = (char) (receData[4] & 0xff);
					char second = (char) (receData[5] & 0xff);
					if (first == 'h' && second == 'b') {
						//收到心跳回复
						if(handler.hasMessages(HB_TIMEOUT_WHAT)){
							handler.removeMessages(HB_RESEND_WHAT);
							handler.removeMessages(HB_TIMEOUT_WHAT);
							
							// The length field read from offset 2 must exceed 22 so that byte 22,
							// the status, exists.
							if(StringUtil.byte2Int(receData, 2)<=22){
								LogUtil.e(TAG, "接收到的心跳包数据包长度为22，但协议上说明其长度应主23");
							}
							else{
								LogUtil.d(TAG, "返回心跳hb结果");
								String rUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
								// Status 0 sends value 0 with code 1222 on socketCtrlAction; any
								// other status sends 1.
								int status = receData[22] & 0xff;
								if(status == 0){
									LogUtil.i(TAG, "["+rUid+"]插座心跳包返回成功结果");
									BroadcastUtil.sendBroadcast(context, 0, 1222, Constant.socketCtrlAction);	
								}
								else{
									LogUtil.e(TAG, "["+rUid+"]插座心跳包返回失败结果");
									BroadcastUtil.sendBroadcast(context, 1, 1222, Constant.socketCtrlAction);	
								}
								
								//心跳结果返回，跳转到下一个插座，进行心跳包操作
								hbNextSocket();
							}
						}
						else{
							LogUtil.e(TAG, "过了["+hbUid+"]插座心跳包超时时间");
						}
					}
				}
			}
			else if(flag == -1){
				int event = intent.getIntExtra("event", -1);
				// Event 2 sets the exit flag before interrupting so the woken loop sees it and
				// ends; both unregister calls swallow exceptions because unregistering a receiver
				// that is not registered throws.
				if(event==2 && heartbeetThread!=null){
					try{
						application.setExitApp(true);
						heartbeetThread.interrupt();
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						LocalBroadcastManager.getInstance(MinaService.this).unregisterReceiver(receiver);
					}
					catch(Exception e){
					}
					try{
						unregisterReceiver(netReceiver);
					}
					catch(Exception e){
					}
				}
			}
		}
	}
	/**
	 * Created during service construction, so it runs on the main thread's looper.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			case HB_RESEND_WHAT:
				LogUtil.w(TAG, "重新发送["+hbUid+"]插座心跳包指令");
				hb(false);
				break;
			case HB_TIMEOUT_WHAT:
				LogUtil.e(TAG, "["+hbUid+"]插座心跳包超时");
				//移除重发及保持心跳包检测超时
				handler.removeMessages(HB_RESEND_WHAT);
				handler.removeMessages(HB_TIMEOUT_WHAT);
				
				if (outlets_list == null || outlets_list.size() <= 0) {
					return;
				}
				
				List<WifiDevices> current = new ArrayList<WifiDevices>();
				for (WifiDevices outlets : outlets_list) {
					// Every list entry with the current uid is added, duplicates included.
					if(hbUid.equals(outlets.getUid())){
						current.add(outlets);
					}
				}
				if(current.size() > 0){
					StartWifidevice.getInstance().addFirstDevice(current);
				}
				break;
			// Reached only through NetReceiver's 500 ms debounce.
			case 252://网络发生切换的时候进行对应判断
				LogUtil.d(TAG ,"开始检查连接");
				// 界面在加载过程中不处理网络切换广播
				if(application.getCurrentActivityFlag() == 1) {
					LogUtil.w(TAG ,"处于加载界面，不监听网络变化");
				} else {
					if (isFirstReceive) {
						isFirstReceive = false;
						LogUtil.d(TAG ,"注册监听网络变化广播后会发送一次网络状态广播，这个广播可以不用处理");
					} else {
						List<ICmdListener.NetChangeListener> list=CmdListenerManage.getNetChangelister();
						if(list!=null&&list.size()>0){
							for(ICmdListener.NetChangeListener item:list){
								item.onNetChange();
							}
						}
						// Only when the current activity flag is 7 or 2 does the broadcast
						// carrying flag 254 go out.
						if (application.getCurrentActivityFlag() == 7
								|| application.getCurrentActivityFlag() == 2) {
							LogUtil.d(TAG, "发送广播给配置界面");
							Intent base_intent = new Intent(Constant.netChangeAction);
							base_intent.putExtra("flag", 254);
							LocalBroadcastManager.getInstance(context).sendBroadcast(base_intent);
						}
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Handles the outcome of the online query: 4 means no reply within 2.5 s and saves model 2, 40
	 * means a reply and saves model 1. hb() then sends to the outlet's own address for model 1 and
	 * to tcpHost otherwise.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null) {
				return;
			}
			int what = msg.what;
			if(what == 4){//规定时间内查询没有回复
				SocketModel.saveModel(context, hbUid, 2);
				removeQgListener();
				hb(true);
			}
			if(what == 40){//查询有回复
				SocketModel.saveModel(context, hbUid, 1);
				hb(true);
			}
		}
	};
	
    @Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate()-start");
		application = MicroSmartApplication.getInstance();
		// Cleared before the heartbeat thread starts; a flag left true would end its loop at once.
		application.setExitApp(false);

		// 去掉IPv6
		System.setProperty("java.net.preferIPv6Addresses", "false");
		try{
			// Created unbound so address reuse can be switched on before bind, which it must
			// precede; both sockets bind the wildcard address on fixed ports.
			server = new DatagramSocket(null);
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(udpPort));

			nServer = new DatagramSocket(null);
			nServer.setReuseAddress(true);
			nServer.bind(new InetSocketAddress(nUdpPort));
		}catch(SocketException ex){
			ex.printStackTrace();
		}
		// Started after binding so the thread receives the bound server socket.
		ReceiveThread receive = new ReceiveThread(context, server);
		receive.start();
		
		//保在一直使用一个心跳
		LogUtil.e(TAG, "接收启动心跳包线程请求的广播");
		if(heartbeetThread!=null){
			try {
				heartbeetThread.interrupt();
			} catch (Exception e) {
			}
		}
		heartbeetThread = new HeartbeetThread();
		heartbeetThread.start();
		
		application = MicroSmartApplication.getInstance();
		
		// 开启统一开启插座发送执行指令线程
		if (StartWifidevice.getInstance() == null) StartWifidevice.createAndStart(context);
		
		//开启定时查询网络更新插座状态
		if (DeviceStatusKeep.getInstance() == null) DeviceStatusKeep.createAndStart(context);
		
		//监听开启心跳包
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MinaReceiver();
		BroadcastUtil.recBroadcast(receiver, this, Constant.mina_action);
		
		// Created after the heartbeat thread starts; that thread first uses it after its initial
		// 30-second sleep.
		queryDeviceAction = new QueryDeviceAction(context);
		
		LogUtil.d(TAG, "onCreate()-end");
	}
	
	/**
	 * Returns 0 on success and -1 for an empty address, a non-UDP type, an unresolvable host, a
	 * null socket or an I/O error.
	 */
	public static int send(byte[] out, String ip) {
		int result = -1;
		try {
			if (socketType == SocketType.UDP) {
				if(ip==null||ip.length()==0)
					return result;
				udpHost = ip.trim();
				result = udpSend(out, ip.trim());
			}
			else {
				LogUtil.e(TAG, "socketType未设置");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "send()" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 使用UDP方式发送数据
	 * 
	 * @param out
	 * @return
	 */
	public static int udpSend(byte[] out, String ip) {
		int result = -1;
		LogUtil.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out) +",udpHost="+ip.trim()+",udpPort="+udpPort);
		InetAddress local;
		try {
			local = InetAddress.getByName(ip.trim());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return result;
		}
		DatagramPacket p = new DatagramPacket(out, out.length, local, udpPort);
		try {
			if (server != null) {
				server.send(p);
				result = 0;
			} else {
				LogUtil.e(TAG, "udpSend()-server为空");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}



	/**
	 * Same as udpSend but through nServer, so the source port is nUdpPort; the log text matches
	 * udpSend's.
	 */
	public static int newUdpSend(byte[] out, String ip) {
		int result = -1;
		LogUtil.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(out) +",udpHost="+ip.trim()+",udpPort="+udpPort);
		InetAddress local;
		try {
			local = InetAddress.getByName(ip.trim());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return result;
		}
		DatagramPacket p = new DatagramPacket(out, out.length, local, udpPort);
		try {
			if (nServer != null) {
				nServer.send(p);
				result = 0;
			} else {
				LogUtil.e(TAG, "udpSend()-server为空");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 只适用于UDP，发送广播使用
	 * @param out
	 * @return
	 */
	public static int sendBroadcast(byte[] out){
		int result = -1;
		try {
			if (socketType == SocketType.UDP) {
				result = udpSend(out, Constant.BROADCAST_HOST);
			}
			else {
				LogUtil.e(TAG, "socketType未设置");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "sendBroadcast()-" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends exactly as sendBroadcast(byte[]) does.
	 */
	public static int sendBroadcast(byte[] out, Context context, int where){
		int result = -1;
		try {
			if (socketType == SocketType.UDP) {
				result = udpSend(out, Constant.BROADCAST_HOST);
			}
			else {
				LogUtil.e(TAG, "socketType未设置");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "sendBroadcast()-" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Registers this service for onQueryDevice callbacks during an online query.
	 */
	private void addQgListener() {
		CmdListenerManage.getInstance().addQgListener(this);
	}

	private void removeQgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "onStart()");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
		if (application != null) {
			application.setExitApp(true);
		}
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		try{
			unregisterReceiver(netReceiver);
		}
		catch(Exception e){
		}
		
		if(queryDeviceAction!=null){
			queryDeviceAction.mFinish();
		}
		removeAllMsg();
		if (server != null) {
			server.close();
			server = null;
		}
		if (nServer != null) {
			nServer.close();
			nServer = null;
		}
		System.gc();
	}

	public void exitApplication() {

	}

	public boolean onUnbind(Intent intent) {
		LogUtil.d(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static SocketType getSocketType() {
		return socketType;
	}

	public static void setSocketType(SocketType socketType, Context context) {
		MinaService.socketType = socketType;
	}

	/**
	 * Sends on a new thread. With isFirst, the resend is posted at 3 s and the timeout at 5 s. The
	 * resend calls hb(false), which clears only the pending resend and sends again, so there is
	 * one resend at 3 s and then the timeout at 5 s. A failed send is retried once after 50 ms.
	 */
	private void hb(final boolean isFirst){
		new Thread(){
			public void run() {
				handler.removeMessages(HB_RESEND_WHAT);
				if(isFirst){
					handler.removeMessages(HB_TIMEOUT_WHAT);
					handler.sendEmptyMessageDelayed(HB_RESEND_WHAT, 3*1000);
					handler.sendEmptyMessageDelayed(HB_TIMEOUT_WHAT, 5*1000);
				}
				String ip;
				if(SocketModel.getModel(context, hbUid)==1)
					ip = outletUidToIpMap.get(hbUid);
				else
					ip = tcpHost;
				byte[] hbCmd = CmdUtil.getHeartBeetCmd(hbUid,application.getSessionId());
				int sendRet = send(hbCmd, ip);
				if(sendRet!=0){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					send(hbCmd, ip);
				}
			};
		}.start();
	}

	/**
	 * Returns the outlet after the one whose uid equals hbUid and makes it the new hbUid. For
	 * [A,B,C] with hbUid B it returns C; with C, or a uid not in the list, it returns null.
	 */
	private WifiDevices getNextSocket(){
		boolean isEqual = false;
		WifiDevices nextSocket = null;
		for(WifiDevices socket : outlets_list){
			if(isEqual){
				hbUid = socket.getUid();
				nextSocket = socket;
				break;
			}
			if(socket.getUid().equals(hbUid)){
				isEqual=true;
			}
		}
		return nextSocket;
	}

	/**
	 * Recursively skips outlets whose status is neither 0 nor 1, handing each to StartWifidevice,
	 * until one gets a heartbeat or the list ends. If the status map exists but has no entry for
	 * the uid, it stops without advancing. The recursion depth grows with the list length.
	 */
	private void hbNextSocket(){
		WifiDevices nextSocket = getNextSocket();
		if(nextSocket != null){
			hbUid = nextSocket.getUid();
			//当前插座连接状态，如果满足hb条件，则直接发送心跳
			Map<String, Integer> status_map = DeviceStatusManage.getDeviceStatus();
			if(status_map != null){
				Integer status = status_map.get(hbUid);
				if(status != null){
					if(status == 0
							|| status == 1){
						hb(true);
					}
					else{
						List<WifiDevices> outList = new ArrayList<WifiDevices>();
						outList.add(nextSocket);
						StartWifidevice.getInstance().addFirstDevice(outList);
						hbNextSocket();
					}
				}
			}
			else{
				//直接发送连接
				List<WifiDevices> outList = new ArrayList<WifiDevices>();
				outList.add(nextSocket);
				StartWifidevice.getInstance().addFirstDevice(outList);
				hbNextSocket();
			}
		}
	}

	/**
	 * Only the heartbeat messages are removed; pending 252 and mHandler messages stay queued.
	 */
	private void removeAllMsg() {
		if (handler != null) {
			handler.removeMessages(HB_RESEND_WHAT);
			handler.removeMessages(HB_TIMEOUT_WHAT);
		}
	}

	@Override
	public void onQueryDevice(String uid, int result) {
		if (hbUid!=null&&hbUid.equals(uid)) {
			mHandler.removeMessages(4);
			CmdListenerManage.getInstance().removeQgListener(this);
			mHandler.sendEmptyMessage(40);
		}
	}
}
