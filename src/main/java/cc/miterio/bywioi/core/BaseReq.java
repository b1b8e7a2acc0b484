/*
 * Holds the fields of a base request and packs them into a 22-byte array: head, a two-byte length,
 * the command text, the UID decoded from hex, and then the session id. Its layout matches
 * BaseIrReq, except that here the sessionId value is written instead of zeros.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BaseReq implements Serializable {
	private static final long serialVersionUID = 226954316084507004L;
	/**
	 * 帧头
	 */
	private String head = "hd";
	/**
	 * 长度 2
	 */
	private int len;
	/**
	 * 命令 4
	 */
	private String cmd;
	/**
	 * UID 12
	 */
	private String uid;
	/**
	 * sessionId 4
	 */
	private int sessionId;
	
	private final int defaultLen=22;

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getDefaultLen() {
		return defaultLen;
	}
	
	
	/**
	 * 获取基础请求包
	 * 该类被各请求实体类继承
	 * @return
	 */
	public byte[] getReq() {
		ByteBuffer buf = ByteBuffer.allocate(defaultLen);
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put(StringUtil.hexStringToBytes(uid));
		// The session id is converted by itoReverseb, and its first four bytes are copied one at a
		// time into the slot after the UID.
		byte[] sessionIdBuf = StringUtil.itoReverseb(sessionId,4);
		buf.put(sessionIdBuf[0]);
		buf.put(sessionIdBuf[1]);
		buf.put(sessionIdBuf[2]);
		buf.put(sessionIdBuf[3]);
		// As in BaseIrReq, the copy into res needs all 22 bytes to have been written, because flip
		// limits reading to what was put.
		buf.flip();
		byte[] res = new byte[defaultLen];
		buf.get(res);
		return res;
	}

	@Override
	public String toString() {
		return "BaseReq [head=" + head + ", len=" + len + ", cmd=" + cmd
				+ ", uid=" + uid + ", sessionId=" + sessionId + ", defaultLen="
				+ defaultLen + "]";
	}
	
	

}
