package cc.miterio.bywioi.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.PopupWindow;

/**
 * Common set-up and dismissal of popup windows.
 */
public class PopupWindowUtil {

	/** Transparent background, focusable, not closed by outside touches. */
	public static void initPopup(PopupWindow popupWindow, Context context) {
		initPopup(popupWindow, new ColorDrawable(Color.TRANSPARENT));
	}

	public static void initPopup(PopupWindow popupWindow, Drawable drawable) {
		if (drawable != null) {
			popupWindow.setBackgroundDrawable(drawable);
		}
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}

	/** Same as above with the given animation style. */
	public static void initPopup(PopupWindow popupWindow, Drawable drawable, int style) {
		initPopup(popupWindow, drawable);
		popupWindow.setAnimationStyle(style);
	}

	public static void disPopup(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/** Dismisses on the handler's thread (callers are off the UI thread). */
	public static void dismiss(Handler handler, final PopupWindow popupWindow) {
		if (handler == null) {
			disPopup(popupWindow);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				disPopup(popupWindow);
			}
		});
	}
}
