package com.fenmevik.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenmevik.common.imageload.utils.DownloadImgUtils;
import com.fenmevik.common.imageload.utils.ImageSizeUtil;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：后台线程下载到缓存目录，按ImageView的大小解码，放进内存缓存，再在主线程显示。
 * A view that is given another URL before its image arrives keeps the newer one.
 */
public class ImageLoader {
	private static ImageLoader mInstance;

	private final File mCacheDir;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> mMemoryCache;
	private int mDefaultRes;

	private ImageLoader(Context context) {
		File dir = context.getExternalCacheDir();
		mCacheDir = new File(dir != null ? dir : context.getCacheDir(), "images");
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoader(context.getApplicationContext());
		}
		return mInstance;
	}

	/** defaultRes is shown while an image loads and when it can't be had. */
	public void initBitmapLoader(Context context, int defaultRes) {
		mDefaultRes = defaultRes;
	}

	public void loadBitmaps(ImageView imageView, String url) {
		loadDrawable(url, imageView);
	}

	public void loadDrawable(final String url, final ImageView imageView) {
		synchronized (mWanted) {
			mWanted.put(imageView, url);
		}
		Bitmap cached = url == null ? null : mMemoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (mDefaultRes != 0) {
			imageView.setImageResource(mDefaultRes);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, size);
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mWanted) {
							if (!url.equals(mWanted.get(imageView))) {
								return;
							}
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, ImageSizeUtil.ImageSize size) {
		mCacheDir.mkdirs();
		File file = new File(mCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		if (!file.exists() && !DownloadImgUtils.downloadImgByUrl(url, file)) {
			file.delete();
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, size.width, size.height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
