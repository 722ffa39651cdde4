package com.lorlenia.tv.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.Volley;

public class LruImageCache implements ImageCache {

	private static ImageLoader mImageLoader;
	private final LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Private, so getImageLoader() creates the only instance and one memory cache serves the whole
	 * app.
	 */
	private LruImageCache() {
		// An eighth of the heap, counted in bytes of bitmap pixels; the least recently used go first.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in bytes, matching maxSize. A 64x48 ARGB_8888 bitmap has 256-byte rows,
				// so it counts as 12288.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * One loader for the whole app, on a queue bound to the application context.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if (mImageLoader == null) {
			synchronized (LruImageCache.class) {
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()),
							new LruImageCache());
				}
			}
		}
		return mImageLoader;
	}

	@Override
	public Bitmap getBitmap(String url) {
		// The key is whatever ImageLoader passes in. Volley builds it from the URL and the
		// requested size, so it need not be the bare URL.
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}
}
