/*
 * Activity that shows a tabbed pager for the sub-menu list passed in its intent: the "title" extra
 * names the screen and the "data" extra lists the entries. Only "news" entries become
 * InformationChildren pages. The first page loads on creation and the others on first selection.
 * The menu button works as a back button that finishes the activity.
 */
package com.fenmevik.baseproject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenmevik.baseproject.datamodel.ZhenJieSubSubMenus;
import com.fenmevik.baseproject.interfaces.ViewPageCallback;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.views.ShowDataPageView_New;
import com.fenmevik.common.activity.AppUpdate;
import com.fenmevik.common.activity.BastAcitivity;

import java.util.ArrayList;

public class InformationActivity extends BastAcitivity {
	private String mTitleNameString;
	private ShowDataPageView_New mShowDataPageView;
	private ArrayList<View> mChildrenPagerView = new ArrayList<View>();
	public FlipperLayout.OnOpenListener mOnOpenListener;
	private ArrayList<ZhenJieSubSubMenus> mData;
	private ViewPageCallback mPageCallback;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowDataPageView = new ShowDataPageView_New(this);
		Intent intent = getIntent();
		mTitleNameString = intent.getStringExtra("title");
		mShowDataPageView.setTitle(mTitleNameString);
		// A missing data extra leaves mData null, so setDataSource builds nothing, but the page
		// view is still shown.
		mData = (ArrayList<ZhenJieSubSubMenus>) intent.getSerializableExtra("data");
		setListener();
		setDataSource();
		// The content view is set after the pages are built, so the view handed over already holds
		// them.
		setContentView(mShowDataPageView.getView());
	}
	public void setDataSource() {
		
		if (mData != null) {
			final ArrayList<String> mSubTitle = new ArrayList<String>();
			for (int i = 0; i < mData.size(); i++) {
				// Only "news" entries get a page, and a tab title with it: the tabs are bound only
				// when there is one title per page.
				if (mData.get(i).getApp_style().equals("news")) {
					mSubTitle.add(mData.get(i).getName());
					InformationChildren tempInformationChildView = new InformationChildren(this, 
							mData.get(i).getName(),mData.get(i).getId());
					mChildrenPagerView.add(tempInformationChildView);
				} else if (mData.get(i).getApp_style().equals("picture")) {

				}
			}
			mShowDataPageView.setTitleData(mSubTitle);
			mShowDataPageView.setPageItemViews(mChildrenPagerView);
			mShowDataPageView.initData();
			// Every page here is an InformationChildren, so the cast of page 0 holds whenever any
			// page exists; with no news entries nothing is loaded.
			if (!mChildrenPagerView.isEmpty()) {
				((InformationChildren) mChildrenPagerView.get(0)).initFirst();
			}
			mShowDataPageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (mPageCallback != null) {
						mPageCallback.onPageChanged(position);
					}
					// pages other than the first load their data on first display
					View page = mChildrenPagerView.get(position);
					if (page instanceof InformationChildren && !((InformationChildren) page).haveData()) {
						((InformationChildren) page).initFirst();
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}
	}
	/**
	 * Returns 0 when there is no page view.
	 */
	public int getCurrentPageIndex() {
		int currentIndex = 0;
		if (mShowDataPageView != null) {
			currentIndex = mShowDataPageView.getCurrentIndex();
		}
		return currentIndex;
	}
	private void setListener() {
		// The menu button gets a back icon and closes this screen instead of opening a drawer, so
		// mOnOpenListener is never called from here.
		mShowDataPageView.getMenuView().setImageResource(R.drawable.user_back);
		mShowDataPageView.getMenuView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationActivity.this.finish();
			}		
		});
		}
	public void onClick(View v) {
		if (v.getId() == R.id.errorImage) {
			// The pages are built again, in place of the old ones.
			mChildrenPagerView.clear();
			setDataSource();
		}
	}
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	@Override
	public void HadAppUpate(AppUpdate info) {
	}

}
