// Stand-in for xUtils' BitmapUtils: loads image URLs into ImageViews off the main thread, caching
// the files under the app's cache folder (bitmaps/) and the bitmaps in memory (see standin.ImageFetcher).
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import standin.ImageFetcher;

public class BitmapUtils {
	private static final int MEMORY_BYTES = (int) (Runtime.getRuntime().maxMemory() / 4);
	private final ImageFetcher fetcher;

	public BitmapUtils(Context context) {
		fetcher = new ImageFetcher(context, null, MEMORY_BYTES);
	}

	public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig config) {
		fetcher.config = config.getBitmapConfig();
		if (config.getBitmapMaxSize() != null) {
			fetcher.maxWidth = config.getBitmapMaxSize().getWidth();
			fetcher.maxHeight = config.getBitmapMaxSize().getHeight();
		}
		if (config.isShowOriginal()) {
			fetcher.maxWidth = 0;
			fetcher.maxHeight = 0;
		}
		return this;
	}

	public BitmapUtils configThreadPoolSize(int threads) {
		fetcher.threads = threads;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		fetcher.setMemoryBytes(enabled ? MEMORY_BYTES : 0);
		return this;
	}

	public void display(ImageView view, String url) {
		fetcher.display(view, url);
	}
}
