package com.lorlenia.tv.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LruImageCacheTest {

	@Test
	public void loadedImageIsServedFromMemoryAtOnce() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			ImageLoader loader = LruImageCache.getImageLoader(RuntimeEnvironment.getApplication());
			ImageView first = new ImageView(RuntimeEnvironment.getApplication());
			loader.get(url, ImageLoader.getImageListener(first, 0, 0));
			for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertNotNull(first.getDrawable());
			// a second request is answered from the memory cache, before any network dispatch
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			loader.get(url, ImageLoader.getImageListener(view, 0, 0));
			assertNotNull(view.getDrawable());
		} finally {
			server.stop(0);
		}
	}
}
