/*
 * Binds a list of NewsItem records into rows that show a thumbnail, title, comment count, time and
 * video markers, graying the titles of items already recorded as viewed. getView looks each item
 * up through the DAO obtained once in the constructor, and it applies the asset font that is also
 * loaded once. It picks the Glide load URL from the thumbnail's extension. The data list is held
 * by reference: setUpdateData swaps it, and the caller then calls notifyDataSetChanged for the
 * list view to redraw. Each row keeps its holder on its view's tag.
 */
package com.fenmevik.baseproject.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.dao.DaoManager;
import com.fenmevik.baseproject.dao.ViewRecordCacheDao;
import com.fenmevik.baseproject.database.NewsRecord;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.GlideUtil;

import java.util.ArrayList;

/**
 * 焦点新闻列表的适配器，根据条目是否在浏览记录中改变标题颜色
 */
public class HeadItemsAdpter extends BaseAdapter {

    private static final int _ONE_PIC_ITEM = 0;

    private static final int _ONE_LARGE_PIC_ITEM = 1;

    private static final int _THREE_PIC_ITEM = 2;

    /**
     * Obtained from the context's LAYOUT_INFLATER_SERVICE in the constructor.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Holder for the row currently being bound; reassigned on every getView call and stored on
     * that row's tag before returning.
     */
    private ViewHolder mHolder;

    /**
     * 存放数据的列表
     */
    private ArrayList<NewsItem> mData;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Record DAO from DaoManager; each bound row queries it by item id to decide the title color.
     */
    private ViewRecordCacheDao dao;

    /**
     * Typeface built once from the bundled asset font and set on every title, so rows do not each
     * reload the file.
     */
    private Typeface mFont;

    /**
     * 构造函数，初始化
     *
     *
     * @param context    上下文
     * @param data       当前数据
     */
    public HeadItemsAdpter(Context context,  ArrayList<NewsItem> data) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
        // Fetched once here so getView does not go back to DaoManager for each row.
        dao = DaoManager.getInstance(mContext).getPlayedRecordDao();

