/*
 * Callback a grid adapter uses to tell its host how many items are selected.
 */
package com.fenmevik.common.showimages;

public interface GalleryItemCallback {
	void updateSelectCount(int selectCount);
}
