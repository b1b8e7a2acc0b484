package cc.miterio.bywioi.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.view.XListView;

/**
 * The pull-to-refresh list (XListView: a header row, so rows start at position 1, and onRefresh
 * when pulled down) with a "load more" footer that calls onLoadMore when tapped.
 */
public class ZListView_UpAndDown extends XListView {
	private IXListViewListener mListener;
	private TextView mFooterView;
	private boolean mEnablePullLoad;
	private boolean mFooterAdded;
	private boolean mPullLoading;

	public ZListView_UpAndDown(Context context) {
		super(context);
		initFooter(context);
	}

	public ZListView_UpAndDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		mFooterView = new TextView(context);
		mFooterView.setText(R.string.zlist_load_more);
		mFooterView.setPadding(16, 16, 16, 16);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setXListViewListener(IXListViewListener l) {
		super.setXListViewListener(l);
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		} else if (!enable && mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	/** Asks the listener for the next page, as a tap on the footer does. */
	public void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.zlist_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.zlist_load_more);
	}
}
