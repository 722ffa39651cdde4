package com.fenmevik.baseproject;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's pictures. Writes small PNG files under the app's cache folder and
 * lists them through the MediaStore provider (DATA column), as a device with pictures would, and
 * keeps a picture the app inserts.
 */
public class DevicePictures extends ContentProvider {
	/**
	 * Static, so it is shared between put on the test side and the provider instance Robolectric
	 * creates.
	 */
	private static final List<String> paths = new ArrayList<String>();

	/** Makes each picture (a path under the cache folder, e.g. "DCIM/a.png") and returns their paths. */
	public static List<String> put(String... names) throws IOException {
		List<String> made = new ArrayList<String>();
		for (String name : names) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			// Makes the folders for names such as "DCIM/a.png".
			file.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
			// Each picture gets its own colour, e.g. the third has red 60, so no two files are the
			// same.
			bitmap.eraseColor(Color.rgb(30 * made.size(), 120, 200));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			made.add(file.getPath());
		}
		// Replaces the earlier list: each put lists only its own pictures.
		paths.clear();
		paths.addAll(made);
		// Registered under the MediaStore authority, so resolver calls for MediaStore reach this
		// provider.
		Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
		return made;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Only the DATA column, whatever projection is asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String path : paths) {
			cursor.addRow(new Object[] { path });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** What the app inserts: a new picture whose bytes openFile takes into this file. */
	public static File saved() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "MediaStore/1");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Every insert returns .../1, and openFile always opens saved(), so only the last picture
		// written is kept.
		return Uri.withAppendedPath(uri, "1");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		saved().getParentFile().mkdirs();
		return ParcelFileDescriptor.open(saved(), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
