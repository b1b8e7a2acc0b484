/*
 * Maps ir_tv_sup rows that link a remote device and a user to a chosen area and service provider,
 * each stored as an id plus a name.
 */
package cc.miterio.bywioi.ir.bo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 电视服务商数据库对象
 */
@Table(name = "ir_tv_sup")
public class DBTvProvider {
	@Id
	public int id;// 自动增长id

	public String ir_device_id;// 红外设备id

	public String area_id;// 区域id

	public String area_name;// 区域名称

	public String sup_id;// 服务商id

	public String sup_name;// 服务商名称

	public String username;// 用户id

	/**
	 * Takes id explicitly, so a caller can build a row with a known primary key.
	 */
	public DBTvProvider(int id, String ir_device_id, String area_id, String area_name, String sup_id, String sup_name, String username) {
		this.id = id;
		this.ir_device_id = ir_device_id;
		this.area_id = area_id;
		this.area_name = area_name;
		this.sup_id = sup_id;
		this.sup_name = sup_name;
		this.username = username;
	}

	public DBTvProvider() {
	}
}
