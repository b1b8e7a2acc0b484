package cc.miterio.bywioi.wifioutlet.view;

import android.graphics.Bitmap;

/**
 * Tells whether a touch falls on a visible (not transparent) pixel of a key's bitmap, so that the
 * overlapping keys of a round remote pad each take only the touches on their own shape.
 */
public class BitmpTouchChecker {

	private Bitmap bitmap;

	public BitmpTouchChecker(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @param x touch x in the view
	 * @param y touch y in the view
	 * @param viewWidth width of the view the bitmap is stretched over
	 * @param viewHeight height of the view
	 */
	public boolean isInTouchArea(int x, int y, int viewWidth, int viewHeight) {
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return true;
		}
		int bx = x * bitmap.getWidth() / viewWidth;
		int by = y * bitmap.getHeight() / viewHeight;
		if (bx < 0 || by < 0 || bx >= bitmap.getWidth() || by >= bitmap.getHeight()) {
			return false;
		}
		return (bitmap.getPixel(bx, by) >>> 24) != 0;
	}
}
