/*
 * Carries one mode setting for a device as a Serializable bean. It holds the mode's index, type,
 * cycle flag and interval, command fields (cluster, command identifier, playload) and the owning
 * username and uid. No accessor validates input, so the documented 0/1 cycle values and the
 * interval's range hold only if callers respect them.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class YunModel implements Serializable {

	private static final long serialVersionUID = -2549626512829705853L;

	private String username; //用户名
	private int actionType;	//定时器模式的位数
	private String uid;	//设备id
	/**
	 * modelNo is also held by YunSet, as an int there too.
	 */
	private int modelNo;	//模式下标
	private int modelType;	//模式类型
	/**
	 * The default 0 means a new instance reads as single-run until setCycleMode(1). Other ints are
	 * stored just the same.
	 */
	private int cycleMode;	//0是单次 1是循环
	/**
	 * Any int is kept, including 0 or negative intervals.
	 */
	private int second;		//时间间隔
	private String cluSters; // 集群标识符
	private int commandIdentifierField; // 命令标识符
	private String playload; // 数据

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getModelNo() {
		return modelNo;
	}

	public void setModelNo(int modelNo) {
		this.modelNo = modelNo;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public int getCycleMode() {
		return cycleMode;
	}

	public void setCycleMode(int cycleMode) {
		this.cycleMode = cycleMode;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
}
