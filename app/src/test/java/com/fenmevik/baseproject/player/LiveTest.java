/*
 * Exercises the live column (menu position 1) through Desk, which opens the desktop with stream
 * playback faked. The tests cover the station grid and title, a station list that fails partway
 * and loads again on retry, and full screen with the controller popup's zoomout and goback. They
 * also cover quality switching, leaving and re-entering the column, and screen off and unlock
 * broadcasts. Each test reads the newest MediaPlayer through Desk.last to see what plays.
 */
package com.fenmevik.baseproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.PictureColumnTest;
import com.fenmevik.baseproject.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live column of the app (menu position 1) against the stand-in's TV stations. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * The standard stream of the station at grid position 2, titled "Sports".
	 */
	private static final String SPORTS_SD = "http://live.tvstations.example/live/13/sd.m3u8";

	private static String title(DesktopActivity desktop) {
		return ((TextView) desktop.findViewById(R.id.video_title)).getText().toString();
	}

	/**
	 * Opens the live column and taps the third station, the starting point shared by several
	 * tests.
	 */
	private static DesktopActivity liveAtSports() {
		DesktopActivity desktop = Desk.start(1);
		Desk.tap((GridView) desktop.findViewById(R.id.main_ListView), 2);
		return desktop;
	}

	@Test
	public void showsTheStationsAndTappingOnePlaysIt() {
		DesktopActivity desktop = Desk.start(1);
		GridView grid = (GridView) desktop.findViewById(R.id.main_ListView);
		// Four stations come back, and the first one's title is shown before any tap.
		assertEquals(4, grid.getCount());
		assertEquals("City One", title(desktop));

		Desk.tap(grid, 2);
		assertEquals("Sports", title(desktop));
		assertEquals(Desk.source(SPORTS_SD), Desk.playing());
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void aListThatFailsPartwayLoadsAgainOnRetry() throws Exception {
		Desk.media();
		DesktopActivity desktop = (DesktopActivity) Host.launch();
		// The list's second element is the number 5 rather than a station object, so reading the
		// list fails after its first entry.
		String partial = "{\"msg\":\"success\",\"data\":[{\"id\":\"11\",\"name\":\"City One\",\"epg\":[]},5]}";
		// Every request gets this answer until restore, while the column is opened, left and
		// opened again.
		HttpServer server = PictureColumnTest.answer(200, uri -> partial);
		try {
			Desk.column(desktop, 1);
			Desk.column(desktop, 0);
			Desk.column(desktop, 1);
		} finally {
			PictureColumnTest.restore(server);
		}
		// With the normal answers back, the retry image must reload all 4 stations and hide the
		// loading layout.
		desktop.findViewById(R.id.errorImage).performClick();
		Host.settle(2000);
		assertEquals(4, ((GridView) desktop.findViewById(R.id.main_ListView)).getCount());
		assertEquals(View.GONE, desktop.findViewById(R.id.loading_lay).getVisibility());
	}

	@Test
	public void goesFullScreenAndBack() {
		DesktopActivity desktop = liveAtSports();
		View video = desktop.findViewById(R.id.surface_view);

		// zoomout requests sensor landscape, hides the top bar and the channel list, and stretches
		// the video to match its parent.
		Desk.controller().findViewById(R.id.zoomout).performClick();
		Host.settle(200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, desktop.getRequestedOrientation());
		assertEquals(View.GONE, desktop.findViewById(R.id.desktop_top_layout).getVisibility());
		assertEquals(View.GONE, desktop.findViewById(R.id.livechannallist).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

		// goback returns to portrait and shows the list again without stopping playback.
		Desk.controller().findViewById(R.id.goback).performClick();
		Host.settle(200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, desktop.getRequestedOrientation());
		assertEquals(View.VISIBLE, desktop.findViewById(R.id.livechannallist).getVisibility());
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void switchingQualityPlaysTheOtherStream() {
		liveAtSports();
		Desk.controller().findViewById(R.id.mediacontroll_change_quality).performClick();
		ListView qualities = (ListView) Desk.controller().findViewById(R.id.quality_lstview);
		// The second quality row switches the same station to its HD stream.
		qualities.performItemClick(qualities.getChildAt(1), 1, 1);
		Host.settle(500);
		assertEquals(Desk.source("http://live.tvstations.example/live/13/hd.m3u8"), Desk.playing());
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void leavingTheColumnStopsAndComingBackPlaysTheChannel() {
		DesktopActivity desktop = liveAtSports();
		MediaPlayer sports = Desk.last();

		// Leaving for column 0 stops the Sports player.
		Desk.column(desktop, 0);
		assertFalse(sports.isPlaying());

		Desk.column(desktop, 1);
		assertEquals("Sports", title(desktop));
		assertEquals(Desk.source(SPORTS_SD), Desk.playing());
		// Coming back makes a new MediaPlayer on Sports rather than falling back to the first
		// station.
		assertTrue(Desk.last() != sports && Desk.last().isPlaying());
	}

	@Test
	public void screenOffPausesAndUnlockPlaysAgain() {
		DesktopActivity desktop = liveAtSports();
		// Screen off pauses and the user-present broadcast (unlock) resumes; each is delivered
		// during the settle.
		desktop.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.settle(100);
		assertFalse(Desk.last().isPlaying());
		desktop.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.settle(100);
		assertTrue(Desk.last().isPlaying());
	}
}
