package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of the device-type choices on the add-IR-device screen; the screen scrolls it
 * to the chosen entry.
 */
public class DeviceHSV extends HorizontalScrollView {

	public DeviceHSV(Context context) {
		super(context);
	}

	public DeviceHSV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
