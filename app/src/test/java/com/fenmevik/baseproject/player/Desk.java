package com.fenmevik.baseproject.player;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

/** The player tests' side of the host: streams play (any URL is media), the app starts, columns open. */
final class Desk {
	/**
	 * This list is static and shared by every test in the JVM. media() empties it so that each
	 * test sees only its own players.
	 */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	private Desk() {
	}

	/** Streams play and each MediaPlayer made is kept; the backend stand-in runs. */
	static void media() {
		players.clear();
		// Prepares after 100 ms, so the settle waits used by callers (200 ms and up) see playback
		// started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Backend.start();
	}

	/** Starts the app from its launcher and opens the side menu's column at this position. */
	static DesktopActivity start(int column) {
		media();
		DesktopActivity desktop = (DesktopActivity) Host.launch();
		column(desktop, column);
		return desktop;
	}

	static void column(DesktopActivity desktop, int position) {
		// The menu grid is clicked only after the side menu has been open for 300 ms.
		desktop.mSlidingMenu.toggle();
		Host.settle(300);
		GridView menu = (GridView) desktop.findViewById(R.id.desktop_list);
		// The same number is passed as both position and id. getChildAt gives null for a child
		// that isn't laid out.
		menu.performItemClick(menu.getChildAt(position), position, position);
		Host.settle(2000);
	}

	static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.settle(500);
	}

	static MediaPlayer last() {
		// This throws IndexOutOfBoundsException when no player has been created since media().
		return players.get(players.size() - 1);
	}

	static DataSource source(String url) {
		return DataSource.toDataSource(url);
	}

	static DataSource playing() {
		return shadowOf(last()).getDataSource();
	}

	/** The player's controller bar (the last popup shown). */
	static View controller() {
		// This is the controller only if it was the last popup shown; open another popup and this
		// returns that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
