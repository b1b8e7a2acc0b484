/*
 * Carries one IR timer of an IR box between its ir_timming row and the screens. UserDatabase
 * writes every field except isSelected and irCodeList, and reads the same fields back ordered by
 * timmingNo.
 */
package cc.miterio.bywioi.ir.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 红外定时 (table ir_timming, device table 6): utype 0 TV programme switch, 1 air conditioner;
 * week 255 every day, 0 once
 */
public class DBIrTiming implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ticked for deletion in the timer list */
	public boolean isSelected;

	/**
	 * The timer's number on the box; ordering and deletion use it, and delIrTimmings compares it
	 * as an integer.
	 */
	private int timmingNo;
	private String name;
	private String username;
	/**
	 * Date and time are kept as separate numbers; queryTvTimmingByUid zero-pads them into
	 * "yyyy-MM-dd HH:mm", so second is not shown.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private int week;
	/**
	 * insIrTimmings stores the uid passed to it, not this field; insIrTimming passes this field.
	 */
	private String uid;
	private int utype;
	/**
	 * Stored in column channel_id; queryTvTimmingByUid turns it into a string.
	 */
	private int channelId;
	/**
	 * queryAirTimmingsByProgramId and queryIsClockTvTimmingHint use this value to find a
	 * programme's auto-switch timer.
	 */
	private String programId;
	private int model;
	private int temp;
	/**
	 * Not stored in ir_timming, and left null when a timer is read from it.
	 */
	private List<DBIrCode> irCodeList;

	public int getTimmingNo() {
		return timmingNo;
	}

	public void setTimmingNo(int timmingNo) {
		this.timmingNo = timmingNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public List<DBIrCode> getIrCodeList() {
		return irCodeList;
	}

	public void setIrCodeList(List<DBIrCode> irCodeList) {
		this.irCodeList = irCodeList;
	}
}
