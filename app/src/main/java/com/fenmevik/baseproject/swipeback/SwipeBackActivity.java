/*
 * Base activity whose content can be swiped right to close, with slide animations on opening and
 * closing screens. In onCreate it builds a SwipeBackLayout and hands it the window, then passes
 * swipe on/off and ignored views straight to that layout, which does all the touch handling.
 */
package com.fenmevik.baseproject.swipeback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmevik.baseproject.R;

/**
 * 带滑动返回功能的Activity基类（SwipeBackFragmentActivity 的 Activity 版）。
 */
public class SwipeBackActivity extends Activity {
	protected SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with no parent; attachToActivity then moves the window's current
		// first child into it and adds it to the decor in that child's place.
		mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
		mSwipeBackLayout.attachToActivity(this);
	}

	/**
	 * isNeedSwipe must not be null, because the layout unboxes it into a boolean.
	 */
	public void setSwipe(Boolean isNeedSwipe) {
		mSwipeBackLayout.setIsNeedSwipe(isNeedSwipe);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The new screen slides in from the right while this one stays where it is.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	public void addIgnoreView(View v) {
		mSwipeBackLayout.addIgnoreView(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed so that it sets the closing animation: nothing
		// enters, and this screen slides out to the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
