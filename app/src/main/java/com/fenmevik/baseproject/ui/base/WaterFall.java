package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ElasticScrollView that asks for more content when it is scrolled to its bottom; it asks again
 * once onRefreshComplete reports the last request done.
 */
public class WaterFall extends ElasticScrollView {
	public interface ILoadMore {
		public void onLoadMore();
	}

	private ILoadMore mLoadMore;
	private boolean mLoading;

	public WaterFall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setILoadMore(ILoadMore loadMore) {
		mLoadMore = loadMore;
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		mLoading = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires only while scrolling down with no request pending, once the view's bottom reaches
		// the content's bottom, e.g. t 1200 + height 800 >= child 2000.
		if (t > oldt && !mLoading && mLoadMore != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getHeight()) {
			// Cleared by onRefreshComplete; until then further scrolling asks for nothing.
			mLoading = true;
			mLoadMore.onLoadMore();
		}
	}
}
