/*
 * Builds a tabbed pager for one top-level menu entry, looked up by mKey in the menu data held by
 * BaseApplication. setDataSource turns each supported sub-menu into a page view and a tab title
 * and hands both lists to ShowDataPageView_New. Pages of the news kind load their data when first
 * selected, while picture pages load as soon as they are built. The menu button calls the open
 * listener stored by setOnOpenListener, and setPageChangedCallback lets a caller follow page
 * changes.
 */
package com.fenmevik.baseproject;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenmevik.baseproject.datamodel.SubMenus;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.interfaces.ViewPageCallback;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.views.ShowDataPageView_New;

import java.util.ArrayList;

public class Information implements View.OnClickListener {
	public FlipperLayout.OnOpenListener mOnOpenListener;
	private int mKey;
	private String mTitleNameString;
	private ShowDataPageView_New mShowDataPageView;
	private DesktopActivity mActivity=null;
	private ArrayList<View> mChildrenPagerView = new ArrayList<View>();
	private ViewPageCallback mPageCallback;
	/**
	 * parentName becomes the header title, and setListener runs before setDataSource so the menu
	 * button works even when no pages are built.
	 */
	public Information(DesktopActivity activity,int key,String parentName) {
		mShowDataPageView=new ShowDataPageView_New(activity);
		mActivity=activity;
		mKey=key;
		mTitleNameString=parentName;
		mShowDataPageView.setTitle(mTitleNameString);
		setListener();
		setDataSource();
	}
	public void setDataSource() {
		if(BaseApplication.getmMenuItemData() == null) {
		}
		// With no menu data, or no entry for mKey, no page, title or page listener is set.
		if(BaseApplication.getmMenuItemData()!=null && BaseApplication.getmMenuItemData().get(mKey) != null) {
		ArrayList<SubMenus> mSubMenu = BaseApplication.getmMenuItemData().get(mKey).getSubMenu();
		final ArrayList<String> mSubTitle=new ArrayList<String>();
		for(int i=0; i<mSubMenu.size(); i++) {
			// Only "news", "0", "video" and "picture" styles add a page, and a tab title with it.
			if(mSubMenu.get(i).getApp_style().equals("news")|| mSubMenu.get(i).getApp_style().equals("0") || mSubMenu.get(i).getApp_style().equals("video")) {
						// Each title is added together with its page, so tab i always names page
						// i.
						mSubTitle.add(mSubMenu.get(i).getName());
						InformationChildren tempInformationChildView=new InformationChildren(mActivity,BaseApplication.getmMenuItemData().get(mKey).getSubMenu().get(i).getName(),mSubMenu.get(i).getId());
						mChildrenPagerView.add(tempInformationChildView);
					}else {
						if(mSubMenu.get(i).getApp_style().equals("picture")){	
							mSubTitle.add(mSubMenu.get(i).getName());
							CameraShow camerashow=new CameraShow(mActivity,BaseApplication.getmMenuItemData().get(mKey).getSubMenu().get(i).getName(),mSubMenu.get(i).getId());
							camerashow.setOnOpenListener(mActivity);
							// Picture pages start loading here, at build time, unlike the
							// news-kind pages.
							camerashow.initFirst();
							mChildrenPagerView.add(camerashow.getView());
						}
					}
			}
		mShowDataPageView.setTitleData(mSubTitle);	
		mShowDataPageView.setPageItemViews(mChildrenPagerView);		
		mShowDataPageView.initData();
			// Page 0 is cast to InformationChildren only when sub-menu 0 is news, which makes it
			// the first page added; other first pages get no load call here.
			if(!mSubMenu.isEmpty() && mSubMenu.get(0).getApp_style().equals("news")){
				((InformationChildren)mChildrenPagerView.get(0)).initFirst();}
			mShowDataPageView.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {						
				@Override
				public void onPageSelected(int position) {
					// The callback hears of the change before the page's own data load starts.
					if(mPageCallback!=null){
						mPageCallback.onPageChanged(position);
					}
					// pages other than the first load their data on first display
					View page=mChildrenPagerView.get(position);
					if(page instanceof InformationChildren && !((InformationChildren)page).haveData()){
						((InformationChildren)page).initFirst();		
					}
				}				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}				
				@Override
				public void onPageScrollStateChanged(int arg0) {					
				}
				});
		}
	}
	/**
	 * Returns 0 when there is no page view.
	 */
	public int getCurrentPageIndex(){
			int currentIndex=0;
			if(mShowDataPageView!=null){
				currentIndex = mShowDataPageView.getCurrentIndex();
			}
			return currentIndex;			
	}
	private void setListener() {
		mShowDataPageView.getMenuView().setImageResource(R.drawable.index_columm_icon);
		mShowDataPageView.getMenuView().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mOnOpenListener!=null){
					mOnOpenListener.open();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.errorImage) {
			// The pages are built again, in place of the old ones.
			mChildrenPagerView.clear();
			setDataSource(); 
		}
	}
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}
	public View getView() {
		return mShowDataPageView.getView();
	}

	public void setPageChangedCallback(ViewPageCallback callback){
		mPageCallback=callback;
	}
}
