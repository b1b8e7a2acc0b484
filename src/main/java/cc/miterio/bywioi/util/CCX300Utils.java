/*
 * Locks activities to portrait unless the screen size class is large or bigger.
 */
package cc.miterio.bywioi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class CCX300Utils {
	public static boolean isScreenXLarge(Context context) {
	    // Masks out the size bits; both LARGE and XLARGE pass the >= test.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	  
	public static void setProtraitOrientationEnabled(Activity activity) {
	    if(!isScreenXLarge(activity)) {//if screen size is not XLarge, set the orientation always be portrait
	        // On large screens nothing is requested, so the activity keeps its current orientation
	        // setting.
	        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        return;
	    }
	}
}
