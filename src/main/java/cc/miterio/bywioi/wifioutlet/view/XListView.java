/*
 * Adds pull-to-refresh to a ListView by following vertical finger movement in onTouchEvent and
 * showing a TextView header row that holds the last refresh time. While the top of the list shows,
 * downward movement adds up in mPulled and opens the header. Releasing beyond PULL_LOAD_DISTANCE
 * calls startRefresh(), which sets mPullRefreshing and calls the listener. Until the owner calls
 * stopRefresh(), no new pull is tracked.
 */
package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-to-refresh: pulling down while the first row shows opens a header row with the
 * last refresh time and, once pulled far enough, releases into onRefresh(); stopRefresh() closes it.
 */
public class XListView extends ListView {

	/** implements this interface to get refresh/load more event. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	/**
	 * -1 means no gesture is being followed; the next event seeds it before any delta is taken.
	 */
	private float mLastY = -1;
	/**
	 * Downward pull added up since ACTION_DOWN, in raw pixels; it never goes below 0.
	 */
	private float mPulled = 0;
	private TextView mHeaderView;
	private String mRefreshTime = "";
	private static final int PULL_LOAD_DISTANCE = 80;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setVisibility(View.GONE);
		// Added as a non-selectable list header, so it is adapter position 0, and
		// getFirstVisiblePosition() == 0 means the top of the list is showing.
		addHeaderView(mHeaderView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisibility(View.GONE);
		}
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time == null ? "" : time;
		mHeaderView.setText(mRefreshTime);
	}

	public void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderView.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Upward moves count only while a pull is already open, so they shrink it: +50 then
			// -20 leaves 30 with the header shown, and a further -40 clamps it to 0 and hides the
			// header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || mPulled > 0)) {
				mPulled = Math.max(0, mPulled + deltaY);
				mHeaderView.setVisibility(mPulled > 0 ? View.VISIBLE : View.GONE);
			}
			break;
		// UP, CANCEL and any other action end the gesture: a total pull of 90 is over 80 and
		// refreshes, while 60 just closes the header, unless a refresh is running, which keeps it
		// shown.
		default:
			mLastY = -1;
			if (mPulled > PULL_LOAD_DISTANCE) {
				mPulled = 0;
				startRefresh();
			} else if (!mPullRefreshing) {
				mPulled = 0;
				mHeaderView.setVisibility(View.GONE);
			}
			break;
		}
		// Every event also goes to ListView, so the list still scrolls as usual during a pull.
		return super.onTouchEvent(ev);
	}
}
