/*
 * Callback that switches playback to a new list of sources, with an id, a title and an RTMP flag.
 */
package com.fenmevik.baseproject.ui.base;

import java.util.ArrayList;

public interface IOnPlaying {
	public void changePlay(ArrayList<String> playList, String id, String title, boolean isRTMP);
}
