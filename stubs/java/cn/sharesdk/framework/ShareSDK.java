/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project from its callers: no sign-in
 * service is reached; a platform signs in at once with a local identity taken from the settings
 * bywioi.sharesdk.userId / userName / userGender / userIcon (plain defaults).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class ShareSDK {
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	/** The platform of that name, one instance a name for the whole process. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = PLATFORMS.get(name);
		if (p == null) {
			p = new Platform(context, name);
			PLATFORMS.put(name, p);
		}
		return p;
	}

	/** No web sign-in page is shown here, so there are no cookies to drop. */
	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
