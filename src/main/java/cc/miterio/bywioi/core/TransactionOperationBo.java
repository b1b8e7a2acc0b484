package cc.miterio.bywioi.core;

/**
 * Holds one table command from TableOperationCmd with its length. TransactionOperationCmd sizes
 * its packet from dataLen, so dataLen must equal the length of cmd.
 */
public class TransactionOperationBo {

	private int dataLen;
	private int tableNo;
	private Object tableObject;
	private byte[] cmd;
	
	public int getDataLen() {
		return dataLen;
	}
	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}
	public int getTableNo() {
		return tableNo;
	}
	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}
	public Object getTableObject() {
		return tableObject;
	}
	public void setTableObject(Object tableObject) {
		this.tableObject = tableObject;
	}
	public byte[] getCmd() {
		return cmd;
	}
	public void setCmd(byte[] cmd) {
		this.cmd = cmd;
	}

}
