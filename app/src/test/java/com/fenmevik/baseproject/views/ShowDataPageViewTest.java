/*
 * Builds a ShowDataPageView_New from two TextView pages and two titles, then checks three things:
 * the ViewPager holds both pages, the tab row shows the titles, and clicking a tab switches the
 * current page. The pages and titles are set before initData is called, and the view is attached
 * and laid out before anything is looked up.
 */
package com.fenmevik.baseproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevik.baseproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowDataPageViewTest {
	@Test
	public void showsTheGivenPagesUnderTheirTabs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShowDataPageView_New page = new ShowDataPageView_New(activity);
		TextView first = new TextView(activity);
		TextView second = new TextView(activity);
		page.setPageItemViews(new ArrayList<View>(Arrays.asList(first, second)));
		page.setTitleData(new ArrayList<String>(Arrays.asList("Local", "Sports")));
		page.initData();
		activity.setContentView(page.getView());
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) page.getView().findViewById(R.id.listvp);
		assertEquals(2, pager.getAdapter().getCount());
		// assertSame checks that the given TextView itself was added into the pager.
		assertSame(pager, first.getParent());
		assertEquals(0, page.getCurrentIndex());

		// The tabs are the first child of item_title_lay, one per title in order, so index 1 reads
		// "Sports".
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.item_title_lay)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("Sports", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Clicking the second tab moves the current index from 0 to 1.
		tabs.getChildAt(1).performClick();
		assertEquals(1, page.getCurrentIndex());
	}
}
