package cc.miterio.bywioi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Network state and the phone's Wi-Fi connection.
 */
public class WifiUtil {

	/** The phone's saved Wi-Fi networks (readable only with root). */
	private static final String WPA_CONF = "/data/misc/wifi/wpa_supplicant.conf";

	private WifiManager wifiManager;

	public WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * -1 no network, 1 Wi-Fi, 2 another network (mobile).
	 */
	public static int checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** SSID of the Wi-Fi the phone is on, without quotes; null when not known. */
	public String getCurrentSSID() {
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		if (ssid.length() == 0 || "<unknown ssid>".equals(ssid)) {
			return null;
		}
		return ssid;
	}

	/** Gateway of the Wi-Fi as a dotted address. */
	public String getGatewayIpAddress() {
		int ip = wifiManager == null || wifiManager.getDhcpInfo() == null ? 0 : wifiManager.getDhcpInfo().gateway;
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	/** The saved password (psk) of the current Wi-Fi; null when it can't be read. */
	public static String getWiFiPassword(Context context) {
		String ssid = new WifiUtil(context).getCurrentSSID();
		if (ssid == null) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(WPA_CONF));
			String line;
			boolean current = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("ssid=")) {
					current = line.equals("ssid=\"" + ssid + "\"");
				} else if (current && line.startsWith("psk=\"") && line.endsWith("\"")) {
					return line.substring(5, line.length() - 1);
				}
			}
		} catch (Exception e) {
			// not readable without root
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
