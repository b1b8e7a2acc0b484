package cc.miterio.bywioi.ir.bo;

/**
 * Plain holder for a remote id, a username and two cold and two hot shortcut temperatures. The
 * ints read 0 and the strings null until set. Accessor names keep the "shor" spelling of the
 * fields, so renaming a field means renaming its getter and setter too.
 */
public class airShortOper {
	
	private String irRemoteId;
	
	private int shorColdTempOne;
	
	private int shorColdTempTwo;
	
	private int shorHotTempOne;
	
	private int shorHotTempTwo;
	
	private String username;
	
	
	
	/**
	 * @return the irRemoteId
	 */
	public String getIrRemoteId() {
		return irRemoteId;
	}
	/**
	 * @param irRemoteId the irRemoteId to set
	 */
	public void setIrRemoteId(String irRemoteId) {
		this.irRemoteId = irRemoteId;
	}
	
	/**
	 * @return the shorColdTempOne
	 */
	public int getShorColdTempOne() {
		return shorColdTempOne;
	}
	/**
	 * @param shorColdTempOne the shorColdTempOne to set
	 */
	public void setShorColdTempOne(int shorColdTempOne) {
		this.shorColdTempOne = shorColdTempOne;
	}
	/**
	 * @return the shorColdTempTwo
	 */
	public int getShorColdTempTwo() {
		return shorColdTempTwo;
	}
	/**
	 * @param shorColdTempTwo the shorColdTempTwo to set
	 */
	public void setShorColdTempTwo(int shorColdTempTwo) {
		this.shorColdTempTwo = shorColdTempTwo;
	}
	/**
	 * @return the shorHotTempOne
	 */
	public int getShorHotTempOne() {
		return shorHotTempOne;
	}
	/**
	 * @param shorHotTempOne the shorHotTempOne to set
	 */
	public void setShorHotTempOne(int shorHotTempOne) {
		this.shorHotTempOne = shorHotTempOne;
	}
	/**
	 * @return the shorHotTempTwo
	 */
	public int getShorHotTempTwo() {
		return shorHotTempTwo;
	}
	/**
	 * @param shorHotTempTwo the shorHotTempTwo to set
	 */
	public void setShorHotTempTwo(int shorHotTempTwo) {
		this.shorHotTempTwo = shorHotTempTwo;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	

}
