// Shared by the image-loader stand-ins (afinal FinalBitmap, xUtils BitmapUtils): fetches a URL off
// the main thread, keeps the bytes in a cache folder and the decoded bitmap in memory, and sets it
// on the view on the main thread unless the view has since been given another URL.
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
	private final File cacheDir;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private LruCache<String, Bitmap> memory;
	private ExecutorService executor;
	public int threads = 3;
	public int loadingRes;
	public int failRes;
	public int maxWidth;
	public int maxHeight;
	public Bitmap.Config config = Bitmap.Config.ARGB_8888;

	public ImageFetcher(Context context, String cachePath, int memoryBytes) {
		File appCache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		cacheDir = cachePath != null ? new File(cachePath) : new File(appCache, "bitmaps");
		maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		maxHeight = context.getResources().getDisplayMetrics().heightPixels;
		setMemoryBytes(memoryBytes);
	}

	/** 0 turns the memory cache off. */
	public void setMemoryBytes(int bytes) {
		memory = bytes <= 0 ? null : new LruCache<String, Bitmap>(bytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void clearMemory() {
		if (memory != null) {
			memory.evictAll();
		}
	}

	public void display(final ImageView view, final String url) {
		synchronized (wanted) {
			wanted.put(view, url);
		}
		Bitmap cached = memory != null && url != null ? memory.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (loadingRes != 0) {
			view.setImageResource(loadingRes);
		} else {
			view.setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			show(view, url, null);
			return;
		}
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threads);
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(fetch(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null && memory != null) {
					memory.put(url, bitmap);
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					public void run() {
						show(view, url, result);
					}
				});
			}
		});
	}

	private void show(ImageView view, String url, Bitmap bitmap) {
		synchronized (wanted) {
			String now = wanted.get(view);
			if (now == null ? url != null : !now.equals(url)) {
				return;
			}
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (failRes != 0) {
			view.setImageResource(failRes);
		}
	}

	private File fetch(String url) throws Exception {
		cacheDir.mkdirs();
		File file = new File(cacheDir, md5(url));
		if (file.length() > 0) {
			return file;
		}
		File part = new File(cacheDir, file.getName() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
		part.renameTo(file);
		return file;
	}

	private Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		while ((maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth)
				|| (maxHeight > 0 && opts.outHeight / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
