/*
 * Exercises the tip column of the desktop. The first test checks that both attach buttons lead to
 * login while logged out. Once logged in, it attaches two gallery pictures, a camera photo and a
 * video, then submits an empty tip (refused with a toast) and a written one. It then matches what
 * the Backend logged and stored, filtered to this user by mine. The second test finishes the first
 * desk and checks that the picture chooser dialog is built on the desk that asked for it.
 */
package com.fenmevik.baseproject.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.DevicePictures;
import com.fenmevik.baseproject.Host;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitTipTest {

	/** Logged out the attach buttons open the login; logged in, pictures, a photo and a video go with the text. */
	@Test
	public void submitsATipWithPicturesAndAVideo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = Personal.newUser();
		DesktopActivity desk = Personal.openColumn("tips");
		desk.findViewById(R.id.up_video).performClick();
		// This intent is consumed here so that the broke_pic tap below leaves its own login start
		// for logIn to follow.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		desk.findViewById(R.id.broke_pic).performClick();
		Personal.logIn(desk, name);
		LinearLayout attached = (LinearLayout) desk.findViewById(R.id.uploadroot);

		// Two device pictures give the chooser grid items at positions 0 and 1 to tick.
		DevicePictures.put("DCIM/p1.png", "DCIM/p2.png");
		desk.findViewById(R.id.broke_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		// The gallery is followed from the desk and the chooser from the gallery, in the order the
		// taps start them.
		Activity gallery = Host.follow(desk);
		((ListView) gallery.findViewById(R.id.group_list)).performItemClick(null, 0, 0);
		Activity choose = Host.follow(gallery);
		((GridView) choose.findViewById(R.id.child_grid)).performItemClick(null, 0, 0);
		((GridView) choose.findViewById(R.id.child_grid)).performItemClick(null, 1, 1);
		choose.findViewById(R.id.select_confirm_btn).performClick();
		Host.settle(200);
		// The gallery's result is handed back to the desk by hand, with the gallery's own intent
		// as the request. The two ticked pictures must give exactly two attached children.
		shadowOf(desk).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(2, attached.getChildCount());

		desk.findViewById(R.id.broke_pic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A camera capture returns its bitmap in the "data" extra. This 40x30 photo becomes the
		// third attachment.
		shadowOf(desk).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		File clip = new File(app.getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			// 5000 bytes give the video a non-zero size, which the upload record is later compared
			// with.
			out.write(new byte[5000]);
		}
		desk.findViewById(R.id.up_video).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btn_pick_photo).performClick();
		Intent videos = shadowOf(app).getNextStartedActivity();
		assertEquals("video/*", videos.getType());
		shadowOf(desk).receiveResult(videos, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		// Two pictures, one photo and one video make 4 children.
		assertEquals(4, attached.getChildCount());
		Host.settle(100);
		Host.screenshot(desk, "submit-tip");

		desk.findViewById(R.id.up_confime).performClick();
		// With no text the submit is refused with tip_broke_empty.
		assertEquals(desk.getString(R.string.tip_broke_empty), ShadowToast.getTextOfLatestToast());
		((EditText) desk.findViewById(R.id.editbroke)).setText("Water on the road by the school");
		// served captures the Backend's request log while the submit runs; the 2000 ms settle lets
		// the upload finish inside the capture.
		String log = Personal.served(() -> {
			desk.findViewById(R.id.up_confime).performClick();
			Host.settle(2000);
		});
		assertTrue(log, log.contains("POST https://api.newsapp.example/user/baoliao?"));

		String uid = desk.getSharedPreferences("user", 0).getString("uid", null);
		// The stored lists hold records of every user, so they are filtered by this login's uid. A
		// fresh user has only this one tip.
		JSONObject tip = mine(Backend.stored("tips"), uid).getJSONObject(0);
		assertEquals("Water on the road by the school", tip.getString("content"));
		JSONArray files = mine(Backend.stored("uploads"), uid);
		assertEquals(4, files.length());
		// The fourth upload is expected to be the video, the last thing attached, with the clip's
		// exact byte length.
		assertEquals(clip.length(), files.getJSONObject(3).getLong("size"));
		assertEquals("video", files.getJSONObject(3).getString("type"));
		// A successful submit empties the attachment row.
		assertEquals(0, attached.getChildCount());
	}

	/** After the first desk is gone, the picture chooser opens on the desk that asks for it. */
	@Test
	public void theChooserOpensOnTheDeskThatAsks() throws Exception {
		String name = Personal.newUser();
		DesktopActivity first = Personal.openColumn("tips");
		first.findViewById(R.id.broke_pic).performClick();
		Personal.logIn(first, name);
		// The dialog is opened on the first desk and dismissed before that desk finishes, so a
		// dialog tied to it could be reused by mistake.
		first.findViewById(R.id.broke_pic).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		first.finish();
		Activity second = Host.start(new Intent(first, DesktopActivity.class));
		((GridView) second.findViewById(R.id.desktop_list)).performItemClick(null, 4, 4);
		Host.settle(300);
		second.findViewById(R.id.broke_pic).performClick();
		// The dialog's context wraps its activity in a ContextThemeWrapper; its base must be the
		// second desk, not the finished first one.
		assertSame(second, ((ContextThemeWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	/**
	 * Returns the records whose "uid" equals uid, in stored order, or an empty array if none
	 * match. getString throws if a record has no "uid".
	 */
	private static JSONArray mine(String stored, String uid) throws Exception {
		JSONArray all = new JSONArray(stored);
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (uid.equals(all.getJSONObject(i).getString("uid"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}
}
