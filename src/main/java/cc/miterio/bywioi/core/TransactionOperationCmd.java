/*
 * Wraps one or more table commands into a single "to" transaction packet: header "hd", total
 * length, tag, uid bytes, session id and table count, followed by each table command in list
 * order. The buffer is sized from the fixed length plus every entry's dataLen, so each entry's cmd
 * must be exactly that long for the copy-out to succeed.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * <p>事务操作命令</p>
 * 
 */
public class TransactionOperationCmd {

	
	private String head="hd";
	/**
	 * 23 fixed bytes. The head, length, tag, session id and count take 11, so the uid hex must
	 * decode to 12 bytes for the fields to fill the buffer.
	 */
	private int len =2+2+4+1+4+6+4;// 包的固定长度
	private String cmd = "to";//命令标识
	

	public byte[] getTransactionOperationCmd(String uid,int sessionId,List<TransactionOperationBo> TransactionOperationBoList){
		int len = this.len;
		for (int i = 0; i < TransactionOperationBoList.size(); i++) {
			TransactionOperationBo tob = TransactionOperationBoList.get(i);//用于得到表格指令的长度
			len+=tob.getDataLen();
		}
		ByteBuffer buffer = ByteBuffer.allocate(len);
		buffer.put(head.getBytes()); //	包头
		// The total length uses StringUtil.itob, not the itoReverseb used for the session id and
		// the table fields. For example, table commands of 7 and 37 bytes give 23 + 44 = 67.
		buffer.put(StringUtil.itob(len, 2)); 	//包的总长度    
		buffer.put(cmd.getBytes());//命令标识 to
		buffer.put(StringUtil.hexStringToBytes(uid));//用户id
		byte [] sidbt=StringUtil.itoReverseb(sessionId, 4);
		buffer.put(sidbt[0]);//序列号  会话id
		buffer.put(sidbt[1]);//序列号  会话id
		buffer.put(sidbt[2]);//序列号  会话id
		buffer.put(sidbt[3]);//序列号  会话id
		// The count is cast to one byte, so lists of more than 255 entries wrap around.
		buffer.put((byte)TransactionOperationBoList.size());//请求表格数量
		
		for (int i = 0; i < TransactionOperationBoList.size(); i++) {
			TransactionOperationBo tob = TransactionOperationBoList.get(i);
			
			buffer.put(tob.getCmd());
			
		}
		((Buffer) buffer).flip();
		byte[] cmd =new byte[len];
		buffer.get(cmd);
		return cmd;
	}
}
