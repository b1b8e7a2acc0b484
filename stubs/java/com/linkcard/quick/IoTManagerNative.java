/*
 * Stand-in for the provisioning library's native Wi-Fi configuration sender (a device-side
 * library that can't be had here): it records the network it was asked to send and sends nothing.
 */
package com.linkcard.quick;

public class IoTManagerNative {
	private String ssid;

	public int StartSmartConnection(String ssid, String password, byte authMode) {
		this.ssid = ssid;
		return 0;
	}

	public int StopSmartConnection() {
		ssid = null;
		return 0;
	}
}
