/*
 * Screen-measurement helpers for activities. They read the display size in pixels, the app version
 * name and the title-bar height, and size views in proportion to a fixed design frame. The
 * status-bar height comes from reflection on the platform's internal dimen class and falls back to
 * 0 on any failure. The sizing methods write the static phonewidth and phoneheight fields and then
 * read them back within the same call.
 */
package cc.miterio.bywioi.ir.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class PhoneTool {
	/**
	 * Last screen size read, in pixels; each sizing method overwrites it before using it.
	 */
	private static int phonewidth, phoneheight;

	/**
	 * 获取分辨率 0:width,1:height
	 */
	public static int [] obtainResolution(Context context) {
		// context is cast to Activity, so any other Context type throws ClassCastException.
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		int screenWidth = displaysMetrics.widthPixels;
		int screenHeight = displaysMetrics.heightPixels;
		int [] pixels = {screenWidth,screenHeight};
		return pixels;
	}
	
	public static String obtainVersionName(Context context) {
		// Stays "" if the package lookup fails.
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的包信息，0表示不附加额外信息
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取标题栏的高
	 */
	public static int getTitleBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is the status-bar height. The content view's top
		// minus that height is the bar between them; for example, 160 - 48 = 112.
		int statusBarHeight = frame.top;
		int contentTop = activity.getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return contentTop - statusBarHeight;
	}

	public static int [] getViewWandH(Activity activity) {
		// obtainResolution runs twice, reading the display metrics each time.
		phonewidth = PhoneTool.obtainResolution(activity)[0];
		phoneheight = PhoneTool.obtainResolution(activity)[1];
		int statusBarthHeight = 0;
		try {
			// Looks up the status_bar_height resource id by reflection and resolves it to pixels.
			// Any exception leaves the height at 0, so the full screen height is used.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = activity.getResources().getDimensionPixelSize(
					x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// For example, a 1080x1920 screen with a 63 px status bar returns {1080, 1857}.
		int [] pixels = {phonewidth,phoneheight-statusBarthHeight};
		return pixels;
	}

	/**
	 * Same measurement as getViewWandH, but returns only the usable height.
	 */
	public static int getViewHeight(Activity activity) {
		phonewidth = PhoneTool.obtainResolution(activity)[0];
		phoneheight = PhoneTool.obtainResolution(activity)[1];
		int statusBarthHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = activity.getResources().getDimensionPixelSize(
					x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return phoneheight-statusBarthHeight;
	}

	/**
	 * Sizes the view against a 640x1136 design. On a 1080-wide screen, w 320 gives 1080*320/640 =
	 * 540 px, and height scales against the screen height minus the status bar. A w of -1 fills
	 * the parent's width, and an h of -1 fills its height.
	 */
	public static void setLinearLayoutTitleHeight(Activity activity, View view,int w, int h) {
		if (view == null)
			return;
		phonewidth = PhoneTool.obtainResolution(activity)[0];
		phoneheight = PhoneTool.obtainResolution(activity)[1];
		int statusBarthHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// h scales against this usable height, not the full screen height.
		int height = phoneheight-statusBarthHeight;
		LinearLayout.LayoutParams lp;
		if (w == -1 && h != -1) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height*h/1136);
		} else if (h == -1 && w != -1) {
			lp = new LinearLayout.LayoutParams(phonewidth*w/640, LinearLayout.LayoutParams.MATCH_PARENT);
		} else if (w == -1 && h == -1) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		} else {
			// Integer division truncates. For example, w 100 on a 1080-wide screen gives
			// 108000/640 = 168, and h 100 with a height of 1857 gives 185700/1136 = 163.
			lp = new LinearLayout.LayoutParams(phonewidth*w/640, height*h/1136);
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Same sizing rules as setLinearLayoutTitleHeight, but it builds RelativeLayout.LayoutParams.
	 */
	public static void setRelativeLayoutTitleHeight(Activity activity, View view,int w, int h) {
		if (view == null)
			return;
		phonewidth = PhoneTool.obtainResolution(activity)[0];
		phoneheight = PhoneTool.obtainResolution(activity)[1];
		int statusBarthHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int height = phoneheight-statusBarthHeight;
		RelativeLayout.LayoutParams lp;
		if (w == -1 && h != -1) {
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height*h/1136);
		} else if (h == -1 && w != -1) {
			lp = new RelativeLayout.LayoutParams(phonewidth*w/640,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		} else if (w == -1 && h == -1) {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			lp = new RelativeLayout.LayoutParams(phonewidth*w/640, height*h/1136);
		}
		view.setLayoutParams(lp);
	}
	
	public static void gethw(final View view){
		ViewTreeObserver vto2 = view.getViewTreeObserver();
		// The listener is never removed, so the width and height are logged after every layout
		// pass of the tree, not just the first.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Log.e("width", String.valueOf(view.getWidth()));
				Log.e("height", String.valueOf(view.getHeight()));
			}
		});

	}
}
