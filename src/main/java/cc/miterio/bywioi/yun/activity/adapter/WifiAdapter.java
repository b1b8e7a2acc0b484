package cc.miterio.bywioi.yun.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * The networks the new device sees; the checked row is the chosen one.
 */
public class WifiAdapter extends NetworkStatusAdapter {

	public WifiAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
