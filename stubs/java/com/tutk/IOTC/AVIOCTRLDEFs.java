/*
 * Stand-in for the camera SDK (com.tutk.IOTC), written for this project from its callers: the IO
 * control types the app sends and the stand-in camera answers, and the little-endian structures
 * that carry them.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_RESP = 0x0311;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0313;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x0325;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0327;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x032B;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x0344;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x0345;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;
	public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x1FFF;

	public static final int AVIOCTRL_EVENT_MOTIONDECT = 0x01;
	public static final int AVIOCTRL_WIFIAPMODE_MANAGED = 0x01;
	public static final int AVIOCTRL_WIFIAPENC_NONE = 0x01;
	public static final int AVIOCTRL_WIFIAPENC_WPA2_AES = 0x06;

	static void putInt(byte[] b, int off, int v) {
		System.arraycopy(Packet.intToByteArray_Little(v), 0, b, off, 4);
	}

	static void putBytes(byte[] b, int off, byte[] src, int max) {
		if (src != null) {
			System.arraycopy(src, 0, b, off, Math.min(src.length, max));
		}
	}

	/** Reads a zero-terminated byte field as text. */
	static String text(byte[] b, int off, int max) {
		int n = 0;
		while (n < max && off + n < b.length && b[off + n] != 0) {
			n++;
		}
		return new String(b, off, n, java.nio.charset.StandardCharsets.UTF_8);
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** cbSize, support flag, GMT difference in minutes, 256-byte zone name. */
	public static class SMsgAVIoctrlTimeZone {
		public static final int SIZE = 268;

		public static byte[] parseContent() {
			byte[] b = new byte[SIZE];
			putInt(b, 0, SIZE);
			return b;
		}

		public static byte[] parseContent(int isSupport, int gmtDiff, String zone) {
			byte[] b = parseContent();
			putInt(b, 4, isSupport);
			putInt(b, 8, gmtDiff);
			putBytes(b, 12, zone.getBytes(), 255);
			return b;
		}
	}

	/** Old and new password, 32 bytes each. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			byte[] b = new byte[64];
			putBytes(b, 0, oldPwd.getBytes(), 31);
			putBytes(b, 32, newPwd.getBytes(), 31);
			return b;
		}
	}

	/** SSID and password (32 bytes each), mode, encryption, 10 reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] b = new byte[76];
			putBytes(b, 0, ssid, 32);
			putBytes(b, 32, password, 32);
			b[64] = mode;
			b[65] = enctype;
			return b;
		}
	}

	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			putInt(b, 4, sensitivity);
			return b;
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			byte[] b = new byte[8];
			putInt(b, 0, channel);
			return b;
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			byte[] b = new byte[12];
			putInt(b, 0, channel);
			putInt(b, 4, recordType);
			return b;
		}
	}

	/** Channel, start and end time, event type (0 = all) and status. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseContent(int channel, long startUTCTime, long endUTCTime,
				byte event, byte status) {
			byte[] b = new byte[24];
			putInt(b, 0, channel);
			System.arraycopy(STimeDay.parseContent(startUTCTime), 0, b, 4, 8);
			System.arraycopy(STimeDay.parseContent(endUTCTime), 0, b, 12, 8);
			b[20] = event;
			b[21] = status;
			return b;
		}
	}

	/** One Wi-Fi access point seen by the camera: 32-byte SSID, mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** A UTC date and time: year (2 bytes), month, day, week day, hour, minute, second. */
	public static class STimeDay {
		public short year;
		public byte month, day, wday, hour, minute, second;

		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(year, month - 1, day, hour, minute, second);
			return c.getTimeInMillis();
		}

		public static byte[] parseContent(long utcMillis) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(utcMillis);
			int year = c.get(Calendar.YEAR);
			return new byte[] { (byte) year, (byte) (year >>> 8), (byte) (c.get(Calendar.MONTH) + 1),
					(byte) c.get(Calendar.DAY_OF_MONTH), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1),
					(byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
					(byte) c.get(Calendar.SECOND) };
		}
	}
}
