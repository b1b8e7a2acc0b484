/*
 * Turns touch events into a gesture pattern on a 3x3 grid: onTouchEvent feeds each finger position
 * to moveTo, which maps it to a cell with cellAt and records new cells through addCell and append.
 * mPattern keeps the drawing order and mDrawn the membership; they change together and are reset
 * together in clearPattern. onDraw reads both, plus the last finger position, to paint the dots,
 * the joining lines and a trailing line to the finger. The listener gets copies of the pattern, so
 * a later touch that clears mPattern leaves its lists unchanged.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a gesture password with one finger. The listener hears
 * the start, each added cell, and the finished pattern when the finger lifts.
 */
public class LockPatternView extends View {

	/** One dot of the grid; there is one instance per dot, so cells compare by identity. */
	public static final class Cell {
		/**
		 * Filled once in the static block; of() hands out these shared instances, and a row or
		 * column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) {
					CELLS[r][c] = new Cell(r, c);
				}
			}
		}
		private final int row, column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	/** How the drawn pattern is shown. */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mListener;
	/**
	 * Cells in drawing order; every add is checked against mDrawn, so no cell repeats and the list
	 * never holds more than nine.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[][] mDrawn = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mTactile;
	private boolean mInProgress;
	/**
	 * Latest finger position, the free end of the line drawn while a pattern is in progress.
	 */
	private float mLastX, mLastY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactile = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mDrawn[r][c] = false;
			}
		}
		// Also leaves Wrong mode, so a new attempt is drawn in the normal colour.
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	/** The cell whose dot holds (x, y), or null between the dots. */
	private Cell cellAt(float x, float y) {
		float w = getWidth() / 3f, h = getHeight() / 3f;
		if (w <= 0 || h <= 0) {
			return null;
		}
		// Example with a 300x300 view: w = h = 100 and the hit radius is 35. (150, 150) is the
		// centre of cell (1,1), while (100, 10) lands in cell (0,1) but lies about 64 from its
		// centre, so it returns null.
		int c = (int) (x / w), r = (int) (y / h);
		if (r < 0 || r > 2 || c < 0 || c > 2) {
			return null;
		}
		float dx = x - (c + 0.5f) * w, dy = y - (r + 0.5f) * h;
		float radius = Math.min(w, h) * 0.35f;
		return dx * dx + dy * dy <= radius * radius ? Cell.of(r, c) : null;
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// a dot passed over on a straight line between two dots is taken too
			Cell last = mPattern.get(mPattern.size() - 1);
			int dr = cell.getRow() - last.getRow(), dc = cell.getColumn() - last.getColumn();
			// Only jumps of exactly two rows and/or two columns qualify, e.g. (0,0) to (0,2) takes
			// (0,1) and (0,0) to (2,2) takes (1,1); a knight's move such as (0,0) to (1,2) fails
			// the test and adds nothing between.
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
				Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
				// A middle dot that is already in the pattern is not added a second time.
				if (!mDrawn[middle.getRow()][middle.getColumn()]) {
					append(middle);
				}
			}
		}
		append(cell);
	}

	private void append(Cell cell) {
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mTactile) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mListener != null) {
			// Middle cells also pass through here, so they trigger the haptic feedback and the
			// listener too.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch discards the previous pattern and its Wrong display before starting
			// again.
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			mInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
			moveTo(x, y);
			// Returning true keeps the following MOVE and UP events coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress) {
				// Batched historical points are replayed first, so a fast swipe still takes each
				// dot it crossed.
				for (int i = 0; i < event.getHistorySize(); i++) {
					moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				moveTo(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				moveTo(x, y);
				mInProgress = false;
				// A touch that never hit a dot reports nothing when the finger lifts.
				if (!mPattern.isEmpty() && mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			return true;
		// Cancel wipes the pattern without reporting it as detected.
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			return true;
		default:
			return false;
		}
	}

	private void moveTo(float x, float y) {
		mLastX = x;
		mLastY = y;
		Cell cell = cellAt(x, y);
		if (cell != null && !mDrawn[cell.getRow()][cell.getColumn()]) {
			addCell(cell);
		}
		// Redraws on every position, not only on new cells, so the trailing line follows the
		// finger.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() / 3f, h = getHeight() / 3f;
		// Dots are drawn at 0.3 of the cell, slightly smaller than the 0.35 hit radius used in
		// cellAt.
		float radius = Math.min(w, h) * 0.3f;
		// Animate and Correct share the blue; only Wrong changes the colour.
		int lineColor = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x3C, 0x9C, 0xF0);
		mPaint.setStrokeWidth(radius / 4);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mPaint.setStyle(mDrawn[r][c] ? Paint.Style.FILL : Paint.Style.STROKE);
				mPaint.setColor(mDrawn[r][c] ? lineColor : Color.GRAY);
				canvas.drawCircle((c + 0.5f) * w, (r + 0.5f) * h, radius, mPaint);
			}
		}
		mPaint.setColor(lineColor);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine((a.getColumn() + 0.5f) * w, (a.getRow() + 0.5f) * h,
					(b.getColumn() + 0.5f) * w, (b.getRow() + 0.5f) * h, mPaint);
		}
		// Once the finger lifts, the trailing line is no longer drawn.
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine((last.getColumn() + 0.5f) * w, (last.getRow() + 0.5f) * h, mLastX, mLastY, mPaint);
		}
	}
}
