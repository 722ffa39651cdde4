/*
 * Shows comment items as rows with a creation time and the comment content placed into a formatted
 * string resource. Rows are recycled through a view holder kept in each view's tag.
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
import com.fenmevik.baseproject.datamodel.CommentItem;

import java.util.ArrayList;

public class CommentItemsAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	private ViewHolder mHolder;
	private Context mContext;
	private ArrayList<CommentItem> mData;

	private LayoutInflater mLayoutInflater;
	int groupId;
	int childId;

	public CommentItemsAdpter(Context mContext, ArrayList<CommentItem> data) {
		this.mContext = mContext;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CommentItem getItem(int position) {
		// Gives null when no list has been set.
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.my_comment_item,
					null);
		}
		mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
		}
		mHolder.updateTime.setText(mData.get(position).getCreate_at());
		// origintext is used as a format string with the comment's content as its single argument,
		// so that string must not expect more than one argument.
		mHolder.origin.setText(String.format(mContext.getResources().getString(
				R.string.origintext), mData.get(position).getContent()));
		convertView.setTag(mHolder);
		return convertView;
	}

	private static class ViewHolder {
		/**
		 * Only updateTime and origin are filled in. comments and status are looked up but left as
		 * the layout sets them.
		 */
		TextView comments, updateTime, origin;
		ImageView status;

		ViewHolder(View baseView) {
			comments = (TextView) baseView.findViewById(R.id.comment_content);
			updateTime = (TextView) baseView.findViewById(R.id.comment_date);
			origin = (TextView) baseView.findViewById(R.id.orign_content);
			status = (ImageView) baseView.findViewById(R.id.comment_status);
		}
	}

	/**
	 * @param data
	 *            更新数据源
	 */
	public void setUpdateData(ArrayList<CommentItem> data) {
		// Replaces the list without refreshing the view, so the caller calls notifyDataSetChanged.
		mData = data;
	}
}
