/*
 * Lays out children on a circle and turns taps into item callbacks. onMeasure caps each child at a
 * quarter of the view's smaller side. onLayout places child i at angle + 360·i/count degrees.
 * onTouchEvent hit-tests the lifted finger against child bounds and passes the index to
 * onChildTapped. onChildTapped fires the click callback; when setSelected(true) has enabled
 * selection, it also records the index and, with setSelectedToUp(true), rewrites angle so the
 * child sits at the top and requests a new layout.
 */
package cc.miterio.bywioi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Rotary menu: lays its children out evenly on a circle, the selected one at the top. Tapping a
 * child selects it; with setSelectedToUp(true) the circle first turns that child to the top and
 * then tells OnSelectedUpListener. A child's name is its tag (or content description).
 */
public class CircleLayout extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int v_id, long id, String name);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int v_id, long id, String name);
	}

	public interface OnStartToUpListener {
		/** true while a child turns to the top, false when it got there */
		void onSelectedUpListener(boolean uptrue);
	}

	public interface OnSelectedUpListener {
		void onSelectedUpListener(View view, int v_id, long id, String name);
	}

	private OnItemSelectedListener mOnItemSelectedListener;
	private OnItemClickListener mOnItemClickListener;
	private OnStartToUpListener mOnStartToUpListener;
	private OnSelectedUpListener mOnSelectedUpListener;
	/**
	 * Set only through setSelected; while it is false, a tap fires just the click callback.
	 */
	private boolean selectable = false;
	private boolean selectedToUp = false;
	private int selected = 0;
	/** angle of child 0, degrees clockwise from the top */
	private float angle = 0;

	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelected(boolean selectable) {
		super.setSelected(selectable);
		this.selectable = selectable;
	}

	public void setSelectedToUp(boolean selectedToUp) {
		this.selectedToUp = selectedToUp;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mOnItemSelectedListener = l;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void setOnStartToUpListener(OnStartToUpListener l) {
		mOnStartToUpListener = l;
	}

	public void setOnSelectedUpListener(OnSelectedUpListener l) {
		mOnSelectedUpListener = l;
	}

	public int getSelectedItem() {
		return selected;
	}

	public static String getName(View child) {
		if (child.getTag() != null) {
			return child.getTag().toString();
		}
		return child.getContentDescription() == null ? "" : child.getContentDescription().toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// A height of 0 falls back to the width, which makes the view square.
		int size = Math.min(w, h > 0 ? h : w);
		int childSpec = MeasureSpec.makeMeasureSpec(Math.max(size / 4, 0), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		setMeasuredDimension(w, h > 0 ? h : w);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int cx = (r - l) / 2, cy = (b - t) / 2;
		// The radius is 3/8 of the smaller side; a child is at most 1/4 of that side wide, so its
		// outer edge reaches at most 3/8 + 1/8, which is the view's edge.
		int radius = Math.min(cx, cy) * 3 / 4;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Sine for x and minus cosine for y put 0° at the top and turn clockwise: with 4
			// children and angle 0, child 1 sits at 90°, to the right of centre.
			double a = Math.toRadians(angle + 360f * i / count);
			int x = cx + (int) (radius * Math.sin(a));
			int y = cy - (int) (radius * Math.cos(a));
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			child.layout(x - cw / 2, y - ch / 2, x + cw / 2, y + ch / 2);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because the DOWN event is intercepted, children never receive the gesture, and all taps
		// are handled here.
		return ev.getAction() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX(), y = (int) event.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					onChildTapped(i);
					return true;
				}
			}
		}
		// Returns true even when no child is hit, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/** What a tap on child i does: click, select, and turn it to the top */
	public void onChildTapped(int i) {
		View child = getChildAt(i);
		String name = getName(child);
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(child, i, child.getId(), name);
		}
		if (!selectable) {
			return;
		}
		selected = i;
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(child, i, child.getId(), name);
		}
		if (selectedToUp) {
			if (mOnStartToUpListener != null) {
				mOnStartToUpListener.onSelectedUpListener(true);
			}
			// Example: with 6 children, a tap on child 2 sets angle to -120, so child 2 is placed
			// at -120 + 120 = 0, the top.
			angle = -360f * i / getChildCount();
			// There is no animation: both OnStartToUpListener calls happen back to back in this
			// method, before the new layout runs.
			requestLayout();
			if (mOnStartToUpListener != null) {
				mOnStartToUpListener.onSelectedUpListener(false);
			}
			if (mOnSelectedUpListener != null) {
				mOnSelectedUpListener.onSelectedUpListener(child, i, child.getId(), name);
			}
		}
	}
}
