/*
 * Holds two app-wide maps from a string key to an integer, one for device status and one for
 * night-light status. The getters return the live maps, so the lock covers only fetching the
 * reference, not later reads or writes.
 */
package cc.miterio.bywioi.core;

import java.util.HashMap;
import java.util.Map;

public class DeviceStatusManage {
	/*存放主界面操作的数据*/
	private static Map<String, Integer> statusMap = new HashMap<String, Integer>();
	/*存放主界面夜灯状态的数据*/
	private static Map<String, Integer> nightMap = new HashMap<String, Integer>();
	private static DeviceStatusManage instance;
	public static synchronized Map<String, Integer> getDeviceStatus() {
		return statusMap;
	}
	public static synchronized Map<String, Integer> getNightStatus() {
		return nightMap;
	}
	public static final synchronized DeviceStatusManage getInstance() {
		if (instance != null)
			return instance;
		instance = new DeviceStatusManage();
		return instance;   
	}
}
