package cc.miterio.bywioi.yun.activity.adapter;

import android.content.Context;

import java.util.List;

/**
 * File names with a check mark on the chosen rows.
 */
public class RingingAdapter extends NetworkStatusAdapter {

	public RingingAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
