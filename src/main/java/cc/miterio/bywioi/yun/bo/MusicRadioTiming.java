/*
 * Describes one timer entry as a Serializable bean. It holds the timer's type, ring name and link,
 * status, identifiers, duration, and the owning uid and username. Every setter stores its argument
 * without validation, so the type codes, the link length and the identifiers stay consistent only
 * if the caller keeps them so.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class MusicRadioTiming implements Serializable {

	private static final long serialVersionUID = -2549626512829705853L;
	/**
	 * setType accepts any int, not just the three listed codes. A fresh instance reads type 0,
	 * which is none of them.
	 */
	private int type;//定时器模式，1.电台 2.本地 3.电铃
	private String ringName; //电铃名
	private String ringLink; //电铃链接
	private int actionType;	//定时器模式的位数
	private int status;	//定时器状态
	private String uid;	//设备id
	/**
	 * setRingLink never updates linkLength, so after changing ringLink the caller must also set a
	 * matching linkLength.
	 */
	private int linkLength;	//链接长度
	/**
	 * timeNo and musicRadioTimeNo are separate identifiers, and both default to 0 until set.
	 */
	private int timeNo;	//定时器时刻表标识符
	private int musicRadioTimeNo;	//定时器标识符
	/**
	 * totalProgress is an int here, but a double in DeviceNewStatus.
	 */
	private int totalProgress;	//定时器时长
	private String username; //服务器用户名
	

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getMusicRadioTimeNo() {
		return musicRadioTimeNo;
	}

	public void setMusicRadioTimeNo(int musicRadioTimeNo) {
		this.musicRadioTimeNo = musicRadioTimeNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLinkLength() {
		return linkLength;
	}

	public void setLinkLength(int linkLength) {
		this.linkLength = linkLength;
	}

	public String getRingLink() {
		return ringLink;
	}

	public void setRingLink(String ringLink) {
		this.ringLink = ringLink;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}
	
}
