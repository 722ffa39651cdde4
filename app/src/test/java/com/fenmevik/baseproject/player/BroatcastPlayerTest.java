/*
 * Checks BroatcastPlayer on a bare Activity with shadow MediaPlayers that fail the test on any
 * call made in the wrong state. Two stations are opened back to back while the first still
 * prepares. After the preparation delay the player must report playing, the newest MediaPlayer
 * must hold the second URL and the loading view must be hidden. doPause must stop it.
 */
package com.fenmevik.baseproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenmevik.baseproject.BroatcastPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BroatcastPlayerTest {
	private MediaPlayer last;

	@Test
	public void playsTheStationOpenedLastAndPauses() {
		// Every source reports a 600000 ms duration and is ready after a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		// a device's MediaPlayer throws when asked out of its state
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// last always holds the most recently created MediaPlayer.
			last = player;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BroatcastPlayer player = new BroatcastPlayer(activity, null, null, null);
		View loading = new View(activity);
		player.setLoading(loading);
		player.setPlayPauseBg(new ImageView(activity));
		player.initPlayListener();

		player.openVideo("http://live.radio.example/fm/21/playlist.m3u8");
		// a second station while the first still prepares: pause, stop and reset must not throw
		player.openVideo("http://live.radio.example/fm/22/playlist.m3u8");
		// 200 ms covers the 100 ms preparation delay, so the prepared callback has run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

		assertTrue(player.isBroatcastPlaying());
		assertEquals(DataSource.toDataSource("http://live.radio.example/fm/22/playlist.m3u8"),
				shadowOf(last).getDataSource());
		assertEquals(View.GONE, loading.getVisibility());
		player.doPause();
		assertFalse(player.isBroatcastPlaying());
	}
}
