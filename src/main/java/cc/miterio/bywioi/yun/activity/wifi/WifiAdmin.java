package cc.miterio.bywioi.yun.activity.wifi;

import android.content.Context;

/**
 * The same phone Wi-Fi helper as yun.util.WifiAdmin, under the name the config screens import.
 */
public class WifiAdmin extends cc.miterio.bywioi.yun.util.WifiAdmin {

	public WifiAdmin(Context context) {
		super(context);
	}
}
