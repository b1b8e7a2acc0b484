/*
 * Records a table's version for a user and a data model, keeping both times as strings.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 数据表版本控制对象
 */
public class DBTableVersion {

	@Id
	public int id;// 版本id

	public int u_id;// 用户id

	public int data_model;// 数据模型（1、3、5）

	/**
	 * Stored as an int code rather than a text name.
	 */
	public int table_name;// 表名(1服务器表名(8张)2手机表名（8张）)

	public int version;// 记录表版本

	public String version_time; // 版本更新时间

	public String update_time;// 更新执行的时间

	public DBTableVersion(int id, int u_id, int data_model, int table_name, int version, String version_time, String update_time) {
		this.id = id;
		this.u_id = u_id;
		this.data_model = data_model;
		this.table_name = table_name;
		this.version = version;
		this.version_time = version_time;
		this.update_time = update_time;
	}

	public DBTableVersion() {
	}
}
