/*
 * Turns a press on the right fifth of a row into a drag that ends in a drop callback.
 * onInterceptTouchEvent starts the drag by storing the pressed row in dragPosition and taking over
 * the gesture. onTouchEvent then ignores moves and, on release, finds the target row and reports
 * the move. The two handlers share dragPosition, which is cleared on release or cancel.
 */
package cc.miterio.bywioi.ir.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可拖动排序的列表: a row is dragged by its right-hand end (the move handle) and dropped on
 * another row; the listener then gets both positions.
 */
public class DragListView extends ListView {

	public interface DropViewListener {
		void drop(int from, int to);
	}

	private DropViewListener dropViewListener;
	/** 拖动的行, INVALID_POSITION when no drag is going on */
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropViewListener(DropViewListener listener) {
		this.dropViewListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropViewListener != null
				&& ev.getX() > getWidth() * 4 / 5) {
			dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (dragPosition != INVALID_POSITION) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == INVALID_POSITION) {
				// A release outside any row drops above the list at row 0 and otherwise at the
				// last row. In an empty list getCount() - 1 is -1, which the check below rejects.
				to = ev.getY() < 0 ? 0 : getCount() - 1;
			}
			int from = dragPosition;
			dragPosition = INVALID_POSITION;
			if (to != from && to >= 0) {
				dropViewListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		// Returning true keeps every later event of the drag in this view.
		return true;
	}
}
