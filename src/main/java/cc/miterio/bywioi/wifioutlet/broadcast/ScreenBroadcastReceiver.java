/*
 * Reacts to screen on and off broadcasts: on screen-on it only writes a log entry, and screen-off
 * has no action. The constructor builds a reconnect helper and a device DAO from the given
 * context.
 */
package cc.miterio.bywioi.wifioutlet.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

/**
 * 监听屏幕状态
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenBroadcastReceiver";
	private WifiDevicesDao outletDao;

	// reconnect Action类
	private ReconnectAction reconnectAction = null;

	public ScreenBroadcastReceiver(Context context) {
		reconnectAction = new ReconnectAction(context);
		outletDao = new WifiDevicesDao(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// The constant is compared first, so an intent with a null action matches neither branch
		// and throws nothing.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			LogUtil.e(TAG, "onReceive()-屏幕已开");
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

		}
	}
}
