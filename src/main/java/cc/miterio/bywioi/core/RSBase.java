/*
 * Builds the 25-byte "rs" frame: "hd", the length 25 in bytes 2–3 (high byte 0), "rs" in bytes
 * 4–5, the hex-decoded uid in bytes 6–17 (padded with 0x20 or cut at 12 bytes), and the session id
 * from StringUtil.itoReverseb in bytes 18–21. Bytes 22–24 stay zero.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

public class RSBase {
	public byte[] getRecover(String uid,int sessionId) {
		byte[] buf = new byte[25];
		char[] head_char = "hd".toCharArray();
		buf[0] = (byte) head_char[0];
		buf[1] = (byte) head_char[1];

		byte len = (byte) 25;
		buf[2] = (byte) (len >> 8);
		buf[3] = len;

		char[] cmd_char = "rs".toCharArray();
		buf[4] = (byte) cmd_char[0];
		buf[5] = (byte) cmd_char[1];

		byte[] buff = StringUtil.hexStringToBytes(uid);// uid
		int uidLen = buff.length;
		int i = 6;
		for (int j = 0; j < 12; j++) {
			if (uidLen <= j)
				buf[i] = 0x20;
			else
				buf[i] = buff[j];
			i++;
		}
		byte[] sessionIdBuf = StringUtil.itoReverseb(sessionId,4);
		buf[18]=sessionIdBuf[0];
		buf[19]=sessionIdBuf[1];
		buf[20]=sessionIdBuf[2];
		buf[21]=sessionIdBuf[3];

		return buf;
	}

}
