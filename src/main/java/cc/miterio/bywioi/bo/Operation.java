/*
 * A row of table operation: how many times the device with device_id has been used, and the
 * username it is counted for. Each field is a plain value with a getter and setter.
 */
package cc.miterio.bywioi.bo;

/**
 * 设备使用次数，表 operation 的一行。
 */
public class Operation {
	private String device_id;
	private int number;
	private String username;

	public Operation() {
	}

	public Operation(String device_id, int number, String username) {
		this.device_id = device_id;
		this.number = number;
		this.username = username;
	}

	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
