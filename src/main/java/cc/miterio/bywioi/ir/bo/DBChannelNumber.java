/*
 * Maps channelNumber rows that link a remote's ir_id and a channel's c_id to a number in c_no;
 * channelName is not stored.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 本地数据库设置频道对象
 */
@Table(name = "channelNumber")
public class DBChannelNumber {

	@Id
	public int id;

	public String ir_id;// 遥控器id

	public String m_id;

	public String c_id;// 频道id

	public String c_no;// 频道号

	/**
	 * Stays 0 for rows built with the no-argument constructor; the other constructor overwrites
	 * it.
	 */
	public int is_define = 0;// 是否设置为数值要求

	@Transient
	public String channelName;

	public float nativeNumber;// 原始频道号,(屏蔽小数点)

	public DBChannelNumber() {
	}

	public DBChannelNumber(String ir_id, String m_id, String c_id, String c_no, int is_define, float number) {
		this.ir_id = ir_id;
		this.m_id = m_id;
		this.c_id = c_id;
		this.c_no = c_no;
		this.is_define = is_define;
		this.nativeNumber = number;
	}
}
