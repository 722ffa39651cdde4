/*
 * Calls the app's HTTP helpers against the Backend started before each test and checks the JSON
 * they return. These helpers are HttpUtils.getRequest and sendByPost, EncodeUtil.encodeGet,
 * UploadUtil, and the xUtils HttpUtils client. Requests through the xUtils client go via send(),
 * which spins the main looper until one of its callbacks has stored a result. The upload test also
 * reads Backend.stored to see what the server kept.
 */
package com.fenmevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevik.common.utils.upload.UploadUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.Backend;

/** The app's HTTP helpers against the backend stand-in, reached through the network setting. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
	/** The stand-in's shipped user. */
	private static final String UID = "90001";
	/**
	 * The Robolectric application, passed as the context to getRequest.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		Backend.start();
	}

	@Test
	public void fetchesPageTwoOfAColumn() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "2");
		params.put("per_page", "10");
		// encodeGet adds page=2 and per_page=10 to the column URL. With ten per page, page two
		// starts at the eleventh entry, so the ids run from 1011 to 1020.
		AtomicReference<Object> answer = send(HttpRequest.HttpMethod.GET,
				EncodeUtil.encodeGet("http://i.columnhost.example/columns/101?", params));
		JSONArray list = new JSONObject((String) answer.get()).getJSONObject("data").getJSONArray("list");
		assertEquals(10, list.length());
		assertEquals("1011", list.getJSONObject(0).getString("id"));
		assertEquals("1020", list.getJSONObject(9).getString("id"));
	}

	@Test
	public void postsACommentAndReadsItBack() throws Exception {
		// nanoTime makes the text unique, so the newest comment matched is the one this test
		// posted, even if earlier comments remain.
		String text = "Comment " + System.nanoTime();
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("id", "1002");
		head.put("content", text);
		head.put("client", "android");
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id goes in as the token. The read below expects username "demo" for it.
		params.put("token", UID);
		String posted = HttpUtils.sendByPost("https://i.newsapp.example/comments?", head, params);
		assertEquals(200, new JSONObject(posted).getInt("code"));

		params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("per_page", "10");
		// Page 1 must list the newest comment first, so entry 0 is the one just posted.
		String list = HttpUtils.getRequest(context, "http://i.newsapp.example/comments/1002?", params, false);
		JSONObject newest = new JSONObject(list).getJSONArray("data").getJSONObject(0);
		assertEquals(text, newest.getString("content"));
		assertEquals("demo", newest.getString("username"));
	}

	@Test
	public void uploadsAFileWithProgress() throws Exception {
		// Creating the tip comes first. Its answer's data.id is then put into the upload URL.
		String saved = HttpUtils.getRequest(context,
				"http://upload.newsapp.example/index.php?controller=m&action=baoliaosave&pid=10&uid=" + UID,
				"Flooded underpass", "", "", "");
		String tip = new JSONObject(saved).getJSONObject("data").getString("id");
		File file = File.createTempFile("tip", ".png");
		FileOutputStream out = new FileOutputStream(file);
		// 50000 zero bytes give a known size to compare against the listener calls and the stored
		// record.
		out.write(new byte[50000]);
		out.close();

		final List<Integer> sizes = new ArrayList<Integer>();
		final AtomicReference<String> done = new AtomicReference<String>();
		final CountDownLatch finished = new CountDownLatch(1);
		UploadUtil upload = UploadUtil.getInstance();
		upload.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void initUpload(String path, int fileSize) {
				// The total size is stored negated so it can share the list with progress values
				// and still be told apart. The first entry must be -50000.
				sizes.add(-fileSize);
			}

			public void onUploadProcess(String path, int uploadSize) {
				sizes.add(uploadSize);
			}

			public void onUploadDone(String path, int responseCode, String message) {
				done.set(responseCode + " " + message);
				finished.countDown();
			}
		});
		upload.uploadFile(file, "http://upload.newsapp.example/index.php?controller=m&action=upload&pid=10&uid=" + UID
				+ "&id=" + tip + "&type=image&filename=flood.png");
		// onUploadDone counts the latch down. The test waits up to 10 s and fails if it never
		// comes.
		assertTrue(finished.await(10, TimeUnit.SECONDS));

		// The done string is the responseCode, a space and the message, so it must start with 1
		// and the JSON success answer. The same string is the failure text.
		assertTrue(done.get(), done.get().startsWith("1 {\"success\":true"));
		assertEquals(-50000, (int) sizes.get(0));
		// More than two entries means at least one progress report came between the total and the
		// final 50000.
		assertTrue(sizes.size() > 2);
		assertEquals(50000, (int) sizes.get(sizes.size() - 1));
		// The last stored upload is this one. It is matched by tip id, by the filename given in
		// the URL, and by its size.
		JSONArray uploads = new JSONArray(Backend.stored("uploads"));
		JSONObject stored = uploads.getJSONObject(uploads.length() - 1);
		assertEquals(tip, stored.getString("tip_id"));
		assertEquals("flood.png", stored.getString("filename"));
		assertEquals(50000, stored.getInt("size"));
	}

	@Test
	public void reportsAServerErrorToOnFailure() throws Exception {
		// Id 9999 is answered with 404, which must reach onFailure as an HttpException whose
		// message begins with the status.
		AtomicReference<Object> answer = send(HttpRequest.HttpMethod.GET, "http://api.newsportal.example/news/9999?");
		HttpException error = (HttpException) answer.get();
		assertTrue(error.getMessage(), error.getMessage().startsWith("404"));
	}

	/**
	 * Sends with the xUtils stand-in and runs the main looper until its callback came there: the
	 * body on success, the HttpException on failure.
	 */
	private static AtomicReference<Object> send(HttpRequest.HttpMethod method, String url) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		new com.lidroid.xutils.HttpUtils().send(method, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Both callbacks assert they run on the main looper, so the result must be
				// delivered there and not on a worker thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				answer.set(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				answer.set(error);
			}
		});
		// Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so a
		// posted callback gets run.
		for (int i = 0; i < 500 && answer.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(answer.get());
		return answer;
	}
}
