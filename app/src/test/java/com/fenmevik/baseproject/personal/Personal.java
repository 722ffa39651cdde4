package com.fenmevik.baseproject.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.UserLoginActivity;
import com.fenmevik.baseproject.desktop.BaseApplication;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.Backend;

/** What the personal tests share: the app from its start, a user on the stand-in, the login screen. */
final class Personal {
	/**
	 * Counts the users made in this JVM. newUser adds a nanoTime part so names differ even when
	 * the counter starts again.
	 */
	private static int users;

	private Personal() {
	}

	/** Starts the app against the stand-in and opens the side menu's column of this type. */
	static DesktopActivity openColumn(String type) {
		Backend.start();
		DesktopActivity desk = (DesktopActivity) Host.launch();
		GridView columns = (GridView) desk.findViewById(R.id.desktop_list);
		// There is no break: every column of the type is clicked.
		for (int i = 0; i < BaseApplication.getmMenuItemData().size(); i++) {
			if (BaseApplication.getmMenuItemData().get(i).getType().equals(type)) {
				columns.performItemClick(null, i, i);
			}
		}
		Host.settle(300);
		return desk;
	}

	/** Registers a new user on the stand-in (password "pw") and returns the name. */
	static String newUser() throws Exception {
		// The name is tester, the counter, "x" and the nanoTime remainder, e.g. tester3x48211.
		String name = "tester" + (++users) + "x" + System.nanoTime() % 100000;
		send("POST", "/user/register?username=" + name + "&password=pw");
		return name;
	}

	/** Asks the stand-in directly; returns the answer's data. */
	static Object send(String method, String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + pathAndQuery)
				.openConnection();
		c.setRequestMethod(method);
		// Answers of 400 and above come on the error stream, where getInputStream would throw, so
		// their JSON is still read.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			// The "\\A" delimiter reads the whole body as one token. An empty body throws, and a
			// reply without "data" returns null.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).opt("data");
		}
	}

	/** The login screen the app has just opened: signs in, then the app comes back to the desk. */
	static void logIn(DesktopActivity desk, String name) {
		// follow takes the login screen the desk has just started.
		signIn(Host.follow(desk), name);
		backTo(desk);
	}

	/** A new user signed in on the login screen; returns the uid the login stored. */
	static String signedIn() throws Exception {
		Backend.start();
		Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		signIn(login, newUser());
		return login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null);
	}

	private static void signIn(Activity login, String name) {
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText("pw");
		login.findViewById(R.id.login_submit).performClick();
		Host.settle(1000);
		// A successful login finishes the login screen. Anything else is treated as failure.
		if (!login.isFinishing()) {
			throw new AssertionError("login did not finish");
		}
	}

	/** What the stand-in served while the action ran, a line each: "standin: POST https://host/path?... -> 200". */
	static String served(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The stream is auto-flushing, so no log line is lost when System.out is restored.
		System.setOut(new PrintStream(log, true));
		System.setProperty("standin.log", "true");
		try {
			action.run();
		} finally {
			// Both are restored in finally, so a failing action leaves logging off and System.out
			// back in place.
			System.clearProperty("standin.log");
			System.setOut(out);
		}
		return log.toString();
	}

	/** Runs the action with no network, then gives the network back. */
	static void offline(Runnable action) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be handed back.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network reads as offline to the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			action.run();
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	/** The activity on top finished: Android pauses nothing more and resumes the desk. */
	static void backTo(Activity desk) {
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause then resume makes the desk run its resume code, as it would on coming back from
		// the finished screen.
		android.callActivityOnPause(desk);
		android.callActivityOnResume(desk);
		Host.settle(1000);
	}
}
