package com.fenmevik.baseproject.interfaces;

/**
 * Tells the host that the video paused or resumed.
 */
public interface VideoViewCallback {
	void onVideoPause();

	void onVideoResume();
}
