/*
 * Wraps the information layout: a ViewPager of caller-supplied page views, a TabPageIndicator of
 * titles, a title TextView and a menu image. Callers pass pages with setPageItemViews and titles
 * with setTitleData, then call initData. initData builds the DataPageAdapter, attaches it and
 * selects page 0. The indicator is tied to the pager only when the title count equals the page
 * count.
 */
package com.fenmevik.baseproject.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ShowDataPageView_New {
    private Activity mActivity;
    private View mRoot;
    private ArrayList<View> mChildrenPagerView = new ArrayList<View>();
    private ArrayList<String> mTitleItems = new ArrayList<String>();
    private ViewPager mViewPager;
    private TabPageIndicator mTabTitleIndicator;
    private DataPageAdapter mPageAdapter;
    private TextView mTitle;
    private ImageView mMenu;

    public ShowDataPageView_New(Activity a) {
        mActivity = a;
        mRoot = LayoutInflater.from(mActivity).inflate(R.layout.information, null);
        // The views are looked up right after inflation, so the getters and setters below can use
        // them.
        findViewById();
    }

    /**
     * 绑定显示页面的滚动变化监听器
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener is registered on the indicator rather than the pager, and nothing happens
        // if the layout has no item_title_lay view.
        if (null != mTabTitleIndicator) {
            mTabTitleIndicator.setOnPageChangeListener(listener);
        }
    }

    /**
     * 设置指示器条目数据内容
     *
     * @param itemList
     */
    public void setTitleData(ArrayList<String> itemList) {
        this.mTitleItems = itemList;
    }

    /**
     * 设置ViewPager各页面的View，用于构造Adapter
     *
     * @param itemView
     */
    public void setPageItemViews(ArrayList<View> itemView) {
        this.mChildrenPagerView = itemView;
    }

    /**
     * 初始化主页面数据显示，绑定数据源
     */
    public void initData() {
        // A null page list hides the pager and then throws, so setPageItemViews must be given a
        // non-null list before this call.
        if (null == mChildrenPagerView) {
            mViewPager.setVisibility(View.GONE);
            throw new NullPointerException("ChildpageView is null");
        }

        mPageAdapter = new DataPageAdapter(mChildrenPagerView);
        mViewPager.setAdapter(mPageAdapter);
        // Example: 3 pages and 2 titles: the adapter is attached, but no titles are set and the
        // indicator is not bound.
        if (null != mTitleItems && mTitleItems.size() > 0 && mTabTitleIndicator != null && mTitleItems.size() == mPageAdapter.getCount()) {
            mPageAdapter.setTitleList(mTitleItems);
            mTabTitleIndicator.setViewPager(mViewPager);
        }
        // Always starts on the first page, whatever the pager showed before.
        mViewPager.setCurrentItem(0);
    }

    private void findViewById() {
        mViewPager = (ViewPager) mRoot.findViewById(R.id.listvp);
        mTabTitleIndicator = (TabPageIndicator) mRoot.findViewById(R.id.item_title_lay);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mMenu = (ImageView) mRoot.findViewById(R.id.newsfeed_flip);
    }

    public ImageView getMenuView() {
        return mMenu;
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public int getCurrentIndex() {
        return mViewPager.getCurrentItem();
    }

    public View getView() {
        return this.mRoot;
    }
}
