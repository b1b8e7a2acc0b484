/*
 * Builds the byte frames sent to the devices. All builders except the two queries pack their
 * payload and call frame, which adds the 22-byte head with total length, two-letter command, UID
 * and session id. The two queries are written by hand with no session id or payload. Builders that
 * check their input return null when a required value is null.
 */
package cc.miterio.bywioi.util;

import java.nio.charset.StandardCharsets;

/**
 * 设备请求帧。
 * 帧格式："hd"，总长度(2，大端)，命令(2)，uid(12)，sessionId(4，小端)，数据；
 * 数据中的多字节数值为小端。
 */
public class CmdUtil {

	/**
	 * 2 bytes "hd" + 2 length + 2 command + 12 UID + 4 session id = 22.
	 */
	private static final int HEAD_LEN = 22;

	/** 22 字节帧头 + 数据 */
	private static byte[] frame(String cmd, String uid, int sessionId, byte[] data) {
		// The length field counts the head too, so a 13-byte login payload gives 35.
		int len = HEAD_LEN + data.length;
		byte[] b = new byte[len];
		b[0] = 'h';
		b[1] = 'd';
		System.arraycopy(StringUtil.itob(len, 2), 0, b, 2, 2);
		b[4] = (byte) cmd.charAt(0);
		b[5] = (byte) cmd.charAt(1);
		// The UID is a hex string turned into 12 bytes at offsets 6 to 17, and the session id
		// follows at 18 to 21.
		System.arraycopy(StringUtil.hexStringToBytes(uid, 12), 0, b, 6, 12);
		System.arraycopy(StringUtil.itoReverseb(sessionId, 4), 0, b, 18, 4);
		System.arraycopy(data, 0, b, HEAD_LEN, data.length);
		return b;
	}

	/** 局域网广播查询所有设备 "qa"（6 字节） */
	public static byte[] getQueryAllOutletBrodcastCmd() {
		// Only the 6-byte head: byte 2 is 0 and byte 3 holds the length 6.
		return new byte[] { 'h', 'd', 0, 6, 'q', 'a' };
	}

	/** 查询指定设备 "qg"（18 字节） */
	public static byte[] getQueryAssignOutletCmd(String uid) {
		byte[] b = new byte[18];
		b[0] = 'h';
		b[1] = 'd';
		// Byte 2 keeps its default 0, so the 18 in byte 3 is the whole length. No session id
		// follows the UID.
		b[3] = 18;
		b[4] = 'q';
		b[5] = 'g';
		System.arraycopy(StringUtil.hexStringToBytes(uid, 12), 0, b, 6, 12);
		return b;
	}

	/** 局域网登录 "cl"：类型 1 + 本地密码(12，十六进制) */
	public static byte[] getUdpLoginCmd(String uid, String localPassword) {
		byte[] data = new byte[13];
		data[0] = 1;
		System.arraycopy(StringUtil.hexStringToBytes(localPassword, 12), 0, data, 1, 12);
		// Login frames carry session id 0, while later commands take the session id as a
		// parameter.
		return frame("cl", uid, 0, data);
	}

	/** 远程登录 "cl"（经网关）：类型 2 + 远程密码(12) */
	public static byte[] getTcpLoginCmd(String uid, String remotePassword) {
		byte[] data = new byte[13];
		data[0] = 2;
		// Unlike the LAN login, the remote password is converted as text, not as hex, into its 12
		// bytes.
		System.arraycopy(StringUtil.StringToBytes(remotePassword, 12), 0, data, 1, 12);
		return frame("cl", uid, 0, data);
	}

	/** 心跳 "hb" */
	public static byte[] getHeartBeetCmd(String uid, int sessionId) {
		return frame("hb", uid, sessionId, new byte[0]);
	}

	/**
	 * 读表 "rt"：表号(2)，版本(2)，模式(1：0 整表，1 单包)，包号(2)
	 */
	public static byte[] getReadTableCmd(String uid, int sessionId, int tableNo, int version,
			int mode, int packetNo) {
		byte[] data = new byte[7];
		// Table number at 0–1, version at 2–3, mode at 4 and packet number at 5–6 give a 29-byte
		// frame.
		System.arraycopy(StringUtil.itoReverseb(tableNo, 2), 0, data, 0, 2);
		System.arraycopy(StringUtil.itoReverseb(version, 2), 0, data, 2, 2);
		data[4] = (byte) mode;
		System.arraycopy(StringUtil.itoReverseb(packetNo, 2), 0, data, 5, 2);
		return frame("rt", uid, sessionId, data);
	}

