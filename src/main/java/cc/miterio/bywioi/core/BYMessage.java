/*
 * Holds the header fields of a protocol message and packs them into bytes. Callers set the fields
 * through setters and then call getReq, which writes them in a fixed order into a 77-byte buffer.
 * The payload in mesg and originalMesg travels with the object, but getReq does not write it.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * 协议消息包头
 * 
 */
public class BYMessage {
	
	// 数据传输最大长度
	public static int UDP_MAX_LENGTH = 1024;
	public static int  TCP_MAX_LENGTH = 1024;
	// 协议消息最小长度
	public static int NULL_MESSAGE_LENGTH = 75;
	
	/**
	 * These are values for protocolVersion, which getReq writes as a single byte.
	 */
	public static int MESSAGE_VERSION_ASSIC = 1;
	public static int MESSAGE_VERSION_JSON = 2;
		
	// 基地（服务器）ID
	public static String SERVER_ID = "0000000000000000000000000000000000000000000000000000000000000000";
	// 广播ID
	public static String ALL_CUSTOMER_ID = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

	private String cmd;

	/**
	 * getReq writes HEAD as the frame start, not the head field, so setHead does not change the
	 * packed bytes.
	 */
	private String HEAD = "$~";
	private String HEAD_OLD = "HD";
	/**
	 * 帧头
	 */
	private String head = "BY";
	/**
	 * 长度
	 */
	private int length = 0;
	/**
	 * 版本
	 */
	private int protocolVersion = 0;
	/**
	 * 消息ID
	 */
	private int messageId = 0;
	/**
	 * 分包数
	 */
	private int packageNum = 0;
	/**
	 * 分包序号
	 */
	private int packageIndex = 0;
	/**
	 * 供应商ID
	 */
	private String provider = "1111";
	/**
	 * 发送者ID
	 */
	private String sender = "0000000000000000000000000000000000000000000000000000000000000000";
	/**
	 * 接收者ID
	 */
	private String receiver = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	/**
	 * 消息内容
	 */
	private byte[] mesg = null;
	
	//回执包有时是字符*s 需要把包内容返回到外部处理
	private byte[] originalMesg =null;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getPackageNum() {
		return packageNum;
	}

	public void setPackageNum(int packageNum) {
		this.packageNum = packageNum;
	}

	public int getPackageIndex() {
		return packageIndex;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setPackageIndex(int packageIndex) {
		this.packageIndex = packageIndex;
	}
	
	
	public byte[] getOriginalMesg() {
		return originalMesg;
	}

	public void setOriginalMesg(byte[] originalMesg) {
		this.originalMesg = originalMesg;
	}

	public byte[] getMesg() {
		return mesg;
	}

	public void setMesg(byte[] mesg) {
		this.mesg = mesg;
	}
	
	private final int defaultLen=77;

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public BYMessage() {
	}

	public int getDefaultLen() {
		return defaultLen;
	}
	
	private final int defaultCrcLen = 2;
	
	public int getDefaultCrcLen() {
		return defaultCrcLen;
	}
	
	public byte[] getReq() {
		// The buffer is exactly defaultLen bytes, so writing more than 77 bytes throws
		// BufferOverflowException.
		ByteBuffer buf = ByteBuffer.allocate(defaultLen);
		buf.put(HEAD.getBytes());
		buf.put(StringUtil.itob(length,2));
		// The cast keeps only the low 8 bits, so 258 is written as 2; packageNum and packageIndex
		// are cast the same way.
		buf.put((byte)protocolVersion);
		// Appending an empty string turns a null provider, sender or receiver into the text null
		// instead of throwing.
		buf.put(StringUtil.StringToBytes(provider+"", 4));
		buf.put(StringUtil.StringToBytes(sender+"", 4));
		buf.put(StringUtil.StringToBytes(receiver+"", 4));
		buf.put((byte)packageNum);
		buf.put((byte)packageIndex);
		// flip sets the limit to the number of bytes written, so reading 77 bytes into res works
		// only when the puts above filled all 77; otherwise get throws BufferUnderflowException.
		buf.flip();
		byte[] res = new byte[defaultLen];
		buf.get(res);
		return res;
	}

}
