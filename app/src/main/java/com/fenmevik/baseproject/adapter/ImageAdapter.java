/*
 * Shows ZhenJieSubMenus entries as grid cells. As many entries as the list held when the adapter
 * was built show their logo, sized to half the screen width at 8:5, and any later entries show
 * their name as text. A video marker appears for entries whose app_style is "3". The screen width
 * is read once in the constructor and used by each ViewHolder to size its image.
 */
package com.fenmevik.baseproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.ZhenJieSubMenus;
import com.fenmevik.common.data.ConfigUtils;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private List<ZhenJieSubMenus> mItems = null;

    private Context mContext = null;

    private int mWidth = 0;

    /**
     * List size at construction; mItems is the same list, so if it grows to 6 after the adapter
     * was built with 4, positions 4 and 5 show names instead of logos.
     */
    private int mHeadSize;

    public ImageAdapter(Context ctx, List<ZhenJieSubMenus> sourceList) {
        mContext = ctx;
        // Pixel width of the display, read once.
        mWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        mItems = sourceList;
        mHeadSize = sourceList.size();
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ZhenJieSubMenus getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.special_image_text_item, null);
        }

        // The holder, and with it the image sizing, is created only once per inflated view.
        ViewHolder mHolder = (ViewHolder)convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);
        }

        if (getItem(position).getApp_style().equals("3")) {
            mHolder.img_Type_icon.setVisibility(View.VISIBLE);
        } else {
            mHolder.img_Type_icon.setVisibility(View.GONE);
        }

        mHolder.summery.setText(getItem(position).getName());

        // Each cell shows exactly one of name text or logo, hiding the other.
        if(position > mHeadSize-1) {
            mHolder.summery.setVisibility(View.VISIBLE);
            mHolder.icon.setVisibility(View.GONE);
        } else {
            mHolder.icon.setVisibility(View.VISIBLE);
            mHolder.summery.setVisibility(View.GONE);

            mHolder.icon.setTag(getItem(position).getLogo());
            ConfigUtils.mBitmapUtils.display(mHolder.icon, getItem(position).getLogo());
        }

        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * Not static, so it can read mWidth from the adapter.
     */
    private class ViewHolder {
        ImageView icon;
        private ImageView img_Type_icon = null;
        TextView summery;

        ViewHolder(View baseView) {
            icon = (ImageView) baseView.findViewById(R.id.icon);
            img_Type_icon = (ImageView) baseView.findViewById(R.id.videoIco);
            // Requires the icon's parent in special_image_text_item to be a RelativeLayout,
            // otherwise the cast throws ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon
                    .getLayoutParams();

            // 图片宽为屏幕一半，宽高比 8:5
            lp.width = mWidth/2;
            // On a 1080-pixel-wide screen the width is 540 and the height is 540*5/8 = 2700/8 =
            // 337 after integer division.
            lp.height = mWidth /2 * 5/8;
            icon.setLayoutParams(lp);
            summery = (TextView) baseView.findViewById(R.id.title);
        }
    }
}
