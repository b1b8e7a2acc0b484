/*
 * Holds one device settings record as a Serializable bean. It covers the on/off flag, the power-on
 * voice flag, the mode index, day and night mode strings, an alarm time string, three further int
 * flags and an ssid, plus the owning username and uid. Setters store values unchecked and getters
 * return them as stored.
 */
package cc.miterio.bywioi.yun.bo;

import java.io.Serializable;

public class YunSet implements Serializable {

	/**
	 * Unlike the other beans in this package, the UID here is 1L. Changing it breaks reading back
	 * instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String username; //用户名
	private String uid;	//设备id
	/**
	 * Because an int defaults to 0, a new YunSet reads as off until setOpen(1) is called.
	 */
	private int open;	//0是关，1是开
	/**
	 * Also defaults to 0, the first-time-voice case, until set.
	 */
	private int isPlayWhenPower;	//0是第一次播放语音，1是通电自动播放语音。音箱专用
	private int modelNo;	//模式下标
	private String daymode;	//日光模式
	private String nightmode;	//夜光模式
	/**
	 * daymode, nightmode and time are stored as free-form strings; no format is parsed or checked.
	 */
	private String time;	//闹钟
	/**
	 * startaudio, dlna, ap and ssid are only stored and returned. The ints read 0 and ssid reads
	 * null until set.
	 */
	private int startaudio;
	private int dlna;
	private int ap;
	private String ssid;

	public int getModelNo() {
		return modelNo;
	}

	public void setModelNo(int modelNo) {
		this.modelNo = modelNo;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public String getDaymode() {
		return daymode;
	}

	public void setDaymode(String daymode) {
		this.daymode = daymode;
	}

	public String getNightmode() {
		return nightmode;
	}

	public void setNightmode(String nightmode) {
		this.nightmode = nightmode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStartaudio() {
		return startaudio;
	}

	public void setStartaudio(int startaudio) {
		this.startaudio = startaudio;
	}

	public int getDlna() {
		return dlna;
	}

	public void setDlna(int dlna) {
		this.dlna = dlna;
	}

	public int getAp() {
		return ap;
	}

	public void setAp(int ap) {
		this.ap = ap;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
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

	public int getIsPlayWhenPower() {
		return isPlayWhenPower;
	}

	public void setIsPlayWhenPower(int isPlayWhenPower) {
		this.isPlayWhenPower = isPlayWhenPower;
	}
	
}
