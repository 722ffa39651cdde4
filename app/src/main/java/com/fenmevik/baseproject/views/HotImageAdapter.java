/*
 * Supplies image pages for a ViewPager from a VideoItem list, looping without end by default.
 * getCount reports Integer.MAX_VALUE while looping, and getView maps each virtual position onto
 * the list modulo its size. Pages are recycled as ImageViews through a ViewHolder stored in the
 * view tag. Images are shown through the shared ConfigUtils bitmap utility, which is initialised
 * when first needed.
 */
package com.fenmevik.baseproject.views;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.common.data.ConfigUtils;
import com.fenmevik.common.recyclepage.RecyclingPagerAdapter;

import java.util.ArrayList;

public class HotImageAdapter extends RecyclingPagerAdapter {
    private FrameLayout.LayoutParams lp;
    /**
     * Used only by getCount when mHotImages is null; no page is built from it.
     */
    private ArrayList<ImageView> mImageViews;
    private ArrayList<VideoItem> mHotImages;
    private Context mCxt;
    private boolean isInfiniteLoop;

    public HotImageAdapter(Context cxt, ArrayList<ImageView> imageViews, ArrayList<VideoItem> images) {
        this.mImageViews = imageViews;
        this.mCxt = cxt;
        this.mHotImages = images;
        // FILL_PARENT on both axes, so each page fills the pager.
        this.lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        // The loop is on by default, so getCount ignores the list size, unless it is empty or a
        // caller turns the loop off.
        setInfiniteLoop(true);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the user keep swiping while there are items; a finite count
        // uses mHotImages, or mImageViews when it is null.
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
     * Replaces the list reference without notifying the pager; the count and pages change only
     * when the pager next queries the adapter.
     */
    public void updateHotImages(ArrayList<VideoItem> images) {
        this.mHotImages = images;
    }

    public static interface IHotImageClilked {

    }

    private static class ViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;

        // A new ImageView is created only when the recycler passes none; otherwise the holder is
        // read back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(container.getContext());
            holder.imageView.setLayoutParams(lp);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // When mBitmapUtils is still null, it is set up with this adapter's context before the
        // first display.
        if (ConfigUtils.mBitmapUtils == null) {
            ConfigUtils.init(mCxt);
        }
        // Example: 4 items at position 1000003 gives index 1000003 % 4 = 3.
        ConfigUtils.mBitmapUtils.display(holder.imageView,
                mHotImages.get(position % mHotImages.size()).getImage());

        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HotImageAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
