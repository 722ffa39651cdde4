/*
 * Wraps an activity's content so a rightward drag moves it with the finger and a long enough drag
 * closes the activity. attachToActivity must run first: it stores the activity and the content
 * view that both touch methods use. onInterceptTouchEvent decides whether a gesture is a swipe.
 * onTouchEvent then moves the content and, on release, either finishes the activity or slides the
 * content back.
 */
package com.fenmevik.baseproject.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content; dragging it to the right (unless the drag starts on an ignored
 * view) moves it with the finger, and letting go past a third of the width closes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	private Activity mActivity;
	private View mContent;
	private boolean mIsNeedSwipe = true;
	private boolean mDragging;
	/**
	 * This is the system's minimum drag distance, in pixels for this screen, before a move counts
	 * as a drag.
	 */
	private final int mTouchSlop;
	/**
	 * Down-point coordinates, local to this layout, that both touch methods measure from.
	 */
	private float mDownX, mDownY;
	private final List<View> mIgnoredViews = new ArrayList<View>();

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Moves the activity's content into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child becomes the swipeable content. It is removed before being
		// re-added because a view can have only one parent.
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this);
	}

	public void setIsNeedSwipe(Boolean isNeedSwipe) {
		mIsNeedSwipe = isNeedSwipe;
	}

	public void addIgnoreView(View v) {
		mIgnoredViews.add(v);
	}

	/**
	 * Checks the touch's raw screen point against the visible rectangle of each shown ignored
	 * view. One Rect is reused for all of them, and an empty list returns false.
	 */
	private boolean isIgnored(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// With a slop of 16 px, dx 40 and dy 15 give 40 > 16 and 40 > 30, so the gesture
			// becomes a drag. With dy 25 the test is 40 > 50, which fails, so the children keep
			// the gesture.
			if (mIsNeedSwipe && mContent != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY) * 2
					&& !isIgnored(ev)) {
				mDragging = true;
			}
			break;
		}
		// Once this returns true, the layout takes over the rest of the gesture and its children
		// stop getting its events.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		// Clamped to 0 so the content never moves left of its home position.
		float dx = Math.max(0, ev.getX() - mDownX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mContent.setTranslationX(dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// getWidth() / 3 uses integer division. A 1080 px width gives 360, so releasing at dx
			// 400 closes the activity and releasing at dx 300 springs back. A cancel always
			// springs back.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3) {
				// The content slides fully off to the right in 150 ms. Only then does the activity
				// finish, with its system animation turned off because the content has already
				// left the screen.
				mContent.animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
					@Override
					public void run() {
						mActivity.finish();
						mActivity.overridePendingTransition(0, 0);
					}
				});
			} else {
				mContent.animate().translationX(0).setDuration(150);
			}
			break;
		}
		return true;
	}
}
