/*
 * Robolectric tests that drive the app from its launcher through the splash, update, advert and
 * desktop screens against Backend, asserting on views, dialogs, started intents and stored files.
 * Before each test, setUp starts Backend, clears the static menu held by BaseApplication and the
 * static context of CommomSdk, then calls CommomSdk.init with the test application. Most tests
 * open the app with Host.launch and call Host.settle before asserting, so that background work and
 * the main looper can run. Where the finish time is not fixed, a loop settles up to 40 times at
 * 250 ms each, about 10 s in all.
 */
package com.fenmevik.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenmevik.baseproject.database.SQLiteHelper;
import com.fenmevik.baseproject.datamodel.MenuItemData;
import com.fenmevik.baseproject.datamodel.OpenAdsItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.download.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import standin.Backend;

/** The start and the shell, as the launcher runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The test application. Tests read strings and system services from it, and read started
	 * services and activities through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Backend.start();
		// static state a real process starts without: an earlier test's menu and context
		BaseApplication.setmMenuItemData(null);
		CommomSdk.context = null;
		// init runs after the reset, so it gets this test's application and not a context left by
		// an earlier test.
		CommomSdk.init(app);
	}

	@Test
	public void firstStartShowsTheNewsColumn() {
		Activity desktop = Host.launch();
		assertEquals(DesktopActivity.class, desktop.getClass());
		List<String> shown = Host.texts(desktop);
		// The whole list of texts is the failure message, so a miss shows everything that was on
		// screen.
		assertTrue(shown.toString(), shown.contains("Headlines") && shown.contains("City council: update 1"));
	}

	@Test
	public void eachColumnTypeOfTheSideMenuShowsItsScreen() {
		Activity desktop = Host.launch();
		GridView menu = (GridView) desktop.findViewById(R.id.desktop_list);
		// menu order of the stand-in: news, live, radio, gov, tips, url, person
		int[] screens = {R.id.listvp, R.id.surface_view, R.id.radio_icon, R.id.information_display,
				R.id.papatitle, R.id.web_view, R.id.loginout};
		// Clicks the menu items in position order and waits 500 ms after each. The second child of
		// slidingmenumain then holds the column's content, and screens[i] is the view it must
		// contain; for example, position 5 (url) must contain web_view.
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			Host.settle(500);
			ViewGroup content = (ViewGroup) ((ViewGroup) desktop.findViewById(R.id.slidingmenumain)).getChildAt(1);
			// The column type is the failure message, so a failure names the column.
			assertNotNull(BaseApplication.getmMenuItemData().get(i).getType(), content.findViewById(screens[i]));
		}
	}

	@Test
	public void backWithTheMenuOpenAsksToQuit() {
		Activity desktop = Host.launch();
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the latest dialog after the two presses is checked, so any earlier dialog does not
		// affect the result.
		assertEquals(app.getString(R.string.sure_to_logout),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anUpdateIsOfferedDownloadedAndInstalled() {
		Host.launch();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// Launch itself offers the update: the latest dialog right after launch must have the
		// tip_upate title.
		assertEquals(app.getString(R.string.tip_upate), shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		// Robolectric records a started service without running it. The test takes the recorded
		// intent, builds DownLoadService from it and delivers one start command itself.
		Intent download = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		Intent install = null;
		// The download finishes off the main thread. Each round settles 250 ms and checks for an
		// install activity, for up to 40 rounds.
		for (int i = 0; i < 40 && install == null; i++) {
			Host.settle(250);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent's data must hold all 65536 bytes.
		assertEquals(65536, new File(install.getData().getPath()).length());
	}

	@Test
	public void withoutNetworkTheCachedMenuIsUsed() {
		Host.launch();
		// The first launch has filled the cache. Clearing the in-memory menu and removing the
		// active network makes the second launch depend on that cached copy.
		BaseApplication.setmMenuItemData(null);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Activity splash = Host.launch();
		// 5000 ms lets the splash finish its wait, so Host.follow finds the activity it started.
		Host.settle(5000);
		Activity desktop = Host.follow(splash);
		assertEquals(DesktopActivity.class, desktop.getClass());
		// Seven entries, the same seven columns the side-menu test walks through.
		assertEquals(7, BaseApplication.getmMenuItemData().size());
	}

	@Test
	public void advertsArePrefetchedAndShownOnTheNextStart() {
		Host.launch();
		List<OpenAdsItem> stored = null;
		// Reopens the Ads database each round, so each read sees the latest writes. The loop stops
		// after 40 rounds even if fewer than two entries are stored, and the size check then
		// fails.
		for (int i = 0; i < 40 && (stored == null || stored.size() < 2); i++) {
			Host.settle(250);
			SQLiteHelper ads = new SQLiteHelper(app, "Ads");
			ads.openDB();
			stored = ads.getAdsItemList(true);
			ads.closeDB();
		}
		assertEquals(2, stored.size());
		// getAdsItemList(true) gives the downloaded entries. Each entry's local file must be in
		// mAdsCachePath and must not be empty.
		assertTrue(new File(stored.get(0).getLocalurl()).getParent().equals(BaseApplication.mAdsCachePath));
		assertTrue(new File(stored.get(0).getLocalurl()).length() > 0);

		// A second start from the launcher intent. With adverts stored, the next started activity
		// is the advert screen, and the test opens it from the recorded intent.
		Host.start(Host.launcher());
		Intent toAds = shadowOf(app).getNextStartedActivity();
		Activity splash = Host.start(toAds);
		assertEquals(ShowAdsActivity.class, splash.getClass());
		// One pager page for each stored advert.
		assertEquals(2, ((ViewPager) splash.findViewById(R.id.showads_vp)).getAdapter().getCount());
		// pass_ad skips the adverts, and the activity it starts is the desktop.
		splash.findViewById(R.id.pass_ad).performClick();
		assertEquals(DesktopActivity.class, Host.follow(splash).getClass());
	}

	/** The live service downloads a second update too, here one the server sends without a length. */
	@Test
	public void aSecondUpdateIsDownloadedWithoutALength() throws Exception {
		// 5000 zero bytes. A response length of 0 in sendResponseHeaders makes this server use
		// chunked transfer, with no Content-Length header.
		final byte[] apk = new byte[5000];
		// Port 0 takes any free port, and the server listens only on loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		try {
			ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class,
					new Intent(app, DownLoadService.class).putExtra("url", "http://download.newsapp.example/app/News-2.0.apk"))
					.create().startCommand(0, 1);
			// The first command, with start id 1, must yield the 65536-byte package.
			assertEquals(65536, installed().length());
			// The same controller, and so the same service instance, gets a second command with
			// start id 2. The download therefore runs a second time on a live service.
			service.withIntent(new Intent(app, DownLoadService.class).putExtra("url",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/News-2.1.apk")).startCommand(0, 2);
			assertEquals(5000, installed().length());
		} finally {
			// In finally, so a failed assert still releases the port; stop(0) does not wait.
			server.stop(0);
		}
	}

	/**
	 * Polls up to 40 times at 250 ms for the next started activity and returns the file its data
	 * points to. If none comes in time, install stays null and reading its data throws, which
	 * fails the test.
	 */
	private File installed() {
		Intent install = null;
		for (int i = 0; i < 40 && install == null; i++) {
			Host.settle(250);
			install = shadowOf(app).getNextStartedActivity();
		}
		return new File(install.getData().getPath());
	}

	@Test
	public void desktopStartsWithoutMenuOrWithoutNewsColumn() {
		// opened (by a push) before the menu is there: the start, which waits for it, takes over
		DesktopActivity early = Robolectric.buildActivity(DesktopActivity.class).create().get();
		// Built directly, before any launch has loaded the menu.
		assertTrue(early.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		Host.launch();
		// the menu from its gov column on: no news column
		List<MenuItemData> shipped = BaseApplication.getmMenuItemData();
		// subList(3, …) drops the first three entries, so gov comes first. The copy into a new
		// list leaves shipped itself unchanged.
		BaseApplication.setmMenuItemData(new ArrayList<MenuItemData>(shipped.subList(3, shipped.size())));
		try {
			Activity desktop = Host.start(new Intent(app, DesktopActivity.class));
			ViewGroup content = (ViewGroup) ((ViewGroup) desktop.findViewById(R.id.slidingmenumain)).getChildAt(1);
			assertNotNull(content.findViewById(R.id.information_display)); // the first column's screen
		} finally {
			// Puts the full menu back even if the assert fails, because the menu is static.
			BaseApplication.setmMenuItemData(new ArrayList<MenuItemData>(shipped));
		}
	}

	@Test
	public void backOnTheAdvertsOpensNothingLater() {
		OpenAdsItem ad = new OpenAdsItem();
		ad.setLocalurl(new File(app.getCacheDir(), "ad.png").getPath());
		ArrayList<OpenAdsItem> ads = new ArrayList<OpenAdsItem>();
		ads.add(ad);
		ActivityController<ShowAdsActivity> splash = Robolectric.buildActivity(ShowAdsActivity.class,
				new Intent(app, ShowAdsActivity.class).putExtra("intentdata", ads)).setup();
		splash.get().onBackPressed();
		// Back is pressed, then the activity is torn down, then 6000 ms of settled time allow any
		// delayed move to the next screen. After that, no activity may have started.
		splash.pause().stop().destroy();
		Host.settle(6000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
