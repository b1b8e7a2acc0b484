/*
 * Draws a grey track with a coloured span and two round thumbs at step positions, and moves one
 * thumb per touch gesture. The thumb is chosen on ACTION_DOWN and follows the finger until the
 * next down. Every touch event, not only a change, reports both positions to the listener.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs (low and high) over the steps 0 to MAX_STEP. The listener gets both
 * positions as a fraction of the track (0-100), as step numbers, and as values on the track.
 */
public class SeekBarPressure extends View {
	private static final int MAX_STEP = 14;
	/**
	 * The setters keep 0 <= progressLowInt <= progressHighInt <= MAX_STEP, so a dragged thumb
	 * stops at the other one.
	 */
	private int progressLowInt = 0;
	private int progressHighInt = MAX_STEP;
	private boolean lowTouched;
	private Paint paint = new Paint();
	private OnSeekBarChangeListener mBarChangeListener;

	public interface OnSeekBarChangeListener {
		public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh, int mprogressLow,
				int mprogressHigh, double testLow, double testHigh);
	}

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mBarChangeListener = listener;
	}

	public void setProgressLowInt(int progressLow) {
		progressLowInt = Math.max(0, Math.min(progressLow, progressHighInt));
		invalidate();
	}

	public void setProgressHighInt(int progressHigh) {
		progressHighInt = Math.min(MAX_STEP, Math.max(progressHigh, progressLowInt));
		invalidate();
	}

	public int getProgressLowInt() {
		return progressLowInt;
	}

	public int getProgressHighInt() {
		return progressHighInt;
	}

	private float stepX(int step) {
		int pad = getHeight() / 2;
		// Insets the track by half the height so the thumbs, whose radius is 0.8 times half the
		// height, stay inside the view; width 300 and height 20 put step 7 at 10 + 280 * 7 / 14 =
		// 150.
		return pad + (getWidth() - 2 * pad) * step / (float) MAX_STEP;
	}

	private int xToStep(float x) {
		int pad = getHeight() / 2;
		float width = getWidth() - 2 * pad;
		if (width <= 0) {
			return 0;
		}
		// Inverse of stepX, rounded to the nearest step: in the same view, x 150 gives round(140 *
		// 14 / 280) = 7.
		int step = Math.round((x - pad) * MAX_STEP / width);
		return Math.max(0, Math.min(MAX_STEP, step));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(y / 3);
		canvas.drawLine(stepX(0), y, stepX(MAX_STEP), y, paint);
		paint.setColor(Color.rgb(0x00, 0xA8, 0x7D));
		canvas.drawLine(stepX(progressLowInt), y, stepX(progressHighInt), y, paint);
		canvas.drawCircle(stepX(progressLowInt), y, y * 0.8f, paint);
		canvas.drawCircle(stepX(progressHighInt), y, y * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int step = xToStep(event.getX());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The nearer thumb wins, the low one on a tie, but never the low one past the high;
			// with both at 5, a touch at 7 takes the high thumb and one at 3 takes the low.
			lowTouched = Math.abs(step - progressLowInt) <= Math.abs(step - progressHighInt)
					&& !(step > progressHighInt);
		}
		if (lowTouched) {
			setProgressLowInt(step);
		} else {
			setProgressHighInt(step);
		}
		if (mBarChangeListener != null) {
			// Reports percents of the range (step 7 gives 50.0), the step numbers, and the thumb x
			// positions in pixels.
			mBarChangeListener.onProgressChanged(this, progressLowInt * 100.0 / MAX_STEP,
					progressHighInt * 100.0 / MAX_STEP, progressLowInt, progressHighInt, stepX(progressLowInt),
					stepX(progressHighInt));
		}
		return true;
	}
}
