package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 局域网搜索到的设备（qa 应答）。
 */
public class Socket {
	private String uid;
	private String password;
	private String model;
	private int status;
	private long time;
	private String username;
	private String type;
	private int lightStatus;
	private int apStatus;
	private int command;
	private int second;
	private int countdownType;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getLightStatus() {
		return lightStatus;
	}
	public void setLightStatus(int lightStatus) {
		this.lightStatus = lightStatus;
	}
	public int getApStatus() {
		return apStatus;
	}
	public void setApStatus(int apStatus) {
		this.apStatus = apStatus;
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
	public int getCountdownType() {
		return countdownType;
	}
	public void setCountdownType(int countdownType) {
		this.countdownType = countdownType;
	}
}
