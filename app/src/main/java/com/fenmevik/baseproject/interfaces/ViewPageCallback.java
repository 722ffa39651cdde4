package com.fenmevik.baseproject.interfaces;

/**
 * Tells the host which page of a column's pager is showing.
 */
public interface ViewPageCallback {
	void onPageChanged(int currentPageIndex);
}
