/*
 * Translates in both directions between ShareSDK platform key names and the app's two-digit type
 * codes, with QZone, SinaWeibo, Renren and KaiXin mapping to 01 through 04.
 */
package cc.miterio.bywioi.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kaixin.KaiXin;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class DictionaryUtil {

	private static final String TAG = "DictionaryUtil";

	/**
	 * Returns null for a null, empty or unrecognised key; matching is case-sensitive.
	 */
	public static String loginFrontia(String keyName) {
		String type = null;
		if (keyName != null && !"".equals(keyName)) {
			if ("QZone".equals(keyName)) { // QQ空间
				type = "01";
			} else if ("SinaWeibo".equals(keyName)) { // 新浪微博
				type = "02";
			} else if ("Renren".equals(keyName)) { // 人人网
				type = "03";
			} else if ("KaiXin".equals(keyName)) { // 开心网
				type = "04";
			}
		}
		return type;
	}

	/**
	 * 根据第三方类型获取平台 01,QQ空间,02 新浪微博,03 人人网,04 开心网
	 */
	public static Platform getPlatformByType(Context context, String thirdShare) {

		// Unknown codes, including null, leave the result null; otherwise ShareSDK.getPlatform is
		// asked for the platform by that class's NAME constant.
		Platform platform = null;
		if ("01".equals(thirdShare)) {
			platform = ShareSDK.getPlatform(context, QZone.NAME);
		}
		else if ("02".equals(thirdShare)) {
			platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		}
		else if ("03".equals(thirdShare)) {
			platform = ShareSDK.getPlatform(context, Renren.NAME);
		}
		else if ("04".equals(thirdShare)) {
			platform = ShareSDK.getPlatform(context, KaiXin.NAME);
		}
		return platform;
	}
}