        mFont = Typeface.createFromAsset(
                context.getAssets(),
                "fonts/HYQiHei-50S.otf");
    }

    @Override
    public int getCount() {
        // Reads the current list, so after setUpdateData the count follows the new list.
        return mData.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type is fixed to the single-picture value, so each call inflates head_item and
        // fills it through the first branch of the binding code below.
        int type = _ONE_PIC_ITEM;
        if (type == _ONE_PIC_ITEM) {
            convertView = mLayoutInflater.inflate(R.layout.head_item, null);
        } else if (type == _ONE_LARGE_PIC_ITEM) {
            convertView = mLayoutInflater.inflate(R.layout.one_large_pic_item,
                    null);
        } else if (type == _THREE_PIC_ITEM) {
            convertView = mLayoutInflater.inflate(R.layout.three_pic_item, null);
        }

        // The holder is kept on the view's tag, which is set at the end of this method; when the
        // tag holds none, a new ViewHolder looks up the child views.
        mHolder = (ViewHolder) convertView.getTag();//getTag属性是Object对象，保存的时候可以强制转换成任何类型
        if (mHolder == null) {
            mHolder = new ViewHolder(convertView);
        }

        if (convertView != null) {
            if (type == _ONE_PIC_ITEM) {
                Boolean isRead;
                // A non-null record for the item's id means the item is in the viewing history;
                // the lookup runs every time the row is bound.
                NewsRecord newsRecord = dao.findPlayRecord(mData.get(position).getId());
                if (newsRecord != null) {
                    isRead = true;
                } else {
                    isRead = false;
                }

                // Placeholder shown until the Glide load replaces it; rows with no thumbnail hide
                // the icon further down.
                mHolder.icon.setImageResource(R.drawable.friends_sends_pictures_no);
                StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(mData.get(position).getTitle()));

                // Viewed items get the gray title and the rest get black; both cases set the color
                // explicitly each time the row is bound.
                if (isRead) {
                    mHolder.title.setTextColor(mContext.getResources().getColor(R.color.gray));
                } else {
                    mHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                mHolder.title.setText(title);
                mHolder.title.setTypeface(mFont);
                mHolder.comments.setText(mData.get(position).getComments());
                mHolder.updateTime.setText(mData.get(position).getCreate_at());

                // Video items show both play markers and news items hide them; any other type
                // leaves them as the inflated layout sets them.
                if (getItem(position).getType().equals("news")) {
                    mHolder.iv_isVideo.setVisibility(View.INVISIBLE);
                    mHolder.iv_isVideoSmall.setVisibility(View.INVISIBLE);
                } else if (getItem(position).getType().equals("video")) {
                    mHolder.iv_isVideo.setVisibility(View.VISIBLE);
                    mHolder.iv_isVideoSmall.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(mData.get(position).getThumb())) {
                    String image_url = mData.get(position).getThumb();
                    if(!image_url.isEmpty()){
                        // gif 原样加载，其他图片请求 120 高度的缩略图
                        if(image_url.substring(image_url.length() - 3, image_url.length()).equals("gif")) {
                            // Only a URL whose last three characters are "gif" takes this path,
                            // e.g. "b.gif" is requested unchanged, while "a.jpg" goes to the else
                            // branch and is requested as "a.jpg@120h".
                            GlideUtil.loadImage(mContext, image_url, mHolder.icon);
                        } else {
                            GlideUtil.loadImage(mContext, image_url+"@120h", mHolder.icon);
                        }
                    }
                    // The icon becomes visible whenever a thumbnail string is present, even before
                    // the image arrives.
                    mHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so the row lays out without the image space.
                    mHolder.icon.setVisibility(View.GONE);
                }

            } else if (type == _ONE_LARGE_PIC_ITEM) {
                StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(mData.get(position).getTitle()));

                mHolder.title.setText(title);
                mHolder.updateTime.setText(mData.get(position).getCreate_at());

                if (!TextUtils.isEmpty(mData.get(position).getThumb())) {
                    mHolder.large_pic.setTag(getItem(position).getThumb()+"@120h");
                    com.fenmevik.common.data.ConfigUtils.mBitmapUtils.display(mHolder.large_pic, getItem(position).getThumb()+"@120h");
                }
            } else if (type == _THREE_PIC_ITEM) {

                StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(mData.get(position).getTitle()));
                mHolder.title.setText(title);
                mHolder.updateTime.setText(mData.get(position).getCreate_at());

                if (!TextUtils.isEmpty(mData.get(position).getThumb())) {
                    mHolder.small_pic1.setTag(getItem(position).getThumb()+"@120h");
                    mHolder.small_pic2.setTag(getItem(position).getThumb()+"@120h");
                    mHolder.small_pic3.setTag(getItem(position).getThumb()+"@120h");
                    com.fenmevik.common.data.ConfigUtils.mBitmapUtils.display(mHolder.small_pic1, getItem(position).getThumb()+"@120h");
                    com.fenmevik.common.data.ConfigUtils.mBitmapUtils.display(mHolder.small_pic2, getItem(position).getThumb()+"@120h");
                    com.fenmevik.common.data.ConfigUtils.mBitmapUtils.display(mHolder.small_pic3, getItem(position).getThumb()+"@120h");
                }
            }
        }

        // Storing the holder lets a later getView on this same view skip the findViewById lookups.
        convertView.setTag(mHolder);
        return convertView;
    }

    /**
     * 更新适配器原始数据
     *
     * @param data，数据源
     */
    public void setUpdateData(ArrayList<NewsItem> data) {
        // Only swaps the reference; nothing redraws until notifyDataSetChanged is called on this
        // adapter.
        mData = data;
    }

    /**
     * Static, so holders keep no reference to the adapter; it looks up every child id used by any
     * row layout, and ids absent from the inflated layout leave their field null.
     */
    private static class ViewHolder {
        ImageView iv_isVideo;
        TextView updateTime;
        TextView comments;
        TextView tipHot;
        TextView tipPic;
        TextView summary;
        ImageView icon;
        TextView title;
        ImageView small_pic1;
        ImageView small_pic2;
        ImageView small_pic3;
        ImageView large_pic;
        ImageView iv_isVideoSmall;

        ViewHolder(View baseView) {
            icon = (ImageView) baseView.findViewById(R.id.item_image);
            iv_isVideo = (ImageView) baseView.findViewById(R.id.is_video);
            title = (TextView) baseView.findViewById(R.id.title);
            comments = (TextView) baseView.findViewById(R.id.comments);
            updateTime = (TextView) baseView.findViewById(R.id.time);
            summary = (TextView) baseView.findViewById(R.id.summary);
            tipHot = (TextView) baseView.findViewById(R.id.tip_hot);
            tipPic = (TextView) baseView.findViewById(R.id.tip_pic);
            small_pic1 = (ImageView) baseView.findViewById(R.id.small_pic1);
            small_pic2 = (ImageView) baseView.findViewById(R.id.small_pic2);
            small_pic3 = (ImageView) baseView.findViewById(R.id.small_pic3);
            large_pic = (ImageView) baseView.findViewById(R.id.large_pic);
            iv_isVideoSmall = (ImageView) baseView.findViewById(R.id.is_video_small);
        }
    }

    public class ChangeFaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.change.faver")) {
            }
        }
    }
}
