/*
 * ListView that adds a pull-down refresh header and a load-more footer around the caller's rows.
 * Touches first go to RefreshHeader, which decides whether a pull uses them up; if it does not,
 * normal list scrolling runs. Load-more is guarded by two flags. mCanLoadMore switches the feature
 * on or off. mLoadingMore blocks repeat requests until onLoadMoreComplete is called.
 */
package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.baseproject.R;

/**
 * ListView with pull-to-refresh and load-more. The refresh header is always the list's first row
 * (callers take 1 off the clicked position); the load-more footer is its last. Load-more starts
 * when a scroll stops with the footer in sight, or when the footer is tapped.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Holds the pull state and view. Its callback forwards to mRefreshListener only if one is set.
	 */
	private RefreshHeader mHeader;
	private View mFooter;
	private View mFooterProgress;
	private TextView mFooterTip;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * When false, loadMore does nothing and the footer is GONE.
	 */
	private boolean mCanLoadMore = true;
	/**
	 * Set while a load-more request is running, so scroll stops and footer taps cannot send it
	 * twice.
	 */
	private boolean mLoadingMore;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new RefreshHeader(context);
		mHeader.setCallback(new RefreshHeader.Callback() {
			@Override
			public void onRefresh() {
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
		// false makes the header row unselectable, so it is never reported as a clicked item.
		addHeaderView(mHeader.getView(), null, false);
		mFooter = LayoutInflater.from(context).inflate(R.layout.pull_load_footer, null);
		mFooterProgress = mFooter.findViewById(R.id.load_more_progress);
		mFooterTip = (TextView) mFooter.findViewById(R.id.load_more_tip);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooter, null, false);
		// The list listens to its own scrolling so that a scroll stop can start load-more.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * While disabled, the header ignores pulls, but a refresh already running still shows until
	 * onRefreshComplete.
	 */
	public void setCanRefresh(boolean canRefresh) {
		mHeader.setEnabled(canRefresh);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mFooter.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		mHeader.complete();
	}

	/**
	 * Must be called after each onLoadMore. Until it is, mLoadingMore stays true and every further
	 * load-more is skipped.
	 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterTip.setText(R.string.widget_load_more);
	}

	private void loadMore() {
		// No request is sent while the feature is off, while one is already running, or when
		// nobody listens.
		if (!mCanLoadMore || mLoadingMore || mLoadMoreListener == null) {
			return;
		}
		mLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterTip.setText(R.string.widget_loading_more);
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list counts as at its top only when row 0, the header, is the first visible row and
		// its top has not scrolled above the top padding. An empty list counts as at its top.
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		if (mHeader.onTouchEvent(ev, atTop)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// The list saw the press start: let it drop the press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				// The cancel is a copy of the up event, recycled once the list has used it.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer rows. With 10 items it is 12, so the footer is
		// position 11, and a scroll that stops with position 11 visible asks for more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	/**
	 * Left empty: only scroll stops matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
