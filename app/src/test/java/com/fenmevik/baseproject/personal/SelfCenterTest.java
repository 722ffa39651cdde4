/*
 * Walks one user through the personal column of the desktop, with each step relying on the state
 * the previous one left. Logged out, a tap on the avatar or the name starts UserLoginActivity.
 * After Personal.logIn the name, the avatar URL from the "user" preferences and the version label
 * are shown, and a screenshot is saved. A file written to the external cache must then show up in
 * the size label and vanish when the row is tapped. A long press copies the push ids, and logging
 * out blanks the stored user so the name leads back to login.
 */
package com.fenmevik.baseproject.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.UserLoginActivity;
import com.fenmevik.baseproject.ui.base.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfCenterTest {

	@Test
	public void personalCentre() throws Exception {
		String name = Personal.newUser();
		DesktopActivity desk = Personal.openColumn("person");
		TextView user = (TextView) desk.findViewById(R.id.user_name);
		// The avatar tap only records a started intent; getNextStartedActivity consumes it here,
		// so the name tap below starts the login screen that logIn then follows.
		desk.findViewById(R.id.user_icon).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		user.performClick();
		Personal.logIn(desk, name);

		assertEquals(name, user.getText().toString());
		assertEquals(View.VISIBLE, desk.findViewById(R.id.loginout).getVisibility());
		SharedPreferences prefs = desk.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals(prefs.getString("user_avatar", null),
				((CircleImageView) desk.findViewById(R.id.user_icon)).getImageURL());
		assertEquals("1.0", ((TextView) desk.findViewById(R.id.tv_user_version_code)).getText().toString());
		Host.screenshot(desk, "personal-centre");

		File cached = new File(desk.getExternalCacheDir(), "cached.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 zero bytes are enough that the recomputed size cannot read "0.0B".
			out.write(new byte[2048]);
		}
		// The pause and resume give the desk its chance to recompute the cache size after the file
		// was written.
		Personal.backTo(desk);
		TextView cacheSize = (TextView) desk.findViewById(R.id.tv_user_detail_cache_size);
		assertFalse(cacheSize.getText().toString().equals("0.0B"));
		desk.findViewById(R.id.rl_user_detail_qchc).performClick();
		assertFalse(cached.exists());
		assertEquals("0.0B", cacheSize.getText().toString());

		desk.findViewById(R.id.rl_user_detail_gy).performLongClick();
		String copied = ((ClipboardManager) desk.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		// The copied text is passed as the message so a failure shows what actually landed on the
		// clipboard.
		assertTrue(copied, copied.startsWith("pushid:") && copied.contains(" hashid:"));

		desk.findViewById(R.id.loginout).performClick();
		// Logging out is expected to store empty strings rather than remove the keys, since a
		// removed key would return the null default instead.
		assertEquals("", prefs.getString("uid", null));
		assertFalse(prefs.getBoolean("logined", true));
		assertEquals("", prefs.getString("user_name", null));
		desk.findViewById(R.id.user_name).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
