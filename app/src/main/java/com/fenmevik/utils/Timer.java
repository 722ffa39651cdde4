package com.fenmevik.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdown timer: startTime runs the task once on the main thread after ms milliseconds (the
 * task calls startTime again to go on). pauseUpdateTime holds back a run still due;
 * resumeUpdateTime lets it run a full interval later. stopTime drops the due run, cancelTime the
 * task as well.
 */
public class Timer {
	/**
	 * Bound to the main looper, so the task always runs on the main thread, whichever thread calls
	 * startTime.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTask;
	private int mDelay;
	private boolean mPending;
	private boolean mPaused;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Cleared before the task runs, so a startTime call made from inside the task marks
			// the next run as due.
			mPending = false;
			if (mTask != null) {
				mTask.run();
			}
		}
	};

	public void startTime(Runnable task, int ms) {
		mTask = task;
		mDelay = ms;
		mPending = true;
		// Dropping the queued tick first keeps at most one run pending.
		mHandler.removeCallbacks(mTick);
		// While paused, the run is only marked due; resumeUpdateTime posts it.
		if (!mPaused) {
			mHandler.postDelayed(mTick, ms);
		}
	}

	public void pauseUpdateTime() {
		mPaused = true;
		mHandler.removeCallbacks(mTick);
	}

	public void resumeUpdateTime() {
		mPaused = false;
		if (mPending) {
			mHandler.removeCallbacks(mTick);
			// The delay restarts in full; time already waited before the pause is not counted.
			mHandler.postDelayed(mTick, mDelay);
		}
	}

	public void stopTime() {
		mHandler.removeCallbacks(mTick);
		mPending = false;
	}

	public void cancelTime() {
		stopTime();
		mTask = null;
	}
}
