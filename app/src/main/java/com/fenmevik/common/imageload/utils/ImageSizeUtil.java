package com.fenmevik.common.imageload.utils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 根据ImageView的大小计算图片的压缩比例
 */
public class ImageSizeUtil {
	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * The size the view shows an image at: its laid-out size, else its layout size, else its
	 * maximum size, else the screen's.
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize size = new ImageSize();
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are negative, so such layout sizes fall through to the
		// maximum or the screen.
		size.width = pick(imageView.getWidth(), lp == null ? 0 : lp.width, imageView.getMaxWidth(), dm.widthPixels);
		size.height = pick(imageView.getHeight(), lp == null ? 0 : lp.height, imageView.getMaxHeight(), dm.heightPixels);
		return size;
	}

	private static int pick(int laidOut, int layout, int max, int screen) {
		if (laidOut > 0) {
			return laidOut;
		}
		if (layout > 0) {
			return layout;
		}
		// An unset maximum reads as Integer.MAX_VALUE and is treated like none.
		return max > 0 && max < Integer.MAX_VALUE ? max : screen;
	}

	/**
	 * The power of two to divide the image's sides by so it is still at least the wanted size,
	 * e.g. 1600x1200 for 400x300 gives 4.
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Returns 1 when either side is less than twice the wanted size, e.g. 799x600 for 400x300.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
