package com.fenmevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.common.imageload.utils.DownloadImgUtils;
import com.fenmevik.common.imageload.utils.ImageSizeUtil;

import java.io.File;

/**
 * Image helpers: advert pictures cached by URL, and picture decoding sized to a requested area.
 */
public class ImageUtil {
	/**
	 * Downloads an advert picture into the adverts folder (BaseApplication.mAdsCachePath).
	 *
	 * @return the local file's path, or null when the download failed
	 */
	public static String processAdsBitmap(String url, Context context) {
		File dir = new File(BaseApplication.mAdsCachePath);
		dir.mkdirs();
		// The same URL always maps to the same file name, so a repeat download writes over the
		// earlier copy; the length suffix keeps two URLs with equal hash codes apart unless their
		// lengths also match.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		if (DownloadImgUtils.downloadImgByUrl(url, file)) {
			return file.getAbsolutePath();
		}
		// Whatever the failed download left behind is removed so it is never taken for a cached
		// picture.
		file.delete();
		return null;
	}

	/** Decodes a picture file shrunk by a power of two while still at least reqWidth x reqHeight; null if unreadable. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixel memory is used and decodeFile returns
		// null here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, reqWidth, reqHeight);
		// It must be reset, or the second decode would also return no bitmap.
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