	/**
	 * 插座倒计时 "cd"（27 字节）：操作(1)，命令(1)，秒数(2)，倒计时类型(1)
	 */
	public static byte[] getCoutdownCmd(String uid, int operation, int command, int second,
			int sessionId, int countdownType) {
		if (uid == null) {
			return null;
		}
		byte[] data = new byte[5];
		data[0] = (byte) operation;
		data[1] = (byte) command;
		// Only two bytes are written for the seconds, so they must fit in 0 to 65535.
		System.arraycopy(StringUtil.itoReverseb(second, 2), 0, data, 2, 2);
		data[4] = (byte) countdownType;
		return frame("cd", uid, sessionId, data);
	}

	/** 插座开关 "dc"：状态(1) */
	public static byte[] getCtrlOutletOnOffCmd(String uid, int status, int sessionId) {
		return frame("dc", uid, sessionId, new byte[] { (byte) status });
	}

	/** 小夜灯开关 "lc"：状态(1) */
	public static byte[] getCtrlLightLedOnOffCmd(String uid, int status, int sessionId) {
		return frame("lc", uid, sessionId, new byte[] { (byte) status });
	}

	/** 红外发射 "ic"：红外码（十六进制串） */
	public static byte[] getIrControlCmd(int sessionId, String uid, String irCode) {
		return frame("ic", uid, sessionId, StringUtil.hexStringToBytes(irCode));
	}

	/** 红外学习 "ls"：超时秒数(1) */
	public static byte[] getIrLearningCmd(int sessionId, String uid, int timeout) {
		return frame("ls", uid, sessionId, new byte[] { (byte) timeout });
	}

	/** 修改远程密码 "mp"：旧密码(12)，新密码(12) */
	public static byte[] getModifyRemotePasswordCmd(String uid, String oldPassword,
			String newPassword, int sessionId) {
		if (oldPassword == null || newPassword == null) {
			return null;
		}
		byte[] data = new byte[24];
		System.arraycopy(StringUtil.StringToBytes(oldPassword, 12), 0, data, 0, 12);
		System.arraycopy(StringUtil.StringToBytes(newPassword, 12), 0, data, 12, 12);
		return frame("mp", uid, sessionId, data);
	}

	/**
	 * 电量统计 "ge"：开始(4)，结束(4)，类型(1：0 总量，1 时，2 日，3 月)
	 */
	public static byte[] getElectricityStaticsCmd(String uid, int sessionId, long begin,
			long end, int type) {
		byte[] data = new byte[9];
		// begin and end are cast to int, so only their low 32 bits are sent.
		System.arraycopy(StringUtil.itoReverseb((int) begin, 4), 0, data, 0, 4);
		System.arraycopy(StringUtil.itoReverseb((int) end, 4), 0, data, 4, 4);
		data[8] = (byte) type;
		return frame("ge", uid, sessionId, data);
	}

	/** 电量清零或查询基准时间 "ss"：四个参数各 1 字节 */
	public static byte[] getElectricityClearOrBasicTimeCmd(String uid, int sessionId, int p1,
			int p2, int p3, int p4) {
		return frame("ss", uid, sessionId, new byte[] { (byte) p1, (byte) p2, (byte) p3, (byte) p4 });
	}

	/**
	 * 固件升级 "us"：类型(1)，超时(2)，端口(2)，版本、地址、路径（各为长度(1)+内容）
	 */
	public static byte[] getHardwareUpdateCmd(String uid, int sessionId, int timeout,
			String version, String ip, int port, int type, String path) {
		if (uid == null || version == null || ip == null || path == null) {
			return null;
		}
		byte[] v = version.getBytes(StandardCharsets.UTF_8);
		byte[] h = ip.getBytes(StandardCharsets.UTF_8);
		byte[] p = path.getBytes(StandardCharsets.UTF_8);
		// The 8 fixed bytes are type 1, timeout 2, port 2 and one length byte per string. A 3-byte
		// version, 8-byte address and 6-byte path give 25 data bytes and a 47-byte frame.
		byte[] data = new byte[8 + v.length + h.length + p.length];
		int i = 0;
		data[i++] = (byte) type;
		System.arraycopy(StringUtil.itoReverseb(timeout, 2), 0, data, i, 2);
		i += 2;
		System.arraycopy(StringUtil.itoReverseb(port, 2), 0, data, i, 2);
		i += 2;
		for (byte[] s : new byte[][] { v, h, p }) {
			// Each length is a single byte, so each string must be at most 255 bytes in UTF-8.
			data[i++] = (byte) s.length;
			System.arraycopy(s, 0, data, i, s.length);
			i += s.length;
		}
		return frame("us", uid, sessionId, data);
	}
}
