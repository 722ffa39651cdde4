package com.fenmevik.baseproject.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
		fall.scrollTo(0, 3000);
		fall.scrollTo(0, 2000);
		fall.scrollTo(0, 3000);
		assertEquals(1, loads);
		fall.onRefreshComplete();
		fall.scrollTo(0, 2000);
		fall.scrollTo(0, 3000);
		assertEquals(2, loads);
	}
}
