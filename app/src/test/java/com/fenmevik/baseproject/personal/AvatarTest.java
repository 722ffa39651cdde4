/*
 * Robolectric test of changing a signed-in user's avatar. A new user logs in on the person column,
 * a picture is placed among the device pictures, and the picker's second item is chosen. The test
 * then checks the upload from both sides: Backend's stored avatar record on one, the app's
 * preferences and the user icon on the other. The record, the preference value and the icon URL
 * must all agree.
 */
package com.fenmevik.baseproject.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.DevicePictures;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ui.base.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	/** Logged in, the user icon opens the picker; the chosen picture is uploaded and becomes the avatar. */
	@Test
	public void changesTheAvatar() throws Exception {
		String name = Personal.newUser();
		DesktopActivity desk = Personal.openColumn("person");
		desk.findViewById(R.id.user_name).performClick();
		Personal.logIn(desk, name);
		String picture = DevicePictures.put("DCIM/me.png").get(0);

		desk.findViewById(R.id.user_icon).performClick();
		Activity picker = Host.follow(desk);
		// The picker grid is the second child of the first child under the content root.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		grid.performItemClick(null, 1, 1); // 0 is the camera
		// The test hands the picker's result to the desktop itself. The log returned by
		// Personal.served must contain the avatar upload request.
		String log = Personal.served(() -> {
			shadowOf(desk).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
					shadowOf(picker).getResultIntent());
			Host.settle(1500);
		});
		assertTrue(log, log.contains("POST https://i.upload-api.example/me/avatar?"));

		String uid = desk.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null);
		JSONArray avatars = new JSONArray(Backend.stored("avatars"));
		JSONObject mine = null;
		// Takes the stored avatar whose uid matches this user. If several match, the last one
		// wins; if none match, mine stays null.
		for (int i = 0; i < avatars.length(); i++) {
			if (avatars.getJSONObject(i).getString("uid").equals(uid)) {
				mine = avatars.getJSONObject(i);
			}
		}
		// The stored size equals the picked file's length, so the whole file was sent.
		assertEquals(new File(picture).length(), mine.getLong("size"));
		assertEquals(mine.getString("image_url"),
				desk.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_avatar", null));
		assertEquals(mine.getString("image_url"), ((CircleImageView) desk.findViewById(R.id.user_icon)).getImageURL());
	}
}
