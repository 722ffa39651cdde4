/*
 * Checks that LruImageCache keeps a bitmap once Volley has fetched it: the test waits for the
 * first request to the backend, and a second request for the same URL must fill its view before
 * get returns.
 */
package com.lorlenia.tv.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LruImageCacheTest {

	@Test
	public void loadedImageIsServedFromMemoryAtOnce() throws Exception {
		Backend.start();
		String url = "http://img.newsapp.example/img/8x8/3f7fbf/a.png";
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
		// Volley's ImageLoader.get looks in the ImageCache first and, on a hit, calls the listener
		// before returning, so no looper idling is needed here.
		loader.get(url, ImageLoader.getImageListener(view, 0, 0));
		assertNotNull(view.getDrawable());
	}
}
