/*
 * Carries one device status record: a frame control field, a command identifier and a playload
 * string, alongside audio settings, ring name and link, ring length and the owning username and
 * uid. It is a plain Serializable bean: each setter stores its argument unchecked and each getter
 * returns it as stored. Nothing keeps playload consistent with the other fields, and unset ints
 * read as 0 and strings as null.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

	/**
	 * MusicRadioTiming, RGBTiming and YunModel declare this same value. Serialization also matches
	 * on the class name, so the shared number does not make the classes interchangeable in a
	 * stream.
	 */
	private static final long serialVersionUID = -2549626512829705853L;

	private int frameControlField;// 域控制字段
	private int commandIdentifierField;// 命令标识符
	/**
	 * The accessors keep this spelling, so renaming the field or its getter and setter changes the
	 * JavaBeans property name playload.
	 */
	private String playload;// 数据
	private String lastMusicName;	//最后一次播放的歌曲名
	private String cluSters; // 集群标识符
	/**
	 * currentType, volume, currentOrder and cycleMode accept any int. cycleMode is an int here but
	 * a String in DeviceNewStatus, so copying between the two needs parsing or formatting.
	 */
	private int currentType;// 当前音频模式
	private int volume;// 音量
	private int currentOrder;// 当前播放位置
	private int cycleMode;// 当前播放模式
	private String ringName; //电铃名称
	private String ringLink; // 电铃链接
	private String username; //服务器用户名
	/**
	 * Stored as given, with no check for zero or negative values.
	 */
	private int second;	//铃声时长
	private String uid;//设备id
	private int linkType;//链接类型
	/**
	 * rgbNo is only stored and returned; no other member of this class reads it.
	 */
	private int rgbNo;
	public int getRgbNo() {
		return rgbNo;
	}
	public void setRgbNo(int rgbNo) {
		this.rgbNo = rgbNo;
	}
	public String getCluSters() {
		return cluSters;
	}
	public void setCluSters(String cluSters) {
		this.cluSters = cluSters;
	}
	public int getFrameControlField() {
		return frameControlField;
	}
	public void setFrameControlField(int frameControlField) {
		this.frameControlField = frameControlField;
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
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public int getCurrentType() {
		return currentType;
	}
	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
	public int getCurrentOrder() {
		return currentOrder;
	}
	public void setCurrentOrder(int currentOrder) {
		this.currentOrder = currentOrder;
	}
	public int getCycleMode() {
		return cycleMode;
	}
	public void setCycleMode(int cycleMode) {
		this.cycleMode = cycleMode;
	}
	public int getLinkType() {
		return linkType;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	public String getRingName() {
		return ringName;
	}
	public void setRingName(String ringName) {
		this.ringName = ringName;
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
	public String getLastMusicName() {
		return lastMusicName;
	}
	public void setLastMusicName(String lastMusicName) {
		this.lastMusicName = lastMusicName;
	}
	public String getRingLink() {
		return ringLink;
	}
	public void setRingLink(String ringLink) {
		this.ringLink = ringLink;
	}
}
