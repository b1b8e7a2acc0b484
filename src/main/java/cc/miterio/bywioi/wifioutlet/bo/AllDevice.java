package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 设备列表项（编号、名称、类型）。
 */
public class AllDevice {
	private String id;
	private String name;
	private String type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
