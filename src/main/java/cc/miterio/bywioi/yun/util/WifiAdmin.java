/*
 * Wraps the application's WifiManager to turn Wi-Fi on, scan, list results, test the current
 * connection and join a network. connect builds a configuration for the cipher type, removes any
 * stored configuration with the same SSID, adds the new one and enables it, so a repeated connect
 * replaces the earlier entry. Stored configurations and WifiInfo quote the SSID while scan results
 * do not, which is why quotes are added or stripped at each comparison.
 */
package cc.miterio.bywioi.yun.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Scans for access points and joins one with the phone's WifiManager.
 */
public class WifiAdmin {
	protected WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void startScan() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// Results arrive later; getWifiList returns only what the manager holds at the time of the
		// call.
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * Whether the phone is now joined to this access point (WifiInfo quotes the SSID).
	 */
	public boolean isConnect(ScanResult result) {
		if (result == null) {
			return false;
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return false;
		}
		// For example, "\"Home\"" becomes Home, which then matches the bare SSID of the scan
		// result.
		String ssid = info.getSSID().replace("\"", "");
		return ssid.equals(result.SSID);
	}

	/**
	 * Joins an open access point.
	 */
	public boolean connectSpecificAP(ScanResult scanResult) {
		return connect(scanResult.SSID, "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
	}

	public boolean connect(String ssid, String password, WifiConnect.WifiCipherType type) {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = createWifiInfo(ssid, password, type);
		if (config == null) {
			return false;
		}
		// Removing the stored entry first keeps one configuration for each SSID.
		WifiConfiguration old = IsExsits(ssid);
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}
		int netID = mWifiManager.addNetwork(config);
		// addNetwork returns -1 when the configuration is rejected.
		if (netID < 0) {
			return false;
		}
		// The true argument disables the other networks so the phone tries this one.
		return mWifiManager.enableNetwork(netID, true);
	}

	/**
	 * The stored configuration of this SSID, or null.
	 */
	public WifiConfiguration IsExsits(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		for (WifiConfiguration config : configs) {
			// Compares against the quoted form, because stored configurations keep the SSID in
			// quotes.
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	private WifiConfiguration createWifiInfo(String ssid, String password, WifiConnect.WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == WifiConnect.WifiCipherType.WIFICIPHER_WEP) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// The WEP key is placed in slot 0, so the transmit index must point at that slot.
			config.wepTxKeyIndex = 0;
		} else if (type == WifiConnect.WifiCipherType.WIFICIPHER_WPA) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.status = WifiConfiguration.Status.ENABLED;
		} else {
			// Any other cipher type gives null, and connect then returns false.
			return null;
		}
		return config;
	}
}
