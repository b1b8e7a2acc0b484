package cc.miterio.bywioi.zlistview;

import android.content.Context;

import java.util.List;

/**
 * The file names of a device folder (the same rows as ViewAdapter).
 */
public class ListViewAdapter extends ViewAdapter {

	public ListViewAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
