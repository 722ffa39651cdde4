/*
 * Exercises two scroll views through direct scroll and touch calls: WaterFall's load-more callback
 * at its bottom, and MHorizontalScrollView's drag and snap over equal cells. Each test builds its
 * view in a fresh activity and idles the main looper so layout has run before scrolling. The
 * callbacks record into the loads and mode fields.
 */
package com.fenmevik.baseproject.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterFallTest {
	private int loads;

	@Test
	public void asksForMoreAtTheBottomOncePerLoad() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WaterFall fall = new WaterFall(activity, null);
		// A single child 3000 px tall makes the content taller than the activity window, so the
		// view can scroll toward its bottom.
		fall.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3000));
		fall.setILoadMore(new WaterFall.ILoadMore() {
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(fall);
		shadowOf(Looper.getMainLooper()).idle();

		fall.scrollTo(0, 1000);
		assertEquals(0, loads);
		// Reaching the bottom twice before onRefreshComplete gives one call. Moving up to 2000 and
		// back does not ask again while a load is pending.
		fall.scrollTo(0, 3000);
		fall.scrollTo(0, 2000);
		fall.scrollTo(0, 3000);
		assertEquals(1, loads);
		fall.onRefreshComplete();
		// After onRefreshComplete, the next arrival at the bottom asks again and brings the count
		// to 2.
		fall.scrollTo(0, 2000);
		fall.scrollTo(0, 3000);
		assertEquals(2, loads);
	}

	private int mode;

	/** MHorizontalScrollView: six quarter-width cells; a forwarded drag scrolls, the release snaps to a cell. */
	@Test
	public void horizontalDragScrollsAndSnapsToQuarterCells() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MHorizontalScrollView scroll = new MHorizontalScrollView(activity, null);
		scroll.onFinishInflate(); // as the inflater does
		scroll.setDisplayBack(new MHorizontalScrollView.displayCallback() {
			public void displayDirectionImageView(int manDirection) {
				mode = manDirection;
			}

			public void changeBGWhenMoving() {
			}
		});
		// At 400 px wide each of the six quarter-width cells is 100 px, so the content spans 600
		// px.
		activity.setContentView(scroll, new FrameLayout.LayoutParams(400, 200));
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 6; i++) {
			scroll.addChildView(new View(activity));
		}
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		scroll.commOnTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		scroll.commOnTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 110, 100, 0));
		// The drag from x 300 to x 110 is 190 px, and the view follows the finger one to one.
		assertEquals(190, scroll.getScrollX());
		scroll.commOnTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// On release, 190 is snapped to the nearest cell edge, 200 (two cells of 100). The
		// callback then reports 1 through displayDirectionImageView.
		assertEquals(200, scroll.getScrollX());
		assertEquals(1, mode);
	}
}
