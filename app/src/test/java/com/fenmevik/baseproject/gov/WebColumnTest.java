/*
 * Robolectric test of the web column. With a uid stored in the user preferences, opening the url
 * column loads a page whose query carries that uid as token, and registers a JavaScript interface
 * under the name checked below. The WebViewClient keeps links on the same host inside the WebView,
 * and hands links to any other host to an ACTION_VIEW intent.
 */
package com.fenmevik.baseproject.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.desktop.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.Backend;

/** Web column from the side menu: its page with the user's token, the JS bridge, outside links. */
@RunWith(RobolectricTestRunner.class)
public class WebColumnTest {

	@Test
	public void loadsItsPageWithTheTokenAndSendsOtherHostsOut() {
		Backend.start();
		// commit writes synchronously before launch, so the column can read uid 90001 when it
		// builds its URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("uid", "90001").commit();
		Activity desktop = Host.launch();
		int web = 0;
		// Finds the column's position by its type url.
		while (!BaseApplication.getmMenuItemData().get(web).getType().equals("url")) {
			web++;
		}
		((GridView) desktop.findViewById(R.id.desktop_list)).performItemClick(null, web, web);
		Host.settle(500);

		WebView page = (WebView) desktop.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(page);
		assertTrue(shadow.getLastLoadedUrl().startsWith("http://m.newsapp.example/h5/shake?"));
		assertTrue(shadow.getLastLoadedUrl().contains("token=90001"));
		assertNotNull(shadow.getJavascriptInterface("CZTVJsdk"));

		// Same host: the client loads the link in the WebView, so it becomes the last loaded URL.
		shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://m.newsapp.example/h5/shake?from=link");
		assertEquals("http://m.newsapp.example/h5/shake?from=link", shadow.getLastLoadedUrl());
		// Other host: the WebView does not load it, and the next started activity is a VIEW intent
		// for that URL.
		shadow.getWebViewClient().shouldOverrideUrlLoading(page, "http://www.other.example/");
		Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://www.other.example/", out.getDataString());
	}
}
