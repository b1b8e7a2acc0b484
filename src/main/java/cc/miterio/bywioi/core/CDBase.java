/*
 * Holds the fields of a countdown command and turns them into byte frames. The static
 * getCountDownControlZCL builds a fixed 27-byte frame straight from its arguments and reads no
 * instance field. The private getDB packs the instance fields into a buffer of len bytes. Both
 * frames start with the ASCII head "hd", a two-byte length and the ASCII command "cd", then the
 * uid bytes decoded from hex and a 4-byte session id from StringUtil.itoReverseb.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CDBase {

	protected String head = "hd";
	protected int len;
	protected String cmd = "cd";
	protected String uid;
	protected int sessionId;
	protected int operation;//0 倒计时开关   1 循环开关  2
	protected int command;//若操作为0 此为定时开关命令(01 关  02 开） 若操作为1  此为循环开关命令(循环的时间点： 00代表1点 01 表示2点) 
	protected int second;//多少秒
	protected int countdownType;//00 单品倒计时    01全局倒计时
	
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public static byte[] getCountDownControlZCL(String uid,int sessionId,int operation,int command,int second){
		int length=27;
		byte[] buf =new byte[length];
		char[] head_char="hd".toCharArray();
		buf[0] = (byte) head_char[0];//hd
		buf[1] =(byte)head_char[1];//hd
		// Length 27 fits in one byte, so shifting the byte right by 8 gives 0 here and buf[3]
		// carries the whole value 27.
		buf[2] = (byte) (((byte)length)>>8);
		buf[3] = (byte) length;
		char[] cmd_char="cd".toCharArray();
		buf[4] =(byte)cmd_char[0];
		buf[5] =(byte)cmd_char[1];
		byte[] buff=StringUtil.hexStringToBytes(uid);
		int uidLen=buff.length;
		int i=6;
		// The uid fills bytes 6 to 17. A hex uid that decodes to fewer than 12 bytes is padded
		// with 32 (ASCII space), and anything past 12 bytes is dropped. For example, "A1B2" gives
		// 2 bytes and then 10 spaces.
		for(int j=0;j<12;j++){
			if(uidLen<=j){
				buf[i] =  32;
			}else{
				buf[i] =buff[j];
			}
			i++;
		}
		byte[] sessionIdBuf=StringUtil.itoReverseb(sessionId, 4);
		buf[18]=sessionIdBuf[0];
		buf[19]=sessionIdBuf[1];
		buf[20]=sessionIdBuf[2];
		buf[21]=sessionIdBuf[3];
		// Operations 0 and 1 copy command into byte 23, and operation 2 always writes 2 there. Any
		// other operation leaves bytes 22 and 23 at 0.
		if(operation==0){//定时开关
			buf[22] =(byte)operation;
			buf[23] =(byte)command;
		}else if(operation==1){//循环开关
			buf[22] =(byte)operation;
			buf[23] =(byte)command;
		}else if(operation==2){
			buf[22] =(byte)operation;
			buf[23] =2;
		}
		byte[] secBuf=StringUtil.itoReverseb(second, 2);
		buf[24]=secBuf[0];
		buf[25]=secBuf[1];
		
		buf[26]=(byte)1;
		return buf;
	}
	public int getCountdownType() {
		return countdownType;
	}

	public void setCountdownType(int countdownType) {
		this.countdownType = countdownType;
	}

	/** 获得倒计时指令字节流
	 * @return
	 */
	private byte[] getDB() {
		// The buffer must take every put: 14 bytes plus the decoded uid length. If len is smaller,
		// a put throws BufferOverflowException. If len is larger, get(out) throws
		// BufferUnderflowException, because fewer than len bytes remain after flip. Unlike the
		// static builder, the uid here is not padded, and second and countdownType are cut to one
		// byte each.
		ByteBuffer buffer = ByteBuffer.allocate(len);
		buffer.put(head.getBytes());
		buffer.put(StringUtil.itob(len, 2));//长度
		
		buffer.put(cmd.getBytes()); //命令
		buffer.put(StringUtil.hexStringToBytes(uid));
		buffer.put(StringUtil.itoReverseb(sessionId, 4));
		buffer.put((byte)operation);
		buffer.put((byte)command);
		buffer.put((byte)second);
		buffer.put((byte)countdownType);
		
		((Buffer) buffer).flip();
		byte[] out = new byte[len];
		buffer.get(out);
		return out;
	}

}
