package com.fenmevik.baseproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenmevik.baseproject.ui.base.VideoPlayView;

/**
 * MainPlayer's screen receiver: pauses the video when the screen turns off and plays it again once
 * the user unlocks (ACTION_USER_PRESENT), not on screen on.
 */
public class ScreemBroadcast extends BroadcastReceiver {

	private VideoPlayView mVideoView;

	public ScreemBroadcast(VideoPlayView videoView) {
		mVideoView = videoView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Assumes every delivered intent has an action; any action other than these two is
		// ignored.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			mVideoView.pause();
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			mVideoView.resume();
		}
	}
}
