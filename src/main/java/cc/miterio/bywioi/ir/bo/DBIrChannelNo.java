/*
 * Maps ir_channel_no rows that describe one channel as set up on one remote: its device, channel
 * id and number, name, image source, order, and the love and shortcut markers. Instances can also
 * pass through Java serialization.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 遥控频道表
 */
@Table(name = "ir_channel_no")
public class DBIrChannelNo implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable for as long as this number stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	public int id;

	public String ir_device_id;// 遥控ID

	public String channel_id;// 频道ID

	public String channel_no;// 频道号

	public String channel_name;// 频道名称

	public String channel_img_src;// 频道图片连接

	/**
	 * ControlChannelSort sorts on this key and places lower values first.
	 */
	public int seq_no;// 频道排序

	/**
	 * Stored as a String rather than a boolean, as is is_shortcut.
	 */
	public String is_love; // 是否喜爱

	public String is_shortcut;// 是否常用

	public int pitch_on;

	public String username;// 用户id

	/**
	 * The database annotation only keeps this field out of the table; it is not the Java transient
	 * modifier, so Java serialization still writes it.
	 */
	@Transient
	public boolean isSelected;

	/**
	 * Sets every field except id and isSelected, which stay 0 and false.
	 */
	public DBIrChannelNo(String ir_device_id, String channel_id, String channel_no, String channel_name, String channel_img_src, int seq_no, String is_love, String is_shortcut, int pitch_on, String username) {
		this.ir_device_id = ir_device_id;
		this.channel_id = channel_id;
		this.channel_no = channel_no;
		this.channel_name = channel_name;
		this.channel_img_src = channel_img_src;
		this.seq_no = seq_no;
		this.is_love = is_love;
		this.is_shortcut = is_shortcut;
		this.pitch_on = pitch_on;
		this.username = username;

	}

	public DBIrChannelNo() {
	}

	/**
	 * Plain accessors over public fields; using these or the fields directly has the same effect.
	 */
	public String getIr_device_id() {
		return ir_device_id;
	}

	public void setIr_device_id(String ir_device_id) {
		this.ir_device_id = ir_device_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_no() {
		return channel_no;
	}

	public void setChannel_no(String channel_no) {
		this.channel_no = channel_no;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getChannel_img_src() {
		return channel_img_src;
	}

	public void setChannel_img_src(String channel_img_src) {
		this.channel_img_src = channel_img_src;
	}

	public int getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(int seq_no) {
		this.seq_no = seq_no;
	}

	public String getIs_love() {
		return is_love;
	}

	public void setIs_love(String is_love) {
		this.is_love = is_love;
	}

	public String getIs_shortcut() {
		return is_shortcut;
	}

	public void setIs_shortcut(String is_shortcut) {
		this.is_shortcut = is_shortcut;
	}

	public int getPitch_on() {
		return pitch_on;
	}

	public void setPitch_on(int pitch_on) {
		this.pitch_on = pitch_on;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
