/*
 * Keeps one first-launch flag in the private preferences file "property". Reads return true while
 * the key is absent, and saveIsFirstOpen stores false, so every later read returns false.
 */
package cc.miterio.bywioi.ir.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in SharedPreferences.
 */
public class PropertySave {

	private static final String NAME = "property";
	private static final String IS_FIRST_OPEN = "isFirstOpen";

	/** True until saveIsFirstOpen has been called once. */
	public static boolean getIsFirstOpen(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(IS_FIRST_OPEN, true);
	}

	public static void saveIsFirstOpen(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(IS_FIRST_OPEN, false);
		// commit writes before returning, so a read straight after already sees false.
		editor.commit();
	}
}
