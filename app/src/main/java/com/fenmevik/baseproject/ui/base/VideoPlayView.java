package com.fenmevik.baseproject.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenmevik.baseproject.R;
import com.fenmevik.utils.TelInfo;
import com.yunfan.player.widget.YfCloudPlayer;

import java.util.ArrayList;

/**
 * The video surface of the news player (MainPlayer), the live page (Live) and the article video
 * (MediaPlayerDemo). It plays one stream of a list (index 0 low quality, 1 high) through
 * YfCloudPlayer and drives the MediaController bar: the small bar's full-screen button sends the
 * host's handler what 9 and the full bar's back button what 10; the host turns the screen and
 * calls setVideoLayout. Without a network it releases the stream and sends what 20; a pushed
 * video that ends sends what 24.
 */
public class VideoPlayView extends SurfaceView implements IOnPlaying, MediaController.MediaPlayerControl,
		SurfaceHolder.Callback {

	/**
	 * The values are the what codes the host's handler acts on, so changing one here breaks that
	 * handler.
	 */
	private static final int FULL_SCREEN = 9;
	private static final int SMALL_SCREEN = 10;
	private static final int NO_NETWORK = 20;
	private static final int PUSH_EXIT = 24;
	/** setVideoLayout: fill the parent (full screen); any other value keeps the layout's size */
	private static final int VIDEO_LAYOUT_FULL = 4;

	private Activity mActivity;
	private Handler mHandler;
	private MediaController mMediaController;
	private View mLoadingView;
	private View mRemarkView;
	private YfCloudPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;

	private ArrayList<String> mPaths;
	/**
	 * Index into mPaths: 0 low, 1 high. It survives setInfo so a new list plays in the chosen
	 * quality, and falls back to 0 when the new list is null or shorter.
	 */
	private int mQuality = 0;
	private String mTitle;
	private boolean mIsTv;
	private boolean mIsLive;
	private boolean mIsPush;
	private boolean mFullScreen;
	/**
	 * Read by onPrepared to decide whether to start. pause clears it so a stream still preparing
	 * does not start after the user paused.
	 */
	private boolean mPlayWhenPrepared;
	/**
	 * Set once the loss is reported, so repeated connectivity broadcasts do not send NO_NETWORK
	 * again. openVideo clears it once a network is found.
	 */
	private boolean mNoNetworkTold;
	/**
	 * Position saved by releasePlayer for a non-live stream and applied after the next prepare, so
	 * a quality change or resume continues from the same point.
	 */
	private long mSeekWhenPrepared;
	private int mBufferPercent;
	/**
	 * Layout size saved on entering full screen and put back on leaving it.
	 */
	private int mSmallWidth, mSmallHeight;

	private boolean mReceiverRegistered;
	/**
	 * Acts only while a player exists, so a lost network releases the stream at most once through
	 * tellNoNetwork.
	 */
	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPlayer != null && !TelInfo.isNetAvailable(context)) {
				tellNoNetwork();
			}
		}
	};

	public VideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The callbacks hand the holder to the player; without them the video has no display.
		getHolder().addCallback(this);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/** true: a live stream (no seeking, no position kept when it is released) */
	public void setMode(boolean isLive) {
		mIsLive = isLive;
	}

	public void setIsPush(boolean isPush) {
		mIsPush = isPush;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		// The controller calls back into this view for play, pause, seek and position.
		mMediaController.setMediaPlayer(this);
		mMediaController.setonQualityChange(new MediaQuality_Pop.onQualityChanged() {
			@Override
			public void onChange(int index) {
				changeQuality(index);
			}
		});
	}

	/** loading: shown while the stream opens or buffers; remark: the cover shown until it plays */
	public void setLoadingView(View loading, View remark) {
		mLoadingView = loading;
		mRemarkView = remark;
	}

	public void setLoadingVisibiltiy(boolean visible) {
		int v = visible ? View.VISIBLE : View.GONE;
		if (mLoadingView != null)
			mLoadingView.setVisibility(v);
		if (mRemarkView != null)
			mRemarkView.setVisibility(v);
	}

	public void setPauseAndShowBroadcast(boolean isHasBroadcast) {
		mMediaController.setPauseShowBroadcast(isHasBroadcast);
	}

	/**
	 * Sets what to play and opens it; a news video starts when it is prepared, a TV channel is only
	 * prepared (the controller's play button or changePlay starts it).
	 */
	public void setVideoInfo(ArrayList<String> paths, String id, String title, boolean isTv) {
		setInfo(paths, title, isTv);
		openVideo(!isTv);
	}

	@Override
	public void changePlay(ArrayList<String> playList, String id, String title, boolean isRTMP) {
		setInfo(playList, title, isRTMP);
		openVideo(true);
	}

	private void setInfo(ArrayList<String> paths, String title, boolean isTv) {
		// Released before mSeekWhenPrepared is zeroed, because releasePlayer saves the old
		// position into it; the reverse order would seek the new video to the old one's position.
		releasePlayer();
		mSeekWhenPrepared = 0;
		mPaths = paths;
		mTitle = title;
		mIsTv = isTv;
		// A high quality index left from the last list becomes 0 when the new list has a single
		// path.
		if (mPaths == null || mQuality >= mPaths.size())
			mQuality = 0;
		attachController(mFullScreen);
	}

	private void attachController(boolean full) {
		if (mMediaController == null)
			return;
		mMediaController.hide();
		if (mActivity != null)
			mMediaController.setActivity(mActivity);
		mMediaController.setAnchorView(this, 0, full, mIsTv);
		mMediaController.setFileName(mTitle);
		// The small bar only wires its zoom button; the full bar wires back and the two quality
		// buttons.
		if (!full) {
			mMediaController.getZoomView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMediaController.hide();
					if (mHandler != null)
						mHandler.sendEmptyMessage(FULL_SCREEN);
				}
			});
		} else {
			mMediaController.getGobackView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMediaController.hide();
					if (mHandler != null)
						mHandler.sendEmptyMessage(SMALL_SCREEN);
				}
			});
			mMediaController.getLowStream().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMediaController.onChange(0);
				}
			});
			mMediaController.getHightStream().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMediaController.onChange(1);
				}
			});
		}
	}

	private void changeQuality(int index) {
		// Nothing happens with no list, an index past the end, or the current quality, so picking
		// the shown quality does not reopen the stream.
		if (mPaths == null || index >= mPaths.size() || index == mQuality)
			return;
		mQuality = index;
		// The quality icons are only on the full bar.
		if (mFullScreen) {
			mMediaController.getHightStream().setImageResource(
					index == 1 ? R.drawable.hight_stream_selected : R.drawable.hight_stream_noraml);
			mMediaController.getLowStream().setImageResource(
					index == 0 ? R.drawable.low_stream_selected : R.drawable.low_stream_noraml);
		}
		// Releasing saves the position first (not for live), so the other quality resumes at the
		// same point.
		releasePlayer();
		openVideo(true);
	}

	private void openVideo(boolean play) {
		// With no paths the call does nothing, and a player already playing is left running.
		if (mPaths == null || mPaths.isEmpty())
			return;
		releasePlayer();
		// Checked before a player is created, so nothing is opened offline.
		if (!TelInfo.isNetAvailable(getContext())) {
			tellNoNetwork();
			return;
		}
		mNoNetworkTold = false;
		mPlayWhenPrepared = play;
		mBufferPercent = 0;
		setLoadingVisibiltiy(true);
		mPlayer = YfCloudPlayer.Factory.createPlayer(getContext(), 1);
		mPlayer.setOnPreparedListener(new YfCloudPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(YfCloudPlayer mp) {
				setLoadingVisibiltiy(false);
				// Seeks before start so playback begins at the saved point; zeroed so a later
				// prepare starts from the beginning.
				if (mSeekWhenPrepared > 0)
					mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
				if (mPlayWhenPrepared)
					mp.start();
				if (mMediaController != null)
					mMediaController.show();
			}
		});
		mPlayer.setOnInfoListener(new YfCloudPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(YfCloudPlayer mp, int what, int extra) {
				// 701: buffering started, 702: buffering finished
				if (mLoadingView != null && (what == 701 || what == 702))
					mLoadingView.setVisibility(what == 701 ? View.VISIBLE : View.GONE);
				return false;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new YfCloudPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(YfCloudPlayer mp, int percent) {
				mBufferPercent = percent;
			}
		});
		mPlayer.setOnErrorListener(new YfCloudPlayer.OnErrorListener() {
			@Override
			public boolean onError(YfCloudPlayer mp, int what, int extra) {
				playFailed();
				// true marks the error handled; playFailed has already released the player.
				return true;
			}
		});
		mPlayer.setOnCompletionListener(new YfCloudPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(YfCloudPlayer mp) {
				if (mMediaController != null)
					mMediaController.show(0);
				if (mIsPush && mHandler != null)
					mHandler.sendEmptyMessage(PUSH_EXIT);
			}
		});
		mPlayer.setOnSeekCompleteListener(mMediaController);
		try {
			mPlayer.setDataSource(mPaths.get(mQuality));
			// With no surface yet, surfaceCreated sets the display later.
			if (mSurfaceHolder != null)
				mPlayer.setDisplay(mSurfaceHolder);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			playFailed();
		}
	}

	private void playFailed() {
		releasePlayer();
		setLoadingVisibiltiy(false);
		Toast.makeText(getContext(), R.string.playfail, Toast.LENGTH_SHORT).show();
	}

	private void tellNoNetwork() {
		// Reports once until openVideo finds a network again.
		if (!mNoNetworkTold) {
			setNoNetwork();
			if (mHandler != null)
				mHandler.sendEmptyMessage(NO_NETWORK);
		}
	}

	/** The host knows there is no network: the stream is released and the loading views hidden. */
	public void setNoNetwork() {
		// Set here too, so a host that reports the loss itself gets no NO_NETWORK message back.
		mNoNetworkTold = true;
		releasePlayer();
		setLoadingVisibiltiy(false);
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			// Live streams keep no position. A position of 0 is not saved, so a position saved
			// earlier survives a release that happens before playback began.
			if (!mIsLive && mPlayer.getCurrentPosition() > 0)
				mSeekWhenPrepared = mPlayer.getCurrentPosition();
			mPlayer.release();
			// Cleared so every caller's null check tells whether a player exists.
			mPlayer = null;
		}
	}

	/** Stops and releases the stream; resume opens it again. */
	public void releaseAll() {
		releasePlayer();
		if (mMediaController != null)
			mMediaController.hide();
		if (mLoadingView != null)
			mLoadingView.setVisibility(View.GONE);
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			releasePlayer();
		}
	}

	/** Plays again after pause, or opens the current stream again once it was released. */
	public void resume() {
		start();
	}

	@Override
	public void start() {
		if (mPlayer == null) {
			// With no player (released, failed or offline) the current path is opened again, at
			// the saved position.
			openVideo(true);
		} else {
			// Set so a player still preparing starts once it is ready.
			mPlayWhenPrepared = true;
			mPlayer.start();
		}
		if (mMediaController != null)
			mMediaController.updatePausePlay();
	}

	@Override
	public void pause() {
		mPlayWhenPrepared = false;
		if (mPlayer != null)
			mPlayer.pause();
		if (mMediaController != null)
			mMediaController.updatePausePlay();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public long getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(long pos) {
		if (mPlayer != null)
			mPlayer.seekTo(pos);
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return !mIsLive;
	}

	@Override
	public boolean canSeekForward() {
		return !mIsLive;
	}

	@Override
	public boolean isHightSteam() {
		return mQuality == 1;
	}

	@Override
	public boolean hasHightSteam() {
		// A second path means a high quality stream is available.
		return mPaths != null && mPaths.size() > 1;
	}

	/**
	 * layout 4 fills the parent (full screen, full controller bar); any other value gives back the
	 * size from the layout and the small bar. The surface fills its box, so the aspect ratio is not
	 * used.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		boolean full = layout == VIDEO_LAYOUT_FULL;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Saved only on the change from small to full, so a second full-screen call does not
		// overwrite the small size with MATCH_PARENT.
		if (full && !mFullScreen) {
			mSmallWidth = lp.width;
			mSmallHeight = lp.height;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else if (!full && mFullScreen) {
			lp.width = mSmallWidth;
			lp.height = mSmallHeight;
		}
		setLayoutParams(lp);
		mFullScreen = full;
		attachController(full);
	}

	public void setSmallScreen() {
		if (mFullScreen)
			setVideoLayout(1, 0);
	}

	public void hideContoller() {
		if (mMediaController != null)
			mMediaController.hide();
	}

	public void toggleMediaControlsVisiblity() {
		if (mMediaController.isShowing()) {
			mMediaController.hide();
		} else {
			mMediaController.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null)
			toggleMediaControlsVisiblity();
		// Consumes every touch so the view keeps the gesture; only the press toggles the bar.
		return true;
	}

	/** The full-screen bar moves its volume bar with the volume keys. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && mMediaController != null
				&& mMediaController.onKeyDown(event.getKeyCode(), event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	/** Watches the network while the activity shows the video. */
	public void registerReceiver(Activity activity) {
		if (!mReceiverRegistered) {
			// The flag prevents a second registration and an unregister of a receiver that is not
			// registered, which throws IllegalArgumentException.
			activity.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mReceiverRegistered = true;
		}
	}

	public void unRegisterReceiver(Activity activity) {
		if (mReceiverRegistered) {
			activity.unregisterReceiver(mNetReceiver);
			mReceiverRegistered = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// A player created before the surface gets its display here.
		if (mPlayer != null)
			mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		// Only the display is detached; the player is kept, and surfaceCreated attaches the new
		// surface.
		if (mPlayer != null)
			mPlayer.setDisplay(null);
	}
}
