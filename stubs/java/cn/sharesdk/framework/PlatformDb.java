/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project from its callers: no sign-in
 * service is reached; a platform signs in at once with a local identity taken from the settings
 * bywioi.sharesdk.userId / userName / userGender / userIcon (plain defaults).
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String platformName;
	private String userId;
	private String userName;
	private String userGender;
	private String userIcon;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** "m" or "f", or null when not known. */
	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}

	void signIn() {
		userId = System.getProperty("bywioi.sharesdk.userId", platformName.toLowerCase() + "-10001");
		userName = System.getProperty("bywioi.sharesdk.userName", platformName + " user");
		userGender = System.getProperty("bywioi.sharesdk.userGender", "m");
		userIcon = System.getProperty("bywioi.sharesdk.userIcon", "");
	}

	void signOut() {
		userId = null;
		userName = null;
		userGender = null;
		userIcon = null;
	}
}
