package com.fenmevik.utils;

import android.content.Context;
import android.widget.ImageView;

import com.fenmevik.common.utils.ImageLoader;

/**
 * Loads an image URL into a view through the app's shared ImageLoader (its caches and threads).
 */
public class AsyncImageLoader {
	private final ImageLoader mLoader;

	public AsyncImageLoader(Context context) {
		mLoader = ImageLoader.getInstance(context);
	}

	public void loadDrawable(String url, ImageView imageView) {
		mLoader.loadDrawable(url, imageView);
	}
}
