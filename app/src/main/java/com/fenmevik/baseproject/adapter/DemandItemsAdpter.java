/*
 * Shows submenu entries as rows with a name and a logo loaded through the shared image loader. Row
 * views are reused through a holder kept in their tag.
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
import com.fenmevik.baseproject.datamodel.SubMenus;
import com.fenmevik.baseproject.desktop.BaseApplication;

import java.util.ArrayList;

/**
 * 乐点播的菜单处理
 */
public class DemandItemsAdpter extends BaseAdapter {
	private ArrayList<SubMenus> mItems;
	Context mContext;
	{
		// Replaced by the constructor, which runs after this initializer.
		mItems = new ArrayList<SubMenus>();
	}

	public DemandItemsAdpter(Context context, ArrayList<SubMenus> mGroups) {
		this.mItems = mGroups;
		this.mContext = context;
	}

	public void setData(ArrayList<SubMenus> DemandItems) {
		// Swaps the list without refreshing the view, so the caller calls notifyDataSetChanged.
		this.mItems = DemandItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SubMenus getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.demand_item, null);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {
			mHolder = new ViewHolder(convertView);
		}
		mHolder.summery.setText(getItem(position).getName());
		// The logo address is stored on the icon before loading, so the view records which image
		// it is bound to.
		mHolder.icon.setTag(getItem(position).getLogo());
		BaseApplication.mImageLoader.loadDrawable(getItem(position).getLogo(), mHolder.icon);
		convertView.setTag(mHolder);
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView summery;
		/**
		 * Looked up but not filled in by getView.
		 */
		TextView time;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.icon);
			summery = (TextView) baseView.findViewById(R.id.type);
			time = (TextView) baseView.findViewById(R.id.time);
		}
	}
}
