/*
 * Gives a list a fixed ten rows of the column_item layout, each with a view holder attached but no
 * data bound to it. It keeps a list of video items that only getItem reads.
 */
package com.fenmevik.baseproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.VideoItem;

import java.util.ArrayList;

public class ColumnItemsAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	private ViewHolder mHolder;
	private Context mContext;
	private int mTitleMaxLength;

	private ArrayList<VideoItem> mData;

	private LayoutInflater mLayoutInflater;
	int groupId;
	int childId;

	public ColumnItemsAdpter(Context mContext, ArrayList<VideoItem> data) {
		this.mContext = mContext;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
		mTitleMaxLength = mContext.getResources().getInteger(
				R.integer.video_item_title_lenght);
	}

	@Override
	public int getCount() {
		// The count is fixed at ten and does not follow the size of mData.
		return 10;
	}

	@Override
	public String getItem(int position) {
		// Returns the id of the video at this position, or an empty string when no list has been
		// set.
		return mData != null ? mData.get(position).getId() : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.column_item, null);
		}
		// getView only prepares the holder, so each row shows the layout exactly as inflated.
		mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
		}

		convertView.setTag(mHolder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView comments;
		TextView updateTime;
		TextView summery;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.item_image);
			comments = (TextView) baseView.findViewById(R.id.comments);
			updateTime = (TextView) baseView.findViewById(R.id.time);
			summery = (TextView) baseView.findViewById(R.id.summary);
		}
	}

	/**
	 * @param mData
	 *            更新数据源
	 */
	public void setUpdateData(ArrayList<VideoItem> mData) {
		// Replaces the list that getItem reads. The row count stays ten and nothing is refreshed.
		this.mData = mData;
	}
}
