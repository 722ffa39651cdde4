/*
 * Robolectric tests of the gov column against Backend. They open the column from the desktop grid,
 * follow a department entry and a town entry into their activities, and walk a town's tabs. They
 * also check a town news fragment's paging and how it handles failures. A failure is made by
 * pointing http.proxyPort at a port that was bound and then closed, so requests made before the
 * saved port is put back fail.
 */
package com.fenmevik.baseproject.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.InformationActivity;
import com.fenmevik.baseproject.MainPlayer;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ReviewPhoto;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.ZhenjieDetailActivity;
import com.fenmevik.baseproject.ZhenjieInfromationFragment;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.desktop.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.Backend;

/** Gov column from the side menu: towns and departments, a town's detail with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class GovColumnTest {

	@Test
	public void departmentOpensItsNewsAndTownItsTabs() {
		Backend.start();
		Activity desktop = Host.launch();
		int gov = 0;
		// Finds the gov column's position by its type rather than by a fixed index. With no gov
		// entry, the loop runs past the end and get throws.
		while (!BaseApplication.getmMenuItemData().get(gov).getType().equals("gov")) {
			gov++;
		}
		((GridView) desktop.findViewById(R.id.desktop_list)).performItemClick(null, gov, gov);
		Host.settle(500);
		// Per the assertions below, page 0 of listvp lists towns and page 1 lists departments.
		ViewPager pages = (ViewPager) desktop.findViewById(R.id.listvp);

		click((GridView) pages.getChildAt(1).findViewById(R.id.hot_lay), 0);
		Activity department = Host.follow(desktop);
		assertTrue(department instanceof InformationActivity);
		assertEquals("Transport Bureau", text(department, R.id.title));

		click((GridView) pages.getChildAt(0).findViewById(R.id.hot_lay), 0);
		Activity town = Host.follow(desktop);
		assertTrue(town instanceof ZhenjieDetailActivity);
		assertEquals("North Town", text(town, R.id.zhenjie_name));
		// The town's pager has three tabs.
		assertEquals(3, ((ViewPager) town.findViewById(R.id.vp)).getAdapter().getCount());
		// a tap on the banner opens its news
		((ZhenjieDetailActivity) town).setOnSimpleClickListenr(0);
		assertTrue(Host.follow(town) instanceof ShowInforDetailActivity);
		assertEquals("Leaders", text(town, R.id.zhenjie_leader));

		town.findViewById(R.id.zhenjie_infor).performClick();
		assertEquals(View.VISIBLE, town.findViewById(R.id.infor_ly).getVisibility());
		assertTrue(text(town, R.id.intro).length() > 0);
		assertEquals("About North Town", text(town, R.id.infor_title));

		town.findViewById(R.id.zhenjie_video).performClick();
		// Allows 1000 ms for the video tab's list to load before its first item is clicked.
		Host.settle(1000);
		click(visibleGrid(town), 0);
		Activity player = Host.follow(town);
		assertTrue(player instanceof MainPlayer);
		// The player receives the news item as a Serializable extra under data.
		assertEquals("video", ((NewsDetail) player.getIntent().getSerializableExtra("data")).getType());

		town.findViewById(R.id.zhenjie_photo).performClick();
		Host.settle(1000);
		click(visibleGrid(town), 0);
		assertTrue(Host.follow(town) instanceof ReviewPhoto);
	}

	@Test
	public void townListPagesOnAndKeepsItsItemsOnFailures() throws Exception {
		Backend.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The fragment is built by hand and its view set into a plain Activity, so initFirst is
		// called to load the first page.
		ZhenjieInfromationFragment list = new ZhenjieInfromationFragment(host, "News", "101", true, "");
		View root = list.getView();
		host.setContentView(root);
		list.initFirst();
		Host.settle(1000);
		GridView grid = (GridView) root.findViewById(R.id.hot_lay);
		root.findViewById(R.id.loadMoreButton).performClick();
		Host.settle(3000);
		// the second page follows the first
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("Water supply: update 11", ((NewsItem) grid.getAdapter().getItem(10)).getTitle());

		// a failed detail keeps the grid
		String port = serverDown();
		// The saved port is restored only after the click and the settle, so the detail request
		// fails.
		click(grid, 0);
		Host.settle(1000);
		System.setProperty("http.proxyPort", port);
		assertEquals(View.VISIBLE, grid.getVisibility());

		// a failed load-more shows the error image; its retry starts again from the first page
		serverDown();
		root.findViewById(R.id.loadMoreButton).performClick();
		Host.settle(3000);
		System.setProperty("http.proxyPort", port);
		assertEquals(View.VISIBLE, root.findViewById(R.id.error_lay).getVisibility());
		root.findViewById(R.id.errorImage).performClick();
		Host.settle(1000);
		// The retry reloads from the first page, so the count falls from 20 to 10.
		assertEquals(10, grid.getAdapter().getCount());
	}

	/** Points the app's requests at a closed port; returns the stand-in's port to restore. */
	private static String serverDown() throws Exception {
		// The proxy port in use now, returned so the caller can put it back.
		String port = System.getProperty("http.proxyPort");
		// try-with-resources closes the socket, which leaves the port free with nothing listening
		// on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		return port;
	}

	private static void click(GridView grid, int position) {
		// Uses the child view at the same index. That matches the adapter position only while the
		// grid is scrolled to its top.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The grid of the town's tab on show. */
	private static GridView visibleGrid(Activity town) {
		// Returns the grid of the first visible tab that has a hot_lay view, or null if no tab
		// does.
		android.view.ViewGroup tabs = (android.view.ViewGroup) town.findViewById(R.id.listzhenjie);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View grid = tabs.getChildAt(i).findViewById(R.id.hot_lay);
			if (tabs.getChildAt(i).getVisibility() == View.VISIBLE && grid != null) {
				return (GridView) grid;
			}
		}
		return null;
	}
}
