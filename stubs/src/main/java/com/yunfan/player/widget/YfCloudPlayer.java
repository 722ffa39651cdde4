// Replacement for the Yunfan cloud player (com.yunfan.player.widget.YfCloudPlayer), which can't be
// had: it plays through android.media.MediaPlayer and hands its events on to the listeners below.
// Info codes are MediaPlayer's (701 buffering start, 702 buffering end). It keeps the player's state
// itself, so that start or pause before the stream is prepared does nothing and stop while preparing
// drops the preparation, where MediaPlayer would throw.
package com.yunfan.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class YfCloudPlayer {

	public interface OnPreparedListener {
		void onPrepared(YfCloudPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(YfCloudPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(YfCloudPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(YfCloudPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(YfCloudPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(YfCloudPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(YfCloudPlayer mp, int width, int height);
	}

	public static class Factory {
		/** decodeMode 0 decodes in software, 1 in hardware; MediaPlayer chooses its decoder itself. */
		public static YfCloudPlayer createPlayer(Context context, int decodeMode) {
			return new YfCloudPlayer();
		}
	}

	private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
			PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

	private final MediaPlayer mPlayer = new MediaPlayer();
	private int mState = IDLE;
	private OnPreparedListener mOnPrepared;
	private OnCompletionListener mOnCompletion;
	private OnErrorListener mOnError;
	private OnInfoListener mOnInfo;
	private OnBufferingUpdateListener mOnBufferingUpdate;
	private OnSeekCompleteListener mOnSeekComplete;

	private YfCloudPlayer() {
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mState = PREPARED;
				if (mOnPrepared != null)
					mOnPrepared.onPrepared(YfCloudPlayer.this);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mState != ERROR)
					mState = COMPLETED;
				if (mOnCompletion != null)
					mOnCompletion.onCompletion(YfCloudPlayer.this);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mState = ERROR;
				return mOnError != null && mOnError.onError(YfCloudPlayer.this, what, extra);
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfo != null && mOnInfo.onInfo(YfCloudPlayer.this, what, extra);
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdate != null)
					mOnBufferingUpdate.onBufferingUpdate(YfCloudPlayer.this, percent);
			}
		});
		mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				if (mOnSeekComplete != null)
					mOnSeekComplete.onSeekComplete(YfCloudPlayer.this);
			}
		});
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnError = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfo = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdate = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mOnSeekComplete = l;
	}

	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
		mState = INITIALIZED;
	}

	public void setDisplay(SurfaceHolder holder) {
		if (mState != END)
			mPlayer.setDisplay(holder);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
		mState = PREPARING;
	}

	private boolean isPrepared() {
		return mState == PREPARED || mState == STARTED || mState == PAUSED || mState == COMPLETED;
	}

	public void start() {
		if (isPrepared()) {
			mPlayer.start();
			mState = STARTED;
		}
	}

	public void pause() {
		if (mState == STARTED || mState == PAUSED) {
			mPlayer.pause();
			mState = PAUSED;
		}
	}

	public void stop() {
		if (isPrepared() || mState == STOPPED) {
			mPlayer.stop();
			mState = STOPPED;
		} else if (mState == PREPARING) {
			mPlayer.reset();
			mState = IDLE;
		}
	}

	public void reset() {
		if (mState != END) {
			mPlayer.reset();
			mState = IDLE;
		}
	}

	public void release() {
		mPlayer.release();
		mState = END;
	}

	public boolean isPlaying() {
		return mState == STARTED && mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return isPrepared() || mState == STOPPED ? mPlayer.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return isPrepared() || mState == STOPPED ? mPlayer.getDuration() : 0;
	}

	public void seekTo(long msec) {
		if (isPrepared())
			mPlayer.seekTo((int) msec);
	}
}
