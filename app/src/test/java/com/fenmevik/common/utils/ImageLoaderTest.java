/*
 * Serves images from a local HttpServer and checks that the app's image helpers fetch and decode
 * them. AsyncImageLoader must put a 40x30 red PNG into an ImageView, and DownloadImgUtils must
 * decode a 300x200 JPEG whose header was padded past the first chunk the server writes. NATIVE
 * graphics mode gives real bitmap encoding and decoding, so sizes and pixel colours can be
 * checked. Each test stops its server in finally.
 */
package com.fenmevik.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.fenmevik.common.imageload.utils.DownloadImgUtils;
import com.fenmevik.utils.AsyncImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	@Test
	public void putsTheFetchedImageIntoTheView() throws Exception {
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back through getAddress() to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The content length is sent up front, so the client knows the body is body.length
				// bytes.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ImageView view = new ImageView(app);
			new AsyncImageLoader(app).loadDrawable("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png", view);
			// the loading placeholder shows first
			for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40); i++) {
				// Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each
				// round so work the loader posted there runs. The width check of 40 tells the
				// fetched bitmap apart from any drawable shown before it.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(view.getDrawable() instanceof BitmapDrawable);
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(40, shown.getWidth());
			// Pixel (5, 5) lies inside the 40x30 image, and PNG is lossless, so it must still be
			// exactly Color.RED.
			assertEquals(Color.RED, shown.getPixel(5, 5));
		} finally {
			server.stop(0);
		}
	}

	/** A camera photo whose header (here a long comment) is bigger than a first network read is decoded for its view. */
	@Test
	public void downloadsAPhotoWithALongHeader() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		byte[] picture = jpeg.toByteArray();
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// The JPEG's first two bytes are kept. Four header bytes and 20000 zero bytes are inserted
		// before the rest, so the header grows well past the first 1000 bytes sent.
		photo.write(picture, 0, 2);
		photo.write(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) 0x4E, (byte) 0x22});
		photo.write(new byte[0x4E20]);
		photo.write(picture, 2, picture.length - 2);
		final byte[] body = photo.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// as over a real network: the rest arrives after the first part
			ex.sendResponseHeaders(200, body.length);
			// The first 1000 bytes are flushed alone and the rest follows after 300 ms. A first
			// read therefore ends inside the padded header.
			ex.getResponseBody().write(body, 0, 1000);
			ex.getResponseBody().flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// An interrupted sleep is rethrown as IOException, the checked exception handle
				// may throw.
				throw new java.io.IOException(e);
			}
			ex.getResponseBody().write(body, 1000, body.length - 1000);
			ex.close();
		});
		server.start();
		try {
			// A width of 300 shows the decoder read past the whole padded header, not just the
			// first chunk.
			Bitmap shown = DownloadImgUtils.downloadImgByUrl("http://127.0.0.1:" + server.getAddress().getPort()
					+ "/photo.jpg", new ImageView(RuntimeEnvironment.getApplication()));
			assertEquals(300, shown.getWidth());
		} finally {
			server.stop(0);
		}
	}
}
