/*
 * Exercises the news column: the first page and next pages, pull-to-refresh, the hot carousel,
 * opening items, read marking, and the offline cache. It also covers the tab and pager build, and
 * the scheme used for detail requests. The static helpers find views by walking the tree, switch
 * tabs, tap rows, drag the list, cut the network, and make next-page requests fail by pointing
 * http.proxyPort at port 1. Most tests start Backend and launch through Host so the column fills
 * from it. Several tests change JVM-wide state (system properties, the default ProxySelector,
 * BaseApplication's menu data) and put it back in finally blocks so that later tests see the
 * original.
 */
package com.fenmevik.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.baseproject.datamodel.MenuItemData;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.baseproject.views.CommonListView;
import com.fenmevik.baseproject.views.HotImageAdapter;
import com.fenmevik.baseproject.views.HotImageAdapter_New;
import com.fenmevik.baseproject.desktop.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/** The news column of the app's first menu entry (Information, InformationChildren) and its items' detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsColumnTest {

	/** The views of this class under root, in drawing order. */
	static <T extends View> ArrayList<T> find(View root, Class<T> type) {
		// The walk is depth-first and adds a parent before its children, so index 0 is the
		// outermost match and later indexes follow tree order.
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The list of the index-th news tab on screen. */
	static ListView list(Activity activity, int index) {
		// index counts InformationChildren pages in tree order, so 0 is the first tab's page; an
		// index past the pages found throws from ArrayList.get.
		return (ListView) find(activity.getWindow().getDecorView(), InformationChildren.class).get(index)
				.findViewById(R.id.list_display);
	}

	static ArrayList<String> titles(ListView list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows whose item is not a NewsItem, such as header and footer rows, are skipped, so
			// the result counts news items only.
			if (list.getAdapter().getItem(i) instanceof NewsItem) {
				titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return titles;
	}

	static void tab(Activity activity, int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.item_title_lay)).getChildAt(0)).getChildAt(index).performClick();
		Host.settle(1000);
	}

	static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Pulls the view down from its top, slowly, and lets go. */
	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// The gesture is a press at y=100, then twenty moves 50 ms apart of 15 px each, reaching
		// y=400 after 1000 ms, then a release at y=400 at 1500 ms: a slow drag of 300 px.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 100 + 15 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 400, 0));
		Host.settle(1000);
	}

	/** Taps the list's row at this position and returns the screen the app shows then. */
	static Activity tap(Activity activity, ListView list, int position) {
		// setSelection scrolls the row onto the screen so it has a child view.
		list.setSelection(position);
		Host.settle(100);
		// The child index is the position less the first visible position; for example, position 5
		// with position 2 first on screen is child 3.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		// If the tap starts nothing, follow returns the given activity itself, which the tests
		// compare with assertSame.
		return Host.follow(activity);
	}

	static TextView rowTitle(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading the one on screen, so the
		// colour reflects the adapter's current state.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title);
	}

	@Test
	public void columnShowsHotAndPagesRefreshesAndWorksOffline() {
		Backend.start();
		Activity desktop = Host.launch();
		ListView list = list(desktop, 0);
		// The carousel caption shows its first title, and the first page holds ten items.
		assertEquals("City council: update 1", ((TextView) list.findViewById(R.id.hot_imagedrip)).getText().toString());
		assertEquals(10, titles(list).size());

		// the footer loads the next page, a pull starts again from the first
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		Host.settle(1000);
		assertEquals(20, titles(list).size());
		assertEquals("Water supply: update 11", titles(list).get(10));
		// A pull replaces both pages with the first one again.
		pull(list);
		assertEquals(10, titles(list).size());

		// a start without network shows the first page from the cache
		networkOff();
		// A fresh launch stops at the ad screen; pass_ad skips it, and follow reaches the new
		// desktop.
		Activity ads = Host.launch();
		ads.findViewById(R.id.pass_ad).performClick();
		desktop = Host.follow(ads);
		// The old list still shows the first page after the pull, so equal titles mean the offline
		// start showed that same page.
		assertEquals(titles(list), titles(list(desktop, 0)));
	}

	@Test
	public void itemsOpenArticleOrPlayerAndShowAsRead() {
		Backend.start();
		Activity desktop = Host.launch();
		ListView list = list(desktop, 0);
		// rows: refresh header, hot carousel, then the items
		Activity article = tap(desktop, list, 3);
		assertSame(ShowInforDetailActivity.class, article.getClass());
		assertEquals("1002", ((NewsDetail) article.getIntent().getSerializableExtra("intentdata")).getId());
		int gray = desktop.getResources().getColor(R.color.gray);
		assertEquals(gray, rowTitle(list, 3).getCurrentTextColor());
		assertEquals(desktop.getResources().getColor(R.color.black), rowTitle(list, 4).getCurrentTextColor());

		tab(desktop, 1);
		// On the second tab, position 2 is the first item after the header rows, and it opens
		// MainPlayer with a detail of type video.
		Activity player = tap(desktop, list(desktop, 1), 2);
		assertSame(MainPlayer.class, player.getClass());
		assertEquals("video", ((NewsDetail) player.getIntent().getSerializableExtra("data")).getType());

		// without network, a news item read before opens from the cache; another one can't
		networkOff();
		article = tap(desktop, list, 3);
		assertSame(ShowInforDetailActivity.class, article.getClass());
		assertEquals("1002", ((NewsDetail) article.getIntent().getSerializableExtra("intentdata")).getId());
		// Position 5 was never opened, so offline nothing starts; tap returns the desktop itself,
		// and a no-network toast is shown.
		assertSame(desktop, tap(desktop, list, 5));
		assertEquals(desktop.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
	}

	private static VideoItem video(String title) {
		VideoItem item = new VideoItem();
		item.setTitle(title);
		// The image URL is built from the title on the loopback address; only the title is
		// checked.
		item.setImage("http://127.0.0.1/" + title + ".jpg");
		return item;
	}

	private static String swipeTo(CommonListView view, int page) {
		((ViewPager) view.getView().findViewById(R.id.vp)).setCurrentItem(page);
		// Reads the caption right after the page change, with no looper idle in between.
		return view.getPictureDiscrp().getText().toString();
	}

	/** CommonListView's hot header: a swipe shows the page's title, also past five items and for videos; an update shows the new items. */
	@Test
	public void hotHeaderFollowsSwipesAndUpdates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonListView videos = new CommonListView(activity);
		videos.addHotImage(new ArrayList<VideoItem>(Arrays.asList(video("V1"), video("V2"))));
		assertEquals("V2", swipeTo(videos, 1));
		videos.upDateHotImage(new ArrayList<VideoItem>(Arrays.asList(video("W1"), video("W2"))));
		// After an update, the caption shows the first new title without a swipe, and page 1 then
		// maps to the second new item.
		assertEquals("W1", videos.getPictureDiscrp().getText().toString());
		assertEquals("W2", swipeTo(videos, 1));

		CommonListView news = new CommonListView(activity);
		ArrayList<NewsItem> six = new ArrayList<NewsItem>();
		// Six items go past five, so swiping to index 5 must show the sixth title.
		for (int i = 1; i <= 6; i++) {
			six.add(NewsItem.getDataFromJSONObject(new JSONObject().put("title", "N" + i)));
		}
		news.addHotImage_New(six);
		assertEquals("N6", swipeTo(news, 5));
	}

	/** The hot pagers with no items (as before the data comes) show no page. */
	@Test
	public void emptyHotPagersShowNoPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		// Both adapters get an empty list and a null second argument. Idling after each one lets
		// the pager lay out, and zero children means neither adapter made a page.
		pager.setAdapter(new HotImageAdapter(activity, null, new ArrayList<VideoItem>()));
		shadowOf(Looper.getMainLooper()).idle();
		pager.setAdapter(new HotImageAdapter_New(activity, null, new ArrayList<NewsItem>()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getChildCount());
	}

	/** Taps the list's footer (the next page); with failing, while plain http requests fail. */
	static void nextPage(ListView list, boolean failing) {
		// The old value is read first and put back in finally, so later plain-http requests reach
		// the backend again even if the click throws.
		String proxyPort = System.getProperty("http.proxyPort");
		if (failing) {
			// A proxy port of 1 makes plain-http requests fail to connect.
			System.setProperty("http.proxyPort", "1");
		}
		try {
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			Host.settle(1000);
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	@Test
	public void aFailedNextPageStaysShownAndIsAskedForAgain() {
		Backend.start();
		Activity desktop = Host.launch();
		ListView list = list(desktop, 0);
		nextPage(list, true);
		// The failed next page leaves the ten items shown. The following good request still brings
		// item 11, so the failed page was asked for again, not skipped.
		assertEquals(10, titles(list).size());
		nextPage(list, false);
		assertEquals("Water supply: update 11", titles(list).get(10));

		// the activities list (Entertainment), here on the comments of news 1001, 5 a page
		Entertainment activities = new Entertainment((DesktopActivity) desktop,
				"http://api.newsportal.example/comments/1001?page=%d&per_page=5", R.string.app_name);
		Host.settle(1000);
		ListView rows = (ListView) activities.getView().findViewById(R.id.list_display);
		nextPage(rows, true);
		assertEquals(View.VISIBLE, rows.getVisibility());
		nextPage(rows, false);
		// The wrapped adapter counts rows without header and footer: 10 is two pages of five, so
		// the page that failed was loaded on the retry.
		assertEquals(10, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void tabsMatchPagesAndARetryBuildsThemOnce() throws JSONException {
		Backend.start();
		DesktopActivity desktop = (DesktopActivity) Host.launch();
		// BaseApplication holds the menu for the whole process, so the shipped data is kept here
		// and set back in finally.
		ArrayList<MenuItemData> shipped = BaseApplication.getmMenuItemData();
		ArrayList<MenuItemData> menu = new ArrayList<MenuItemData>();
		// a news entry whose first sub menu is a web page, which gets no page
		menu.add(MenuItemData.getDataFromJSONObject(new JSONObject("{\"name\":\"News\",\"type\":\"news\",\"sub\":["
				+ "{\"id\":\"109\",\"name\":\"Web\",\"app_style\":\"url\"},"
				+ "{\"id\":\"101\",\"name\":\"Headlines\",\"app_style\":\"news\"}]}")));
		BaseApplication.setmMenuItemData(menu);
		try {
			// The first sub menu has app_style url and gets no tab, so only Headlines is shown.
			// The retry must then leave one page, not two.
			Information news = new Information(desktop, 0, "News");
			ViewGroup tabs = (ViewGroup) ((ViewGroup) news.getView().findViewById(R.id.item_title_lay)).getChildAt(0);
			assertEquals(1, tabs.getChildCount());
			assertEquals("Headlines", ((TextView) tabs.getChildAt(0)).getText().toString());
			View retry = new View(desktop);
			retry.setId(R.id.errorImage);
			news.onClick(retry);
			assertEquals(1, ((ViewPager) news.getView().findViewById(R.id.listvp)).getAdapter().getCount());
		} finally {
			BaseApplication.setmMenuItemData(shipped);
		}
	}

	@Test
	public void theDetailRequestWithTheTokenGoesOverHttps() {
		Backend.start();
		Activity desktop = Host.launch();
		final ProxySelector system = ProxySelector.getDefault();
		final List<URI> asked = new ArrayList<URI>();
		// The wrapper records each URI the HTTP stack asks a proxy for and delegates to the system
		// selector, so routing itself is unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		try {
			assertSame(ShowInforDetailActivity.class, tap(desktop, list(desktop, 0), 3).getClass());
		} finally {
			// The default is restored before the checks, so a failing assertion cannot leave the
			// wrapper installed.
			ProxySelector.setDefault(system);
		}
		for (URI uri : asked) {
			// Every request under /news/ must use https; other paths may use any scheme. The URI
			// is the failure message.
			assertTrue(uri.toString(), !uri.getPath().startsWith("/news/") || uri.getScheme().equals("https"));
		}
	}
}
