package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Grid with pull-to-refresh: pulling down while the first row shows opens the header (getView(),
 * placed by the screen in an XListViewHeader) and, once pulled far enough, releases into
 * onRefresh(); stopRefresh() closes the header again.
 */
public class XGridView extends GridView {

	/** implements this interface to get refresh/load more event. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;
	private float mPulled = 0;
	private TextView mHeaderView;
	private String mRefreshTime = "";
	private static final int PULL_LOAD_DISTANCE = 80;

	public XGridView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setVisibility(View.GONE);
	}

	/** The pull-to-refresh header of this grid */
	public View getView() {
		if (mHeaderView.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
		}
		return mHeaderView;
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

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	/** Shows when the list was last refreshed */
	public void setRefreshTime(String time) {
		mRefreshTime = time == null ? "" : time;
		if (!mPullRefreshing) {
			mHeaderView.setText(mRefreshTime);
		}
	}

	/** Starts a refresh as a pull would */
	public void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderView.setText(mRefreshTime);
		mHeaderView.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/** stop refresh, reset header view. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderView.setText(mRefreshTime);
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
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || mPulled > 0)) {
				mPulled = Math.max(0, mPulled + deltaY);
				mHeaderView.setVisibility(mPulled > 0 ? View.VISIBLE : View.GONE);
				mHeaderView.setText(mRefreshTime);
			}
			break;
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
		return super.onTouchEvent(ev);
	}
}
