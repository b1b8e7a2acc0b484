/*
 * Draws a vertical picker of adapter items and turns finger drags into index changes. onDraw shows
 * visibleItems rows centred on currentItem, the middle one in valuePaint with the label, and a
 * frame around it when isDrawable is set. onTouchEvent turns drag distance into whole rows and
 * goes through setCurrentItem, which wraps or rejects out-of-range indexes and tells each changing
 * listener about a real change. Row height is twice TEXT_SIZE, so changing TEXT_SIZE also changes
 * measuring and drag steps.
 */
package cc.miterio.bywioi.wifioutlet.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: shows visibleItems rows of the adapter around the current item, the current
 * one in the middle with its label. Dragging up or down moves the current item one row per row
 * height; the listeners hear each change.
 */
public class WheelView extends View {

	/** Text size of the items; callers set it from the screen size */
	public int TEXT_SIZE = 24;

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private boolean isDrawable = true;
	private String label;
	private Paint itemsPaint;
	private Paint valuePaint;
	private float lastTouchY;
	/**
	 * Drag distance not yet turned into row steps; it is positive when the finger moves up, which
	 * moves to higher indexes.
	 */
	private float dragged;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(Color.GRAY);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps currentItem inside the new adapter without notifying listeners; an empty adapter
		// leaves it at 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Whether the frame around the middle row is drawn */
	public void setIsdrawlable(boolean isDrawable) {
		this.isDrawable = isDrawable;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps both ways: with 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9, and 12 gives
				// 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Listeners hear only real changes, and they see currentItem already updated.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private int getItemHeight() {
		// At the default TEXT_SIZE of 24, a row is 48 px.
		return TEXT_SIZE * 2;
	}

	private String textAt(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = TEXT_SIZE * 6;
		}
		// Tall enough for all visible rows unless the parent fixes the height exactly; an AT_MOST
		// limit is not applied.
		int height = getItemHeight() * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		float x = getWidth() / 2f;
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		// With 5 visible items, offsets -2 to 2 are drawn; an even count such as 4 still draws 5
		// rows.
		int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			String text = textAt(currentItem + i);
			if (text == null) {
				continue;
			}
			// Adding a third of the text size to the row centre sets the baseline so the text sits
			// roughly centred in its row.
			float y = centerY + i * itemHeight + TEXT_SIZE / 3f;
			if (i == 0 && label != null) {
				text = text + " " + label;
			}
			canvas.drawText(text, x, y, i == 0 ? valuePaint : itemsPaint);
		}
		if (isDrawable) {
			itemsPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, itemsPaint);
			// Resets to FILL because itemsPaint also draws the item text on the next frame.
			itemsPaint.setStyle(Paint.Style.FILL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Events are consumed even without an adapter, so nothing beneath the wheel gets them.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragged = 0;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += lastTouchY - event.getY();
			lastTouchY = event.getY();
			// Only whole rows count: a drag of 110 px with 48 px rows moves 2 items and leaves 14
			// px in dragged.
			int steps = (int) (dragged / getItemHeight());
			if (steps != 0) {
				dragged -= steps * getItemHeight();
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release, a leftover of over half a row, such as 30 px of 48, moves one more row.
			if (Math.abs(dragged) > getItemHeight() / 2) {
				setCurrentItem(currentItem + (dragged > 0 ? 1 : -1));
			}
			dragged = 0;
			break;
		}
		return true;
	}
}
