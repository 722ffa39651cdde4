/*
 * Shows hot on-demand entries as rows with a column name, a formatted live time and an image
 * loaded through the shared image loader. A newly inflated view gets its holder stored in its tag
 * at once. A recycled view takes its holder back from that tag.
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
import com.fenmevik.baseproject.datamodel.DemandItem;
import com.fenmevik.baseproject.desktop.BaseApplication;

import java.util.ArrayList;

public class DemandHotItemsAdpter extends BaseAdapter {
	private ArrayList<DemandItem> mItems;
	Context mContext;
	{
		mItems = new ArrayList<DemandItem>();
	}

	public DemandHotItemsAdpter(Context context, ArrayList<DemandItem> mGroups) {
		this.mItems = mGroups;
		mContext = context;
	}

	public void setData(ArrayList<DemandItem> DemandItems) {
		this.mItems = null;
		this.mItems = DemandItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public DemandItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.demand_hot_item, null);
			mHolder = new ViewHolder(convertView);
			mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// The placeholder is set on both paths so a recycled row does not show the previous
			// image while the new one loads.
			mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		// False only when a recycled view's tag holds no holder. Such a row is returned without
		// data.
		if (mHolder != null) {
			mHolder.summery.setText(getItem(position).getColumn());
			// live_time is a format string that receives the item's live time as its argument.
			mHolder.time.setText(String.format(mContext.getResources()
					.getString(R.string.live_time), getItem(position)
					.getLiveTime()));
			mHolder.icon.setTag(getItem(position).getImage());
			BaseApplication.mImageLoader.loadDrawable(getItem(position).getImage(), mHolder.icon);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView summery;
		TextView time;

		ViewHolder(View baseView) {
			icon = (ImageView) baseView.findViewById(R.id.icon);
			summery = (TextView) baseView.findViewById(R.id.type);
			time = (TextView) baseView.findViewById(R.id.time);
		}
	}
}
