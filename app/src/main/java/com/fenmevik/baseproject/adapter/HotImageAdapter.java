package com.fenmevik.baseproject.adapter;

import android.widget.ImageView;

import com.fenmevik.baseproject.views.DataPageAdapter;

import java.util.ArrayList;

/**
 * Pager over ready ImageViews, one page each (ads, hot pictures).
 */
public class HotImageAdapter extends DataPageAdapter {
	public HotImageAdapter(ArrayList<ImageView> imageViews) {
		super(imageViews);
	}
}
