package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fenmevik.baseproject.R;

/**
 * Pull-to-refresh header shared by CustomListView and ElasticScrollView: pulling down at the top
 * opens it with the finger; released past its full height it shows "refreshing" and calls
 * onRefresh, until complete().
 */
class RefreshHeader {
	interface Callback {
		void onRefresh();
	}

	private final View mRoot;
	private final View mContent;
	private final View mProgress;
	private final TextView mTip;
	private final int mHeight;
	private final int mTouchSlop;
	private Callback mCallback;
	private boolean mEnabled = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	RefreshHeader(Context context) {
		mRoot = LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, null);
		mContent = mRoot.findViewById(R.id.pull_header_content);
		mProgress = mRoot.findViewById(R.id.pull_header_progress);
		mTip = (TextView) mRoot.findViewById(R.id.pull_header_tip);
		mHeight = context.getResources().getDimensionPixelSize(R.dimen.widget_pull_header_height);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	View getView() {
		return mRoot;
	}

	void setCallback(Callback callback) {
		mCallback = callback;
	}

	void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * @param atTop whether the list or scroll view shows its top
	 * @return whether the pull used up this event
	 */
	boolean onTouchEvent(MotionEvent ev, boolean atTop) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only on a downward move past the touch slop, while at the top and not
			// refreshing. mDownY is reset there, so the slop distance does not count toward the
			// header height.
			if (!mPulling && mEnabled && !mRefreshing && atTop && ev.getY() - mDownY > mTouchSlop) {
				mPulling = true;
				mDownY = ev.getY();
			}
			if (mPulling) {
				int height = pulledHeight(ev);
				// The tip switches to "release" once the header reaches its full height.
				show(height, height >= mHeight ? R.string.widget_release_refresh : R.string.widget_pull_refresh);
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				return false;
			}
			mPulling = false;
			// A cancel, or a release short of the full height, collapses the header without
			// refreshing.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledHeight(ev) >= mHeight) {
				mRefreshing = true;
				show(mHeight, R.string.widget_refreshing);
				if (mCallback != null) {
					mCallback.onRefresh();
				}
			} else {
				show(0, R.string.widget_pull_refresh);
			}
			return true;
		}
		// Other actions, such as extra pointers, report whether a pull is under way.
		return mPulling;
	}

	/**
	 * Must be called when the refresh ends. Until then, new pulls are refused.
	 */
	void complete() {
		mRefreshing = false;
		show(0, R.string.widget_pull_refresh);
	}

	private int pulledHeight(MotionEvent ev) {
		// The header opens by half the finger's travel.
		return (int) Math.max(0, (ev.getY() - mDownY) / 2);
	}

	private void show(int height, int tip) {
		mContent.getLayoutParams().height = height;
		mContent.requestLayout();
		mTip.setText(tip);
		mProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}
}
