package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder of the pull-to-refresh header: the screens add the header view of their XGridView
 * (getView()) into it, above the grid.
 */
public class XListViewHeader extends LinearLayout {

	public XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
