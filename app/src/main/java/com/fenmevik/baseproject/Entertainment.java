/*
 * Shows a paged list of activity items fetched from a URL template, with pull-to-refresh and
 * load-more. The constructor inflates the layout, puts a CommonListView into it and requests page
 * 1. Each request runs as a DataAsynTask that parses the JSON reply into mColumnItems and posts a
 * result code through sendMessage to mEnventHandler, which then updates the adapter or the empty
 * tip. mCurPage is the page state shared by refresh, load-more and the failure path, and mHasMore
 * tells the handler whether a later page brought rows.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.ColumnDetailAdpter;
import com.fenmevik.baseproject.datamodel.ActivityItem;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.views.CommonListView;
import com.fenmevik.common.widget.XListView;
import com.fenmevik.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entertainment implements View.OnClickListener{
	/**
	 * Created on the first page that has rows and reused afterwards; null means nothing has been
	 * shown yet, which the failure path checks.
	 */
	private  ColumnDetailAdpter mAdapter;
	private ImageView mFlip;
	/**
	 * Format string with one integer placeholder for the page number, filled in by initData.
	 */
	private String mPath;
	/**
	 * Page last requested: reset to 1 by refresh and raised by one on each load-more.
	 */
	private int mCurPage = 1;
	private CommonListView mDisplay;
	private Context mContext;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private  Activity mActivity;
	private  View mRoot;
	
	/**
	 * Rows of every page loaded so far, in order; a page-1 reply with rows replaces them and later
	 * pages append.
	 */
	private ArrayList<ActivityItem> mColumnItems=new ArrayList<ActivityItem> ();
	/**
	 * Runs on the thread that created this object, so mColumnItems, filled on the background
	 * thread, is only handed to the adapter here, as a copy that the background never changes.
	 */
	private Handler mEnventHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void dispatchMessage(Message msg) {
			// Both the refresh and load-more indicators are stopped for every message, whichever
			// request it answers.
			mDisplay.endFresh();
			mDisplay.stopLoadMore();
			
			switch (msg.what) {
			
			case 501:
		    case 502:
			
				// A successful first page with no rows leaves earlier rows in mColumnItems, so a
				// refresh that returns nothing keeps the old list on screen.
				if(mColumnItems.size()>0){
					mDisplay.setTipVisible(false);
					mDisplay.setListViewVisible(true);
					
					if(mAdapter==null){
						mAdapter= new ColumnDetailAdpter(mContext, new ArrayList<ActivityItem>(mColumnItems));
						mDisplay.setAdapter(mAdapter);
					}
					else {
							mAdapter.setUpdateData(new ArrayList<ActivityItem>(mColumnItems));
						}
					mAdapter.notifyDataSetChanged();	
					
					// Example: page 2 comes back empty, so mHasMore is false and mCurPage is 2;
					// the rows of page 1 stay and the toast says loading is finished. mCurPage is
					// not rolled back here, so the next load-more asks for page 3.
					if(!mHasMore && mCurPage > 1){
						Toast.makeText(mContext, R.string.load_finish_nodata, Toast.LENGTH_SHORT).show();
					}
				}
				else  {
					// Reached when no page has ever brought rows: the list is hidden and the empty
					// tip shows the no-data text in black.
					mDisplay.setListViewVisible(false);
					mDisplay.setTipVisible(true);
					mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
					TextView tip=(TextView) mRoot.findViewById(R.id.emptylist_tip);
					tip.setTextColor(mContext.getResources().getColor(R.color.black));
					tip.setText(R.string.no_data_infor);
				}				
			  break;
			case 503:
			case 405:
				// A failed later page gives its page number back, so load-more asks for it again.
				if(msg.what==405){
					mCurPage--;
				}
				// With rows already shown, only a toast is shown so the existing list stays; a
				// failure with nothing shown shows the empty tip.
				if(mAdapter!=null && mAdapter.getCount()>0){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_data_infor), Toast.LENGTH_LONG).show();
				}
				else {
					
					mDisplay.setListViewVisible(false);
					mDisplay.setTipVisible(true);
					mDisplay.setProgressBarVisible(false);
					mDisplay.getTipText().setText(R.string.no_data_infor);
				}
				
			  break;
			default:
			  break;
			}
		}
	};

	/**
	 * ID is a string resource used both as the title text and as the titleName extra passed to
	 * detail screens.
	 */
	public Entertainment(DesktopActivity activity,String pathString,int ID) {
		mActivity = activity;
		mContext = activity;
		mPath = pathString;
		
		LayoutInflater inflater=LayoutInflater.from(mActivity);
		mRoot= inflater.inflate(R.layout.entertainment, null);
		
		TextView title=(TextView) mRoot.findViewById(R.id.title);
		mNavTitleId=ID;
		title.setText(ID);
		
		mDisplay = new CommonListView(activity);
		mDisplay.setTipVisible(true);
		mDisplay.setListViewVisible(true);
		mDisplay.setFreshAndLoadEnable(true, true);
		mDisplay.setXListViewListener(new XListView.IXListViewListener() {	
			@Override
			public void onRefresh() {
				// Refresh always goes back to page 1, whose reply replaces the rows.
				mCurPage = 1;
				initData(mCurPage);
			}
			
			@Override
			public void onLoadMore() {
				// mCurPage is advanced before the request and rolled back when it fails (405).
				mCurPage++;
				initData(mCurPage);	
			}
		});
		
		FrameLayout rootFramelayout= (FrameLayout) mRoot.findViewById(R.id.entert_root);
		rootFramelayout.addView(mDisplay.getView());
		mDisplay.getmDisplayList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Intent itn=new Intent(mActivity,ShowInforDetailActivity.class);
				// the list's header view takes position 0
				ActivityItem result=mAdapter.getItem(position-1);
				// The detail screen receives the tapped row's id and wap_url, with its intro as
				// the title.
				NewsDetail detail = new NewsDetail();
						 detail.setId(result.getId());
			             detail.setWap_url(result.getWap_url());
			             detail.setTitle(result.getIntro());
			             itn.putExtra("intentdata", detail);
			             itn.putExtra("titleName",mActivity.getResources().getString(mNavTitleId));
                mActivity.startActivity(itn);
			}
		});
		// The first request starts during construction, after the listeners are in place, so the
		// list begins loading as soon as the view exists.
		setListener();
		mCurPage = 1;
		initData(mCurPage);		
		
	}
	/**
	 * Example: a path ending in page=%d with PageValue 3 is sent ending in page=3. Each call
	 * starts its own task, which carries the page index so the reply is classed as a first or a
	 * later page.
	 */
	private void initData(int PageValue){
		final String sendPath=String.format(mPath,PageValue);
		new DataAsynTask(PageValue).execute(sendPath);		
	}
	private void setListener() {
		mFlip = (ImageView) mRoot.findViewById(R.id.entertain_avatar);
		mFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});
	}
	
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}
	public View getView() {
		return mRoot;
	}


	/**
	 * Set true when a later page brings rows and false when any page brings none; a page-1 reply
	 * with rows leaves it unchanged.
	 */
	private boolean mHasMore = false;
	private int mNavTitleId;
	/**
	 * Fetches one page in the background, merges its rows into mColumnItems and reports the
	 * outcome through sendMessage; its return value is used only by onPostExecute.
	 */
	public class DataAsynTask extends AsyncTask<String, Void, ActivityItem>{
		private int mPageIndex = 1;
		
		public DataAsynTask(int pageIndex) {
			mPageIndex = pageIndex;
		}
		@Override
		protected ActivityItem doInBackground(String... params) {
			String str = HttpUtils.getRequest(mActivity, params[0],false);
			ActivityItem columnData = null;
			// An empty or null reply counts as a failure for this page.
			if(!TextUtils.isEmpty(str)){
				try {
					JSONObject base = new JSONObject(str);
					// A non-"success" msg reports failure, as does a missing "msg" key or "data"
					// array (they throw).
					if(base.getString("msg").equals("success")){
						JSONArray jsonArray = base.getJSONArray("data");
						ArrayList<ActivityItem>   oprations=new ArrayList<ActivityItem> ();
						for (int i = 0; i < jsonArray.length(); i++) {
							oprations.add(getCategoryItems(jsonArray, i));
			            }		
						if(oprations.size()>0){
							if(mPageIndex==1){
								mColumnItems.clear();
								mColumnItems.addAll(oprations);
								
							}else {
								mHasMore=true;
								mColumnItems.addAll(oprations);
							}
						}else {
							mHasMore=false;
						}
					}
					// The result code depends on msg alone, so a success with zero rows is still
					// reported as 501 or 502.
					sendMessage(base.getString("msg").equals("success"), mPageIndex);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(false, mPageIndex);
				}
			}else {
				sendMessage(false, mPageIndex);
			}
			return columnData;
		}
		@Override
		protected void onPostExecute(final ActivityItem result) {
			// Only a non-null result fills the header image, time and title.
			if(result!=null){
				final ImageView image=(ImageView) mRoot.findViewById(R.id.actimage);
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) image.getLayoutParams();
				// The height is 5/8 of the measured width, with integer division: 800 px wide
				// gives 500, and 801 gives 4005/8 = 500.
				lp.height=image.getMeasuredWidth()*5/8;
				image.setLayoutParams(lp);
				BaseApplication.mImageLoader.loadDrawable(result.getThumb(), image);
				TextView type=(TextView) mRoot.findViewById(R.id.acttime);
				type.setText(result.getStart_time());
				TextView title=(TextView) mRoot.findViewById(R.id.acttitle);
				title.setText(result.getIntro());
				result.getWap_url();
				image.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						Intent itn=new Intent(mActivity,ShowInforDetailActivity.class);
						itn.putExtra("intentdata", result);
						itn.putExtra("titleName",mActivity.getResources().getString(mNavTitleId));
						mActivity.startActivity(itn);
					}
				});
			}
			super.onPostExecute(result);
		}		
	}
	
	// 501/502: loaded first/next page; 503/405: first/next page failed
	private void sendMessage(boolean isSuccess,int pageIndex){
		Message msg=new Message();
		if(isSuccess){
			if(pageIndex==1){
				msg.what=501;
			}else {
				msg.what=502;
			}			
		}else {
			if(pageIndex==1){
				msg.what=503;
			}else {
				msg.what=405;
			}
		}
		if(mEnventHandler!=null){
			mEnventHandler.sendMessage(msg);
		}
	}
	/**
	 * Reads the object at index i; keys missing from it become empty strings through optString, so
	 * absent fields do not throw here.
	 */
	public   ActivityItem getCategoryItems(JSONArray obj,int i) throws JSONException{
		 JSONObject jsonObjj=(JSONObject) obj.opt(i);
		
		 ActivityItem c = new ActivityItem();
		  c.setId(jsonObjj.optString("id"));
		  c.setChannel_id(jsonObjj.optString("channel_id"));
		  c.setThumb(jsonObjj.optString("thumb"));
		  c.setContent(jsonObjj.optString("content"));
		  c.setIntro(jsonObjj.optString("intro"));
		  c.setLocation(jsonObjj.optString("location"));
		  c.setStart_time(jsonObjj.optString("start_time"));
		  c.setEnd_time(jsonObjj.optString("end_time"));
		  c.setSingup_count(jsonObjj.optString("singup_count"));
		  c.setWap_url(jsonObjj.optString("wap_url"));
		  
		  return c;
		  }
	@Override
	public void onClick(View v) {
			// A click on the error image restarts from page 1, the same as a refresh.
			if(v.getId()==R.id.errorImage){
				mCurPage=1;
				initData(mCurPage);
			}
		}
	}
