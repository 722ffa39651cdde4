/*
 * Checks MainActivity under Robolectric in a single test: after setup the container holds one
 * fragment view whose first child reads "Hello world!", the options menu has a Settings item that
 * the activity reports as handled, and after recreate the container still holds one child.
 */
package com.lorlenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsPlaceholderFragmentAndSettingsMenuOnceAfterRecreate() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup container = activity.findViewById(R.id.container);
		assertEquals(1, container.getChildCount());
		// The container's single child is the fragment's root view, and its first child is taken
		// to be the TextView; a different layout order fails the cast.
		TextView text = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		assertEquals("Hello world!", text.getText().toString());

		// the options menu the window prepared for the action bar
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		MenuItem settings = ((Menu) ReflectionHelpers.getField(panel, "menu")).findItem(R.id.action_settings);
		assertEquals("Settings", settings.getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(settings));

		// the restored fragment is not added a second time
		activity = controller.recreate().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
	}
}
