/*
 * Opens and closes a row on a horizontal travel threshold rather than by following the finger.
 * onInterceptTouchEvent takes the gesture from the children once the finger has moved more than
 * OPEN_DISTANCE from its down point. On release, onTouchEvent compares the total travel with the
 * same threshold and calls open() or close(). open() shows the bottom child and shifts the surface
 * sideways by the bottom view's width, and close() undoes both. mOpen makes each call do nothing
 * when the row is already in that state.
 */
package cc.miterio.bywioi.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that swipes open: its first child is the bottom view (for example a delete button),
 * its last child the surface. Dragging the surface away from the drag edge far enough opens the
 * row and shows the bottom view; dragging back, or close(), hides it again.
 */
public class ZSwipeItem extends FrameLayout {
	/**
	 * Raw pixels, compared directly with event coordinates, that a drag must exceed both to steal
	 * the gesture and to count on release.
	 */
	private static final int OPEN_DISTANCE = 40;
	private ShowMode mShowMode = ShowMode.PullOut;
	private DragEdge mDragEdge = DragEdge.Right;
	private final List<SimpleSwipeListener> mListeners = new ArrayList<SimpleSwipeListener>();
	private boolean mOpen;
	/**
	 * -1 means no gesture is under way. It is reset on release, so later moves without a new down
	 * are neither intercepted nor acted on.
	 */
	private float mDownX = -1;

	public ZSwipeItem(Context context) {
		super(context);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View bottom = getBottomView();
		if (bottom != null && !mOpen) {
			bottom.setVisibility(View.INVISIBLE);
		}
	}

	public void setShowMode(ShowMode mode) {
		mShowMode = mode;
	}

	public ShowMode getShowMode() {
		return mShowMode;
	}

	public void setDragEdge(DragEdge dragEdge) {
		mDragEdge = dragEdge;
	}

	public DragEdge getDragEdge() {
		return mDragEdge;
	}

	public void addSwipeListener(SimpleSwipeListener l) {
		mListeners.add(l);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	public View getSurfaceView() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	public void open() {
		if (mOpen) {
			return;
		}
		// Listeners are called over a copy, so one that adds a listener during its callback does
		// not disturb the loop.
		for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(mListeners)) {
			l.onStartOpen(this);
		}
		mOpen = true;
		View bottom = getBottomView();
		View surface = getSurfaceView();
		int offset = bottom == null ? 0 : bottom.getWidth();
		if (bottom != null) {
			bottom.setVisibility(View.VISIBLE);
		}
		if (surface != null && surface != bottom) {
			// With the Left edge the surface moves right by the bottom width, and with any other
			// edge it moves left. A 120-pixel bottom view with the default Right edge gives
			// translationX -120, and no bottom view gives 0.
			surface.setTranslationX(mDragEdge == DragEdge.Left ? offset : -offset);
		}
		for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(mListeners)) {
			l.onUpdate(this, surface == null ? 0 : (int) surface.getTranslationX(), 0);
			l.onOpen(this);
		}
	}

	public void close() {
		if (!mOpen) {
			return;
		}
		for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(mListeners)) {
			l.onStartClose(this);
		}
		mOpen = false;
		View bottom = getBottomView();
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setTranslationX(0);
		}
		if (bottom != null) {
			bottom.setVisibility(View.INVISIBLE);
		}
		for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(mListeners)) {
			l.onUpdate(this, 0, 0);
			l.onClose(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownX >= 0
				&& Math.abs(ev.getX() - mDownX) > OPEN_DISTANCE) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownX >= 0) {
				float dx = ev.getX() - mDownX;
				for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(mListeners)) {
					l.onHandRelease(this, dx, 0);
				}
				// Only a Left edge opens on a rightward drag (dx > 0); Right, Top and Bottom all
				// open on a leftward one. With the Right edge, dx = -60 exceeds 40 and opens, dx =
				// 60 closes, and dx = -30 changes nothing.
				boolean towardsOpen = mDragEdge == DragEdge.Left ? dx > 0 : dx < 0;
				if (Math.abs(dx) > OPEN_DISTANCE) {
					if (towardsOpen) {
						open();
					} else {
						close();
					}
				}
			}
			mDownX = -1;
			return true;
		default:
			return true;
		}
	}
}
