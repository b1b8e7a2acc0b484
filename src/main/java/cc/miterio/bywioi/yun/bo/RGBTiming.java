/*
 * Describes one lighting timer entry as a Serializable bean. It pairs timer identifiers, status
 * and actionType with a cluster string, a command identifier and a playload string, plus the
 * owning username and uid. Setters store values unchecked and getters return them unchanged, so
 * any link between the command fields and the timer fields is kept outside this class.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class RGBTiming implements Serializable {

	private static final long serialVersionUID = -2549626512829705853L;
	/**
	 * rgbTimeNo and timeNo are independent ints, and both read 0 until set.
	 */
	private int rgbTimeNo;	//定时器标识符
	private int timeNo;	//定时器时刻表标识符
	private String username; //服务器用户名
	private int actionType;	//定时器模式的位数
	private String uid;	//设备id
	private int status;	//定时器状态
	/**
	 * cluSters, commandIdentifierField and playload have the same names and types as in
	 * DeviceStatus and YunModel, so values copy across directly.
	 */
	private String cluSters; // 集群标识符
	private int commandIdentifierField; // 命令标识符
	private String playload; // 数据

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getRgbTimeNo() {
		return rgbTimeNo;
	}

	public void setRgbTimeNo(int rgbTimeNo) {
		this.rgbTimeNo = rgbTimeNo;
	}

	public int getTimeNo() {
		return timeNo;
	}

	public void setTimeNo(int timeNo) {
		this.timeNo = timeNo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCluSters() {
		return cluSters;
	}

	public void setCluSters(String cluSters) {
		this.cluSters = cluSters;
	}

	public int getCommandIdentifierField() {
		return commandIdentifierField;
	}

	public void setCommandIdentifierField(int commandIdentifierField) {
		this.commandIdentifierField = commandIdentifierField;
	}

	public String getPlayload() {
		return playload;
	}

	public void setPlayload(String playload) {
		this.playload = playload;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
