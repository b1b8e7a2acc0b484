/*
 * Reads the display size once at construction and looks up the system status bar height on demand.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenInfo {
	private Context context;
	private int width;
	private int height;

	public ScreenInfo(Context context) {
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taken at construction, so these values do not follow a later rotation.
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Height of the status bar, 0 where the system gives none. */
	public int getStatusBarthHeight() {
		// Looks up the platform's status_bar_height dimension by name; an id of 0 means there is
		// no such resource.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
