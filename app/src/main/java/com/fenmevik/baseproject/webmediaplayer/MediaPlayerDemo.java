package com.fenmevik.baseproject.webmediaplayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.MediaController;
import com.fenmevik.baseproject.ui.base.VideoPlayView;

import java.util.ArrayList;

/**
 * The article's video (MIWebView's first video): a VideoPlayView with its controller that plays the
 * path given to setPath, setWidth wide and 3/4 of that high. The controller's full-screen and back
 * buttons switch it between that size and the whole (landscape) screen; the article reads
 * BaseApplication.isWebVideoFullScreen.
 */
public class MediaPlayerDemo extends Fragment {

	private View mRoot;
	private VideoPlayView mVideoView;
	private int mWidth;

	/**
	 * The VideoPlayView is given this handler. Message 9 switches to full screen, and 10 switches
	 * back to the article size.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				changeSizeType(true);
			} else if (msg.what == 10) {
				changeSizeType(false);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.webvideo_fragment, container, false);
		mVideoView = (VideoPlayView) mRoot.findViewById(R.id.surface_view);
		mVideoView.setActivity(getActivity());
		mVideoView.setMediaController(new MediaController(getActivity()));
		mVideoView.setHandler(mHandler);
		mVideoView.setLoadingView(mRoot.findViewById(R.id.video_loading), mRoot.findViewById(R.id.video_remark));
		return mRoot;
	}

	/**
	 * Call only after onCreateView, since setSize reads mRoot's layout params. Multiplying first
	 * keeps precision, e.g. 641 gives 641x480.
	 */
	public void setWidth(int width) {
		mWidth = width;
		setSize(width, width * 3 / 4);
	}

	/**
	 * Needs mVideoView, so call only after onCreateView. The one path goes in as a one-item list
	 * and again as its own argument.
	 */
	public void setPath(String path) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		mVideoView.setVideoInfo(paths, path, null, false);
	}

	/** true: the whole screen, turned to landscape; false: back to the article's size, portrait */
	public void changeSizeType(boolean fullScreen) {
		BaseApplication.isWebVideoFullScreen = fullScreen;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (fullScreen) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// dm is read before the rotation applies, so the shorter side is taken as the
			// landscape height.
			setSize(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(dm.widthPixels, dm.heightPixels));
			mVideoView.setVideoLayout(4, -1);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// mWidth is 0 until setWidth has been called.
			setSize(mWidth, mWidth * 3 / 4);
			mVideoView.setVideoLayout(1, 0);
		}
	}

	private void setSize(int width, int height) {
		ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mRoot.setLayoutParams(lp);
	}

	@Override
	public void onPause() {
		mVideoView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mVideoView.releaseAll();
		super.onDestroy();
	}
}
