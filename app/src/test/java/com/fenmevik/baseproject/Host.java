package com.fenmevik.baseproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: starts activities as Android would, lets the main looper and
 * the background work run, follows the activities the app starts, prints and draws the screen.
 * It creates no app class itself.
 */
public final class Host {

	private Host() {
	}

	/** Starts the activity the intent names and runs until the app settles. */
	public static Activity start(Intent intent) {
		// The intent must name a component: start builds the activity from its class name, so an
		// intent without one ends in a NullPointerException.
		Activity activity;
		try {
			// setup() takes the activity through create, start and resume and makes it visible. A
			// named class that is not an Activity fails in asSubclass with a ClassCastException.
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Lets what the activity posted or started in its first callbacks run before anyone looks
		// at it.
		settle(1000);
		return activity;
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and follows each activity it starts. */
	public static Activity launch() {
		// the device plays any stream it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		return follow(start(launcher()));
	}

	/** The intent that starts the manifest's MAIN/LAUNCHER activity. */
	public static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Without a MAIN/LAUNCHER activity in the package, resolveActivity gives null and this
		// throws. The explicit component is what start needs to load the class by name.
		return main.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).getComponentInfo().getComponentName());
	}

	/** The activity the app started last from this one on, each started as Android would. */
	public static Activity follow(Activity activity) {
		// Each started activity is started in turn, and its own starts are followed. If the app
		// starts none, the given activity comes back unchanged.
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			activity = start(next);
		}
		return activity;
	}

	private static Intent nextStarted() {
		// The wait comes before the poll, so starts posted to the looper or made from background
		// threads are recorded by then.
		settle(500);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets about this much time pass on the main looper's clock and for the background threads. */
	public static void settle(long millis) {
		// Moves in 50 ms steps: the looper's clock is advanced, and real time is slept so that
		// real threads progress too. settle(1000) is 20 steps; settle(120) rounds up to 3 steps,
		// or 150 ms. A value of zero or less runs only the final idle.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set. Every later sleep then throws at once, so the
				// remaining steps run without real waiting.
				Thread.currentThread().interrupt();
			}
		}
		// Runs what the last step posted for now, without moving the clock further.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints each visible view: class, position on screen, size and text. */
	public static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An INVISIBLE or GONE view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Subclasses of TextView, such as buttons, show their text too.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " at " + at[0] + "," + at[1]
				+ " size " + view.getWidth() + "x" + view.getHeight() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** The text of each visible TextView of the activity's window. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file and returns it (needs GraphicsMode NATIVE). */
	public static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero size, which a window has before layout; such a window is
		// drawn into a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. If the target directory is missing, the
		// open fails and ends in an IllegalStateException. A file of the same name is overwritten.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}
}
