/*
 * Stand-in for the camera SDK (com.tutk.IOTC), written for this project from its callers: one
 * camera found by Camera.SearchLAN (UID zero-padded to 20 bytes, IP address, port).
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[20];
	public byte[] IP = new byte[16];
	public int port;
}
