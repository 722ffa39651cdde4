package com.fenmevik.common.showimages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenmevik.commframe.R;
import com.fenmevik.common.imageload.utils.ImageSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：显示一个相册里的图片，点击选中或取消，选中的数量通过GalleryItemCallback告诉宿主。
 */
public class ChildAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Thumbnails decode at no less than 160 px a side when the file allows. For example, 4000x3000
	 * is sampled by 16 to 250x187.
	 */
	private static final int THUMB_SIZE = 160;

	private Activity mActivity;
	private List<String> mList;
	private GridView mGridView;
	private ArrayList<String> mSelectItems = new ArrayList<String>();
	private GalleryItemCallback mCallback;

	public ChildAdapter(Activity activity, List<String> list, GridView gridView) {
		mActivity = activity;
		mList = list == null ? new ArrayList<String>() : list;
		mGridView = gridView;
		// Clicks on the grid go to this adapter from now on.
		mGridView.setOnItemClickListener(this);
	}

	public void setCallback(GalleryItemCallback callback) {
		mCallback = callback;
	}

	/** The chosen pictures' paths, in the order they were chosen. */
	public List<String> getSelectItems() {
		// The live list: later clicks change what the caller holds.
		return mSelectItems;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.child_grid_item, parent, false);
		}
		String path = mList.get(position);
		boolean selected = mSelectItems.contains(path);
		((CheckBox) convertView.findViewById(R.id.child_checkbox)).setChecked(selected);
		convertView.findViewById(R.id.child_checked).setVisibility(selected ? View.VISIBLE : View.GONE);
		showThumbnail((ImageView) convertView.findViewById(R.id.child_image), path);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mList.get(position);
		// remove returns false when the path was not chosen, so one click toggles it. Repeated
		// paths share one state.
		if (!mSelectItems.remove(path)) {
			mSelectItems.add(path);
		}
		notifyDataSetChanged();
		if (mCallback != null) {
			mCallback.updateSelectCount(mSelectItems.size());
		}
	}

	/** Shows a small copy of the picture file, decoded off the main thread. */
	static void showThumbnail(final ImageView imageView, final String path) {
		// The tag marks which path this view now shows, so a late decode for a row the view has
		// left is dropped.
		imageView.setTag(path);
		imageView.setImageDrawable(null);
		// Runs on the thread pool so several thumbnails decode in parallel.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, THUMB_SIZE, THUMB_SIZE);
				opts.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, opts);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
