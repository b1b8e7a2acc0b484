package cc.miterio.bywioi.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

/**
 * List with "load more" at its end: a footer row (shown while pull-load is enabled) that asks the
 * IXListViewListener for the next page when tapped, and an OnLoadingListener that is told each time
 * the list is scrolled to its last row. stopLoadMore()/finishLoading() end a load; remove() takes
 * the footer away when there is nothing more. Rows keep their positions (no header).
 */
public class ZListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onLoadMore();
	}

	public interface OnLoadingListener {
		public void onLoad();
	}

	private IXListViewListener mListViewListener;
	private OnLoadingListener mOnLoadingListener;
	private TextView mFooterView;
	private boolean mEnablePullLoad;
	private boolean mFooterAdded;
	private boolean mPullLoading;
	private boolean mLoading;

	public ZListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public ZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public ZListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mFooterView = new TextView(context);
		mFooterView.setText(R.string.zlist_load_more);
		mFooterView.setPadding(16, 16, 16, 16);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setOnLoadListener(OnLoadingListener l) {
		mOnLoadingListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		} else if (!enable) {
			remove();
		}
		mFooterView.setText(R.string.zlist_load_more);
	}

	/** Asks the listener for the next page, as a tap on the footer does. */
	public void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.zlist_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.zlist_load_more);
	}

	public void finishLoading() {
		mLoading = false;
	}

	/** Takes the footer away (no more pages). */
	public void remove() {
		if (mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
		mEnablePullLoad = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getFooterViewsCount();
		if (mOnLoadingListener != null && !mLoading && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoading = true;
			mOnLoadingListener.onLoad();
		}
	}
}
