package cc.miterio.bywioi.wifioutlet.bo;

/**
 * 设备表格版本，表 wifiDevicesVersion 的一行。
 */
public class WifiDevicesVersion {
	private int tableNo;
	private int tableVersion;
	private String uid;
	private String username;

	public int getTableNo() {
		return tableNo;
	}
	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}
	public int getTableVersion() {
		return tableVersion;
	}
	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
