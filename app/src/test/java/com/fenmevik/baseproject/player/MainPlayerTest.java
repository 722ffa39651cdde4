/*
 * Exercises MainPlayer on news fetched from the Backend. It covers play and pause from the
 * controller popup, the wake lock across a stop and restart, full screen and back, and the paused
 * bar closing on an outside touch and reopening on a tap. It also covers volume set from the
 * slider and from the volume keys, and closing with a toast when the news has no video or there is
 * no network. Desk.media runs before each test so Desk.last is a player made in that test.
 */
package com.fenmevik.baseproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.MainPlayer;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPlayerTest {

	@Before
	public void setUp() {
		Desk.media();
	}

	/**
	 * Fetches the news JSON through HttpUtils, builds a NewsDetail from its "data" object and
	 * starts MainPlayer with it in the "data" extra.
	 */
	private static Activity play(String newsId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String json = HttpUtils.getRequest(app, "http://api.newsportal.example/news/" + newsId + "?", false);
		NewsDetail news = NewsDetail.getDataFromJSONObject(new JSONObject(json).getJSONObject("data"));
		return Host.start(new Intent(app, MainPlayer.class).putExtra("data", news));
	}

	@Test
	public void playsTheNewsVideoAndTheControllerPausesAndResumesIt() throws Exception {
		play("2001");
		assertEquals(Desk.source("http://video.newsapp.example/vod/2001/hd.mp4"), Desk.playing());
		assertTrue(Desk.last().isPlaying());

		View playPause = Desk.controller().findViewById(R.id.mediacontroller_play_pause);
		playPause.performClick();
		assertFalse(Desk.last().isPlaying());
		playPause.performClick();
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void keepsTheScreenOnAgainAfterTheUserComesBack() throws Exception {
		Activity player = play("2001");
		// The wake lock is held while the player is in front, released on stop and taken again on
		// resume. The calls follow the real lifecycle order.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(player);
		system.callActivityOnStop(player);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		system.callActivityOnRestart(player);
		system.callActivityOnStart(player);
		system.callActivityOnResume(player);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void goesFullScreenAndBack() throws Exception {
		Activity player = play("2001");
		View video = player.findViewById(R.id.surface_view);
		// The portrait height is kept so goback can be checked to restore it exactly.
		int small = video.getLayoutParams().height;

		Desk.controller().findViewById(R.id.zoomout).performClick();
		Host.settle(200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

		Desk.controller().findViewById(R.id.goback).performClick();
		Host.settle(200);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		assertEquals(small, video.getLayoutParams().height);
		assertTrue(Desk.last().isPlaying());
	}

	@Test
	public void pausedBarClosedByATouchOutsideShowsAgainOnATap() throws Exception {
		Activity player = play("2001");
		Desk.controller().findViewById(R.id.mediacontroller_play_pause).performClick();
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		long t = SystemClock.uptimeMillis();
		// An ACTION_OUTSIDE event at the popup's root stands for a touch outside the paused bar.
		bar.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(bar.isShowing());
		// A down event on the video shows the same bar again.
		player.findViewById(R.id.surface_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(bar.isShowing());
	}

	@Test
	public void volumeKeysStepFromWhereTheSliderWasLeft() throws Exception {
		Activity player = play("2001");
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 8, three left steps on the slider give 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		Desk.controller().findViewById(R.id.zoomout).performClick();
		// The slider is read from the controller popup after the full-screen switch.
		Host.settle(200);
		SeekBar slider = (SeekBar) Desk.controller().findViewById(R.id.voiceProgressBar);
		for (int i = 0; i < 3; i++) {
			slider.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up key press steps from the slider's 5 to 6, and the slider follows to 6.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, slider.getProgress());
	}

	@Test
	public void newsWithoutVideoShowsVideoErrorAndCloses() throws Exception {
		// News "1001" is expected to have no video, so the player toasts video_error and finishes.
		Activity player = play("1001");
		assertEquals(player.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void noNetworkShowsNoNetworkAndCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The news is fetched before the network is removed, so only the player sees it offline.
		String json = HttpUtils.getRequest(app, "http://api.newsportal.example/news/2001?", false);
		NewsDetail news = NewsDetail.getDataFromJSONObject(new JSONObject(json).getJSONObject("data"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity player = Host.start(new Intent(app, MainPlayer.class).putExtra("data", news));
		assertEquals(player.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
		// Only the no-network toast is shown, with no video error toast alongside it.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
