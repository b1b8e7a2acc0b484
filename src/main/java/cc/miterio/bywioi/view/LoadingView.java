package cc.miterio.bywioi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator of the configuration screens: a row of dots, one lit, the lit one moving on
 * while the view is shown.
 */
public class LoadingView extends View {

	private static final int DOTS = 5;
	private static final long STEP = 300;
	private int lit = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable stepper = new Runnable() {
		@Override
		public void run() {
			lit = (lit + 1) % DOTS;
			invalidate();
			if (getVisibility() == VISIBLE) {
				postDelayed(this, STEP);
			}
		}
	};

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		removeCallbacks(stepper);
		if (visibility == VISIBLE) {
			postDelayed(stepper, STEP);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(stepper);
		if (getVisibility() == VISIBLE) {
			postDelayed(stepper, STEP);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(stepper);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getWidth() / (float) DOTS;
		float r = Math.min(step, getHeight()) / 4;
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(i == lit ? Color.rgb(0x37, 0xAB, 0xCE) : Color.LTGRAY);
			canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, r, paint);
		}
	}
}
