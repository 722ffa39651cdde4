// Stand-in for xUtils' bitmap.BitmapDisplayConfig: how BitmapUtils decodes what it displays.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.util.Size;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private Size bitmapMaxSize;
	private boolean showOriginal;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public Size getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public void setBitmapMaxSize(Size bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
