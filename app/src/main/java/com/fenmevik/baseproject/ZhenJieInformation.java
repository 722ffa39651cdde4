/*
 * Builds one pager page for a column: each sub-menu, in order, becomes a tab title and a
 * DepartmentsXiaoShanFragment view at the same index, and the menu icon calls the desktop's
 * open().
 */
package com.fenmevik.baseproject;

import android.view.View;

import com.fenmevik.baseproject.datamodel.SubMenus;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.views.ShowDataPageView_New;

import java.util.ArrayList;

/**
 * Page of the gov column: one tab per sub-menu, each a DepartmentsXiaoShanFragment of its towns
 * (which open ZhenjieDetailActivity) or departments (which open InformationActivity).
 */
public class ZhenJieInformation {
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private ShowDataPageView_New mShowDataPageView;
	/**
	 * Filled in the constructor in sub-menu order, so page i always matches title i.
	 */
	private ArrayList<View> mChildrenPagerView = new ArrayList<View>();

	public ZhenJieInformation(DesktopActivity activity, ArrayList<SubMenus> subMenus, String name) {
		mShowDataPageView = new ShowDataPageView_New(activity);
		mShowDataPageView.setTitle(name);
		ArrayList<String> subTitle = new ArrayList<String>();
		for (int i = 0; i < subMenus.size(); i++) {
			subTitle.add(subMenus.get(i).getName());
			// Only an app_style of exactly "town" gives true; any other value, including another
			// letter case, gives false.
			DepartmentsXiaoShanFragment departments = new DepartmentsXiaoShanFragment(activity,
					subMenus.get(i).getName(), subMenus.get(i).getZhenJieSubMenus(),
					subMenus.get(i).getApp_style().equals("town"));
			mChildrenPagerView.add(departments.getView());
		}
		mShowDataPageView.setTitleData(subTitle);
		mShowDataPageView.setPageItemViews(mChildrenPagerView);
		mShowDataPageView.initData();
		mShowDataPageView.getMenuView().setImageResource(R.drawable.index_columm_icon);
		mShowDataPageView.getMenuView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setOnOpenListener is called, a click on the menu icon does nothing.
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});
	}

	/**
	 * The DesktopActivity itself is the listener, so it must implement
	 * FlipperLayout.OnOpenListener.
	 */
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	public View getView() {
		return mShowDataPageView.getView();
	}
}
