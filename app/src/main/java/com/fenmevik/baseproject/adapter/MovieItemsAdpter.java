/*
 * Shows a list of video items two per row: list row n pairs item 2n on the left with item 2n+1 on
 * the right. Tapping either half opens ShowInforDetailActivity with that item and the list title.
 * The constructor works out the image size once from the screen width, the ViewHolder applies it
 * when a row view is first built, and getView fills the row from mData on every bind. Click
 * listeners are attached once per view and find their item through the row index stored in the
 * view tag. A nested receiver changes an item's favourite status in the same list.
 */
package com.fenmevik.baseproject.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.utils.ConfigUtils;

import java.util.ArrayList;

public class MovieItemsAdpter extends BaseAdapter {

    private Context mContext;
    private String mTitle;
    /**
     * layoutinflater
     **/
    private LayoutInflater mLayoutInflater;

    int groupId;
    int childId;
    ArrayList<String> mGroups;

    private ViewHolder mHolder;

    private ArrayList<VideoItem> mData;
    private int mColumnWidth = 0;
    private int mColumnHeight = 0;
    private int mTitleMaxLength = 0;


    public MovieItemsAdpter(Context context, ArrayList<VideoItem> data, String title) {
        mContext = context;
        mTitle = title;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;

        // Two columns share the screen width minus four item margins, each column gets half, and
        // the image is 4:3. Example: a 1080 px screen and a 10 px margin give 1080 − 40 = 1040, so
        // each image is 520 px wide and 520·3/4 = 390 px high.
        mColumnWidth = mContext.getResources().getDisplayMetrics().widthPixels - ((int) (4
                * mContext.getResources().getDimension(R.dimen.movie_item_margin)));
        mColumnWidth = mColumnWidth / 2;
        mColumnHeight = mColumnWidth * 3 / 4;
        Log.e("mColumnWidth", mColumnWidth + "");
        mTitleMaxLength = mContext.getResources().getInteger(R.integer.video_item_title_lenght);

    }

    /**
     * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
     * for the row count and views to follow the new list.
     */
    public void setUpdateData(ArrayList<VideoItem> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // Counts rows, not items: half the items rounded up, so 5 items give 2 + 1 = 3 rows and an
        // empty list gives 0.
        return (mData.size() / 2) + (mData.size() % 2 > 0 ? 1 : 0);
    }

