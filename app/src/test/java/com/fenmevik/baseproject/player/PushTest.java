/*
 * Checks that opening a push notification switches the running desktop to the pushed channel. open
 * passes a notification-opened intent to TalkReceiver and takes the activity intent it starts. It
 * then delivers that intent to the desktop through pause, onNewIntent and resume, as a singleTask
 * activity already on top receives it. Type "2" leads to a live station and type "4" to a radio
 * station.
 */
package com.fenmevik.baseproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.service.TalkReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push opened for a live (type 2) or radio (type 4) channel while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The push is opened; the running DesktopActivity (singleTask) gets the intent TalkReceiver starts. */
	private static void open(DesktopActivity desktop, String type, String id) {
		// The extra is the JSON the receiver reads the channel type and id from.
		new TalkReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}"));
		// The started intent is consumed here; on a device it would reach the existing desktop
		// instead of making a new one.
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(desktop);
		system.callActivityOnNewIntent(desktop, push);
		system.callActivityOnResume(desktop);
		Host.settle(2000);
	}

	private static String text(DesktopActivity desktop, int id) {
		return ((TextView) desktop.findViewById(id)).getText().toString();
	}

	@Test
	public void opensTheLiveOrRadioColumnAtThePushedChannel() {
		DesktopActivity desktop = Desk.start(0);

		// Starting on column 0, a live push for id 13 must open the live column on Sports and play
		// its standard stream.
		open(desktop, "2", "13");
		assertEquals("Sports", text(desktop, R.id.video_title));
		assertEquals(Desk.source("http://live.tvstations.example/live/13/sd.m3u8"), Desk.playing());
		assertTrue(Desk.last().isPlaying());

		// A radio push right after must move on to station 23 and its playlist.
		open(desktop, "4", "23");
		assertEquals("FM 95.2 Traffic", text(desktop, R.id.radio_currentFM));
		assertEquals(Desk.source("http://live.radio.example/fm/23/playlist.m3u8"), Desk.playing());
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void aLivePushWhileTheLiveColumnIsShownPlaysThePushedChannel() {
		// Here the live column is already shown, so the push must switch the station in place.
		DesktopActivity desktop = Desk.start(1);
		open(desktop, "2", "13");
		assertEquals("Sports", text(desktop, R.id.video_title));
		assertEquals(Desk.source("http://live.tvstations.example/live/13/sd.m3u8"), Desk.playing());
	}
}
