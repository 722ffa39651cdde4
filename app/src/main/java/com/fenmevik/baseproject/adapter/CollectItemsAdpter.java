/*
 * Lists saved news items and, when delete mode is on, lets each row remove its item from the
 * server and then from the list. getView binds the title and, in delete mode, a click handler that
 * asks for confirmation and sends an HTTP DELETE carrying the stored uid as a token. The request
 * callbacks post a message to a Handler on the main looper. That handler shows a failure toast, or
 * drops the item, reports an empty list to the callback and refreshes the rows.
 */
package com.fenmevik.baseproject.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.BaoLiao;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowCollect;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.EncodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class CollectItemsAdpter extends BaseAdapter {
	/**
	 * Told through onNoData when a successful delete leaves the list empty. It may stay null, and
	 * the handler checks for that.
	 */
	private BaoLiao.dataChangCallback mCallback = null;
	private ArrayList<String> mGroups;
	private ViewHolder mHolder;
	private ShowCollect mContext;
	/**
	 * Delete mode: when true, each row shows its delete control. It is read at bind time, so rows
	 * change only when they are bound again.
	 */
	private boolean mFlag = false;

	private ArrayList<NewsItem> mData;

	private LayoutInflater mLayoutInflater;
	private int groupId;
	private int childId;
	/**
	 * Message codes that the request callbacks send to mEventHandler.
	 */
	private static final int _DEL_FAIL = 0;
	private static final int _DEL_SUCCESS = 1;

	private String mUid;
	private Handler mEventHandler;

	public CollectItemsAdpter(ShowCollect context,
			ArrayList<NewsItem> data) {
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
		SharedPreferences pres = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Read once here. An empty string is used when no uid is stored, and whatever is read is
		// sent as the token.
		mUid = pres.getString("uid", "");
		// Bound to the main looper so the toast and the list change run on the UI thread,
		// whichever thread the HTTP callbacks run on.
		mEventHandler = new Handler(mContext.getMainLooper()) {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case _DEL_FAIL:
					Toast.makeText(mContext, R.string.del_collect_fail,
							Toast.LENGTH_SHORT).show();
					break;
				// This message comes from onSuccess. obj holds the item that was captured when the
				// row was bound.
				case _DEL_SUCCESS:
					// obj is a NewsItem, so remove(Object) is called and drops the first equal
					// element, not an index.
					mData.remove(msg.obj);
					if (mData.size() == 0) {
						if (null != mCallback) {
							mCallback.onNoData();
						}
					}

					notifyDataSetChanged();
					break;

				}
			}
		};
	}

	public void setFlag(boolean flag) {
		this.mFlag = flag;
	}

	public void setDataCallback(BaoLiao.dataChangCallback callback) {
		this.mCallback = callback;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.my_collect_item, null);
		}
		// mHolder is one field reused by every bind, so it is only meaningful during this call.
		mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) { 
			mHolder = new ViewHolder(convertView);
		}
		StringBuilder title = null;
		title = new StringBuilder(ConfigUtils
				.stringFilter(mData.get(position).getTitle()));
		mHolder.comments.setText(title);
		if (this.mFlag) {
			mHolder.del.setVisibility(View.VISIBLE);
			// The item is copied into a final variable so the click, dialog and HTTP callbacks
			// all refer to this row's item, even after the list has changed.
			final NewsItem item = getItem(position);
			// The listener is set again on each bind because a recycled view keeps the listener of
			// the row it showed before.
			mHolder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							mContext);
					alertDialogBuilder.setTitle(R.string.confirm_delete);
					alertDialogBuilder.setNegativeButton(
							mContext.getString(R.string.confirm_delete_cancel),
							null);
					alertDialogBuilder.setPositiveButton(
							mContext.getString(R.string.confirm_delete_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									
									// The uid goes into the query string through
									// EncodeUtil.encodeGet and also into the request body below.
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("token", mUid);
									String url = null;
									try {
										url = EncodeUtil
												.encodeGet(
														"http://i.newsapp.example/user/favorites/"
																+ item
																		.getId()
																+ "?", params);
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									}
									RequestParams rparams = new RequestParams();
									rparams.addBodyParameter("token", mUid);
									HttpUtils http = new HttpUtils();
									// The response arrives asynchronously. The list is changed
									// only after success is reported, through the handler.
									http.send(HttpRequest.HttpMethod.DELETE, url,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException error,
														String message) {
													Log.e("result", message);
													Message msg = Message
															.obtain();
													msg.what = _DEL_FAIL;
													mEventHandler
															.sendMessage(msg);
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													Log.e("result", responseInfo.result);
													Message msg = Message
															.obtain();
													msg.what = _DEL_SUCCESS;
													msg.obj = item;
													mEventHandler
															.sendMessage(msg);

												}
											});
								}
							});
					alertDialogBuilder.show();
				}
			});
		} else {
			mHolder.del.setVisibility(View.GONE);
		}

		// Stored so that later binds of this recycled view find the holder instead of looking up
		// its children again.
		convertView.setTag(mHolder);
		return convertView;
	}

	private static class ViewHolder {
		TextView comments;
		TextView del;

		ViewHolder(View baseView) {
			comments = (TextView) baseView.findViewById(R.id.collect_content);
			del = (TextView) baseView.findViewById(R.id.del_content);
		}
	}

	/**
	 * @param data
	 *            更新数据源
	 */
	public void setUpdateData(ArrayList<NewsItem> data) {
		// Swaps the list without refreshing, so the caller must call notifyDataSetChanged. Later
		// deletes then remove items from this new list.
		mData = data;
	}
}
