/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project from its callers: no sign-in
 * service is reached; a platform signs in at once with a local identity taken from the settings
 * bywioi.sharesdk.userId / userName / userGender / userIcon (plain defaults).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** True while signed in. */
	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.signOut();
	}

	/** Signs in with the local identity and answers onComplete. */
	public void authorize() {
		db.signIn();
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** Signs in if needed and answers onComplete with the user's data. */
	public void showUser(String account) {
		if (!isValid()) {
			db.signIn();
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("gender", db.getUserGender());
		res.put("icon", db.getUserIcon());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
