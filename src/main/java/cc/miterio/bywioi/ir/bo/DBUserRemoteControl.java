/*
 * Maps ir_device rows for a user's remote: its name, uuid and type, the device, brand and
 * remote-type ids with their names, and a vibration flag. isSelect is kept only in memory, but it
 * still goes through Java serialization.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 红外设备数据库操作对象
 */

@Table(name = "ir_device")
public class DBUserRemoteControl implements Serializable {

	private static final long serialVersionUID = 3958813227490602867L;

	@Id
	public int id;

	public String name;// 红外设备名称

	public String uuid;// 红外设备uuid

	public String type;// 遥控器类型

	public String e_id;// 设备id

	public String b_id;// 品牌id

	public String b_name;// 品牌名称

	public String t_id;// 遥控类型id

	public String t_name;// 遥控类型名称

	public String username;// 用户id

	/**
	 * Kept as a String, not a boolean.
	 */
	public String isVibrator;// 是否震动

	@Transient
	public boolean isSelect;

	/**
	 * Sets every stored field; isSelect starts false.
	 */
	public DBUserRemoteControl(int id, String name, String uuid, String type, String e_id, String b_id, String b_name, String t_id, String t_name, String username, String isVibrator) {
		this.id = id;
		this.name = name;
		this.uuid = uuid;
		this.type = type;
		this.e_id = e_id;
		this.b_id = b_id;
		this.b_name = b_name;
		this.t_id = t_id;
		this.t_name = t_name;
		this.username = username;
		this.isVibrator = isVibrator;
	}

	@Override
	public String toString() {
		// Lists most fields but leaves out uuid and isVibrator, so two remotes that differ only in
		// those fields print the same.
		return "DBUserRemoteControl [id=" + id + ", name=" + name + ", type=" + type + ", e_id=" + e_id + ", b_id=" + b_id + ", b_name=" + b_name + ", t_id=" + t_id + ", t_name=" + t_name
				+ ", username =" + username + ", isSelect=" + isSelect + "]";
	}

	public DBUserRemoteControl() {
	}

}
