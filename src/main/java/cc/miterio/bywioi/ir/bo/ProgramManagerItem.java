/*
 * One row of the programme-manager list. UserDatabase.queryClockHintsById fills it from a reminder
 * with type "01", and queryTvTimmingByUid fills it from an IR timer with type "02"; each sets only
 * some of the fields.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 编程管理列表项: a programme reminder (type "01", table ir_clock_timming) or an auto-switch
 * timer stored on the IR box (table ir_timming)
 */
public class ProgramManagerItem {

	private String type;
	private String channelId;
	/**
	 * Both sources give the form "yyyy-MM-dd HH:mm".
	 */
	private String time;
	/**
	 * For type "02" this holds the timer's name.
	 */
	private String channelName;
	private String programName;
	/**
	 * The image URL of a reminder; null for timers.
	 */
	private String url;
	/**
	 * The programTag of a reminder, or the programId of a timer.
	 */
	private String programId;
	/**
	 * Set only for reminders; ir_uid and timmerNo are set only for timers.
	 */
	private String ir_device_id;
	private String ir_uid;
	private int timmerNo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getIr_device_id() {
		return ir_device_id;
	}

	public void setIr_device_id(String ir_device_id) {
		this.ir_device_id = ir_device_id;
	}

	public String getIr_uid() {
		return ir_uid;
	}

	public void setIr_uid(String ir_uid) {
		this.ir_uid = ir_uid;
	}

	public int getTimmerNo() {
		return timmerNo;
	}

	public void setTimmerNo(int timmerNo) {
		this.timmerNo = timmerNo;
	}
}
