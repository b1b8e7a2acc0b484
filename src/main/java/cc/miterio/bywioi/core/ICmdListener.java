/*
 * Groups the callback interfaces used to pass command results, status changes and reconnect
 * outcomes between components. Each nested interface declares one method, and ICmdListener itself
 * declares none, so extending it only makes an interface a subtype.
 */
package cc.miterio.bywioi.core;

/**
 * 回调接口
 * 
 */
public interface ICmdListener {
	
	/**
	 * 公共回调接口
	 * 
	 */
	public interface RtFinishListener {
		/**
		 * DeviceStatusKeep acts on status 11, 255, 259 and 260 for its current device.
		 */
		void onRtFinish(String uid,int status);
	}
	
	/**
	 * 通知数据更新
	 * 
	 */
	public interface DataUpdateListener {
		/**
		 * DeviceStatusKeep calls this with dataType 0 after a device's status refresh finishes.
		 */
		void onDataUpdate(String uid,int dataType);
	}
	
	/**
	 * 查询局域网设备回调
	 * 
	 */
	public interface QGListener extends ICmdListener {
		void onQueryDevice(String uid, int updTime);
	}

	/**
	 * 设备登录回调
	 * 
	 */
	public static interface CLListener {
		void onLoginDevice(String uid, int updTime);
	}


	/**
	 * Debug:插座状态改变回调
	 * 
	 */
	public static interface SocketStatusChangeListener extends ICmdListener {
		void onSocketStatusChange(String uid, int status, int lightStatus);
	}

	/**
	 * 红外发射状态改变回调
	 * 
	 */
	public static interface IrStatusChangeListener extends ICmdListener {
		void onIrStatusChange(String bssid);
	}
	
	/**
	 * 网络类型改变的广播接收
	 *
	 */
	public interface NetChangeListener extends ICmdListener {
		void onNetChange();
	}
	
	/**
	 * 云朵状态刷新
	 *
	 */
	public interface YunduoStatusRefreshListener {
		/**
		 * DeviceStatusKeep treats null data as a timeout and non-null data as a finished refresh.
		 */
		void onYunduoStatusRefresh(String uid,byte[] data);
	}
	/**
	 * 设备重连结果（ReconnectAction）：1000 成功，1001 失败，1002 设备离线
	 */
	public interface ReconnectListener {
		void onDeviceReconnect(String destination, int event);
	}

	/**
	 * 返回设备断开连接事件
	 */
	public interface DNListener{
		public void onDeviceNetStatus(String bssid, int event);
	}
	
	/**
	 * 云朵状态改变
	 *
	 */
	public interface YunduoStatusChangeListener extends ICmdListener {
		void onYunduoStatusChange(String bssid, String status);
	}
	/**
	 * 云朵通断电状态改变
	 *
	 */
	public interface YunduoDfChangeListener extends ICmdListener {
		public void onYunduoDfChangeListener(String bssid,byte[]cache,int state);
	}
}
