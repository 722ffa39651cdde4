package com.fenmevik.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fenmevik.baseproject.ui.base.CustomListView;

/**
 * CustomListView under the names the common list (CommonListView) uses: one listener for both
 * refresh and load-more.
 */
public class XListView extends CustomListView {
	public interface IXListViewListener extends OnRefreshListener, OnLoadMoreListener {
	}

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		setOnRefreshListener(listener);
		setOnLoadListener(listener);
	}

	public void setPullRefreshEnable(boolean enable) {
		setCanRefresh(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		setCanLoadMore(enable);
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onLoadMoreComplete();
	}
}
