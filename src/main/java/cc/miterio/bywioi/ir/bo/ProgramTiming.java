package cc.miterio.bywioi.ir.bo;

import java.io.Serializable;

/**
 * 节目提醒: a programme reminder (table ir_clock_timming); clockTime is "yyyy-MM-dd HH:mm",
 * temp is the row id and serves as the notification id
 */
public class ProgramTiming implements Serializable {

	private static final long serialVersionUID = 1L;

	public int temp;
	public String programName;
	public String programTag;
	public String clockTime;
	public String cname;
	public String imgUrl;
	public String channel;
	public String ir_device_id;

	public ProgramTiming() {
	}

	public ProgramTiming(String programName, String programTag, String clockTime, String cname, String imgUrl, String channel, String ir_device_id) {
		this.programName = programName;
		this.programTag = programTag;
		this.clockTime = clockTime;
		this.cname = cname;
		this.imgUrl = imgUrl;
		this.channel = channel;
		this.ir_device_id = ir_device_id;
	}

	public String getProgramTag() {
		return programTag;
	}

	public String getChannel() {
		return channel;
	}
}
