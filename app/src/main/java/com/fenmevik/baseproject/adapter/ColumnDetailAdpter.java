/*
 * Shows activity items as rows with a shortened intro, a start time and an optional thumbnail
 * loaded through the shared image loader. The intro length limit comes from an integer resource
 * read once in the constructor. setTextColor switches each row's intro between white and black the
 * next time that row is bound.
 */
package com.fenmevik.baseproject.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.ActivityItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.utils.ConfigUtils;

import java.util.ArrayList;

public class ColumnDetailAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	private ViewHolder mHolder;
	private Context mContext;
	private int mTitleMaxLength;

	private ArrayList<ActivityItem> mData;

	private LayoutInflater mLayoutInflater;
	int groupId;
	int childId;
	/**
	 * Set by setTextColor: true gives white intro text, false gives black.
	 */
	private boolean mChangeColor = false;

	public ColumnDetailAdpter(Context mContext, ArrayList<ActivityItem> data) {
		this.mContext = mContext;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
		// Read once here and kept for the life of the adapter.
		mTitleMaxLength = mContext.getResources().getInteger(
				R.integer.video_item_title_lenght);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ActivityItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setTextColor(boolean flag) {
		mChangeColor = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.column_detail_item, null);
		}
		mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
			mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		if (convertView != null) {
			// A recycled view still shows the previous row's picture, so the placeholder is put
			// back before the new thumbnail loads.
			mHolder.icon.setImageDrawable(null);
			mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
			StringBuilder title = null;
			title = new StringBuilder(ConfigUtils.stringFilter(mData.get(
					position).getIntro()));
			int len = title.length();
			// Cuts the filtered copy down to mTitleMaxLength characters. For example, a limit of
			// 20 on a 30-character intro leaves 20. The view below is given this copy.
			if (len > mTitleMaxLength) {
				title.delete(mTitleMaxLength, len).append("");
			}
			mHolder.summery.setText(title);
			// Both branches set a color, so a recycled view never keeps the color from its earlier
			// row.
			if (mChangeColor) {
				mHolder.summery
						.setTextColor(mContext.getResources().getColor(
								R.color.white));
			} else {
				mHolder.summery
						.setTextColor(mContext.getResources().getColor(
								R.color.black));
			}
			mHolder.updateTime.setText(mData.get(position).getStart_time());
			// The icon is tagged with this row's thumbnail address before loading, so the view
			// records which image it is now bound to.
			mHolder.icon.setTag(getItem(position).getThumb());

			// An empty or null thumb hides the icon. Otherwise the icon is shown with the
			// placeholder until loadDrawable supplies the image.
			if (!TextUtils.isEmpty(mData.get(position).getThumb())) {
				mHolder.icon.setVisibility(View.VISIBLE);
				BaseApplication.mImageLoader.loadDrawable(getItem(position).getThumb(),
						mHolder.icon);
			} else {
				mHolder.icon.setVisibility(View.GONE);
			}
		}

		// Kept on the view so the next bind reuses the looked-up children.
		convertView.setTag(mHolder);
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView comments;
		TextView updateTime;
		TextView summery;
		ImageView icon;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.item_image);
			title = (TextView) baseView.findViewById(R.id.title);
			comments = (TextView) baseView.findViewById(R.id.comments);
			updateTime = (TextView) baseView.findViewById(R.id.time);
			summery = (TextView) baseView.findViewById(R.id.summary);
		}
	}

	/**
	 * @param data
	 *            更新数据源
	 */
	public void setUpdateData(ArrayList<ActivityItem> data) {
		// Replaces the list without refreshing, so the caller calls notifyDataSetChanged
		// afterwards.
		mData = data;
	}
}
