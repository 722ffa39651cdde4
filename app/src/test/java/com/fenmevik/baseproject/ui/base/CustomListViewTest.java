/*
 * Drives a CustomListView of 40 rows with synthetic touch drags and counts how often its refresh
 * and load-more listeners fire. setUp attaches the list to a live activity and idles the main
 * looper so the list is laid out before any drag. JUnit builds a new instance for each test, so
 * both counters start at zero.
 */
package com.fenmevik.baseproject.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewTest {
	private CustomListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CustomListView(activity);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}
		});
		list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list from y0 to y1 slowly (no fling) and lets it settle. */
	private void drag(int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// Twenty moves 50 ms apart keep each step small. For example, drag(100, 400) moves 15 px
		// per step. The up event comes 500 ms after the last move.
		int steps = 20;
		for (int i = 1; i <= steps; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / steps, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 50 + 500, MotionEvent.ACTION_UP, 100, y1, 0));
		// Two seconds of looper time let posted scrolls and callbacks finish before the next drag
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pullDownAtTopRefreshesUntilComplete() {
		// A 30 px pull does not refresh but a 300 px one does. The third pull is ignored until
		// onRefreshComplete ends the refreshing state; the next pull then counts as refresh 2.
		drag(100, 130); // too short a pull
		assertEquals(0, refreshes);
		drag(100, 400);
		assertEquals(1, refreshes);
		drag(100, 400); // still refreshing
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		drag(100, 400);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void loadsMoreOnlyAtTheEnd() {
		// One upward drag does not reach the end of 40 rows. The ten further drags get there and
		// produce exactly one load, because repeated drags at the end do not ask again until
		// onLoadMoreComplete.
		drag(400, 100);
		assertEquals(0, loads);
		for (int i = 0; i < 10; i++) {
			drag(400, 100);
		}
		assertEquals(1, loads);
		list.onLoadMoreComplete();
		drag(400, 100);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
