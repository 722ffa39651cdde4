/*
 * Shows one column's images as a paged waterfall that supports pull-to-refresh and load-more.
 * initData requests a page with xUtils HttpUtils, passing page and per_page. When "msg" is
 * "success" it turns data.list into ImagesData entries in mImagesItems. The flags mIsRefresh and
 * mLoadMore decide whether a result replaces or extends the list. Every outcome goes to
 * mEnventHandler, which ends the refresh animation, resets those flags and hands the list to
 * MyScrollView, or else shows the empty tip. ImageIntro is a Parcelable pair of image and intro
 * strings.
 */
package com.fenmevik.baseproject;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.WaterFallItem;
import com.fenmevik.baseproject.photowallfall.MyScrollView;
import com.fenmevik.baseproject.ui.base.ElasticScrollView;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.ui.base.ImagesData;
import com.fenmevik.baseproject.ui.base.WaterFall;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraShow {
	ArrayList<WaterFallItem> mItems;
	private static final int _NO_DATA = 1;
	private static final int _LOAD_FAILED = 2;
	private static final int _LOAD_SUCCESS = 3;

	private android.view.View mRoot;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private DesktopActivity mActivity;
	private MyScrollView mWaterFall;	
	private int per_page = 10;
	/**
	 * Pages start at 1; refresh resets the page to 1 and each load-more adds one.
	 */
	private int mCurPage =1;
	private ArrayList<ImagesData> mImagesItems = new ArrayList<ImagesData>();
		
	private String mTitle = "";
	/**
	 * List size at the last successful load; a later empty page with the same size means load-more
	 * found nothing new.
	 */
	private int mLastCount = 0;
	/**
	 * Stops initFirst from starting a second first load; it is cleared on HTTP failure and set
	 * again on success.
	 */
	private boolean isIniting;
	private boolean mLoadMore = false;
	/**
	 * Starts true, so the first successful load clears the list before filling it.
	 */
	private boolean mIsRefresh = true;

	@SuppressLint("ParcelCreator")
	public static class ImageIntro implements Parcelable {
		public String image;
		public String intro;

		public static final Parcelable.Creator<ImageIntro> CREATOR = new Parcelable.Creator<ImageIntro>() {

			@Override
			public ImageIntro[] newArray(int size) {
				return new ImageIntro[size];
			}

			@Override
			public ImageIntro createFromParcel(Parcel source) {

				ImageIntro intro = new ImageIntro();
				// Fields are read in the same order writeToParcel writes them: image first, then
				// intro.
				intro.image = source.readString();
				intro.intro = source.readString();
				return intro;
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(image);
			dest.writeString(intro);
		}
	}

	private Handler mEnventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden instead of handleMessage, so the refresh indicator is
			// stopped for every message code before the switch.
			mWaterFall.onRefreshComplete();
			switch (msg.what) {
			case _NO_DATA:
				if (mImagesItems.size() > 0) {
					// With items already shown, an empty result only gives a toast, and only when
					// loading more with no growth since the last success.
					if(mLastCount == mImagesItems.size() && mLoadMore)
						Toast.makeText(mActivity, "已没有更多图片", Toast.LENGTH_SHORT)
						.show();
				} else {
					mWaterFall.setVisibility(View.GONE);
					// 文件加载中提示子布局
					mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
					// 提示文件下载失败的文本
					TextView msgView = (TextView) mRoot
						.findViewById(R.id.emptylist_tip);
					msgView.setText(R.string.no_data);
				}
	
				break;
			case _LOAD_FAILED:
				if (mImagesItems.size() > 0) {
					// the pictures shown stay; the next load-more asks for the page after them
					mCurPage = (mImagesItems.size() + per_page - 1) / per_page;
					mIsRefresh = false;
					mLoadMore = false;
					Toast.makeText(mActivity, R.string.no_data, Toast.LENGTH_SHORT).show();
					break;
				}
				mWaterFall.setVisibility(View.GONE);
				// 文件加载中提示子布局
				mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
				// 提示文件下载失败的文本
				TextView msgView = (TextView) mRoot
						.findViewById(R.id.emptylist_tip);
				msgView.setText(R.string.no_data);
				break;
			case _LOAD_SUCCESS:
				mLastCount = mImagesItems.size();
				mWaterFall.setVisibility(View.VISIBLE);
				mRoot.findViewById(R.id.load_comments_root).setVisibility(
						View.GONE);
				// The whole accumulated list is passed to setup each time, not only the new page.
				mWaterFall.setup(mImagesItems);
				isIniting = true;
				//修改刷新和加载子布局的状态
				mIsRefresh = false;
				mLoadMore = false;
				break;
			}
		}
	};
			
	@SuppressWarnings("unused")
	public CameraShow(DesktopActivity activity,String title,String id){
		mActivity = activity;
		mTitle = title;
		mRoot = LayoutInflater.from(mActivity).inflate(R.layout.water_fall, null);
		 findViewById();
		 setListener();
		// The trailing "?" leaves room for the page and per_page parameters that
		// EncodeUtil.encodeGet adds.
		mPath = "http://content.newsapp.example/columns/"+id+"?";
		TextView msgView = (TextView) mRoot.findViewById(R.id.emptylist_tip);
		msgView.setTextColor(mActivity.getResources().getColor(R.color.black));
		initFirst();
	}
	
	private void findViewById(){
		mWaterFall = (MyScrollView)mRoot.findViewById(R.id.waterfall);
		mWaterFall.setActivate(mActivity);
		mWaterFall.setTitleName(mTitle);
		mWaterFall.setonRefreshListener(new ElasticScrollView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Refresh sets the mode before the request so that onSuccess clears the old list.
				mIsRefresh = true;
				mCurPage =1 ;
				initData(mPath);
			}
		});
		
		mWaterFall.setILoadMore(new WaterFall.ILoadMore(){

			@Override
			public void onLoadMore() {
				// The page number goes up before the request; a later failure resets it from the
				// list size.
				mLoadMore = true;
				mCurPage ++;
				initData(mPath);
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void setListener(){
		
	}
	
	
	
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	/**
	 * 获取rootView
	 * 
	 * @return
	 */
	public View getView() {
		return mRoot;
	}

	private String mPath;
	@SuppressLint("DefaultLocale")
	private void initData(String path) {
		
		if (!TelInfo.isNetAvailable(mActivity)) {
			Toast.makeText(mActivity, R.string.nonetwork, Toast.LENGTH_LONG)
					.show();
		} else {
			HttpUtils http = new HttpUtils();
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("page",Integer.toString(mCurPage));
			params.put("per_page",Integer.toString(per_page));
			try {
				http.send(HttpRequest.HttpMethod.GET,
						EncodeUtil.encodeGet(path, params), new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								mEnventHandler.sendEmptyMessage(_LOAD_FAILED);
								isIniting = false;
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								try {
									JSONObject base = new JSONObject(response.result);
									String msg = base.optString("msg");
									// Any "msg" other than "success" counts as a failure, not as
									// an empty result.
									if(msg.equals("success")){
										JSONObject data =  base.optJSONObject("data");
										// A missing data object or list is treated the same as an
										// empty page.
										if(data != null && data.optJSONArray("list") != null){
										JSONArray list = data.optJSONArray("list");
										ArrayList<WaterFallItem> items = new ArrayList<WaterFallItem>();
										for (int i = 0; i < list.length(); i++)  
										{  
										    	items.add(WaterFallItem.getDataFromJSONObject(list.optJSONObject(i)));  
										}  
										Log.e("base",Integer.toString(list.length()));
										if (items.size() > 0) {	
											// If neither flag is set, the parsed items are not
											// added, but _LOAD_SUCCESS is still sent.
											if(mIsRefresh){
												mImagesItems.clear();
												AddAllItems(items);
											}else if(mLoadMore){
												AddAllItems(items);
											}
											mEnventHandler.sendEmptyMessage(_LOAD_SUCCESS);
											}
										else {
											mEnventHandler.sendEmptyMessage(_NO_DATA);
										}
										}else
										{
											mEnventHandler.sendEmptyMessage(_NO_DATA);
										}
									}else{
										mEnventHandler.sendEmptyMessage(_LOAD_FAILED);
									}
								} catch (JSONException e) {
										e.printStackTrace();
										mEnventHandler.sendEmptyMessage(_LOAD_FAILED);
								}
							}
						});
			} catch (NoSuchAlgorithmException e) {
				// Covers the exception encodeGet declares; no handler message is sent in this
				// case.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @title 添加所有 ItemData
	 */
private void AddAllItems(ArrayList<WaterFallItem> WaterFallItems) {
	// Copies the display fields of each parsed item into a new ImagesData and appends it to the
	// list in order.
	for(int i = 0; i < WaterFallItems.size(); i ++)
	{
		ImagesData temp = new ImagesData();
		temp.title = WaterFallItems.get(i).getTitle();
		temp.height = WaterFallItems.get(i).getHeight();
		temp.width = WaterFallItems.get(i).getWidth();
		temp.id = WaterFallItems.get(i).getId();
		temp.type = WaterFallItems.get(i).getType();
		temp.imageIcon = WaterFallItems.get(i).getThumb();
		mImagesItems.add(temp);
	}
}
	public void initFirst(){
		
		// A load starts only when the network is up, nothing is loaded yet and no first load is
		// running.
		if (TelInfo.isNetAvailable(mActivity) && mImagesItems.size() == 0 && !isIniting) {
				isIniting = true;
				initData(mPath);
			}
			// These tip changes happen on every call, whether or not a load was started.
			mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
			TextView msgView = (TextView) mRoot.findViewById(R.id.emptylist_tip);
			msgView.setTextColor(mActivity.getResources().getColor(R.color.black));
			msgView.setText(R.string.no_data_infor);
	}

	public boolean haveData(){
		// True as soon as any page has filled mImagesItems.
		if (mImagesItems.size() == 0)
			return false;
		else
			return true;
	}
}
