package cc.miterio.bywioi.sortlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search field of the station list and the catalogue search: the same text field as
 * view.sortlistview.ClearEditText.
 */
public class ClearEditText extends cc.miterio.bywioi.view.sortlistview.ClearEditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
