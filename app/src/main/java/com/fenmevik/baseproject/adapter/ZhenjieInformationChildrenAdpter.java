/*
 * Lists NewsItem entries, each row showing a two-line black title and a thumbnail displayed
 * through the shared ConfigUtils.mBitmapUtils.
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
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.common.data.ConfigUtils;

import java.util.ArrayList;

public class ZhenjieInformationChildrenAdpter extends BaseAdapter {
    Context mContext;

    private ArrayList<NewsItem> mItems = new ArrayList<NewsItem>();

    public ZhenjieInformationChildrenAdpter(Context context,
                                            ArrayList<NewsItem> data) {
        mItems = data;
        mContext = context;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setData(ArrayList<NewsItem> data) {
        mItems = data;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.demand_item, null);
        }
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);
        }
        mHolder.title.setText(getItem(position).getTitle());
        // Tags the icon with the thumbnail URL before display, so the view records which item's
        // image it is bound to.
        mHolder.icon.setTag(getItem(position).getThumb());
        ConfigUtils.mBitmapUtils.display(mHolder.icon, getItem(position).getThumb());
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;

        TextView title;

        /**
         * Looks up the icon and title and sets the title style in every row: black text, exactly
         * two lines.
         */
        ViewHolder(View baseView) {
            icon = (ImageView) baseView.findViewById(R.id.icon);
            title = (TextView) baseView.findViewById(R.id.type);
            title.setTextColor(mContext.getResources().getColor(R.color.black));
            title.setLines(2);
        }
    }
}
