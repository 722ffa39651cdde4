/*
 * PagerAdapter whose pages are views made beforehand. Each page object is the view itself, which
 * is why isViewFromObject compares by identity.
 */
package com.fenmevik.baseproject.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter over a fixed list of page views, with optional page titles for a tab indicator.
 */
public class DataPageAdapter extends PagerAdapter {
	private ArrayList<? extends View> mViews;
	private ArrayList<String> mTitles;

	public DataPageAdapter(ArrayList<? extends View> views) {
		// The list is kept as given, so its size is the page count. Callers must call
		// notifyDataSetChanged after changing it.
		mViews = views;
	}

	public void setTitleList(ArrayList<String> titles) {
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Gives null when no titles were set or when there are fewer titles than pages.
		return mTitles != null && position < mTitles.size() ? mTitles.get(position) : null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A reused view may still sit in an old container. It is detached first because a view can
		// have only one parent, and addView would fail otherwise.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
