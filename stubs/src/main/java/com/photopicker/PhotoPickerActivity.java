// Stand-in for the photo picker library (com.photopicker, not served): a grid of the device's pictures
// (MediaStore) with a camera cell first when "is_show_camera" is set. "select_mode" 0 returns the
// tapped picture at once; 1 lets the user tick up to "max_num" pictures and return them with Done.
// The result is RESULT_OK with the chosen paths as the string list "picker_result".
package com.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String EXTRA_SHOW_CAMERA = "is_show_camera";
	private static final String EXTRA_SELECT_MODE = "select_mode";
	private static final String EXTRA_MAX_NUM = "max_num";
	private static final String KEY_RESULT = "picker_result";
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;
	private static final int REQUEST_CAMERA = 1;

	private final ArrayList<String> pictures = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean showCamera;
	private int mode;
	private int maxNum;
	private Button done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 9);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pictures.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		done = new Button(this);
		done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selected.isEmpty()) {
					finishWith(selected);
				}
			}
		});
		root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setOnItemClickListener(this);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateDone();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showCamera && position == 0) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			return;
		}
		String path = (String) adapter.getItem(position);
		if (mode == MODE_SINGLE) {
			ArrayList<String> one = new ArrayList<String>();
			one.add(path);
			finishWith(one);
		} else if (!selected.remove(path) && selected.size() < maxNum) {
			selected.add(path);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = data.getParcelableExtra("data");
		if (photo == null) {
			return;
		}
		File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
				"picker_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			return;
		}
		ArrayList<String> taken = new ArrayList<String>(selected);
		taken.add(file.getPath());
		finishWith(taken);
	}

	private void finishWith(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(KEY_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	private void updateDone() {
		done.setText("Done (" + selected.size() + "/" + maxNum + ")");
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position - (showCamera ? 1 : 0));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
			if (showCamera && position == 0) {
				TextView camera = new TextView(PhotoPickerActivity.this);
				camera.setText("Camera");
				camera.setGravity(Gravity.CENTER);
				camera.setTextColor(Color.WHITE);
				camera.setBackgroundColor(Color.DKGRAY);
				camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
				return camera;
			}
			final String path = (String) getItem(position);
			final ImageView image = new ImageView(PhotoPickerActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setBackgroundColor(selected.contains(path) ? Color.rgb(0, 137, 123) : Color.LTGRAY);
			image.setPadding(6, 6, 6, 6);
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					return BitmapFactory.decodeFile(path, opts);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return image;
		}
	}
}
