package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 插座倒计时，表 countdown 的一行。
 */
public class Countdown implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public boolean isSelected;
	private String uid;
	private int operation;
	private int command;
	private int second;
	private long startTime;
	private String username;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
