/*
 * Builds a scrollable menu page from a list of ZhenJieSubMenus. The three-argument constructor
 * inflates department_xiaoshan_lay, splits the items by their recommend value into a two-column
 * head grid and a main grid, and hides the loading and error layouts. Tapping an item in either
 * grid opens ZhenjieDetailActivity or InformationActivity, depending on mType, and passes along
 * the item's sub-sub-menus and name. Callers display the inflated root that getView() returns.
 * initFirst and haveData track loading state through isDataOk and isIniting.
 */
package com.fenmevik.baseproject;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.DepartsAdpter;
import com.fenmevik.baseproject.adapter.ImageAdapter;
import com.fenmevik.baseproject.datamodel.ZhenJieSubMenus;
import com.fenmevik.baseproject.ui.base.MGridView;
import com.fenmevik.baseproject.ui.base.MViewPager;

import java.util.ArrayList;

public class DepartmentsXiaoShanFragment extends LinearLayout implements MViewPager.onSimpleClickListener, View.OnClickListener {
	private ArrayList<ZhenJieSubMenus> mZhenJieSubMenus;
	private boolean mType;

	private View mRoot;
	private MGridView mDisplay;
	private DepartsAdpter mAdapter;
	private MGridView mHeadView;
	private View mErrorlay;  
	private ScrollView mScrollView = null;
	ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

	/**
	 * Items whose recommend value is anything but "1"; they back mDisplay through DepartsAdpter.
	 */
	private ArrayList<ZhenJieSubMenus> mTextZhenJieSub = new ArrayList<ZhenJieSubMenus>();
	/**
	 * Items whose recommend value is "1"; they back the two-column head grid through ImageAdapter.
	 */
	private ArrayList<ZhenJieSubMenus> mHotZhenJieSub = new ArrayList<ZhenJieSubMenus>();

	private boolean isDataOk;          // whether the data is ok
	private boolean isIniting = false; // set once initialisation has started
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private View mLoadLay = null;
	private ImageView mErrorImg = null;
	private ImageAdapter mSpecicalAdapter = null;
	private String mTitle = "";

	public DepartmentsXiaoShanFragment(Context context) {
		super(context);
		init(context);
	}

	public DepartmentsXiaoShanFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DepartmentsXiaoShanFragment(Context context, String mParentName,
			ArrayList<ZhenJieSubMenus> zhenJieSubMenus, boolean mType) {
		// This call must come first: init inflates the layout and finds mHeadView and mDisplay,
		// and initData then sets adapters on them.
		this(context);
		this.mZhenJieSubMenus = zhenJieSubMenus;
		mTitle = mParentName;
		this.mType = mType; // true opens ZhenjieDetailActivity, false opens InformationActivity
		initData();
		mErrorlay.setVisibility(View.GONE);
		mLoadLay.setVisibility(View.GONE);
	}

	private void initData() {
		// Splits the items and keeps their order. For example, recommend values "1","0","1" put
		// items 0 and 2 in mHotZhenJieSub and item 1 in mTextZhenJieSub.
		for (int i = 0; i < mZhenJieSubMenus.size(); i++) {
			if (mZhenJieSubMenus.get(i).getRecommend().equals("1")) {
				mHotZhenJieSub.add(mZhenJieSubMenus.get(i));
			} else {
				mTextZhenJieSub.add(mZhenJieSubMenus.get(i));
			}
		}

		mSpecicalAdapter = new ImageAdapter(mContext, mHotZhenJieSub);
		mHeadView.setAdapter(mSpecicalAdapter);
		mSpecicalAdapter.notifyDataSetChanged();
		mAdapter = new DepartsAdpter(mContext, mTextZhenJieSub);
		mDisplay.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// Each grid is hidden when its list is empty, so an empty input list hides both grids.
		if (mTextZhenJieSub.size() == 0) {
			mDisplay.setVisibility(View.GONE);
		} else {
			mDisplay.setVisibility(View.VISIBLE);
		}
		
		if (mHotZhenJieSub.size() == 0) {
			mHeadView.setVisibility(View.GONE);
		} else {
			mHeadView.setVisibility(View.VISIBLE);
		}
	}

