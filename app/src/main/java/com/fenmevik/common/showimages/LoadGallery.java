package com.fenmevik.common.showimages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.commframe.R;
import com.fenmevik.common.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册：按文件夹列出本机的图片，点开一个文件夹由ShowImageActivity选图，
 * 选好的图片以Constants.RESPONSE_SELECT_PICTURES返回给启动者（Constants.INTENTDATA里是路径列表）。
 */
public class LoadGallery extends Activity implements AdapterView.OnItemClickListener {

	/** Folder path -> its pictures, newest first. */
	private LinkedHashMap<String, ArrayList<String>> mGroups = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Folders are kept in the order first seen, so the folder holding the newest picture comes
	 * first.
	 */
	private ArrayList<String> mFolders = new ArrayList<String>();

	/**
	 * A Constants.BROADCASTNAME broadcast carries the chosen paths. They are returned to the
	 * starter, and the gallery closes.
	 */
	private BroadcastReceiver mSelectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent data = new Intent();
			data.putExtra(Constants.INTENTDATA, intent.getSerializableExtra(Constants.INTENTDATA));
			// setResult must come before finish for the result to reach the starter.
			LoadGallery.this.setResult(Constants.RESPONSE_SELECT_PICTURES, data);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_gallery);
		findViewById(R.id.gallery_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Unregistered in onDestroy; the two must stay paired.
		registerReceiver(mSelectReceiver, new IntentFilter(Constants.BROADCASTNAME));

		// This one sort fixes both the folder order and each folder's picture order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String folder = new File(path).getParent();
				if (!mGroups.containsKey(folder)) {
					mGroups.put(folder, new ArrayList<String>());
					mFolders.add(folder);
				}
				mGroups.get(folder).add(path);
			}
			cursor.close();
		}

		ListView list = (ListView) findViewById(R.id.group_list);
		list.setAdapter(new GroupAdapter());
		list.setOnItemClickListener(this);
		// With no pictures, the list hides and group_empty shows instead.
		if (mFolders.isEmpty()) {
			list.setVisibility(View.GONE);
			findViewById(R.id.group_empty).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mSelectReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowImageActivity.class);
		// position indexes mFolders, which matches the key order of mGroups.
		intent.putStringArrayListExtra("data", mGroups.get(mFolders.get(position)));
		startActivity(intent);
	}

	private class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallery_group_item, parent, false);
			}
			String folder = mFolders.get(position);
			ArrayList<String> pictures = mGroups.get(folder);
			((TextView) convertView.findViewById(R.id.group_title)).setText(new File(folder).getName());
			((TextView) convertView.findViewById(R.id.group_count)).setText(String.valueOf(pictures.size()));
			// Every folder holds at least one path, since it is only added with its first picture,
			// so get(0) is its newest.
			ChildAdapter.showThumbnail((ImageView) convertView.findViewById(R.id.group_image), pictures.get(0));
			return convertView;
		}
	}
}
