/*
 * Exercises the picture wall on the first menu entry's third tab and the album viewer it opens.
 * answer starts a local HttpServer and points http.proxyPort at it, so the app's plain-http
 * requests get a chosen status and body. restore stops that server and points the property back at
 * Backend's port, and loadMore always restores after one scroll to the bottom. thirty serves a
 * paged list of 30 albums. Pictures are counted by their title views, and album screens are
 * reached with Host.follow.
 */
package com.fenmevik.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevik.baseproject.photowallfall.MyScrollView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import standin.Backend;

/** The picture tab of the app's first menu entry (CameraShow) and the album viewer (ReviewPhoto, RecommendPhots). */
@RunWith(RobolectricTestRunner.class)
public class PictureColumnTest {

	static int pictures(MyScrollView wall) {
		int count = 0;
		for (TextView title : NewsColumnTest.find(wall, TextView.class)) {
			// Each picture on the wall carries one photo_wall_title view, so these views count the
			// pictures.
			count += title.getId() == R.id.photo_wall_title ? 1 : 0;
		}
		return count;
	}

	/** Until restore, the app's plain-HTTP requests get this status and the body made from their URI. */
	public static HttpServer answer(final int status, final Function<String, String> body) throws IOException {
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Every path gets the same answer; body receives the full request URI including its
			// query, which thirty parses.
			byte[] out = body.apply(exchange.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
			// The content length is the byte length of the UTF-8 body, not the string length.
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void restore(HttpServer server) {
		server.stop(0);
		System.setProperty("http.proxyPort", String.valueOf(Backend.port()));
	}

	/** A column of 30 albums, paged as asked. */
	static String thirty(String uri) {
		// The [?&] keeps page from matching inside per_page. For example, page=2&per_page=10
		// yields ids 9010 to 9019 (Album 10 to 19); page 3 stops at index 29, and page 4 gives an
		// empty list.
		int page = Integer.parseInt(uri.replaceAll(".*[?&]page=(\\d+).*", "$1"));
		int perPage = Integer.parseInt(uri.replaceAll(".*per_page=(\\d+).*", "$1"));
		StringBuilder list = new StringBuilder();
		for (int i = (page - 1) * perPage; i < Math.min(30, page * perPage); i++) {
			list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"" + (9000 + i) + "\",\"title\":\"Album " + i + "\"}");
		}
		return "{\"msg\":\"success\",\"data\":{\"list\":[" + list + "]}}";
	}

	static void loadMore(MyScrollView wall, HttpServer server) {
		try {
			// Going to the top first means the next scroll always travels to the bottom, even when
			// the wall is already there.
			wall.scrollTo(0, 0);
			wall.scrollTo(0, 100000);
			Host.settle(1000);
		} finally {
			// Restored in finally, so a throwing settle cannot leave later requests on the stopped
			// server.
			restore(server);
		}
	}

	@Test
	public void wallKeepsItsPicturesWhenLoadsFailAndPagesOn() throws IOException {
		Backend.start();
		Activity desktop = Host.launch();
		NewsColumnTest.tab(desktop, 2);
		MyScrollView wall = NewsColumnTest.find(desktop.getWindow().getDecorView(), MyScrollView.class).get(0);
		// An error body with status 200 and a status of 500 both fail the load.
		loadMore(wall, answer(200, uri -> "{\"code\":500,\"msg\":\"busy\"}"));
		loadMore(wall, answer(500, uri -> "{\"code\":500,\"msg\":\"busy\"}"));
		assertEquals(View.VISIBLE, wall.getVisibility());
		assertEquals(10, pictures(wall));

		// After the failures, two good loads bring the wall to all 30 albums. A reply whose data
		// has no list then adds nothing.
		loadMore(wall, answer(200, PictureColumnTest::thirty));
		loadMore(wall, answer(200, PictureColumnTest::thirty));
		assertEquals(30, pictures(wall));
		loadMore(wall, answer(200, uri -> "{\"msg\":\"success\",\"data\":{}}"));
		assertEquals(30, pictures(wall));
	}

	@Test
	public void albumOpensWhenTheRecommendRequestFails() throws IOException {
		Backend.start();
		Activity desktop = Host.launch();
		NewsColumnTest.tab(desktop, 2);
		MyScrollView wall = NewsColumnTest.find(desktop.getWindow().getDecorView(), MyScrollView.class).get(0);
		((View) wall.findViewById(R.id.photo_wall_img).getParent()).performClick();
		Host.settle(2000);
		String tunnel = System.getProperty("https.proxyPort");
		// A port that was bound and closed again refuses connections, so the https requests made
		// while following fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Activity album = Host.follow(desktop);
			assertEquals("1/3  Picture 1 of 3", ((TextView) album.findViewById(R.id.pic_intro)).getText().toString());
			assertEquals(3, ((ViewPager) album.findViewById(R.id.pager)).getAdapter().getCount());
		} finally {
			// The album must still open with its three pictures; the old https.proxyPort is put
			// back either way.
			System.setProperty("https.proxyPort", tunnel);
		}
	}

