package com.fenmevik.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.utils.Constants;
import com.fenmevik.common.utils.GetSystemPicture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that check for an app update and take pictures or videos from
 * GetSystemPicture.
 */
public abstract class BastAcitivity extends Activity {

	public abstract void HadAppUpate(AppUpdate info);

	/**
	 * The files a GetSystemPicture request returned: a camera photo is saved under the cache
	 * folder, a gallery pick carries its paths, a video comes as a content or file URI. Null when
	 * nothing came back.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getDataFromIntent(int requestCode, Intent data) {
		if (data == null) {
			return null;
		}
		List<String> files = new ArrayList<String>();
		if (requestCode == GetSystemPicture.SELECT_PIC_BY_TACK_PHOTO) {
			Bitmap photo = data.getParcelableExtra("data");
			if (photo == null) {
				return null;
			}
			// Named by the current time in milliseconds, so two photos saved in the same
			// millisecond share one file.
			File file = new File(CommomSdk.cachePath, System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// A failed write returns null rather than a list without the photo.
				return null;
			}
			files.add(file.getPath());
		} else if (requestCode == GetSystemPicture.SELECT_PIC_BY_PICK_PHOTO) {
			// Unchecked cast: the pick result must carry a List<String> under
			// Constants.INTENTDATA. A missing extra returns null.
			return (List<String>) data.getSerializableExtra(Constants.INTENTDATA);
		} else if (requestCode == GetSystemPicture.SELECT_PIC_BY_PICK_VIDEO) {
			Uri uri = data.getData();
			if (uri == null) {
				return null;
			}
			// The URI's own path is kept when the DATA column cannot be read.
			String path = uri.getPath();
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			files.add(path);
		}
		// An unknown requestCode returns an empty list, not null.
		return files;
	}
}