	public void init(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = mInflater.inflate(R.layout.department_xiaoshan_lay, null);
		findByid();
		// Shows the progress indicator and a black loading tip; the three-argument constructor
		// later hides mLoadLay and mErrorlay.
		mRoot.findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
		TextView empty = (TextView) mRoot.findViewById(R.id.emptylist_tip);
		empty.setTextColor(mContext.getResources().getColor(R.color.black));
		empty.setText(R.string.loading);
	}

	private void findByid() {
		mScrollView = (ScrollView) mRoot.findViewById(R.id.pullScrollview);
		// The cast requires the layout to give the scroll view LinearLayout params. The scroll
		// view is then sized to the full display width and height in pixels.
		LinearLayout.LayoutParams lp = (LayoutParams) mScrollView
				.getLayoutParams();
		lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
		lp.height = mContext.getResources().getDisplayMetrics().heightPixels;
		mScrollView.setLayoutParams(lp);
		mScrollView.invalidate();
		mDisplay = (MGridView) mRoot.findViewById(R.id.information_display);

		mLoadLay = mRoot.findViewById(R.id.loading_lay);
		mErrorlay = mRoot.findViewById(R.id.error_lay);
		mErrorImg = (ImageView) mRoot.findViewById(R.id.errorImage);
		mErrorImg.setOnClickListener(this);

		// head grid of recommended items
		mHeadView = (MGridView) mRoot.findViewById(R.id.hot_lay);
		mHeadView.setNumColumns(2);
		mHeadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes mHotZhenJieSub, which is the same list handed to
				// mSpecicalAdapter.
				ZhenJieSubMenus temp = mHotZhenJieSub.get(position);
				if (mType) {
					// When mType is true, an item needs exactly six sub-sub-menus. A null list, an
					// empty list or any other count, such as five, shows data_error and opens
					// nothing.
					if (temp.getSubsubmenus() == null
							|| temp.getSubsubmenus().size() == 0
							|| (temp.getSubsubmenus().size() != 6)
							) {
						Toast.makeText(mContext, R.string.data_error,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent itn = new Intent(mContext, ZhenjieDetailActivity.class);
					itn.putExtra("data",temp.getSubsubmenus());
					itn.putExtra("title", temp.getName());
					mContext.startActivity(itn);
				} else {
					// InformationActivity receives the sub-sub-menus with no size or null check.
					Intent itn = new Intent(mContext, InformationActivity.class);
					itn.putExtra("data", temp.getSubsubmenus());
					itn.putExtra("title", temp.getName());
					mContext.startActivity(itn);
				}
			}
		});

		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This works the same way as the head grid, except that positions index
				// mTextZhenJieSub.
				ZhenJieSubMenus temp = mTextZhenJieSub.get(position);
				if (mType) {
					if (temp.getSubsubmenus() == null
							|| temp.getSubsubmenus().size() == 0
							|| (temp.getSubsubmenus().size() != 6)
							) {
						Toast.makeText(mContext, R.string.data_error,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent itn = new Intent(mContext, ZhenjieDetailActivity.class);
					itn.putExtra("data",temp.getSubsubmenus());
					itn.putExtra("title", temp.getName());
					mContext.startActivity(itn);
				} else {
					Intent itn = new Intent(mContext, InformationActivity.class);
					itn.putExtra("data", temp.getSubsubmenus());
					itn.putExtra("title", temp.getName());
					mContext.startActivity(itn);
				}
			}
		});

	}

	public View getView() {
		return mRoot;
	}

	public void initFirst() {
		// Returns early once data is ready or initialisation is under way, so only the first call
		// sets isIniting.
		if (isDataOk || isIniting) {
			return;
		} else {
			isIniting = true;
		}
	}

	public boolean haveData() {
		return isDataOk;
	}

	@Override
	public void setOnSimpleClickListenr(int position) {

	}

	@Override
	public void onClick(View v) {

	}
}
