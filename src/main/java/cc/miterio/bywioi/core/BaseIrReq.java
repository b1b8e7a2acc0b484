/*
 * Holds the fields of a base request and packs them into a 22-byte array: head, a two-byte length,
 * the command text and the UID bytes, followed by four zero bytes in the session id slot.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BaseIrReq implements Serializable {
	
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
	 * 获取基础请求包，sessionId位置填0
	 * @return
	 */
	public byte[] getReq() {
		ByteBuffer buf = ByteBuffer.allocate(defaultLen);
		// getBytes uses the platform default charset, so head and cmd must be plain ASCII to take
		// one byte per character.
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put(StringUtil.hexStringToBytes(uid));
		// These are always four zero bytes; in this class the sessionId field is read only by its
		// getter and by toString.
		buf.put(new byte[4]);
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
