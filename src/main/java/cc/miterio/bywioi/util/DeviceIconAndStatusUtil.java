/*
 * Turns a DeviceItem into Android resource ids for the device list: a state icon, a type icon and
 * a status string. Each lookup reads the device's integer state from the map returned by
 * DeviceStatusManage.getDeviceStatus(), keyed by device id or, for the infrared types, by IR id.
 * Cameras ("002") are instead matched by UID in the static HomePageFragment.CameraList. A missing
 * map entry is treated as state 3, and an icon id of -1 means no drawable applies. The methods
 * keep no state of their own and only read those shared collections.
 */
package cc.miterio.bywioi.util;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bo.DeviceItem;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.fragment.HomePageFragment;

public class DeviceIconAndStatusUtil {

	/**
	 * Picks the state drawable by device type. The device type must be non-null, since it is
	 * compared with equals, and codes outside the listed ones fall through to -1.
	 */
	public static int getDeviceIcon(DeviceItem deviceItem) {
		int picId = -1;

		String deviceId = deviceItem.getDevice_id();
		String deviceType = deviceItem.getDevice_type();
		String irId = deviceItem.getIrId();

		int operatetype = 0;
		if (deviceType.equals("1")) {
			// A device with no entry yet in the status map is read as state 3, which this method
			// shows as no icon.
			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}
			// States 3 and 4 give -1; the rest go through getPicIdByOperatetype, so for a socket 0
			// shows off_all, 1 on_all and 2 offline_all.
			if (operatetype == 3 | operatetype == 4) {
				picId = -1;
			} else {
				picId = getPicIdByOperatetype(operatetype);
			}

		} else if (deviceType.equals("2")) {
			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}

