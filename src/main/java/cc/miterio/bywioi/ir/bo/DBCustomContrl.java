/*
 * Holds one custom button of a remote as a row of ir_defined; UserDatabase fills it from a cursor
 * and writes it back.
 */
package cc.miterio.bywioi.ir.bo;

import java.io.Serializable;

/**
 * 自定义遥控按钮 (table ir_defined): a button of a custom remote and its learned code
 */
public class DBCustomContrl implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until set from the stored row; saveOrUpdateIrDefined updates only when it is above 0
	 * and inserts otherwise.
	 */
	private int id;

	private String ir_device_id;

	private String name;

	/**
	 * Written to and read from column remote unchanged.
	 */
	private String remote;

	private String username;

	public DBCustomContrl(String ir_device_id, String name, String remote, String username) {
		this.ir_device_id = ir_device_id;
		this.name = name;
		this.remote = remote;
		this.username = username;
	}

	public DBCustomContrl() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIr_device_id() {
		return ir_device_id;
	}

	public void setIr_device_id(String ir_device_id) {
		this.ir_device_id = ir_device_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemote() {
		return remote;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
