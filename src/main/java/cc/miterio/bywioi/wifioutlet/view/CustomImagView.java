package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image key of a remote pad that takes a touch only where its BitmpTouchChecker finds a visible
 * pixel; other touches go on to the keys below it.
 */
public class CustomImagView extends ImageView {

	private BitmpTouchChecker touchChecker;

	public CustomImagView(Context context) {
		super(context);
	}

	public CustomImagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchChecker(BitmpTouchChecker touchChecker) {
		this.touchChecker = touchChecker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchChecker != null && event.getAction() == MotionEvent.ACTION_DOWN
				&& !touchChecker.isInTouchArea((int) event.getX(), (int) event.getY(), getWidth(), getHeight())) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
