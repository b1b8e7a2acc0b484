/*
 * Measures the screen and derives view heights from it. getScreenPixels supplies the raw width and
 * height, and the status bar height is read by reflection from the platform's internal dimension
 * resource. The layout setters subtract the status bar height and scale the result against a
 * 1136-pixel reference height. The static phoneheight is overwritten by every setter call and is
 * only used within that call.
 */
package cc.miterio.bywioi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;

public class PhoneUtil {
	private static int phoneheight;

	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @param activity
	 * @return 屏幕宽度和高度
	 */
	public static int[] getScreenPixels(Activity activity) {
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		int screenWidth = displaysMetrics.widthPixels;
		int screenHeight = displaysMetrics.heightPixels;
		// Index 0 is the width and index 1 the height, in pixels of the default display.
		int[] location = { screenWidth, screenHeight };
		return location;
	}

	/**
	 * 获取版本号名
	 * 
	 * @return 当前应用的版本号名
	 */
	public static String getVersionName(Context context) {
		String versionName="";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns an empty string, not null, when the package lookup fails.
		return versionName;
	}

	// 按屏幕可用高度（以1136为基准）设置视图高度
	public static void setLinearLayoutTitleHeight(Activity activity, View view, int i, int width) {
		if (view != null) {
			phoneheight = getScreenPixels(activity)[1];
			Class<?> c;
			int statusBarthHeight = 0;
			try {
				// Looks up the internal status_bar_height resource id by reflection and converts
				// it to pixels; any failure leaves the height at 0, so the full screen height is
				// used.
				c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarthHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			LinearLayout.LayoutParams lp;
			int height = phoneheight - statusBarthHeight;
			// An i of -1 means MATCH_PARENT height; otherwise the height is scaled, e.g. a 1920
			// screen minus a 72 status bar gives 1848, and i = 88 gives 1848*88/1136 = 143 after
			// integer division.
			if (i == -1) {
				lp = new LinearLayout.LayoutParams(width, -1);
			} else {
				lp = new LinearLayout.LayoutParams(width, height * i / 1136);
			}
			view.setLayoutParams(lp);
		}
	}
	//获取状态栏的高度
	public static int getStatusBarthHeight(Activity activity) {
		Class<?> c;
		int statusBarthHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarthHeight = activity.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarthHeight;
	}
//获取窗口的宽度和高度
	public static int[] getViewWandH(Activity context) {
		int pwidth = getScreenPixels(context)[0];
		int pheight = getScreenPixels(context)[1];
		int h = getStatusBarthHeight(context);
		// The second entry is the screen height minus the status bar, with 0 subtracted if the
		// reflective lookup failed.
		int[] location = { pwidth, pheight - h };
		return location;
	}

	public static void setRelativeLayoutTitleHeight(Activity activity, ViewGroup view, int i) {
		if (view != null) {
			phoneheight = getScreenPixels(activity)[1];
			Class<?> c;
			int statusBarthHeight = 0;
			try {
				c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarthHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			RelativeLayout.LayoutParams lp;
			int height = phoneheight - statusBarthHeight;
			// Width always matches the parent, and there is no -1 special case for i here, so i
			// always goes through the same scaling formula.
			lp = new RelativeLayout.LayoutParams(-1, height * i / 1136);
			view.setLayoutParams(lp);
		}
	}
}
