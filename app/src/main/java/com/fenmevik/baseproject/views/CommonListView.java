/*
 * Builds a list screen from an inflated layout: a pull-to-refresh XListView, a tip view with a
 * progress bar and text, and an optional header holding a swipeable image pager, a caption and up
 * to five page dots. The header is filled either from VideoItem data (addHotImage, upDateHotImage)
 * or from NewsItem data (addHotImage_New, upDateHotImage_New). Both paths share mHeadView, the
 * pager, the caption and the dot list. The page listener and the single-touch handlers reduce the
 * pager's virtual position modulo the item count before passing it to an IPageViewControl. An
 * empty update detaches the header, and the next non-empty call inflates a new one.
 */
package com.fenmevik.baseproject.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.common.widget.ChildViewPager;
import com.fenmevik.common.widget.XListView;

import java.util.ArrayList;

/********
 * 这个是管理顶部大图新闻的view 只是处理布局和数据，不管事件 使用的时候请将顶部大图新闻的源数据通过
 * addHotImage(ArrayList<VideoItem> hotImages)方法加入进来，只需要加入一次 之后通过upDateHotImage(ArrayList<VideoItem>
 * hotImages)方法更新大图新闻 建议：更新大图新闻的逻辑为 在listview.setAdapter()之前 调用addHotImage(..)
 * 调用listview.setAdapter()之后 调用upDateHotImage(...)
 */
public class CommonListView {
    /**
     * Supplies the layout inflater for the root and header views; its application context is
     * handed to the image adapters.
     */
    private Activity mActivity;
    private View mRoot;
    private XListView mDisplayList;
    /**
     * Backing data for the VideoItem header; page selection, while the NewsItem list is empty, and
     * the click handler take positions modulo its size.
     */
    private ArrayList<VideoItem> mHeadImages = new ArrayList<VideoItem>();
    /**
     * Backing data for the NewsItem header; page selection and clicks take positions modulo its
     * size, so it must be non-empty while a NewsItem header is shown.
     */
    private ArrayList<NewsItem> mHeadImages_New = new ArrayList<NewsItem>();
    /**
     * Null means no header is attached; the add and update methods test it to choose between
     * building a header and refreshing the one present.
     */
    private View mHeadView;
    /**
     * Its adapter is replaced with a new one on every data change, which also resets the pages.
     */
    private ChildViewPager mHotPicPager;// 顶部大图新闻
    /**
     * Assigned only when a header is inflated, so getPictureDiscrp returns null until then;
     * onPageSelected makes it visible again if it is GONE.
     */
    private TextView mPictureDiscrp;// 顶部大图的描述文字，就是新闻标题;
    private TextView mPictureType;
    private View mTipView;
    private ProgressBar mProgressBar;
    private TextView mTipText;


    /**
     * Optional; every call site checks it for null, so without a callback clicks and page changes
     * are simply not reported.
     */
    private IPageViewControl mIHeadPageViewControl;
    /**
     * Holds the five dot ImageViews in order; it is filled only while it is empty.
     */
    private ArrayList<ImageView> mDots = new ArrayList<ImageView>();// 显示当前图片的圆点

