package cc.miterio.bywioi.ir.bo;

/**
 * 影音娱乐设备类型 (table m_equ): "01" TV, "02" air conditioner, "03" set-top box
 */
public class DBDeviceType {

	public String id;

	public String name;

	public boolean select;

	public DBDeviceType(String id, String name, boolean select) {
		this.id = id;
		this.name = name;
		this.select = select;
	}

	public DBDeviceType() {
	}
}
