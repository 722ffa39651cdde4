/*
 * Shows the current user's comments in a pull-to-refresh, load-more list, fetching ten per page
 * from a comments endpoint on a background AsyncTask with the token from BaseApplication. Refresh
 * and the error-image retry reload from page 1 and replace mData, while load-more advances
 * mCurPage and appends. DataAsynTask returns a list on success or null on failure. onPostExecute
 * uses that result and the size of mData to choose between the list, a no-data tip and the error
 * layout.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.CommentItemsAdpter;
import com.fenmevik.baseproject.datamodel.CommentItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.CustomListView;
import com.fenmevik.utils.HttpUtils;
import com.fenmevik.utils.TelInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowComments extends Activity implements
		CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener,
		View.OnClickListener {

	private CustomListView mDisplay;
	/**
	 * 1-based page for the next request; onLoadMore raises it first and the no-network path lowers
	 * it back.
	 */
	private int mCurPage = 1;
	private String mPath = null;
	/**
	 * Shared by reference with the adapter and rebound after each successful load.
	 */
	private ArrayList<CommentItem> mData = new ArrayList<CommentItem>();
	private CommentItemsAdpter mCommentItemsAdpter;
	private static final int _NO_NETWORK = 4;
	private View mLoadLay = null, mErrorlay;
	private ImageView mErrorImg = null;
	private Dialog mLoadingDialog = null;
	/**
	 * True when the last successful page had items, false when it was empty.
	 */
	private boolean mHasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comments);
		findViewById();
		loadDataAsyncTask(true, mCurPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * clearData marks a refresh: it picks which list spinner to stop and, in onPostExecute,
	 * whether mData is cleared before adding. Without a network a load-more is undone, for example
	 * page 3 back to 2.
	 */
	private void loadDataAsyncTask(Boolean clearData, int page) {
		if (!TelInfo.isNetAvailable(ShowComments.this)) {
			mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
			if (clearData) {
				mDisplay.onRefreshComplete();
			} else {
				mDisplay.onLoadMoreComplete();
				mCurPage--;
			}
		} else {
			HashMap<String, String> mParam = new HashMap<String, String>();
			mPath = "https://i.portal.example/user/comments?";
			mParam.put("token", BaseApplication.getmToken());
			mParam.put("page", Integer.toString(page));
			mParam.put("per_page", Integer.toString(10));
			new DataAsynTask(clearData, mParam).execute(mPath);

		}
	}

	/**
	 * Wires views, listeners and the adapter; onCreate calls it before the first load because the
	 * load path uses mDisplay.
	 */
	private void findViewById() {
		mLoadLay = findViewById(R.id.loading_lay);
		mErrorlay = findViewById(R.id.error_lay);
		mErrorImg = (ImageView) findViewById(R.id.errorImage);
		mErrorImg.setOnClickListener(this);
		ImageView mGoBack = (ImageView) findViewById(R.id.comment_avatar);
		mGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDisplay = (CustomListView) findViewById(R.id.information_display);
		mDisplay.setOnRefreshListener(this);
		mDisplay.setOnLoadListener(this);
		mCommentItemsAdpter = new CommentItemsAdpter(this, mData);
		mDisplay.setAdapter(mCommentItemsAdpter);
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position -= 1;
			}
		});
	}

	/**
	 * Only _NO_NETWORK produces a toast; dispatchMessage is overridden, so other codes are
	 * dropped.
	 */
	private Handler mEnventHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case _NO_NETWORK:
				Toast.makeText(ShowComments.this, R.string.nonetwork,
						Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public String getUid() {
		String uid = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "");
		return uid;
	}


	/**
	 * Returns the parsed page, an empty list when the server sent no items, or null for any
	 * failure, which onPostExecute maps to the error layout.
	 */
	public class DataAsynTask extends AsyncTask<String, Void, ArrayList<CommentItem>> {

		private HashMap<String, String> mParams;
		private boolean mIsRefresh = false;

		public DataAsynTask(boolean refresh, HashMap<String, String> params) {
			mIsRefresh = refresh;
			mParams = params;
		}

		@Override
		protected ArrayList<CommentItem> doInBackground(String... paths) {
			String result = HttpUtils.getRequest(ShowComments.this, paths[0],
					mParams, false);
			ArrayList<CommentItem> itemList = null;
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject base = new JSONObject(result);
					// Success requires the JSON code field to be 200; any other code, a missing
					// field or malformed JSON yields null.
					int code = base.getInt("code");
					if (code == 200) {
						JSONArray data = base.getJSONArray("data");
						itemList = new ArrayList<CommentItem>();
						for (int i = 0; i < data.length(); i++) {
							// optJSONObject returns null for a non-object element instead of
							// throwing, and that null is passed on to
							// CommentItem.getDataFromJSONObject.
							itemList.add(CommentItem
									.getDataFromJSONObject(data
											.optJSONObject(i)));
						}
					} else {
						itemList = null;
					}

				} catch (JSONException e) {
					itemList = null;
					e.printStackTrace();
				}
			}
			return itemList;
		}

		@Override
		protected void onPostExecute(ArrayList<CommentItem> result) {
			super.onPostExecute(result);
			if (mIsRefresh) {
				mDisplay.onRefreshComplete();
			} else {
				mDisplay.onLoadMoreComplete();
			}
			// A non-null result counts as success even when empty; a refresh clears mData first so
			// page 1 replaces the old list.
			if (result != null) {
				if (mIsRefresh) {
					mData.clear();
				}
				if (result.size() > 0) {
					mHasMore = true;
					mData.addAll(result);
				} else {
					mHasMore = false;
				}
				if (mData.size() > 0) {
					mDisplay.setVisibility(View.VISIBLE);
					mLoadLay.setVisibility(View.GONE);
					mErrorlay.setVisibility(View.GONE);
					mCommentItemsAdpter.setUpdateData(mData);
					mCommentItemsAdpter.notifyDataSetChanged();
					// After an empty page, with earlier items still shown, a toast reports that
					// there is nothing more.
					if (!mHasMore) {
						Toast.makeText(ShowComments.this, "亲,已没有更多内容了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Success with no items at all shows the no-data tip instead of the list.
					mDisplay.setVisibility(View.GONE);
					mDisplay.setCanLoadMore(true);
					mLoadLay.setVisibility(View.VISIBLE);
					mLoadLay.findViewById(R.id.load_progress).setVisibility(
							View.GONE);
					TextView empty = (TextView) mLoadLay
							.findViewById(R.id.emptylist_tip);
					empty.setTextColor(getResources().getColor(R.color.black));
					empty.setText(R.string.no_data);
					mErrorlay.setVisibility(View.GONE);
				}
			} else {
				// Failure hides both the list and the loading layout and shows the error layout,
				// whose image restarts loading through onClick.
				mDisplay.setVisibility(View.GONE);
				mDisplay.setCanLoadMore(true);
				mLoadLay.setVisibility(View.GONE);
				mErrorlay.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRefresh() {
		mCurPage = 1;
		loadDataAsyncTask(true, mCurPage);
	}

	@Override
	public void onLoadMore() {
		mCurPage++;
		loadDataAsyncTask(false, mCurPage);
	}

	/**
	 * Error-image retry shows the spinner and loading text, hides the error layout and reloads
	 * page 1 as a refresh.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.errorImage) {
			mLoadLay.setVisibility(View.VISIBLE);
			mErrorlay.setVisibility(View.GONE);
			mLoadLay.findViewById(R.id.load_progress)
					.setVisibility(View.VISIBLE);
			TextView empty = (TextView) mLoadLay.findViewById(R.id.emptylist_tip);
			empty.setTextColor(getResources().getColor(R.color.black));
			empty.setText(R.string.loading);
			mCurPage = 1;
			loadDataAsyncTask(true, mCurPage);
		}
	}
}
