/*
 * Wraps LocalBroadcastManager so messages stay inside the app. The two builder overloads put their
 * values into an Intent with the given action and pass it to the Intent overload, which sends it.
 */
package cc.miterio.bywioi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts (LocalBroadcastManager). Extras: "flag", "event", "receData" (a received frame).
 */
public class BroadcastUtil {

	public static void sendBroadcast(Context context, int flag, String action, byte[] receData) {
		Intent intent = new Intent(action);
		intent.putExtra("flag", flag);
		intent.putExtra("receData", receData);
		sendBroadcast(context, intent);
	}

	public static void sendBroadcast(Context context, int event, int flag, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("event", event);
		intent.putExtra("flag", flag);
		sendBroadcast(context, intent);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		// A null context makes sending a no-op; recBroadcast has no such check.
		if (context == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * A receiver registered here is removed with unregisterBroadcast, which also ignores a null
	 * receiver or context.
	 */
	public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
		if (receiver == null || context == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
