/*
 * Exercises the radio column (menu position 2) through Desk. It checks the station list and the
 * first station playing, play and pause, and previous and next wrapping around the list. It checks
 * what happens with no stations and with a station that has no stream. It also checks that the
 * volume bar and the music stream volume follow each other. assertPlays compares the shown station
 * name, the newest player's source and its playing state.
 */
package com.fenmevik.baseproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.PictureColumnTest;
import com.fenmevik.baseproject.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio column of the app (menu position 2) against the stand-in's radio stations. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	private static String station(DesktopActivity desktop) {
		return ((TextView) desktop.findViewById(R.id.radio_currentFM)).getText().toString();
	}

	private static void assertPlays(DesktopActivity desktop, String name, String id) {
		assertEquals(name, station(desktop));
		assertEquals(Desk.source("http://live.radio.example/fm/" + id + "/playlist.m3u8"), Desk.playing());
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void showsTheStationsAndPlaysTheFirst() {
		DesktopActivity desktop = Desk.start(2);
		// Six stations are listed and the first starts playing.
		assertEquals(6, ((GridView) desktop.findViewById(R.id.radio_list)).getCount());
		assertPlays(desktop, "FM 88.0 News", "21");
	}

	@Test
	public void playPauseAndPreviousNextWrapAround() {
		DesktopActivity desktop = Desk.start(2);
		View play = desktop.findViewById(R.id.radio_play);
		play.performClick();
		assertFalse(Desk.last().isPlaying());
		play.performClick();
		assertTrue(Desk.last().isPlaying());

		// Previous from the first station wraps to the last one (id 26), and next from there wraps
		// back to 21.
		desktop.findViewById(R.id.radio_before).performClick();
		Host.settle(500);
		assertPlays(desktop, "FM 104.3 Youth", "26");
		desktop.findViewById(R.id.radio_next).performClick();
		Host.settle(500);
		assertPlays(desktop, "FM 88.0 News", "21");
	}

	@Test
	public void withNoStationsPreviousNextDoNothingAndAStationWithoutStreamIsSkipped() throws Exception {
		Desk.media();
		DesktopActivity desktop = (DesktopActivity) Host.launch();
		// Every request fails with 500, so the column has no stations. Previous and next must not
		// fail, and the error layout shows.
		HttpServer server = PictureColumnTest.answer(500, uri -> "{\"code\":500,\"msg\":\"down\"}");
		try {
			Desk.column(desktop, 2);
			desktop.findViewById(R.id.radio_before).performClick();
			desktop.findViewById(R.id.radio_next).performClick();
			assertEquals(View.VISIBLE, desktop.findViewById(R.id.error_lay).getVisibility());
			// The column is left and opened again while requests still fail.
			Desk.column(desktop, 0);
			Desk.column(desktop, 2);
		} finally {
			PictureColumnTest.restore(server);
		}

		// The first station has no "epg" entry and so no stream. Its name is still shown, and next
		// moves on to 21, which plays.
		String quiet = "{\"msg\":\"success\",\"data\":[{\"id\":\"20\",\"name\":\"FM 87.0 Quiet\"},"
				+ "{\"id\":\"21\",\"name\":\"FM 88.0 News\",\"epg\":[\"http://live.radio.example/fm/21/playlist.m3u8\"]}]}";
		server = PictureColumnTest.answer(200, uri -> quiet);
		try {
			// The retry reloads the column from this two-station answer.
			desktop.findViewById(R.id.errorImage).performClick();
			Host.settle(1000);
		} finally {
			PictureColumnTest.restore(server);
		}
		assertEquals("FM 87.0 Quiet", station(desktop));
		desktop.findViewById(R.id.radio_next).performClick();
		Host.settle(500);
		assertPlays(desktop, "FM 88.0 News", "21");
	}

	@Test
	public void volumeBarSetsTheMusicVolumeAndTheVolumeKeysMoveTheBar() {
		DesktopActivity desktop = Desk.start(2);
		AudioManager audio = (AudioManager) desktop.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) desktop.findViewById(R.id.volumn);
		// Moving the bar sets the music stream volume to the same value.
		volume.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// the system turns the volume on a volume key (Robolectric does not), the desktop follows it
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// A volume-down key release makes the desktop read the stream volume back into the bar,
		// here 2.
		desktop.getWindow().getDecorView().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, volume.getProgress());
	}
}