    @Override
    public VideoItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.move_item, null);
        }
        // A recycled view carries its holder in the tag and a fresh inflation has none, so the
        // holder and its click listeners are built only the first time a view is seen.
        mHolder = (ViewHolder) convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);

            mHolder.itemLay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row at click time from the tag, so a recycled view opens the item
                    // of the row it shows now; for the current list the left item 2·row exists in
                    // every row.
                    int row = (Integer) v.getTag();
                    VideoItem temp = mData.get(row * 2);
                    if (temp != null) {
                        Intent itn = new Intent(mContext, ShowInforDetailActivity.class);
                        itn.putExtra("intentdata", temp);
                        itn.putExtra("titleName", mTitle);
                        mContext.startActivity(itn);
                    }

                }
            });

            mHolder.itemLay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int row = (Integer) v.getTag();
                    // The right half has an item only when the list holds at least 2·row + 2
                    // entries; for row 2 of 5 items, index 5 is past the end and the click does
                    // nothing.
                    if (row * 2 + 1 < mData.size()) {
                        VideoItem temp = mData.get(row * 2 + 1);
                        if (temp != null) {
                            Intent itn = new Intent(mContext, ShowInforDetailActivity.class);
                            itn.putExtra("intentdata", temp);
                            itn.putExtra("titleName", mTitle);
                            mContext.startActivity(itn);
                        }
                    }
                }
            });

            mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
            mHolder.icon1.setImageResource(R.drawable.friends_sends_pictures_no);

        }

        if (convertView != null) {
            // the row the click listeners act on
            mHolder.itemLay1.setTag(position);
            mHolder.itemLay2.setTag(position);
            VideoItem vdFirst = mData.get((position * 2));
            // Resets to the placeholder before loading, so a recycled view doesn't keep the
            // previous row's picture while the new one loads or when this item has no image URL.
            mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
            StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(vdFirst.getTitle()));
            mHolder.title.setText(title);
            mHolder.updateTime.setText(vdFirst.getDate());
            // Loads only when a URL is present, and first tags the icon with the URL it is now
            // bound to.
            if (!TextUtils.isEmpty(vdFirst.getImage())) {
                mHolder.icon.setTag(vdFirst.getImage());
                mHolder.icon.setVisibility(View.VISIBLE);
                BaseApplication.mImageLoader.loadDrawable(vdFirst.getImage(), mHolder.icon);
            }

            // With an odd item count the last row has no right item; for example, row 2 of 5 items
            // gives 2·2 + 1 = 5, which is not below 5, so the right half is hidden. INVISIBLE
            // keeps the right half's space in the layout.
            if (((position * 2) + 1) < mData.size()) {
                mHolder.itemLay2.setVisibility(View.VISIBLE);
                VideoItem vdSecond = mData.get((position * 2) + 1);
                mHolder.icon1.setImageResource(R.drawable.friends_sends_pictures_no);
                StringBuilder title1 = new StringBuilder(ConfigUtils.stringFilter(vdSecond.getTitle()));
                mHolder.title1.setText(title1);
                mHolder.updateTime1.setText(vdSecond.getDate());
                if (!TextUtils.isEmpty(vdSecond.getImage())) {
                    mHolder.icon1.setTag(vdSecond.getImage());
                    mHolder.icon1.setVisibility(View.VISIBLE);
                    BaseApplication.mImageLoader.loadDrawable(vdSecond.getImage(), mHolder.icon1);
                }
            } else {
                mHolder.itemLay2.setVisibility(View.INVISIBLE);
            }
        }
        // Stores the holder so the next bind of this view reuses it and does not build the
        // listeners again.
        convertView.setTag(mHolder);

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout itemLay1;

        ImageView icon;

        TextView title;

        TextView updateTime;


        RelativeLayout itemLay2;

        ImageView icon1;

        TextView title1;

        TextView updateTime1;

        /**
         * Finds both halves of the row layout and gives both image views the width and height
         * computed in the constructor; their layout params must be RelativeLayout params, or the
         * cast fails.
         */
        ViewHolder(View baseView) {
            itemLay1 = (RelativeLayout) baseView.findViewById(R.id.movie_item1);

            itemLay2 = (RelativeLayout) baseView.findViewById(R.id.movie_item2);

            icon = (ImageView) baseView.findViewById(R.id.item_image);
            // size the images to the column size
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            lp.width = mColumnWidth;
            lp.height = mColumnHeight;
            icon.setLayoutParams(lp);

            title = (TextView) baseView.findViewById(R.id.movie_title);
            updateTime = (TextView) baseView.findViewById(R.id.movie_date);

            icon1 = (ImageView) baseView.findViewById(R.id.item_image2);
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) icon1.getLayoutParams();
            lp1.width = mColumnWidth;
            lp1.height = mColumnHeight;
            icon1.setLayoutParams(lp1);
            title1 = (TextView) baseView.findViewById(R.id.movie_title2);
            updateTime1 = (TextView) baseView.findViewById(R.id.movie_date2);
        }
    }


    /**
     * Handles the "com.change.faver" action: parses the "pos" string extra as an item index into
     * mData and stores the "status" extra as that item's favourite flag. A non-numeric pos throws
     * NumberFormatException, and a null list or a pos at or past the end leaves the data
     * unchanged. Views are not refreshed here.
     */
    public class ChangeFaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.change.faver")) {
                int pos = Integer.valueOf(intent.getStringExtra("pos"));
                if (mData != null && pos < mData.size()) {
                    mData.get(pos).setIsfavor(intent.getStringExtra("status"));
                }
            }

        }

    }

}
