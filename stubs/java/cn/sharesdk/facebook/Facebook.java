/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project from its callers: no sign-in
 * service is reached; a platform signs in at once with a local identity taken from the settings
 * bywioi.sharesdk.userId / userName / userGender / userIcon (plain defaults).
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	public Facebook(Context context) {
		super(context, NAME);
	}
}
