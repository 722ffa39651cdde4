// Stand-in for afinal's FinalBitmap: loads image URLs into ImageViews off the main thread, caching
// the files in the folder it is given and the bitmaps in memory (see standin.ImageFetcher).
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import standin.ImageFetcher;

public class FinalBitmap {
	private final ImageFetcher fetcher;

	private FinalBitmap(Context context, String cachePath, int memoryBytes, int threads) {
		fetcher = new ImageFetcher(context, cachePath, memoryBytes);
		fetcher.threads = threads;
	}

	public static FinalBitmap create(Context context, String cachePath) {
		return create(context, cachePath, 0.3f, 3);
	}

	/** memoryPercent: share of the VM's heap the memory cache may use. */
	public static FinalBitmap create(Context context, String cachePath, float memoryPercent, int threads) {
		return new FinalBitmap(context, cachePath, (int) (Runtime.getRuntime().maxMemory() * memoryPercent), threads);
	}

	public static FinalBitmap create(Context context, String cachePath, int memoryBytes, int threads) {
		return new FinalBitmap(context, cachePath, memoryBytes, threads);
	}

	public FinalBitmap configLoadingImage(int resId) {
		fetcher.loadingRes = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		fetcher.failRes = resId;
		return this;
	}

	/** Bitmaps are always decoded down to the screen's size; kept for the callers. */
	public FinalBitmap configCalculateBitmapSizeWhenDecode(boolean calculate) {
		return this;
	}

	public void display(ImageView view, String url) {
		fetcher.display(view, url);
	}

	/**
	 * Clears only the memory cache; afinal's clearCache also empties the disk cache.
	 */
	public void clearCache() {
		fetcher.clearMemory();
	}
}
