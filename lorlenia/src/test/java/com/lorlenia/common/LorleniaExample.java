/*
 * Runs one JUnit test under Robolectric that plays the library's caller from start to end and
 * prints what it sees instead of asserting. run() calls three steps in a fixed order. First it
 * prints the launcher activity's view tree and menu and saves a screenshot. Then it starts the CDE
 * and prints the play URL it returns. Last it starts the backend and waits for an image to reach
 * an ImageView. Wherever a result arrives through the main looper, the test idles that looper by
 * hand.
 */
package com.lorlenia.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import com.lorlenia.tv.cde.CDEHelper;
import com.lorlenia.tv.cde.LeCloud;
import com.lorlenia.tv.net.LruImageCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Backend;

/**
 * What a caller of the library does, run by hand (see README):
 * 1. starts the activity the manifest marks MAIN/LAUNCHER and prints its screen, with a PNG under target/;
 * 2. starts the CDE through LeCloud and asks CDEHelper for a play URL;
 * 3. loads an image from the backend stand-in through LruImageCache's Volley ImageLoader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LorleniaExample {

	@Test
	public void run() throws Exception {
		showMainScreen();
		getPlayUrl();
		loadImage();
	}

	private void loadImage() throws InterruptedException {
		Backend.start();
		String url = "http://img.newsapp.example/img/64x48/3f7fbf/logo.png";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Zero for the default and error image ids means the listener sets no placeholder, so the
		// drawable stays null until the real bitmap is delivered, which the loop below relies on.
		LruImageCache.getImageLoader(RuntimeEnvironment.getApplication()).get(url, ImageLoader.getImageListener(view, 0, 0));
		// Waits up to 100 rounds: each sleeps 50 ms of real time so Volley's network thread can
		// work, then idles the main looper, where Volley posts its responses, for 100 ms of
		// emulated time; after about 5 s it reports not loaded.
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		System.out.println("== image " + url + ": " + (view.getDrawable() == null ? "not loaded"
				: view.getDrawable().getIntrinsicWidth() + "x" + view.getDrawable().getIntrinsicHeight()));
	}

	private void showMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the manifest's MAIN/LAUNCHER activity; with none, launch is null and the next
		// line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and becoming visible, so the
		// decor view is laid out and has a size before it is printed or drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + launcher.getName());
		View decor = activity.getWindow().getDecorView();
		printViews(decor);
		// getPanelState is not public API of the window, so it is reached by reflection; false
		// asks for an existing panel without creating one.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		Menu menu = (Menu) ReflectionHelpers.getField(panel, "menu");
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu item: " + menu.getItem(i).getTitle());
		}
		// Draws the whole decor into a bitmap of its laid-out size; createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target", "lorlenia-main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printViews(View view) {
		// A hidden or zero-size view is skipped together with all of its children.
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// A TextView shows its text in quotes; any other view shows its content description in
		// brackets, or nothing.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
		System.out.println(view.getClass().getSimpleName() + " at " + at[0] + "," + at[1] + " size "
				+ view.getWidth() + "x" + view.getHeight() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void getPlayUrl() {
		LeCloud.init(RuntimeEnvironment.getApplication());
		// Idling runs what init queued on the main looper, such as broadcast delivery, before
		// isInitCDE is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== CDE ready: " + LeCloud.isInitCDE + ", version " + LeCloud.getCDEHelper().getCDEVersion()
				+ ", port " + LeCloud.getCDEHelper().getServicePort());
		String source = "http://live.example/tv/channel1.m3u8";
		LeCloud.getCDEHelper().getUrl(source, true, true, null, new CDEHelper.CallBack() {
			@Override
			public void getUrlSuceeful(String url) {
				System.out.println("play URL for " + source + ": " + url);
			}

			@Override
			public void getUrlFailed(int failCode) {
				System.out.println("no play URL for " + source + ": error " + failCode);
			}

			@Override
			public void onCDEInitSuceeful() {
			}

			@Override
			public void onCDEInitFailed(int errorCode) {
			}
		});
		LeCloud.destory();
	}
}
