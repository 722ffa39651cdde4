package com.fenmevik.baseproject.ui.base;

/**
 * Holds the listener through which a screen asks its host to open the side menu.
 */
public class FlipperLayout {

	/**
	 * open takes no arguments, so how the menu opens is left to the implementing host.
	 */
	public interface OnOpenListener {
		void open();
	}
}
