/*
 * Shows submenu items as rows that hold only a name passed through ConfigUtils.stringFilter.
 * Unlike the similar adapters beside it, its setUpdateData refreshes the list itself.
 */
package com.fenmevik.baseproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.ZhenJieSubMenus;
import com.fenmevik.utils.ConfigUtils;

import java.util.ArrayList;

public class DepartsAdpter extends BaseAdapter {
	ArrayList<String> mGroups;
	private ViewHolder mHolder;
	private Context mContext;
	private int mTitleMaxLength;

	private ArrayList<ZhenJieSubMenus> mData;

	private LayoutInflater mLayoutInflater;
	int groupId;
	int childId;

	public DepartsAdpter(Context mContext, ArrayList<ZhenJieSubMenus> data) {
		this.mContext = mContext;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = data;
		mTitleMaxLength = mContext.getResources().getInteger(
				R.integer.video_item_title_lenght);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ZhenJieSubMenus getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.departs_item_lay, null);
		}
		mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
		}
		// convertView cannot be null here because it was inflated above if missing, so this branch
		// always runs.
		if (convertView != null) {
			StringBuilder title = null;
			title = new StringBuilder(ConfigUtils.stringFilter(mData.get(
					position).getName()));
			mHolder.title.setText(title);
			// Set visible on each bind, whatever visibility the layout starts with.
			mHolder.title.setVisibility(View.VISIBLE);
		}
		// Saving the holder lets recycled views skip findViewById on their next bind.
		convertView.setTag(mHolder);
		return convertView;
	}

	private static class ViewHolder {
		TextView title;

		ViewHolder(View baseView) {
			title = (TextView) baseView.findViewById(R.id.txt_depart);
		}
	}

	/**
	 * @param data
	 *            更新数据源
	 */
	public void setUpdateData(ArrayList<ZhenJieSubMenus> data) {
		// Replaces the list and redraws at once, so callers need no separate notify call.
		this.mData = data;
		this.notifyDataSetChanged();
	}
}
