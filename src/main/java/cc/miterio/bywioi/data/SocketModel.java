/*
 * Keeps one integer work mode per device in the private SharedPreferences file "wiwo", keyed by
 * the device uid string. The save methods write one uid, an array of uids, or each device's
 * getUid() to the same mode and commit once, and getModel reads a single key back.
 */
package cc.miterio.bywioi.data;

import android.content.Context;
import android.content.SharedPreferences;

import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.List;

public class SocketModel {
	private final static String TAG = SocketModel.class.getSimpleName();

	/**
	 * <h4>保存单个插座工作模式</h4>
	 * <br>
	 * 
	 * @param uid
	 *            DeviceID.
	 */
	public static void saveModel(Context context, String uid, int model) {
		LogUtil.d(TAG, "saveModel()-uid=" + uid + ",model=" + model);
		SharedPreferences sp = context.getSharedPreferences(
				"wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(uid, model);
		// commit writes synchronously before returning, so a getModel call made afterwards reads
		// the new value.
		editor.commit();
	}

	/**
	 * <h4>保存多个个插座工作模式</h4>
	 * <br>
	 * 
	 * @param uids
	 *            DeviceIDs.
	 */
	public static void saveModels(Context context, String[] uids, int model) {
		LogUtil.d(TAG, "saveModels()-model=" + model);
		SharedPreferences sp = context.getSharedPreferences(
				"wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		for (String uid : uids) {
			// Every uid in the array gets the same mode inside one editor, so the whole batch
			// lands in a single commit; an empty array changes nothing.
			editor.putInt(uid, model);
		}
		editor.commit();
	}
	/**
	 * <h4>根据设备集体编号动态保存智能插座工作模式</h4>
	 * 
	 * @param context
	 *            上下文.
	 */
	public static void saveModels(Context context,List<WifiDevices> sockets,
			int model) {
		LogUtil.d(TAG, "saveModels()");
		SharedPreferences sp = context.getSharedPreferences(
				"wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		for (WifiDevices s : sockets) {
			editor.putInt(s.getUid(), model);
		}
		editor.commit();
	}


	/**
	 * <h4>获取单个插座工作模式</h4>
	 * 
	 * @param context
	 *            上下文.
	 * @param uid
	 *            DeviceID.
	 */
	public static int getModel(Context context, String uid) {
		// without a context the mode falls back to 2
		int model = 2;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					"wiwo", 0);
			// A uid that was never saved yields 1, which differs from the 2 returned when context
			// is null.
			model = sp.getInt(uid, 1);
		}
		return model;
	}
}
