package com.fenmevik.baseproject;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Backend;

/**
 * The start (README): Robolectric hosts the app. Starts the backend stand-in with the network
 * setting, launches the manifest's launcher activity and follows the activities it starts, then
 * prints each visible view and saves app/target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() {
		Backend.start();
		Activity screen = Host.launch();
		// Three more seconds let late requests and images arrive before the screen is printed and
		// drawn.
		Host.settle(3000);
		Host.print(screen);
		// Drawing needs the NATIVE graphics mode set on this class.
		System.out.println("screenshot: " + Host.screenshot(screen, "start").getAbsolutePath());
	}
}
