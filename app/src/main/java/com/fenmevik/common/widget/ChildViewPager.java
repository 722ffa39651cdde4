package com.fenmevik.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenmevik.baseproject.ui.base.MViewPager;

/**
 * ViewPager inside a list (the hot-image header): it keeps horizontal drags from the list and
 * reports a tap as a single touch.
 */
public class ChildViewPager extends MViewPager {
	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	private float mDownX, mDownY;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(final OnSingleTouchListener listener) {
		setOnSimpleClickListener(new onSimpleClickListener() {
			@Override
			public void setOnSimpleClickListenr(int position) {
				listener.onSingleTouch();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// A mostly vertical drag belongs to the list.
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - mDownX) >= Math.abs(ev.getY() - mDownY));
		}
		return super.dispatchTouchEvent(ev);
	}
}
