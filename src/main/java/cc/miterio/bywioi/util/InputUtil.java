/*
 * Hides the soft keyboard for an activity or a view, and does nothing when given null.
 */
package cc.miterio.bywioi.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class InputUtil {

	public static void hideInput(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			// With nothing focused, the decor view still supplies a window token for
			// hideSoftInputFromWindow.
			focus = activity.getWindow().getDecorView();
		}
		hideInput(focus);
	}

	public static void hideInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
