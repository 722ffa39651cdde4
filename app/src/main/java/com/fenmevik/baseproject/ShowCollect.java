/*
 * Shows the user's favorited news items in a pull-to-refresh, load-more list, fetching ten items
 * per page from a favorites endpoint on a background AsyncTask. Refresh, the error-image retry,
 * onCreate and onResume all start at page 1 and replace the list, while load-more advances
 * mCurPage and appends. mCurPage, mData and mHasMore are shared between the UI callbacks and
 * DataAsynTask.onPostExecute. That method also leaves edit mode and chooses between the list, the
 * empty tip and the error layout. Tapping an item opens the news detail screen, and the edit
 * toggle switches the adapter's flag while the list has items.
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

import com.fenmevik.baseproject.adapter.CollectItemsAdpter;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.CustomListView;
import com.fenmevik.utils.HttpUtils;
import com.fenmevik.utils.TelInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCollect extends Activity implements
		CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener,
		View.OnClickListener, BaoLiao.dataChangCallback {

	private CustomListView mDisplay;
	/**
	 * 1-based page to request next; onLoadMore raises it before the request, and the failure paths
	 * lower it again so a later load-more retries the same page.
	 */
	private int mCurPage = 1;

	/**
	 * mToken holds the saved "uid" preference (default "0") and is sent as the token parameter.
	 */
	private String mToken, mPath = null;
	/**
	 * Backing list shared by reference with the adapter; refreshes clear and refill it, load-mores
	 * append to it.
	 */
	private ArrayList<NewsItem> mData = new ArrayList<NewsItem>();
	private CollectItemsAdpter mCollectItemsAdpter;
	private static final int _NO_NETWORK = 4;

	private TextView doEdit = null;
	private Dialog mLoadingDialog = null;

	private View mLoadLay = null, mErrorlay;
	private ImageView mErrorImg = null;
	/**
	 * Set after each successful fetch: true if that page held items, false if it was empty.
	 */
	private boolean mHasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		findViewById();
		mToken = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "0");
		findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
		TextView empty = (TextView) findViewById(R.id.emptylist_tip);
		empty.setTextColor(getResources().getColor(R.color.black));
		empty.setText(R.string.loading);
		// onResume, which runs right after onCreate, also requests page 1.
		loadDataAsyncTask(true, mCurPage);
	}

	/**
	 * Requests a page, or without a network shows the no-network toast and stops the list's
	 * spinner. A load-more that never ran rolls the page counter back: after onLoadMore moves 1 to
	 * 2, this returns it to 1.
	 */
	private void loadDataAsyncTask(Boolean isRefresh, int page) {
		if (!TelInfo.isNetAvailable(ShowCollect.this)) {
			mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
			if (isRefresh) {
				mDisplay.onRefreshComplete();
			} else {
				mDisplay.onLoadMoreComplete();
				mCurPage--;
			}
		} else {
			HashMap<String, String> transdata = new HashMap<String, String>();
			transdata.put("token", mToken);
			transdata.put("page", Integer.toString(page));
			transdata.put("per_page", Integer.toString(10));

			mPath = "https://i.portal.example/user/favorites?";

			// The result is applied in DataAsynTask.onPostExecute, where isRefresh decides whether
			// mData is replaced or appended to.
			new DataAsynTask(isRefresh, transdata).execute(mPath);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Re-reads the preference on each call, so it also refreshes mToken for later requests.
	 */
	public String getToken() {
		mToken = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "0");
		return mToken;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Binds views and listeners and creates the adapter over mData; it must run before any load
	 * because loadDataAsyncTask and the task use mDisplay and the adapter.
	 */
	private void findViewById() {
		mLoadLay = findViewById(R.id.loading_lay);
		mErrorlay = findViewById(R.id.error_lay);
		mErrorImg = (ImageView) findViewById(R.id.errorImage);
		mErrorImg.setOnClickListener(this);

		ImageView mGoBack = (ImageView) findViewById(R.id.collect_avatar);
		mGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doEdit = (TextView) findViewById(R.id.edit_collect);
		doEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty list the toggle does nothing. Otherwise the button text records
				// the mode: a label of edit_collect means edit mode is off, so the click turns it
				// on and relabels the button edit_collect_complete.
				if (mData.size() != 0) {
					if (doEdit.getText().toString()
							.equals(getString(R.string.edit_collect))) {
						doEdit.setText(R.string.edit_collect_complete);
						mCollectItemsAdpter.setFlag(true);
						mCollectItemsAdpter.notifyDataSetChanged();
					} else {
						doEdit.setText(R.string.edit_collect);
						mCollectItemsAdpter.setFlag(false);
						mCollectItemsAdpter.notifyDataSetChanged();
					}
				}

			}
		});
		mDisplay = (CustomListView) findViewById(R.id.information_display);
		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions include the pull-to-refresh header
				position -= 1;
				if (!TelInfo.isNetAvailable(ShowCollect.this)) {
					mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
				} else {
					// Opens the detail screen for the clicked favorite's id, only when a network
					// is available.
					BaseApplication
							.StartNewsDetailActivity(
									mCollectItemsAdpter.getItem(position).getId(),
									ShowCollect.this);
				}
			}
		});
		mCollectItemsAdpter = new CollectItemsAdpter(this, mData);
		// Registers this activity so the adapter can call back into onNoData.
		mCollectItemsAdpter.setDataCallback(this);
		mDisplay.setAdapter(mCollectItemsAdpter);
		mDisplay.setOnRefreshListener(this);
		mDisplay.setOnLoadListener(this);

	}

	/**
	 * Overrides dispatchMessage, so handleMessage is bypassed; only _NO_NETWORK is acted on and
	 * other codes are ignored.
	 */
	private Handler mEnventHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case _NO_NETWORK:
				Toast.makeText(ShowCollect.this, R.string.nonetwork,
						Toast.LENGTH_SHORT).show();
				break;
			default:
			}
		}
	};

	@Override
	protected void onResume() {
		// Each return to the foreground reloads from page 1. The adapter is rebound to the current
		// mData at once, and the fetched page replaces it later in onPostExecute.
		mCurPage = 1;
		loadDataAsyncTask(true, mCurPage);
		if (mCollectItemsAdpter != null) {
			mCollectItemsAdpter.setUpdateData(mData);
			mCollectItemsAdpter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * Parses element j of the data array into a NewsItem; a JSONException here, such as for a
	 * non-object element, aborts the whole page parse in doInBackground.
	 */
	public NewsItem getCategoryItems(JSONArray obj, int j)
			throws JSONException {
		JSONObject jsonObj = obj.getJSONObject(j);
		NewsItem news = NewsItem.getDataFromJSONObject(jsonObj);
		return news;
	}

	/**
	 * Fetches one page off the main thread and applies it on the main thread; mIsSuccess and
	 * mItemList carry the result between the two steps.
	 */
	public class DataAsynTask extends AsyncTask<String, Void, Void> {
		private HashMap<String, String> mParams;
		private boolean mIsRefresh = false, mIsSuccess = false;
		private ArrayList<NewsItem> mItemList;

		public DataAsynTask(boolean refresh, HashMap<String, String> params) {
			mIsRefresh = refresh;
			mParams = params;
		}

		@Override
		protected Void doInBackground(String... paths) {
			String result = HttpUtils.getRequest(ShowCollect.this,
					paths[0], mParams, false);

			// An empty response, a msg other than "success", or a parse error all leave mIsSuccess
			// false.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject base = new JSONObject(result);
					if (base.getString("msg").equals("success")) {
						JSONArray data = base.getJSONArray("data");
						mItemList = new ArrayList<NewsItem>();
						for (int i = 0; i < data.length(); i++) {
							mItemList.add(getCategoryItems(data, i));
						}
						mIsSuccess = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mIsRefresh) {
				mDisplay.onRefreshComplete();
			} else {
				mDisplay.onLoadMoreComplete();
				// A failed load-more lowers mCurPage so the next load-more asks for the same page
				// again.
				if (!mIsSuccess) {
					mCurPage--;
				}
			}
			if (mIsSuccess) {
				if (mIsRefresh) {
					mData.clear();
				}
				if (mItemList.size() > 0) {
					mHasMore = true;
					mData.addAll(mItemList);
				} else {
					mHasMore = false;
				}
			}
			// Every finished load leaves edit mode, whatever its outcome.
			doEdit.setText(R.string.edit_collect);
			mCollectItemsAdpter.setFlag(false);
			mCollectItemsAdpter.notifyDataSetChanged();
			if (mData.size() > 0) {
				mDisplay.setVisibility(View.VISIBLE);
				mLoadLay.setVisibility(View.GONE);
				mErrorlay.setVisibility(View.GONE);
				mCollectItemsAdpter.setUpdateData(mData);
				mCollectItemsAdpter.notifyDataSetChanged();
				// An empty page after data is already shown means the end was reached, so a toast
				// says there is nothing more.
				if (!mHasMore) {
					Toast.makeText(ShowCollect.this, "亲,已没有更多内容了", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				mDisplay.setVisibility(View.GONE);
				mDisplay.setCanLoadMore(true);
				// With no items at all, a successful but empty result shows the no-data tip. A
				// failure shows the error layout and resets the hidden loading layout to its
				// spinner and loading text.
				if (mIsSuccess) {
					mLoadLay.setVisibility(View.VISIBLE);
					mErrorlay.setVisibility(View.GONE);
					mLoadLay.findViewById(R.id.load_progress).setVisibility(
							View.GONE);
					TextView empty = (TextView) mLoadLay
							.findViewById(R.id.emptylist_tip);
					empty.setTextColor(getResources().getColor(R.color.black));
					empty.setText(R.string.no_data);
				} else {
					mLoadLay.setVisibility(View.GONE);
					mLoadLay.findViewById(R.id.load_progress).setVisibility(
							View.VISIBLE);
					TextView empty = (TextView) mLoadLay
							.findViewById(R.id.emptylist_tip);
					empty.setTextColor(getResources().getColor(R.color.black));
					empty.setText(R.string.loading);
					mErrorlay.setVisibility(View.VISIBLE);
				}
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
	 * Tapping the error image shows the loading state and restarts from page 1 as a refresh.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.errorImage) {
			mLoadLay.setVisibility(View.VISIBLE);
			mLoadLay.findViewById(R.id.load_progress)
					.setVisibility(View.VISIBLE);
			TextView empty = (TextView) mLoadLay.findViewById(R.id.emptylist_tip);
			empty.setTextColor(getResources().getColor(R.color.black));
			empty.setText(R.string.loading);
			mErrorlay.setVisibility(View.GONE);
			mCurPage = 1;
			loadDataAsyncTask(true, mCurPage);
		}
	}

	/**
	 * Called by the adapter through dataChangCallback; it switches to the empty state and turns
	 * edit mode off, with no network request.
	 */
	@Override
	public void onNoData() {
		doEdit.setText(R.string.edit_collect);
		mCollectItemsAdpter.setFlag(false);
		mDisplay.setVisibility(View.GONE);
		mDisplay.setCanLoadMore(true);
		mLoadLay.setVisibility(View.VISIBLE);
		mErrorlay.setVisibility(View.GONE);
		mLoadLay.findViewById(R.id.load_progress).setVisibility(
				View.GONE);
		TextView empty = (TextView) mLoadLay
				.findViewById(R.id.emptylist_tip);
		empty.setTextColor(getResources().getColor(R.color.black));
		empty.setText(R.string.no_data);

	}

}
