/*
 * Maps ir_code rows that tie a user and a remote to an IR code number and its value string; it is
 * serializable with a fixed version id.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * ir_code表数据库对象
 */
@Table(name = "ir_code")
public class DBIrCode implements Serializable {

	private static final long serialVersionUID = 8026262471715587205L;

	public String username;// 用户id

	public String ir_remote_id;// 红外遥控器id

	public String ir_no;// 红外编码

	public String ir_value;// 发射二进制码值

	/**
	 * Stays 0 when the object is built with the no-argument constructor.
	 */
	public int isDefine;

	public DBIrCode(String username, String ir_remote_id, String ir_no, String ir_value, int isDefine) {
		this.username = username;
		this.ir_remote_id = ir_remote_id;
		this.ir_no = ir_no;
		this.ir_value = ir_value;
		this.isDefine = isDefine;
	}

	public DBIrCode() {
	}
}
