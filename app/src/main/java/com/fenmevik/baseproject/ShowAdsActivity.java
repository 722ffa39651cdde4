/*
 * A splash screen that shows the ad images passed in the "intentdata" extra in a ViewPager. It
 * opens DesktopActivity after a countdown or when the skip button is tapped, and it forwards at
 * once when there are no ads. 500 ms after setup the first tick is scheduled with the first item's
 * duration, and each later tick reschedules itself with 1000. After DURATION ticks, FINISH_MSG
 * goes to this activity's Handler callback. onDestroy drops pending messages and cancels the
 * timer.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmevik.baseproject.adapter.HotImageAdapter;
import com.fenmevik.baseproject.datamodel.OpenAdsItem;
import com.fenmevik.utils.ImageUtil;
import com.fenmevik.utils.Timer;

import java.util.ArrayList;
import java.util.List;

public class ShowAdsActivity extends Activity implements Handler.Callback {
	private ViewPager mViewPager = null;
	private HotImageAdapter mAdapter = null;
	private List<OpenAdsItem> mList = null;
	/**
	 * Number of ticks before finishing: one after the first item's duration, then three more at
	 * 1000 each.
	 */
	private final int DURATION = 4;
	private final int FINISH_MSG = 100;
	private Timer mTimer = null;
	/**
	 * Incremented once per tick by mTimeTask.
	 */
	private int mCurrentTime = 0;
	private Handler mHander = null;
	private Button mPassADBtn;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.showads_view);
		initView();
		setlistener();
		initData();
		super.onCreate(savedInstanceState);
	}
	private void setlistener(){
		mPassADBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending tick before sending the finish message itself.
				mTimer.cancelTime();
				mHander.sendEmptyMessage(FINISH_MSG);
			}
		});
	}
	protected void onDestroy() {
		// left before the countdown ended (back): it opens nothing any more
		mHander.removeCallbacksAndMessages(null);
		mTimer.cancelTime();
		super.onDestroy();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.showads_vp);
		mPassADBtn = (Button)findViewById(R.id.pass_ad);
		// Messages sent to this handler reach handleMessage through the Handler.Callback.
		mHander = new Handler(this);
		mTimer = new Timer();
	}

	private void initData() {
		// The extra must be a serializable List of OpenAdsItem; the cast is unchecked.
		mList = (List<OpenAdsItem>) getIntent().getSerializableExtra(
				"intentdata");
		if (mList != null && mList.size() > 0) {
			setUpImages();
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The first item's duration string is parsed as an int, and a non-numeric
					// value throws NumberFormatException.
					mTimer.startTime(mTimeTask,
								Integer.parseInt(mList.get(0).getDuration()));
				}
			}, 500);
		} else
			goToAnotherActivity(DesktopActivity.class);
	}

	/**
	 * Finishes this activity after starting the next one, so Back does not return to the splash.
	 */
	private void goToAnotherActivity(Class cls) {
		Intent itn = new Intent(ShowAdsActivity.this, cls);
		startActivity(itn);
		ShowAdsActivity.this.finish();
	}

	private void setUpImages() {
		if (mList != null) {
			ImageView imageView;
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < mList.size(); i++) {
				imageView = new ImageView(ShowAdsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setFocusableInTouchMode(false);
				// The tag holds the remote image URL, while the bitmap is decoded from the local
				// file with a 200 by 300 sampling request.
				imageView.setTag(mList.get(i).getImageurl());
				imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromFile(
						mList.get(i).getLocalurl(), 200, 300));
				imageViews.add(imageView);
			}
			mAdapter = new HotImageAdapter(imageViews);
			mViewPager.setAdapter(mAdapter);
		}
	}

	private Runnable mTimeTask = new Runnable() {
		@Override
		public void run() {
			// Traced with DURATION 4: the counter goes 1, 2 and 3 with a reschedule each time, and
			// at 4 it sends FINISH_MSG.
			mCurrentTime++;
			if (mCurrentTime >= DURATION)
				mHander.sendEmptyMessage(FINISH_MSG);
			else
				mTimer.startTime(mTimeTask, 1000);
		}
	};

	public boolean handleMessage(Message msg) {
		// Stops the timer before going on to DesktopActivity.
		if (msg.what == FINISH_MSG) {
			if (mTimer != null)
				mTimer.stopTime();
			goToAnotherActivity(DesktopActivity.class);
		}
		return false;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}
