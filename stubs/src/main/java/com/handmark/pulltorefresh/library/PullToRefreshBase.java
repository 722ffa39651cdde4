// Stand-in for handmark's PullToRefreshBase: a header above a refreshable view; pulling the view
// down while it is at its top shows the header, and releasing it past the header's height calls
// OnRefreshListener.onRefresh until onRefreshComplete. Views added from a layout go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private boolean pulling;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		// The header here is a plain TextView with fixed texts, unlike handmark's LoadingLayout
		// with its image and animation.
		header.setGravity(Gravity.CENTER);
		header.setText("Pull down to refresh");
		refreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the refreshable view shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * Handmark's class throws UnsupportedOperationException when the refreshable view is not a
	 * ViewGroup; this stub casts, and such a view would fail with ClassCastException.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "Pull down to refresh");
	}

	private void setHeader(int height, String text) {
		header.getLayoutParams().height = height;
		header.setText(text);
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!refreshing && isReadyForPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		int height = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeader(height, height >= headerHeight ? "Release to refresh" : "Pull down to refresh");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (height >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				setHeader(headerHeight, "Refreshing...");
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				setHeader(0, "Pull down to refresh");
			}
			return true;
		}
		return true;
	}
}
