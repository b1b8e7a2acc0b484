/*
 * Works through a queue of devices whose status needs refreshing, one device at a time. A
 * background thread checks every 500 ms and, when no device is in flight, takes the queue head as
 * the current device. It then posts a message to the handler, which reads table 4 for device types
 * "1" to "4". Results come back through onRtFinish and, for types "3" and "4", a further cloud
 * status request answered through onYunduoStatusRefresh. connectNextDevice then drops the finished
 * device and starts the next one directly, and failed devices are handed to
 * StartWifidevice.addFirstDevice. getInstance returns null until createAndStart has run.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStatusKeep implements ICmdListener.RtFinishListener,ICmdListener.YunduoStatusRefreshListener {
	private static DeviceStatusKeep instance;
	private Context context;
	private ReadTablesAction readTablesAction; 
	private JNAction jNAction;
	private MicroSmartApplication application;
	private Thread mThread;
	/**
	 * The device currently being refreshed, shared by the worker thread, the handler and the
	 * callbacks; it stays set after the queue empties.
	 */
	private static volatile WifiDevices device;
	/**
	 * Copy-on-write, so the uid scan in addFirstDevice can iterate while other threads add or
	 * remove entries.
	 */
	private static List<WifiDevices> needConnDevices = new CopyOnWriteArrayList<WifiDevices>();
	private WifiDevicesDao wifiDevicesDao;
	private String TAG ="StartWifidevice";
	private boolean flag = true;// 控制线程运行的标识
	/**
	 * True while a device is in flight; startHeadDevice only takes a new head while this is false.
	 */
	private volatile boolean isPause = false;//校已判断消息是否已经发送
	private int doReadAction = 12;
	private int threadSleep = 13;
	private int ydrefreshBegin = 14;
	private int ydrefreshEnd = 15;
	private int ydrefreshTimeout = 16;
	/**
	 * Built with the no-arg Handler constructor inside the constructor, so it binds to the Looper
	 * of the thread calling createAndStart, and every branch below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mHandler != null){
				if (msg.what == doReadAction) {//读取设备的表4
					// Removes the device from the queue when its read starts; the later remove in
					// connectNextDevice then finds nothing and does nothing.
					needConnDevices.remove(device);
					if ("1".equals(device.getType()) || "2".equals(device.getType())|| "3".equals(device.getType())|| "4".equals(device.getType())) {
						int[] tableNos = new int[] { 4 };
						readTablesAction.read(tableNos,device.getUid(),Constant.deviceStatusKeep_action);
					}
				}else if(msg.what == threadSleep){
					// 线程休眠，无需处理
				}else if(msg.what == ydrefreshBegin){
					// Builds the cloud status request from the device uid and the current session
					// id; the reply arrives through onYunduoStatusRefresh.
					JNBase jNBase = new JNBase();
					byte[] cmd = jNBase.getYunStatus(device.getUid(),MicroSmartApplication.getInstance().getSessionId());
					jNAction.jnControl(JsCmdHead.RESCLOUDSTATTS, cmd, device, Constant.deviceStatusKeep_action,false,4);
				}else if(msg.what == ydrefreshEnd){
					nofifyDeviceStatus();
					connectNextDevice();
				}else if(msg.what == ydrefreshTimeout){
					// On timeout the device goes to the front of StartWifidevice's queue to be
					// reconnected, and this queue moves on.
					List<WifiDevices> wds = new ArrayList<WifiDevices>();
					wds.add(device);
					StartWifidevice.getInstance().addFirstDevice(wds);
					connectNextDevice();
				}
				
			}

		}
	};
	private DeviceStatusKeep(Context context){
		this.context = context;
		application = MicroSmartApplication.getInstance();
		readTablesAction = new ReadTablesAction(context);
		if(wifiDevicesDao == null){
			wifiDevicesDao = new WifiDevicesDao(context);
		}
		jNAction = new JNAction(context);
		// Registers for both result callbacks before the worker thread starts, so the first result
		// cannot be missed.
		CmdListenerManage.getInstance().addRtFinishListener(this);
		CmdListenerManage.getInstance().addYdFinishListener(this);
		mThread = new Thread(new myRunnable());
		mThread.start();
		
	}
	/**
	 * Never creates an instance, so it returns null until createAndStart has been called.
	 */
	public static final synchronized DeviceStatusKeep getInstance() {
		if (instance != null)
			return instance;

		return instance;
	}
	public static final DeviceStatusKeep createAndStart(Context context) {
		if (instance != null) {
			// A second call throws, so only one worker thread and one pair of listener
			// registrations can ever exist.
			throw new RuntimeException("Sip Core Manager already initialized!");
		}
		instance = new DeviceStatusKeep(context);
		return instance;
	}
	/**
	 * Pushes each device whose uid is not queued yet to the front, so later list items end up
	 * nearer the head: with [C] queued, adding [A, B] gives [B, A, C], and a repeated uid in the
	 * input is skipped because the first copy is already queued.
	 */
	public synchronized void addFirstDevice(List<WifiDevices> devices){
		for (WifiDevices wifiDevice : devices) {
			boolean flag = false;
			for(WifiDevices temp:needConnDevices){
				if(wifiDevice.getUid().equals(temp.getUid())){
					flag = true;
				}
			}
			if(!flag){
				needConnDevices.add(0,wifiDevice);
			}
		}
		// Lets the worker thread pick the head when no device has been taken yet.
		if(isPause && device == null && needConnDevices.size()>0){
			isPause = false;
		}
	}
	/**
	 * Synchronized with startHeadDevice, so the worker thread cannot claim a head while the
	 * current device is being swapped; the next device's table 4 read starts here directly,
	 * without a doReadAction message.
	 */
	private synchronized void connectNextDevice(){
		needConnDevices.remove(device);
		if(needConnDevices.size() == 0){
			isPause = false;
		}else{
			isPause = true;
			device = needConnDevices.get(0);
			if ("1".equals(device.getType()) || "2".equals(device.getType())|| "3".equals(device.getType())|| "4".equals(device.getType())) {
				int[] tableNos = new int[] { 4 };
				readTablesAction.read(tableNos,device.getUid(),Constant.deviceStatusKeep_action);
			}
		}
	}
	/**
	 * Takes the head of the queue as the current device when none is in flight.
	 */
	private synchronized boolean startHeadDevice(){
		// Setting isPause here means the next loop pass returns false and sleeps until
		// connectNextDevice or addFirstDevice clears it.
		if (needConnDevices.size() > 0 && !isPause) {
			isPause = true;
			device = needConnDevices.get(0);
			return true;
		}
		return false;
	}
	private void nofifyDeviceStatus(){
				if(device != null ){
					List<ICmdListener.DataUpdateListener> dataUpdateListeners = CmdListenerManage.getDataUpdateListener();
					if(dataUpdateListeners != null && dataUpdateListeners.size()>0){
						for (ICmdListener.DataUpdateListener dataUpdateListener : dataUpdateListeners) {
							// dataType 0 is passed for every status refresh.
							dataUpdateListener.onDataUpdate(device.getUid(),0);
						}
					}
				}
	}
	/**
	 * 操作结果返回
	 */
	@Override
	public void onRtFinish(final String uid,final int status) {
		
			// Results for any uid other than the current device are ignored.
			if(device!=null && uid.equals(device.getUid())){
				switch (status) {
					case 11: {
						List<WifiDevices> wds = new ArrayList<WifiDevices>();
						wds.add(device);
						StartWifidevice.getInstance().addFirstDevice(wds);
						connectNextDevice();
						break;
					}
					case 255:// 成功
						// Types "1" and "2" finish on the table read, while "3" and "4" go on to
						// the cloud status request before advancing.
						if ("1".equals(device.getType()) || "2".equals(device.getType())) {
							nofifyDeviceStatus();
							connectNextDevice();
						}
						if("3".equals(device.getType()) || "4".equals(device.getType())){
							mHandler.sendEmptyMessage(ydrefreshBegin);
						}
						break;
					case 259: {
						List<WifiDevices> wds = new ArrayList<WifiDevices>();
						wds.add(device);
						StartWifidevice.getInstance().addFirstDevice(wds);
						connectNextDevice();
						break;
					}
					// Moves on without notifying listeners or requeueing the device; other
					// statuses leave the current device and isPause unchanged.
					case 260:
						connectNextDevice();
						break;
					default:
						break;
				}
			}
	}
	/**
	 * 云多刷新返回消息
	 */
	@Override
	public void onYunduoStatusRefresh(String uid,byte[] result) {
		// A non-null result counts as a finished refresh and null as a timeout; the uid is not
		// compared with the current device.
		if(result!=null){
			mHandler.sendEmptyMessage(ydrefreshEnd);
		}else{
			mHandler.sendEmptyMessage(ydrefreshTimeout);
		}
	}
	private class myRunnable implements Runnable {

		@Override
		public void run() {
			try {
				while (flag) {
					// When a head is taken the loop runs again at once, and that pass finds
					// isPause set and sleeps.
					if (startHeadDevice()) {
						mHandler.sendEmptyMessage(doReadAction);
					}else{
						mHandler.sendEmptyMessage(threadSleep);
						Thread.sleep(500);
					}
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
