/*
 * Robolectric tests, with native graphics so screenshots can be taken, of a signed-in user's tips,
 * favourites and comments lists. Each test stores 12 items through Personal.send, opens the list
 * screen and expects one page of 10 rows. It then checks that a load more without a network leaves
 * the footer ready to load again, and that a real load more brings the list to 12 rows. The tips
 * and favourites tests go on to delete one row and then two in edit mode, and compare the rows
 * left with the count Backend stores for the uid. The comments test checks the order of the rows
 * instead.
 */
package com.fenmevik.baseproject.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.baseproject.BaoLiao;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowCollect;
import com.fenmevik.baseproject.ShowComments;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;

import standin.Backend;

/** My tips, my favourites, my comments: a signed-in user's lists from the stand-in, 10 a page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {

	@Test
	public void myTipsPageAndDelete() throws Exception {
		String uid = Personal.signedIn();
		for (int i = 1; i <= 12; i++) {
			Personal.send("POST", "/index.php?controller=m&action=baoliaosave&pid=10&uid=" + uid + "&content=Tip" + i);
		}
		Activity tips = open(BaoLiao.class);
		ListView list = (ListView) tips.findViewById(R.id.history_display);
		assertEquals(10, rows(list));
		loadMoreOffline(list);
		// Scrolls to row 6, so the first visible position is above 0 when the next page comes in.
		list.setSelection(6);
		Host.settle(100);
		int top = list.getFirstVisiblePosition();
		assertTrue(top > 0);
		loadMore(list);
		assertEquals(12, rows(list));
		assertEquals("a further page keeps the scroll position", top, list.getFirstVisiblePosition());

		tips.findViewById(R.id.edit_collect).performClick();
		Host.settle(100);
		Host.screenshot(tips, "my-tips");
		TextView first = (TextView) ((BaoLiao) tips).mAdapter.getView(0, null, list).findViewById(R.id.launch_content);
		// Newest first: row 0 is Tip12, the last tip posted.
		assertEquals("Tip12", first.getText().toString());
		deleteRow(list, 0);
		assertEquals(11, rows(list));
		assertEquals(11, mine("tips", uid));
		// deleteTwo removes rows 0 and 1, so 11 minus 2 leaves 9, both on screen and in Backend.
		deleteTwo(list);
		assertEquals(9, rows(list));
		assertEquals(9, mine("tips", uid));
	}

	@Test
	public void myFavouritesPageAndDelete() throws Exception {
		String uid = Personal.signedIn();
		for (int i = 1; i <= 12; i++) {
			Personal.send("POST", "/user/favorites/" + (1000 + i) + "?token=" + uid);
		}
		Activity[] favourites = new Activity[1];
		// A one-element array lets the lambda pass the opened activity back out.
		String log = Personal.served(() -> favourites[0] = open(ShowCollect.class));
		assertTrue(log, log.contains("GET https://i.portal.example/user/favorites?"));
		ListView list = (ListView) favourites[0].findViewById(R.id.information_display);
		assertEquals(10, rows(list));
		loadMoreOffline(list);
		loadMore(list);
		assertEquals(12, rows(list));

		favourites[0].findViewById(R.id.edit_collect).performClick();
		deleteRow(list, 0);
		assertEquals(11, rows(list));
		assertEquals(11, mine("favorites", uid));
		deleteTwo(list);
		assertEquals(9, rows(list));
		assertEquals(9, mine("favorites", uid));
	}

	@Test
	public void myCommentsPage() throws Exception {
		String uid = Personal.signedIn();
		for (int i = 1; i <= 12; i++) {
			Personal.send("POST", "/comments?token=" + uid + "&id=1001&content=Comment" + i);
		}
		Activity[] comments = new Activity[1];
		String log = Personal.served(() -> comments[0] = open(ShowComments.class));
		assertTrue(log, log.contains("GET https://i.portal.example/user/comments?"));
		ListView list = (ListView) comments[0].findViewById(R.id.information_display);
		assertEquals(10, rows(list));
		loadMoreOffline(list);
		loadMore(list);
		assertEquals(12, rows(list));
		// Index 12, not 11, because one header comes before the rows. With the newest first, the
		// last row is Comment1.
		TextView last = (TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.orign_content);
		assertTrue(last.getText().toString(), last.getText().toString().endsWith("Comment1"));
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Rows between the list's pull-to-refresh header and its load-more footer. */
	private static int rows(ListView list) {
		// For example, 10 rows with one header and one footer give an adapter count of 12.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View footer(ListView list) {
		// Gets a fresh view for the adapter's last position rather than the one on screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Loads the next page; until the UI thread takes the page, the rows stay what the list was told. */
	private static void loadMore(ListView list) throws InterruptedException {
		int shown = rows(list);
		footer(list).performClick();
		// 1500 ms of real time lets the background fetch finish while the main looper stays
		// paused. The check below therefore catches any rows added off the UI thread.
		Thread.sleep(1500); // the page has come in; the main looper has not run
		assertEquals("rows changed off the UI thread", shown, rows(list));
		// Runs the main looper so the posted page reaches the list.
		Host.settle(1000);
	}

	/** Without a network a load-more ends at once and the footer can load again. */
	private static void loadMoreOffline(ListView list) {
		// Personal.offline runs the click with no network. Afterwards, the footer tip must read
		// widget_load_more again.
		Personal.offline(() -> {
			footer(list).performClick();
			Host.settle(100);
		});
		TextView tip = (TextView) footer(list).findViewById(R.id.load_more_tip);
		assertEquals(list.getContext().getString(R.string.widget_load_more), tip.getText().toString());
	}

	private static void deleteRow(ListView list, int row) {
		// Adds the header count to turn a row number into an adapter position.
		list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.del_content)
				.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(1000);
	}

	/** Deletes rows 0 and 1: row 1's dialog is opened before row 0's delete is answered and confirmed after. */
	private static void deleteTwo(ListView list) {
		int top = list.getHeaderViewsCount();
		// Kept so that the item that was third before both deletes can be checked, by identity, as
		// first after them.
		Object third = list.getAdapter().getItem(top + 2);
		// Row 1's view is taken before any delete, so its click acts on the item it showed at that
		// moment.
		View second = list.getAdapter().getView(top + 1, null, list);
		list.getAdapter().getView(top, null, list).findViewById(R.id.del_content).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clicked right after row 0's delete is confirmed, before the settle lets that delete
		// finish.
		second.findViewById(R.id.del_content).performClick();
		Host.settle(1000);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(1000);
		// The same object must now be at the top, so the list dropped exactly rows 0 and 1.
		assertSame(third, list.getAdapter().getItem(top));
	}

	private static int mine(String kind, String uid) throws Exception {
		JSONArray all = new JSONArray(Backend.stored(kind));
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			// Counts the stored records whose uid matches.
			n += uid.equals(all.getJSONObject(i).getString("uid")) ? 1 : 0;
		}
		return n;
	}
}
