/*
 * Swaps width and height in measuring and sizing and rotates the canvas, so a stock SeekBar draws
 * upright; touches are mapped to progress here rather than by the base class. The bottom edge is 0
 * and the top edge is getMax. Because touch handling is done here, the listener is also kept in a
 * field so start and stop tracking can be reported.
 */
package cc.miterio.bywioi.yun.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
	/**
	 * Kept because SeekBar has no getter for its listener, and onTouchEvent needs it.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the sizes swapped, so the base bar lays itself out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measured with swapped specs, so its result is swapped back to fit the
		// upright view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating by -90 degrees and then shifting by -height draws the horizontal bar from
		// bottom to top inside the view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-runs onSizeChanged with the current size after each change, so the base bar
		// recomputes its layout for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses 1 when the view has no height yet, so the division below never divides by zero.
			int height = getHeight() > 0 ? getHeight() : 1;
			// For example, max 100, height 200 and y 50 give 100 - 25 = 75; a y above the top or
			// below the bottom is clamped to 0..max.
			int progress = getMax() - (int) (getMax() * event.getY() / height);
			setProgress(Math.max(0, Math.min(getMax(), progress)));
			break;
		case MotionEvent.ACTION_UP:
			height = getHeight() > 0 ? getHeight() : 1;
			progress = getMax() - (int) (getMax() * event.getY() / height);
			setProgress(Math.max(0, Math.min(getMax(), progress)));
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returns true for every action, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
