/*
 * Fetches a JSON version descriptor for one device model and compares it with local software and
 * hardware versions. parseInput reads the response, clears earlier entries from a static map
 * shared by all instances, then copies the version, ip, port, type, path and timeout of the
 * "software" and "fireware" objects into that map and into static fields of HardWareVersion.
 * checkVersion prefers a firmware update (updateType 0) over a software update (updateType 1).
 * compareVersion only fetches and, on success, sets updateType 0. Callers read the fetched details
 * through getHardWareVersion or HardWareVersion's fields.
 */
package cc.miterio.bywioi.wifioutlet.core;

import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.update.HardWareVersion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class YunDuoVersionCheck {
	private final String TAG = "YunDuoVersionCheck";
	/**
	 * Shared by every instance, so each fetch replaces entries that an earlier check stored.
	 */
	static HashMap<String, String> mHashMap = new HashMap<String, String>();
	// 当前已安装站点的应用版本号
	private String localSoftVersion = "", serverSoftVersion = "", localHardVersion = "", serverHardVersion = "";
	private String deviceModel;

	public YunDuoVersionCheck(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public YunDuoVersionCheck(String softwareVersion, String hardwareVersion, String deviceModel) {
		this.localSoftVersion = softwareVersion;
		this.localHardVersion = hardwareVersion;
		this.deviceModel = deviceModel;
	}

	/**
	 * Returns true whenever fetching and parsing succeed, whatever the versions are. A parse
	 * failure surfaces as the RuntimeException from parseInput and returns false.
	 */
	public boolean compareVersion() {
		try {
			// The address is the constant prefix, then the model, then ".html". For model "X1" it
			// is prefix + "X1.html".
			String versionxmlUrl = new StringBuilder().append(Constant.DEVICE_VERSION_ULR).append(deviceModel).append(".html").toString();
			URL myurl = new URL(versionxmlUrl);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			parseInput(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// updateType is set only after a successful fetch, so a failed one leaves the earlier
		// value in place.
		HardWareVersion.updateType = 0;
		return true;
	}

	public boolean checkVersion() {
		try {
			String versionxmlUrl = new StringBuilder().append(Constant.DEVICE_VERSION_ULR).append(deviceModel).append(".html").toString();
			URL myurl = new URL(versionxmlUrl);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			parseInput(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (mHashMap != null) {
			if (mHashMap.get("softwareVersion") != null) {
				serverSoftVersion = mHashMap.get("softwareVersion");
			}
			if (mHashMap.get("hardwareVersion") != null) {
				serverHardVersion = mHashMap.get("hardwareVersion");
			}
			// Hardware is checked first, so when both versions are newer, updateType is 0.
			if (checkeVersion(localHardVersion, serverHardVersion)) {
				HardWareVersion.updateType = 0;
				return true;
			} else if (checkeVersion(localSoftVersion, serverSoftVersion)) {
				HardWareVersion.updateType = 1;
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private boolean checkeVersion(String local, String server) {
		boolean result = false;
		if (local == null || "".equals(local) || server == null || "".equals(server)) {
			return result;
		}
		String[] localArr = local.trim().split("\\.");
		String[] serverArr = server.trim().split("\\.");
		if (Integer.parseInt(serverArr[0]) > Integer.parseInt(localArr[0])) {
			result = true;
			return result;
		} else if (Integer.parseInt(serverArr[0]) == Integer.parseInt(localArr[0])) {
			if (Integer.parseInt(serverArr[1]) > Integer.parseInt(localArr[1])) {
				result = true;
				return result;
			} else if (Integer.parseInt(serverArr[1]) == Integer.parseInt(localArr[1])) {
				if (Integer.parseInt(serverArr[2]) > Integer.parseInt(localArr[2])) {
					result = true;
					return result;
				} else if (Integer.parseInt(serverArr[2]) == Integer.parseInt(localArr[2])) {
					if (Integer.parseInt(serverArr[3]) > Integer.parseInt(localArr[3])) {
						result = true;
						return result;
					} else {
						return result;
					}
				}
			} else {
				return result;
			}
		} else {
			return result;
		}
		// Reached when the first two parts are equal and the server's third part is lower.
		return result;
	}

	private void parseInput(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			// Clearing first means a response that fails partway leaves only the entries parsed
			// before the failure, not stale ones. HardWareVersion's static fields are not cleared
			// and keep earlier values.
			mHashMap.remove("softwareVersion");
			mHashMap.remove("softIp");
			mHashMap.remove("softPort");
			mHashMap.remove("softType");
			mHashMap.remove("softPath");
			mHashMap.remove("softType");
			mHashMap.remove("softTimeout");

			mHashMap.remove("hardwareVersion");
			mHashMap.remove("hardIp");
			mHashMap.remove("hardPort");
			mHashMap.remove("hardType");
			mHashMap.remove("hardPath");
			mHashMap.remove("hardPath");
			mHashMap.remove("hardTimeout");
			// Only the first line is read, so the whole JSON object must be on it.
			String resul = reader.readLine();
			JSONObject json = new JSONObject(resul);
			if (json != null) {
				// JSONObject.get throws for a missing key instead of returning null. A missing key
				// therefore fails the whole check.
				if (json.get("software") != null) {
					JSONObject software = json.getJSONObject("software");
					if (software.get("version") != null) {
						HardWareVersion.softwareVersion = software.get("version").toString();
						mHashMap.put("softwareVersion", software.get("version").toString());
					}
					if (software.get("ip") != null) {
						HardWareVersion.softIp = software.get("ip").toString();
						mHashMap.put("softIp", software.get("ip").toString());
					}
					if (software.get("port") != null) {
						// Port, type and timeout go through Integer.valueOf. A value such as 8080
						// parses, but a fractional number or text throws and fails the whole
						// check.
						HardWareVersion.softPort = Integer.valueOf(software.get("port").toString());
						mHashMap.put("softPort", software.get("port").toString());
					}
					if (software.get("type") != null) {
						HardWareVersion.softType = Integer.valueOf(software.get("type").toString());
						mHashMap.put("softType", software.get("type").toString());
					}
					if (software.get("path") != null) {
						HardWareVersion.softPath = software.get("path").toString();
						mHashMap.put("softPath", software.get("path").toString());
					}
					if (software.get("timeout") != null) {
						HardWareVersion.softTimeout = Integer.valueOf(software.get("timeout").toString());
						mHashMap.put("softTimeout", software.get("timeout").toString());
					}
				}
				// The firmware section is read under the key "fireware", and its values go to the
				// hard* fields and keys.
				if (json.get("fireware") != null) {
					JSONObject fireware = json.getJSONObject("fireware");
					if (fireware.get("version") != null) {
						HardWareVersion.hardwareVersion = fireware.get("version").toString();
						mHashMap.put("hardwareVersion", fireware.get("version").toString());
					}
					if (fireware.get("ip") != null) {
						HardWareVersion.hardIp = fireware.get("ip").toString();
						mHashMap.put("hardIp", fireware.get("ip").toString());
					}
					if (fireware.get("port") != null) {
						HardWareVersion.hardPort = Integer.valueOf(fireware.get("port").toString());
						mHashMap.put("hardPort", fireware.get("port").toString());
					}
					if (fireware.get("type") != null) {
						HardWareVersion.hardType = Integer.valueOf(fireware.get("type").toString());
						mHashMap.put("hardType", fireware.get("type").toString());
					}
					if (fireware.get("path") != null) {
						HardWareVersion.hardPath = fireware.get("path").toString();
						mHashMap.put("hardPath", fireware.get("path").toString());
					}
					if (fireware.get("timeout") != null) {
						HardWareVersion.hardTimeout = Integer.valueOf(fireware.get("timeout").toString());
						mHashMap.put("hardTimeout", fireware.get("timeout").toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so that the catch in compareVersion or checkVersion returns false.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the shared static map itself, so a caller's changes are seen by every instance.
	 */
	public HashMap<String, String> getHardWareVersion() {
		return mHashMap;
	}
}
