/*
 * Reports the app as in the background when the top activity of the most recent task belongs to
 * another package.
 */
package cc.miterio.bywioi.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
*
* Description ： APP工具类
*/
public class AppStatusUtils {
	/**
	 * Description ：判断app是否在后台
	 */
	 public static boolean isAPPToBackground(final Context context) {  
	        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);  
	        // An empty task list falls through to false, so the app counts as in the foreground.
	        if (!tasks.isEmpty()) {  
	            ComponentName topActivity = tasks.get(0).topActivity;  
	            if (!topActivity.getPackageName().equals(context.getPackageName())) {  
	                return true;  
	            }  
	        }  
	        return false;  
	    } 
}
