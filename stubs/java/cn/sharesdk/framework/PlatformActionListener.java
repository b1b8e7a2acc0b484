/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project from its callers: no sign-in
 * service is reached; a platform signs in at once with a local identity taken from the settings
 * bywioi.sharesdk.userId / userName / userGender / userIcon (plain defaults).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
