package com.fenmevik.baseproject.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with pull-to-refresh: its content sits under a refresh header that opens when the
 * view is pulled down at its top. Views added to it go below the header.
 */
public class ElasticScrollView extends ScrollView {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private LinearLayout mInner;
	private RefreshHeader mHeader;
	private OnRefreshListener mRefreshListener;

	public ElasticScrollView(Context context, AttributeSet attrs) {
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
		mInner = new LinearLayout(context);
		mInner.setOrientation(LinearLayout.VERTICAL);
		mInner.addView(mHeader.getView());
		// super.addView is needed because this class's addView overloads forward to mInner, and
		// going through them would add mInner to itself.
		super.addView(mInner, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// ScrollView takes one child (the header and content holder): the others go into it.
	@Override
	public void addView(View child) {
		mInner.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		mInner.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Params are rebuilt as LinearLayout.LayoutParams because mInner is a LinearLayout; the
		// overloads without params leave mInner to supply its defaults.
		mInner.addView(child, new LinearLayout.LayoutParams(params));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		mInner.addView(child, index, new LinearLayout.LayoutParams(params));
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mHeader.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header sees each touch first and is told whether the view is at its top; when it
		// returns true, ScrollView never gets the event.
		if (mHeader.onTouchEvent(ev, getScrollY() == 0)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
