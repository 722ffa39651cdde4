/*
 * Pages NewsItem thumbnails in a ViewPager, looping without end by default, and loads them through
 * GlideUtil. getCount gives Integer.MAX_VALUE in loop mode while the list has items; otherwise it
 * gives the list size, or the ImageView list size when the item list is null. getView reduces the
 * virtual position modulo the list size. Each getView call builds a new ImageView and ignores any
 * view passed in for reuse.
 */
package com.fenmevik.baseproject.views;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.common.recyclepage.RecyclingPagerAdapter;
import com.fenmevik.utils.GlideUtil;

import java.util.ArrayList;

public class HotImageAdapter_New extends RecyclingPagerAdapter {
    private FrameLayout.LayoutParams lp;
    /**
     * Used only by getCount when mHotImages is null.
     */
    private ArrayList<ImageView> mImageViews;
    private ArrayList<NewsItem> mHotImages;
    private Context mCxt;
    private boolean isInfiniteLoop;

    public HotImageAdapter_New(Context cxt, ArrayList<ImageView> imageViews, ArrayList<NewsItem> images) {
        this.mImageViews = imageViews;
        this.mCxt = cxt;
        this.mHotImages = images;
        // Pages fill the pager on both axes.
        this.lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        // Loop mode is on unless a caller turns it off through setInfiniteLoop.
        setInfiniteLoop(true);
    }

    @Override
    public int getCount() {
        // MAX_VALUE in loop mode while there are items; otherwise the list size, or mImageViews when
        // the list is null.
        return isInfiniteLoop && (mHotImages == null || mHotImages.size() > 0) ? Integer.MAX_VALUE : (mHotImages != null ? mHotImages.size() : mImageViews.size());
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public void finishUpdate(View arg0) {

    }

    public void updateData(ArrayList<ImageView> imageViews) {
        this.mImageViews = imageViews;
    }

    /**
     * Swaps the list reference without notifying the pager.
     */
    public void updateHotImages(ArrayList<NewsItem> images) {
        this.mHotImages = images;
    }

    public static interface IHotImageClilked {

    }

    private static class ViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // No tag is stored, so the holder lives only for this call.
        ViewHolder holder = new ViewHolder();
        view = new ImageView(container.getContext());
        holder.imageView = (ImageView) view;
        holder.imageView.setLayoutParams(lp);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Example: 3 items at position 7 gives index 7 % 3 = 1. An empty thumb URL leaves the page
        // without an image.
        String image_url=mHotImages.get(position % mHotImages.size()).getThumb();
        if(!image_url.isEmpty()) {
            // gif 原图加载，其它图片按 400 高度缩放
            if (image_url.substring(image_url.length() - 3, image_url.length()).equals("gif")) {
                GlideUtil.loadImage(this.mCxt, mHotImages.get(position % mHotImages.size()).getThumb(), holder.imageView);
            } else {
                GlideUtil.loadImage(this.mCxt, mHotImages.get(position % mHotImages.size()).getThumb() + "@400h", holder.imageView);
            }
        }
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HotImageAdapter_New setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
