/*
 * Wraps android.util.Log so that every call is dropped unless Constant.isDebug is true. At each
 * level (d, i, w, e), the overloads take either a literal message or a string resource id, which
 * is looked up through the Context's resources, and either an explicit tag or the shared static
 * TAG. logBystrId chooses the level from an integer instead of from the method name.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.util.Log;

import cc.miterio.bywioi.constants.Constant;

public class LogUtil {
	/**
	 * Shared tag for every overload that takes no tag argument; it is read at call time, so
	 * whatever value it holds then is what gets logged, and it starts as null by Java default.
	 */
	public static String TAG;

	/**
	 * The resource lookup happens only inside the debug check, so with debugging off the Context
	 * and the id are never touched.
	 */
	public static void d(Context paramContext, int paramInt) {
		if (Constant.isDebug)
			Log.d(TAG, paramContext.getResources().getString(paramInt));
	}

	public static void d(Context paramContext, String paramString, int paramInt) {
		if (Constant.isDebug) {
			Log.d(paramString, paramContext.getResources().getString(paramInt));
		}

	}

	public static void d(String paramString) {
		if (Constant.isDebug)
			Log.d(TAG, paramString);
	}

	public static void d(String paramString1, String paramString2) {
		if (Constant.isDebug)
			Log.d(paramString1, paramString2);
	}

	public static void e(Context paramContext, int paramInt) {
		if (Constant.isDebug)
			Log.e(TAG, paramContext.getResources().getString(paramInt));
	}

	public static void e(Context paramContext, String paramString, int paramInt) {
		if (Constant.isDebug) {
			Log.e(paramString, paramContext.getResources().getString(paramInt));
		}

	}

	public static void e(String paramString) {
		if (Constant.isDebug)
			Log.e(TAG, paramString);
	}

	public static void e(String paramString1, String paramString2) {
		if (Constant.isDebug)
			Log.e(paramString1, paramString2);
	}

	public static void i(Context paramContext, int paramInt) {
		if (Constant.isDebug)
			Log.i(TAG, paramContext.getResources().getString(paramInt));
	}

	public static void i(Context paramContext, String paramString, int paramInt) {
		if (Constant.isDebug) {
			Log.i(paramString, paramContext.getResources().getString(paramInt));
		}

	}

	public static void i(String paramString) {
		if (Constant.isDebug)
			Log.i(TAG, paramString);
	}

	public static void i(String paramString1, String paramString2) {
		if (Constant.isDebug)
			Log.i(paramString1, paramString2);
	}

	public static void logBystrId(Context paramContext, int paramInt1, int paramInt2) {
		if (Constant.isDebug) {
			// Level codes: 0 is debug, 1 is info, 2 is warn, and every other value, e.g. 3 or -1,
			// falls through to error.
			if (paramInt2 == 0)
				Log.d(TAG, paramContext.getResources().getString(paramInt1));
			else if (paramInt2 == 1)
				Log.i(TAG, paramContext.getResources().getString(paramInt1));
			else if (paramInt2 == 2)
				Log.w(TAG, paramContext.getResources().getString(paramInt1));
			else
				Log.e(TAG, paramContext.getResources().getString(paramInt1));
		}

	}

	/**
	 * Same level mapping as the resource variant, but the message is used as given and is always
	 * logged under TAG.
	 */
	public static void logBystrId(String paramString, int paramInt) {
		if (Constant.isDebug) {
			if (paramInt == 0)
				Log.d(TAG, paramString);
			else if (paramInt == 1)
				Log.i(TAG, paramString);
			else if (paramInt == 2)
				Log.w(TAG, paramString);
			else
				Log.e(TAG, paramString);
		}

	}

	public static void w(Context paramContext, int paramInt) {
		if (Constant.isDebug)
			Log.w(TAG, paramContext.getResources().getString(paramInt));
	}

	public static void w(Context paramContext, String paramString, int paramInt) {
		if (Constant.isDebug) {
			Log.w(paramString, paramContext.getResources().getString(paramInt));
		}

	}

	public static void w(String paramString) {
		if (Constant.isDebug)
			Log.w(TAG, paramString);
	}

	public static void w(String paramString1, String paramString2) {
		if (Constant.isDebug)
			Log.w(paramString1, paramString2);
	}
}
