/*
 * Lists news comments, one row per NewsCommentItem, showing a round avatar loaded from its URL, a
 * partly masked username, the creation time and the comment text. getView recycles rows through a
 * ViewHolder kept in the view tag. Avatars are fetched through the LruImageCache image loader tied
 * to the activity.
 */
package com.fenmevik.baseproject.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenia.tv.net.LruImageCache;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.NewsCommentItem;
import com.fenmevik.baseproject.ui.base.CircleImageView;

import java.util.ArrayList;

public class NewsCommentItemsAdpter extends BaseAdapter {


    private Activity mActivity;

    /**
     * layoutinflater
     **/
    private LayoutInflater mLayoutInflater;

    private ArrayList<NewsCommentItem> mData;


    int groupId;
    int childId;
    ArrayList<String> mGroups;

    private ViewHolder mHolder;


    public NewsCommentItemsAdpter(Activity activity, ArrayList<NewsCommentItem> data) {
        mActivity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NewsCommentItem getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.mi_news_comment_item, null);
        }
        // A new inflation has no tag, so the holder is built once per view and stored back before
        // returning.
        mHolder = (ViewHolder) convertView.getTag();
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);
        }
        NewsCommentItem item = mData.get(position);


        // The avatar shows the default picture while it loads and if loading fails, as set up in
        // the holder.
        mHolder.user_avatar.setImageUrl(item.getAvatar(), LruImageCache.getImageLoader(mActivity));
        String mobile = item.getUsername();
        String maskNumber = mobile;
        // Masks characters 4 to 7 of names with seven or more characters: 13800001234 becomes
        // 138****1234, and a name of exactly seven characters keeps only its first three
        // characters plus the mask. Shorter names are shown unchanged, and a null username throws
        // here.
        if (mobile.length() >= 7) {
            maskNumber = mobile.substring(0, 3) + "****" +
                    mobile.substring(7, mobile.length());
        }
        mHolder.tv_username.setText(maskNumber);
        mHolder.tv_info.setText(item.getCreate_at());
        mHolder.tv_comment.setText(item.getContent());

        // The top divider is turned on for the first row.
        if (position == 0) {
            mHolder.ll_top_line.setVisibility(View.VISIBLE);
        }
        convertView.setTag(mHolder);
        return convertView;
    }


    private static class ViewHolder {
        CircleImageView user_avatar;
        TextView tv_username;
        TextView tv_info;
        TextView tv_comment;
        LinearLayout ll_top_line;
        View line;

        /**
         * Sets the default and error avatar images once per view, and hides the separate line view
         * in every row.
         */
        ViewHolder(View baseView) {
            user_avatar = (CircleImageView) baseView.findViewById(R.id.user_avatar);
            user_avatar.setDefaultImageResId(R.drawable.mine_morentouxiang);
            user_avatar.setErrorImageResId(R.drawable.mine_morentouxiang);
            ll_top_line = (LinearLayout) baseView.findViewById(R.id.top_line);
            tv_username = (TextView) baseView.findViewById(R.id.tv_username);
            tv_info = (TextView) baseView.findViewById(R.id.tv_info);
            tv_comment = (TextView) baseView.findViewById(R.id.tv_last_comment);
            line = baseView.findViewById(R.id.line);
            line.setVisibility(View.GONE);
        }
    }
}