	@Test
	public void wallPagesAndRefreshesAndAlbumsOpen() {
		Backend.start();
		Activity desktop = Host.launch();
		NewsColumnTest.tab(desktop, 2);
		MyScrollView wall = NewsColumnTest.find(desktop.getWindow().getDecorView(), MyScrollView.class).get(0);
		assertEquals(10, pictures(wall));
		wall.scrollTo(0, 100000); // the bottom asks for the next page
		Host.settle(1000);
		assertEquals(15, pictures(wall));
		// This view is kept so its parent can be checked after the pull.
		View first = (View) wall.findViewById(R.id.photo_wall_img).getParent();
		wall.scrollTo(0, 0);
		NewsColumnTest.pull(wall);
		assertNull(first.getParent()); // the wall was built anew

		((View) wall.findViewById(R.id.photo_wall_img).getParent()).performClick();
		Activity album = Host.follow(desktop);
		assertEquals("Photo set 3001", ((TextView) album.findViewById(R.id.pic_title)).getText().toString());
		TextView caption = (TextView) album.findViewById(R.id.pic_intro);
		// The caption is current/total followed by the picture's text.
		assertEquals("1/3  Picture 1 of 3", caption.getText().toString());
		ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		assertEquals("2/3  Picture 2 of 3", caption.getText().toString());

		// the last page: recommended albums, each opens its album
		pager.setCurrentItem(3);
		Host.settle(500);
		GridView recommended = (GridView) album.findViewById(R.id.root_show);
		assertEquals(View.GONE, caption.getVisibility());
		assertEquals("Photo set 3002", ((TextView) recommended.getChildAt(1).findViewById(R.id.img_infor)).getText().toString());
		// Grid child 1 is album 3002, which opens with four pictures.
		recommended.getChildAt(1).performClick();
		Activity next = Host.follow(album);
		assertEquals("1/4  Picture 1 of 4", ((TextView) next.findViewById(R.id.pic_intro)).getText().toString());
	}

	@Test
	public void saveStoresThePhotoShown() throws Exception {
		Backend.start();
		// With no names, put lists no pictures but installs DevicePictures as the MediaStore
		// provider, so the save lands in DevicePictures.saved().
		DevicePictures.put();
		Activity desktop = Host.launch();
		NewsColumnTest.tab(desktop, 2);
		MyScrollView wall = NewsColumnTest.find(desktop.getWindow().getDecorView(), MyScrollView.class).get(0);
		((View) wall.findViewById(R.id.photo_wall_img).getParent()).performClick();
		Activity album = Host.follow(desktop);
		ViewPager pager = (ViewPager) album.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// down saves the picture on page 1. The decoded file's size and the red channel at its
		// centre, within 8, identify which one was saved.
		album.findViewById(R.id.down).performClick();
		Host.settle(1000);
		Bitmap saved = BitmapFactory.decodeFile(DevicePictures.saved().getPath());
		assertEquals(640, saved.getWidth()); // the second photo, a solid 640x480 bf5f3f PNG
		assertEquals(480, saved.getHeight());
		assertEquals(0xbf, Color.red(saved.getPixel(320, 240)), 8);

		pager.setCurrentItem(3); // the recommended albums: nothing to save
		assertEquals(View.GONE, album.findViewById(R.id.down).getVisibility());
	}
}
