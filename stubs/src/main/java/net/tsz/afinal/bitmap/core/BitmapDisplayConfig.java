// Stand-in for afinal's bitmap.core.BitmapDisplayConfig: the wanted size of a displayed bitmap.
package net.tsz.afinal.bitmap.core;

/**
 * Only stores the sizes; afinal's class also returns them through getters.
 */
public class BitmapDisplayConfig {
	private int bitmapWidth;
	private int bitmapHeight;

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
