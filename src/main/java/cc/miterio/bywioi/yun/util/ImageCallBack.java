package cc.miterio.bywioi.yun.util;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Told by AsyncBitmapLoader when an image has arrived.
 */
public interface ImageCallBack {
	public void imageLoad(ImageView imageView, BitmapDrawable bitmap);
}
