/*
 * ViewPager that treats a touch released close to where it went down as a tap on the current page.
 * It records the down point in dispatchTouchEvent and measures the release against it. Every event
 * is still passed on to normal paging.
 */
package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that tells a listener which page was tapped (a touch that did not move).
 */
public class MViewPager extends ViewPager {
	public interface onSimpleClickListener {
		/**
		 * Receives the index of the page showing when the tap ended.
		 */
		public void setOnSimpleClickListenr(int position);
	}

	private onSimpleClickListener mSimpleClickListener;
	/**
	 * The system's drag threshold in pixels. Travel under it on both axes counts as a tap.
	 */
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		mSimpleClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent gets every event of the gesture, even those that the pages or the
		// paging itself consume, so taps on clickable children are seen too.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSimpleClickListener != null
				&& Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
			// This reports getCurrentItem(), the page the pager shows, not a page worked out from
			// the touch point.
			mSimpleClickListener.setOnSimpleClickListenr(getCurrentItem());
		}
		// The event always continues down, so swiping and child clicks work as before.
		return super.dispatchTouchEvent(ev);
	}
}
