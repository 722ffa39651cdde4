/*
 * Runs the picture picker end to end. DevicePictures.put registers four pictures in two folders,
 * and LoadGallery lists those folders. A folder click opens a grid, and the confirm button
 * finishes both screens. Host.follow moves from the gallery to the screen it started. The chosen
 * paths come back as the gallery's result.
 */
package com.fenmevik.common.showimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.fenmevik.baseproject.DevicePictures;
import com.fenmevik.baseproject.Host;
import com.fenmevik.commframe.R;
import com.fenmevik.common.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickPicturesTest {

	/** The gallery lists the folders; in one the user ticks two pictures, and they come back. */
	@Test
	public void picksSeveralPicturesOfAFolder() throws Exception {
		List<String> pictures = DevicePictures.put("DCIM/a.png", "DCIM/b.png", "DCIM/c.png", "Download/d.png");
		Activity gallery = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoadGallery.class));
		ListView folders = (ListView) gallery.findViewById(R.id.group_list);
		// DCIM holds three pictures and Download one, which makes two folders. The first folder's
		// grid has three cells, so DCIM is listed first.
		assertEquals(2, folders.getCount());

		folders.performItemClick(null, 0, 0);
		Activity choose = Host.follow(gallery);
		GridView grid = (GridView) choose.findViewById(R.id.child_grid);
		assertEquals(3, grid.getCount());
		// Ticking position 2 and then 0 must return c.png before a.png, the order of ticking
		// rather than grid order.
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 0, 0);
		choose.findViewById(R.id.select_confirm_btn).performClick();
		// Settling lets both activities finish and the result reach the gallery before it is read.
		Host.settle(200);

		assertTrue(choose.isFinishing() && gallery.isFinishing());
		assertEquals(Constants.RESPONSE_SELECT_PICTURES, shadowOf(gallery).getResultCode());
		assertEquals(Arrays.asList(pictures.get(2), pictures.get(0)),
				shadowOf(gallery).getResultIntent().getSerializableExtra(Constants.INTENTDATA));
	}
}
