/*
 * Lays out a growing list of pictures in two equal-width columns, sized from their stated width
 * and height before each image loads. setup must get the whole list each time: it adds only items
 * past those shown and rebuilds when the list shrinks or starts with a different object. A tap
 * fetches the album, and the handler turns the result into a toast or the viewer.
 */
package com.fenmevik.baseproject.photowallfall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ReviewPhoto;
import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.baseproject.ui.base.ImagesData;
import com.fenmevik.baseproject.ui.base.WaterFall;
import com.fenmevik.common.utils.ImageLoader;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo wall: pictures keep their own height/width ratio and go into two columns, each into the
 * shorter one; a tapped picture loads its album and opens ReviewPhoto. Pull down to refresh and
 * load-more at the bottom come from WaterFall.
 */
public class MyScrollView extends WaterFall {
	/**
	 * Message codes for mEnventHandler, sent from the album request callbacks.
	 */
	private static final int _LOAD_FAILED = 2;
	private static final int _LOAD_SUCCESS = 3;
	private static final int _DATA_ERROR = 4;

	private Activity mActivity;
	private String mTitleName;
	private LinearLayout[] mColumns = new LinearLayout[2];
	/**
	 * Sums only the image heights given to each column, not titles or measured views, and picks
	 * the next column.
	 */
	private int[] mColumnHeights = new int[2];
	/**
	 * Items on the wall, in order; its size is where the next setup call resumes.
	 */
	private ArrayList<ImagesData> mShown = new ArrayList<ImagesData>();
	/**
	 * Set by the request callback before _LOAD_SUCCESS is sent, then read by the handler to build
	 * the intent.
	 */
	private TuJiItem mTuJiItem;

	private Handler mEnventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case _LOAD_FAILED:
				Toast.makeText(mActivity, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case _LOAD_SUCCESS:
				Intent itn = new Intent(mActivity, ReviewPhoto.class);
				itn.putExtra("intentdata", mTuJiItem);
				mActivity.startActivity(itn);
				break;
			case _DATA_ERROR:
				Toast.makeText(mActivity, "服务器数据异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < mColumns.length; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives each column half the row's width.
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Must be set before any tap, as openAlbum and the handler both use mActivity.
	 */
	public void setActivate(Activity activity) {
		mActivity = activity;
	}

	public void setTitleName(String titleName) {
		mTitleName = titleName;
	}

	/**
	 * Shows the list: items after those already shown are added; a list that starts anew (a
	 * refresh) replaces the wall.
	 */
	public void setup(ArrayList<ImagesData> items) {
		// A shorter list, or a first item that is not the same object (compared by reference),
		// means a fresh list; an empty wall never triggers this, and a shorter list short-circuits
		// before items.get(0) can run on an empty list.
		if (mShown.size() > items.size() || (!mShown.isEmpty() && mShown.get(0) != items.get(0))) {
			for (int i = 0; i < mColumns.length; i++) {
				mColumns[i].removeAllViews();
				mColumnHeights[i] = 0;
			}
			mShown.clear();
		}
		// Width per column from the screen width, e.g. 1080 / 2 = 540; the wall is taken to span
		// the screen.
		int columnWidth = getResources().getDisplayMetrics().widthPixels / mColumns.length;
		// Starts after the items already shown, so calling again with the same list adds nothing.
		for (int i = mShown.size(); i < items.size(); i++) {
			final ImagesData item = items.get(i);
			// Ties go to column 0; e.g. heights 720 and 540 put the next picture in column 1.
			int column = mColumnHeights[0] <= mColumnHeights[1] ? 0 : 1;
			View view = LayoutInflater.from(getContext()).inflate(R.layout.photo_wall_item, mColumns[column], false);
			ImageView img = (ImageView) view.findViewById(R.id.photo_wall_img);
			int height = imageHeight(item, columnWidth);
			// Set before the bitmap arrives so the column total counts this picture at once.
			img.getLayoutParams().height = height;
			((TextView) view.findViewById(R.id.photo_wall_title)).setText(item.title);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openAlbum(item);
				}
			});
			mColumns[column].addView(view);
			mColumnHeights[column] += height;
			ImageLoader.getInstance(getContext()).loadBitmaps(img, item.imageIcon);
			mShown.add(item);
		}
	}

	/** The column width scaled by the picture's own height/width; square when they are not numbers. */
	private static int imageHeight(ImagesData item, int columnWidth) {
		try {
			// Integer math, multiply first: width 600, height 800 in a 540 column gives 540 * 800
			// / 600 = 720.
			return columnWidth * Integer.parseInt(item.height) / Integer.parseInt(item.width);
		} catch (RuntimeException e) {
			return columnWidth;
		}
	}

	private void openAlbum(ImagesData item) {
		// Without a network no request is made and mTuJiItem keeps its last value.
		if (!TelInfo.isNetAvailable(mActivity)) {
			Toast.makeText(mActivity, R.string.nonetwork, Toast.LENGTH_LONG).show();
			return;
		}
		String path = "https://api.photoalbum.example/albums/" + item.id + "?";
		HashMap<String, String> params = new HashMap<String, String>();
		// The stored uid goes along as the token, as in the album recommendations.
		String token = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", "0");
		// The default "0" means no uid is stored, and then no token parameter is sent.
		if (!token.equals("0"))
			params.put("token", token);
		try {
			// The URL comes from EncodeUtil.encode, which declares NoSuchAlgorithmException; when
			// it throws, the exception is only logged and no request goes out.
			new HttpUtils().send(HttpRequest.HttpMethod.GET, EncodeUtil.encode(path, params), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					mEnventHandler.sendEmptyMessage(_LOAD_FAILED);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject base = new JSONObject(response.result);
						// Only a msg of "success" goes on; any other msg sends no message, so no
						// toast appears.
						if (base.getString("msg").equals("success")) {
							mTuJiItem = TuJiItem.getDataFromJSONObject(base.optJSONObject("data"));
							// An album with no thumbs gets the data-error toast instead of opening
							// the viewer.
							mEnventHandler.sendEmptyMessage(mTuJiItem.getThumbs().size() != 0 ? _LOAD_SUCCESS : _DATA_ERROR);
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing msg key is only logged, with no toast.
						e.printStackTrace();
					}
				}
			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}