			// For this type both 0 and 1 show on_all, 2 shows offline_all and any other value
			// gives -1.
			if (operatetype == 3 | operatetype == 4) {
				picId = -1;
			} else {
				switch (operatetype) {
				case 0:
					picId = R.drawable.on_all;
					break;
				case 1:
					picId = R.drawable.on_all;
					break;
				case 2:
					picId = R.drawable.offline_all;
					break;
				default:
					picId = -1;
					break;
				}
			}

		} else if (deviceType.equals("3")) {
			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}
			if (operatetype == 3 | operatetype == 4) {
				picId = -1;
			} else {
				// State 2 takes precedence over the light fields; otherwise the drawable depends
				// on the light level and play state.
				if (operatetype == 2)
					picId = R.drawable.offline_all;
				else {
					if ("MoveSHL".equalsIgnoreCase(deviceItem.getLightType())) {
						int val = deviceItem.getLight();
						String playControl = deviceItem.getPlayControl();
						// Off only when the level is 0 and playback is not "Playing"; e.g. level 0
						// while playing still shows on_all. getPlayControl is read only when the
						// level is 0.
						if (val == 0 && !playControl.equals("Playing")) {
							picId = R.drawable.off_all;
						} else {
							picId = R.drawable.on_all;
						}
					} else if ("MoveToLevel".equalsIgnoreCase(deviceItem.getLightType())) {
						int val = deviceItem.getLight();
						String playControl = deviceItem.getPlayControl();
						if (val == 0 && !playControl.equals("Playing")) {
							picId = R.drawable.off_all;
						} else {
							picId = R.drawable.on_all;
						}
					} else {
						// Any other light type shows on_all whenever the device is neither offline
						// nor in state 3 or 4.
						picId = R.drawable.on_all;
					}
				}
			}

		} else if (deviceType.equals("4")) {
			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}

			if (operatetype == 3 | operatetype == 4) {
				picId = -1;
			} else {
				switch (operatetype) {
				case 0:
					picId = R.drawable.on_all;
					break;
				case 1:
					picId = R.drawable.on_all;
					break;
				case 2:
					picId = R.drawable.offline_all;
					break;
				default:
					picId = -1;
					break;
				}
			}

		} else if (deviceType.equals("002")) {
			// With no camera list the branch falls through to -1. With one, an unmatched UID
			// leaves operatetype at 0 and so shows offline_all.
			if (HomePageFragment.CameraList != null) {
				for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
					if (HomePageFragment.CameraList.get(i).getUID().equals(deviceItem.getDevice_id())) {
						operatetype = HomePageFragment.CameraList.get(i).getStatus();
						break;
					}
				}

				// camera status 2 is online
				switch (operatetype) {
				case 2:
					return R.drawable.on_all;
				default:
					return R.drawable.offline_all;
				}
			}
			picId = -1;
		} else if (deviceType.equals("01") || deviceType.equals("02") || deviceType.equals("03")
				|| deviceType.equals("04")) {
			// Infrared types are looked up by IR id rather than device id, and here 0 shows on_all
			// while 1 shows off_all, the reverse of getPicIdByOperatetype.
			if (DeviceStatusManage.getDeviceStatus().get(irId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(irId);
			}
			if (operatetype == 3 | operatetype == 4) {
				picId = -1;
			} else {
				switch (operatetype) {
				case 0:
					picId = R.drawable.on_all;
					break;
				case 1:
					picId = R.drawable.off_all;
					break;
				case 2:
					picId = R.drawable.offline_all;
					break;
				default:
					picId = -1;
					break;
				}
			}
		}
		return picId;
	}

	/**
	 * Socket mapping: 1 is on, 2 is offline, and 0, 3 and 4 are all off; anything else gives -1.
	 * getDeviceIcon never passes 3 or 4 here.
	 */
	public static int getPicIdByOperatetype(int operatetype) {
		int picId = -1;
		switch (operatetype) {
		case 0:
			picId = R.drawable.off_all;
			break;
		case 1:
			picId = R.drawable.on_all;
			break;
		case 2:
			picId = R.drawable.offline_all;
			break;
		case 3:
			picId = R.drawable.off_all;
			break;
		case 4:
			picId = R.drawable.off_all;
			break;
		default:
			picId = -1;
			break;
		}
		return picId;
	}

	/**
	 * Chooses the type drawable from the device type code, with -1 for unrecognised codes; e.g.
	 * "02" gives air_condition.
	 */
	public static int getDeviceTopIcon(String deviveType, int icon_No, int status) {

		int icon_id = -1;

		if (deviveType.equals("1")) {// Socket
			icon_id = R.drawable.socketmain2;
		} else if (deviveType.equals("2")) {// Light
			icon_id = R.drawable.light;
		} else if (deviveType.equals("3")) {// cloud
			icon_id = R.drawable.cloud_main;
		} else if (deviveType.equals("4")) {// forsta
			icon_id = R.drawable.forstamain;
		} else if (deviveType.equals("002")) {
			icon_id = R.drawable.camera;

		} else if (deviveType.equals("01")) {

			// 电视IR_TV=01;
			// 空调IR_AIR_CONDITION=02;
			// 网络机顶盒IR_STB=03;
			// 设备IR_TELECONTROL=04;
			icon_id = R.drawable.tv;
		} else if (deviveType.equals("02")) {
			icon_id = R.drawable.air_condition;
		} else if (deviveType.equals("03")) {
			icon_id = R.drawable.stb;
		} else if (deviveType.equals("04")) {
			icon_id = R.drawable.telecontrol;
		}

		return icon_id;
	}

	/**
	 * Returns a string resource id rather than text. Cameras start from 3, so an unmatched UID
	 * reads as disconnected; every other type also treats a missing status entry as 3, which is
	 * shown as connecting.
	 */
	public static int getDeviceStatusString(DeviceItem deviceItem) {

		int picId = -1;
		String deviceType = deviceItem.getDevice_type();
		String deviceId = deviceItem.getDevice_id();
		int operatetype = 3;
		if (deviceType.equals("002")) {
			if (HomePageFragment.CameraList != null) {
				for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
					if (HomePageFragment.CameraList.get(i).getUID().equals(deviceItem.getDevice_id())) {
						operatetype = HomePageFragment.CameraList.get(i).getStatus();
						break;
					}
				}

				// 0 and 1 both read as connecting; 3, 4, 8 and unlisted values read as
				// disconnected.
				switch (operatetype) {
				case 0:
					return R.string.status_connecting;
				case 1:
					return R.string.status_connecting;
				case 2:
					return R.string.status_online;
				case 3:
				case 4:
				case 8:
					return R.string.status_disconnect;
				case 5:
					return R.string.status_pwd_error;
				case 6:
					return R.string.status_connect_timeout;
				default:
					return R.string.status_disconnect;
				}
			}
			picId = R.string.status_disconnect;
		} else if (deviceType.equals("1")) {// socket
			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}
			// Only sockets tell on (1) from off (0); the light, cloud and forsta branches report
			// either value as online.
			switch (operatetype) {
			case 0:
				picId = R.string.status_off;
				break;
			case 1:
				picId = R.string.status_on;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else if (deviceType.equals("2")) {// light

			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}
			switch (operatetype) {
			case 0:
				picId = R.string.status_online;
				break;
			case 1:
				picId = R.string.status_online;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else if (deviceType.equals("3")) {// cloud

			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}

			switch (operatetype) {
			case 0:
				picId = R.string.status_online;
				break;
			case 1:
				picId = R.string.status_online;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else if (deviceType.equals("4")) {// forsta

			if (DeviceStatusManage.getDeviceStatus().get(deviceId) == null) {
				operatetype = 3;
			} else {
				operatetype = DeviceStatusManage.getDeviceStatus().get(deviceId);
			}

			switch (operatetype) {
			case 0:
				picId = R.string.status_online;
				break;
			case 1:
				picId = R.string.status_online;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else {
			// 红外
			String irid = deviceItem.getIrId();
			// Any type not matched above lands here. A null or empty IR id yields status_unBind
			// without reading the status map.
			if (irid != null && !"".equals(irid)) {// 绑定过runroom
				if (DeviceStatusManage.getDeviceStatus().get(irid) == null) {
					operatetype = 3;
				} else {
					operatetype = DeviceStatusManage.getDeviceStatus().get(irid);
				}

				switch (operatetype) {
				case 0:
					picId = R.string.status_online;
					break;
				case 1:
					picId = R.string.status_online;
					break;
				case 2:
					picId = R.string.status_offline;
					break;
				case 3:
					picId = R.string.status_connecting;
					break;
				case 4:
					picId = R.string.status_connect_timeout;
					break;
				default:
					picId = R.string.status_offline;
					break;
				}
			} else {
				// 未绑定runroom
				picId = R.string.status_unBind;
			}
		}
		return picId;
	}
}