    /**
     * The root is inflated without a parent, so the caller must add getView() to its own
     * container; no header is created here.
     */
    public CommonListView(Activity activity) {
        mActivity = activity;
        mRoot = mActivity.getLayoutInflater().inflate(R.layout.common_listview, null, false);
        mDisplayList = (XListView) mRoot.findViewById(R.id.list_display);
        mTipView = mRoot.findViewById(R.id.load_comments_root);
        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.load_progress);
        mTipText = (TextView) mRoot.findViewById(R.id.emptylist_tip);
    }

    public void setIHeadPageViewControl(IPageViewControl control) {
        mIHeadPageViewControl = control;
    }

    public TextView getPictureDiscrp() {
        return mPictureDiscrp;
    }

    public View getTipView() {
        return mTipView;
    }

    public TextView getTipText() {
        return mTipText;
    }

    /**
     * These toggles use GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    public void setProgressBarVisible(boolean isShow) {
        mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setTipVisible(boolean isShow) {
        mTipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setListViewVisible(boolean isShow) {
        mDisplayList.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理加载更多完毕
     */
    public void stopLoadMore() {
        mDisplayList.stopLoadMore();
    }

    /**
     * 处理刷新完毕
     */
    public void endFresh() {
        mDisplayList.stopRefresh();
    }

    /**
     * 设置刷新和加载更多的状态
     *
     * @param canFresh   是否可以刷新
     * @param canLoadMro 是否可以加载更多
     */
    public void setFreshAndLoadEnable(boolean canFresh, boolean canLoadMro) {
        mDisplayList.setPullRefreshEnable(canFresh);
        mDisplayList.setPullLoadEnable(canLoadMro);
    }

    public void setXListViewListener(XListView.IXListViewListener listener) {
        mDisplayList.setXListViewListener(listener);
    }

    /**
     * Maps the pager's virtual position onto the NewsItem list, or the VideoItem list when that is
     * empty, e.g. position 12 with 5 items is item 2.
     */
    private class HotPicPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Virtual position of the last selected page, starting at 0; its dot is switched off
         * before the new one is lit.
         */
        private int oldPosition;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (mPictureDiscrp.getVisibility() == View.GONE) {
                mPictureDiscrp.setVisibility(View.VISIBLE);
            }
            // Recomputed on every selection, so replacing either list takes effect on the next
            // page change.
            int size = mHeadImages_New.size() > 0 ? mHeadImages_New.size() : mHeadImages.size();
            // There are five dots; with more items they are hidden and left as they are.
            if (size <= mDots.size()) {
                mDots.get(oldPosition % size).setImageResource(R.drawable.icon_li_out);
                mDots.get(position % size).setImageResource(R.drawable.icon_li_over);
            }

            // The title comes from the same list that chose size, so position % size is in range
            // for it.
            mPictureDiscrp.setText(mHeadImages_New.size() > 0 ? mHeadImages_New.get(position % size).getTitle()
                    : mHeadImages.get(position % size).getTitle());
            if (mIHeadPageViewControl != null) {
                mIHeadPageViewControl.onPageSelected(position % size);
            }
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 加入顶部的大图新闻
     *
     * @param hotImages
     */
    public void addHotImage(ArrayList<VideoItem> hotImages) {
        // Null or empty input does nothing; to remove the header, pass empty data to
        // upDateHotImage.
        if (hotImages == null || hotImages.size() <= 0)
            return;
        // Only the first non-empty call builds the header; later calls are ignored (upDateHotImage
        // updates an existing header).
        if (null != mHeadView)
            return;

        mHeadImages.addAll(hotImages);

        mHeadView = mActivity.getLayoutInflater().inflate(R.layout.hot_image_common, null);
        mHotPicPager = (ChildViewPager) mHeadView.findViewById(R.id.vp);

        mPictureDiscrp = (TextView) mHeadView.findViewById(R.id.hot_imagedrip);
        mPictureType = (TextView) mHeadView.findViewById(R.id.hot_imagetype);
        // The listener and the touch handler are set before the adapter, so the first page change
        // is already reported.
        mHotPicPager.setOnPageChangeListener(new HotPicPageChangeListener());

        mHotPicPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                if (mIHeadPageViewControl != null) {
                    // The click index is reduced by the VideoItem list size, whereas
                    // onPageSelected prefers the NewsItem list when it is non-empty.
                    mIHeadPageViewControl.onItemClick(mHotPicPager.getCurrentItem() % mHeadImages.size());
                }
            }
        });
        // The dot views are gathered only on the first header built while the list is empty.
        if (mDots.size() == 0) {
            mDots.add((ImageView) mHeadView.findViewById(R.id.dot1));// 获取到小圆点
            mDots.add((ImageView) mHeadView.findViewById(R.id.dot2));// 获取到小圆点
            mDots.add((ImageView) mHeadView.findViewById(R.id.dot3));// 获取到小圆点
            mDots.add((ImageView) mHeadView.findViewById(R.id.dot4));// 获取到小圆点
            mDots.add((ImageView) mHeadView.findViewById(R.id.dot5));// 获取到小圆点
        }
        // Only lists of five items or fewer make dots visible: 3 items shows dot1 to dot3, and 7
        // items leaves every dot as it was. Nothing here hides a dot.
        int len = hotImages.size();
        for (int i = 0; i < len; i++) {
            if (len < 6)
                (mDots.get(i)).setVisibility(View.VISIBLE);// 设置当前的小圆点可见，注意之前设置为不可见，这里要不然看不到小圆点，因为不可见

        }

        // 显示图片的描述信息（新闻标题）
        mPictureDiscrp.setText(hotImages.get(0).getTitle());

        // Adds the header to the list exactly once for each header built.
        mDisplayList.addHeaderView(mHeadView);
        // The adapter reads the caller's list itself, not the mHeadImages copy.
        mHotPicPager.setAdapter(new HotImageAdapter(mActivity.getApplicationContext(), null, hotImages));
    }

    /**
     * 加入顶部的大图新闻
     *
     * @param hotImages
     */
    public void addHotImage_New(ArrayList<NewsItem> hotImages) {
        // Null or empty input does nothing here as well.
        if (hotImages == null || hotImages.size() <= 0)
            return;
        // With a header present, the data, the listeners, the caption and the adapter are
        // replaced, but the header is not added to the list a second time.
        if (null != mHeadView) {
            mHeadImages_New.clear();
            mHeadImages_New.addAll(hotImages);
            // Looks up the same pager view from the existing header again.
            mHotPicPager = (ChildViewPager) mHeadView.findViewById(R.id.vp);
            mPictureType = (TextView) mHeadView.findViewById(R.id.hot_imagetype);
            mHotPicPager.setOnPageChangeListener(new HotPicPageChangeListener());

            mHotPicPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    if (mIHeadPageViewControl != null) {
                        mIHeadPageViewControl.onItemClick(mHotPicPager.getCurrentItem() % mHeadImages_New.size());
                    }
                }
            });
            if (mDots.size() == 0) {
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot1));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot2));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot3));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot4));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot5));// 获取到小圆点
            }
            int len = hotImages.size();
            for (int i = 0; i < len; i++) {
                if (len < 6)
                    (mDots.get(i)).setVisibility(View.VISIBLE);// 设置当前的小圆点可见，注意之前设置为不可见，这里要不然看不到小圆点，因为不可见

            }

            // 显示图片的描述信息（新闻标题）
            mPictureDiscrp.setText(hotImages.get(0).getTitle());
            // A new adapter restarts the pager's pages with the new list.
            mHotPicPager.setAdapter(new HotImageAdapter_New(mActivity.getApplicationContext(), null, hotImages));
        } else {
            // Without a header, one is inflated, wired the same way and added to the list.
            mHeadImages_New.clear();
            mHeadImages_New.addAll(hotImages);
            mHeadView = mActivity.getLayoutInflater().inflate(R.layout.hot_image_common, null);
            mHotPicPager = (ChildViewPager) mHeadView.findViewById(R.id.vp);

            mPictureDiscrp = (TextView) mHeadView.findViewById(R.id.hot_imagedrip);
            // Only this path sets the caption size: 16, in the default unit of
            // TextView.setTextSize(float), which is sp.
            mPictureDiscrp.setTextSize(16);
            mPictureType = (TextView) mHeadView.findViewById(R.id.hot_imagetype);
            mHotPicPager.setOnPageChangeListener(new HotPicPageChangeListener());

            mHotPicPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    if (mIHeadPageViewControl != null) {
                        mIHeadPageViewControl.onItemClick(mHotPicPager.getCurrentItem() % mHeadImages_New.size());
                    }
                }
            });

            if (mDots.size() == 0) {
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot1));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot2));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot3));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot4));// 获取到小圆点
                mDots.add((ImageView) mHeadView.findViewById(R.id.dot5));// 获取到小圆点
            }
            int len = hotImages.size();
            for (int i = 0; i < len; i++) {
                if (len < 6)
                    (mDots.get(i)).setVisibility(View.VISIBLE);// 设置当前的小圆点可见，注意之前设置为不可见，这里要不然看不到小圆点，因为不可见

            }

            // 显示图片的描述信息（新闻标题）
            mPictureDiscrp.setText(hotImages.get(0).getTitle());
            // The header is added before the adapter is set, as in addHotImage.
            mDisplayList.addHeaderView(mHeadView);
            mHotPicPager.setAdapter(new HotImageAdapter_New(mActivity.getApplicationContext(), null, hotImages));
        }
    }

    /**
     * 更新顶部这个大图新闻，如果hotImages==null或者size==0 就会清空这个大图新闻 list数据并且从listview中消除掉
     *
     * @param hotImages
     */
    public void upDateHotImage(ArrayList<VideoItem> hotImages) {
        // Null or empty input clears the VideoItem list and detaches the header, whichever data it
        // was built from; the NewsItem list is left untouched.
        if (hotImages == null || hotImages.size() == 0) {
            if (mHeadImages != null) {
                mHeadImages.clear();
            }

            if (mHeadView != null) {
                mDisplayList.removeHeaderView(mHeadView);
                mHeadView = null;
            }
            return;
        }
        // An existing header takes the new data, title and pages; otherwise addHotImage builds one.
        if (null != mHeadView) {
            mHeadImages.clear();
            mHeadImages.addAll(hotImages);
            mPictureDiscrp.setText(hotImages.get(0).getTitle());
            mHotPicPager.setAdapter(new HotImageAdapter(mActivity.getApplicationContext(), null, hotImages));
        } else {
            // This is reached only with mHeadView null, so addHotImage builds the header.
            addHotImage(hotImages);
        }
        // Applies the same dot rule as addHotImage: only lists of up to five items make their dots
        // visible.
        int len = hotImages.size();
        for (int i = 0; i < len; i++) {
            if (len < 6)
                (mDots.get(i)).setVisibility(View.VISIBLE);// 设置当前的小圆点可见，注意之前设置为不可见，这里要不然看不到小圆点，因为不可见

        }
    }

    /**
     * 更新顶部这个大图新闻，如果hotImages==null或者size==0 就会清空这个大图新闻 list数据并且从listview中消除掉
     *
     * @param hotImages
     */
    public void upDateHotImage_New(ArrayList<NewsItem> hotImages) {
        // Mirrors upDateHotImage, but clears only the NewsItem list.
        if (hotImages == null || hotImages.size() == 0) {
            if (mHeadImages_New != null) {
                mHeadImages_New.clear();
            }

            if (mHeadView != null) {
                mDisplayList.removeHeaderView(mHeadView);
                mHeadView = null;
            }
            return;
        }
        // addHotImage_New both builds and refreshes the header, so no branch is needed here.
        addHotImage_New(hotImages);
        int len = hotImages.size();
        for (int i = 0; i < len; i++) {
            if (len < 6)
                (mDots.get(i)).setVisibility(View.VISIBLE);// 设置当前的小圆点可见，注意之前设置为不可见，这里要不然看不到小圆点，因为不可见
        }
    }


    public View getView() {
        return mRoot;
    }

    public XListView getmDisplayList() {
        return mDisplayList;
    }

    /**
     * The header must already be added for it to show with this adapter, as the class note
     * requires.
     */
    public void setAdapter(BaseAdapter adapter) {
        mDisplayList.setAdapter(adapter);
    }

    /**
     * Both methods receive an index that is already reduced modulo the item count, so it is a
     * position in the data list.
     */
    public static interface IPageViewControl {
        public void onItemClick(int position);

        public void onPageSelected(int position);
    }
}
