/*
 * Plain bean holding a username, an IR remote id and four int temperatures, two hot and two cold,
 * with a getter and setter for each.
 */
package cc.miterio.bywioi.wifioutlet.bo;

public class AirShortOper {
	private String username;
	private String ir_remote_id;
	/**
	 * The four temperature setters store any int as given with no range check, and a field never
	 * set reads as 0.
	 */
	private int shor_hot_temp_one;
	private int shor_hot_temp_two;
	private int shor_cold_temp_one;
	private int  shor_cold_temp_two;
	
	public String getIr_remote_id() {
		return ir_remote_id;
	}
	public void setIr_remote_id(String ir_remote_id) {
		this.ir_remote_id = ir_remote_id;
	}
	public int getShor_cold_temp_one() {
		return shor_cold_temp_one;
	}
	public void setShor_cold_temp_one(int shor_cold_temp_one) {
		this.shor_cold_temp_one = shor_cold_temp_one;
	}
	public int getShor_cold_temp_two() {
		return shor_cold_temp_two;
	}
	public void setShor_cold_temp_two(int shor_cold_temp_two) {
		this.shor_cold_temp_two = shor_cold_temp_two;
	}
	public int getShor_hot_temp_one() {
		return shor_hot_temp_one;
	}
	public void setShor_hot_temp_one(int shor_hot_temp_one) {
		this.shor_hot_temp_one = shor_hot_temp_one;
	}
	public int getShor_hot_temp_two() {
		return shor_hot_temp_two;
	}
	public void setShor_hot_temp_two(int shor_hot_temp_two) {
		this.shor_hot_temp_two = shor_hot_temp_two;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
