/*
 * Checks that an opened push notification reaches the right screen by two entry points: a JPush
 * notification-opened broadcast sent to the app's receiver, and a PushActivity intent carrying a
 * push type and a payload. Each test calls Backend.start() before any request, because the
 * payloads are fetched through HttpUtils.getRequest and parsed into NewsDetail or TuJiItem. The
 * checks read the started activity's class and the extras it was given.
 */
package com.fenmevik.baseproject.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.MainPlayer;
import com.fenmevik.baseproject.PushActivity;
import com.fenmevik.baseproject.ReviewPhoto;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** An opened notification goes where its type sends it. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutesTest {

	@Test
	public void receiverSendsNewsAndVideo() {
		// live and radio: player.PushTest
		Backend.start();
		// Type "1" with id 1001 should open the article screen, with the NewsDetail under
		// "intentdata". Type "3" below opens the player with it under "data".
		Activity article = Host.start(opened("1", "1001"));
		assertTrue(article instanceof ShowInforDetailActivity);
		assertEquals("1001", ((NewsDetail) article.getIntent().getSerializableExtra("intentdata")).getId());
		Activity player = Host.start(opened("3", "2001"));
		assertTrue(player instanceof MainPlayer);
		assertEquals("2001", ((NewsDetail) player.getIntent().getSerializableExtra("data")).getId());
	}

	@Test
	public void pushActivitySendsNewsVideoAndAlbum() throws JSONException {
		Backend.start();
		// News and video both go in as PUSH_TYPE "news". Only the NewsDetail fetched for 1001 or
		// 2001 differs, and it decides whether the article screen or the player follows.
		Intent news = push("news").putExtra(PushActivity.PUSH_DATA, detail("1001"));
		assertTrue(Host.follow(Host.start(news)) instanceof ShowInforDetailActivity);
		Intent video = push("news").putExtra(PushActivity.PUSH_DATA, detail("2001"));
		assertTrue(Host.follow(Host.start(video)) instanceof MainPlayer);
		// The album payload goes under "intentdata" rather than PUSH_DATA. It is built by TuJiItem
		// from the album answer's data object.
		Intent album = push("album").putExtra("intentdata", TuJiItem.getDataFromJSONObject(
				data("http://api.newsportal.example/albums/3001?")));
		assertTrue(Host.follow(Host.start(album)) instanceof ReviewPhoto);
	}

	/**
	 * Sends JPush's notification-opened broadcast (to the manifest's receiver) and returns the start
	 * of the screen it opens.
	 */
	private static Intent opened(String type, String id) {
		// The JSON extra is built by concatenation, so opened("1", "1001") sends
		// {"type":"1","id":"1001"}. setPackage limits the broadcast to this app's own receivers.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m1")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// getNextStartedActivity takes the oldest started intent off Robolectric's list, so each
		// opened() call consumes the intent its own broadcast caused.
		Host.settle(1000);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent push(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), PushActivity.class).putExtra(PushActivity.PUSH_TYPE, type);
	}

	private static NewsDetail detail(String id) throws JSONException {
		// Fetches one item by id, for example 1001 from the news path, and parses its "data"
		// object into a NewsDetail.
		return NewsDetail.getDataFromJSONObject(data("http://api.newsportal.example/news/" + id + "?"));
	}

	private static JSONObject data(String url) throws JSONException {
		// An answer without a "data" object throws JSONException, which fails the test.
		return new JSONObject(HttpUtils.getRequest(RuntimeEnvironment.getApplication(), url, false)).getJSONObject("data");
	}
}
