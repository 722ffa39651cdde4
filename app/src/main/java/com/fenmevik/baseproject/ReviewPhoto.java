/*
 * Shows an album's photos, passed in the "intentdata" TuJiItem, as zoomable pages in a ViewPager,
 * followed by an extra page of recommended albums when any were loaded. onCreate first requests
 * the recommend list. Its callback fills mItemsRecommend and posts _INIT_VIEW_PAGER, so the pager
 * is only built after that request returns. The Save button starts MyThread, which downloads the
 * current photo into the shared bitmap field and posts END. The handler then runs addBitmapToAlbum
 * on the main thread. mImageIntro and mItemsRecommend are shared between the pager adapter and the
 * page listener to tell photo pages from the recommend page.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.ThumbItem;
import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.ImagesData;
import com.fenmevik.common.data.ConfigUtils;
import com.fenmevik.common.imageload.utils.DownloadImgUtils;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.utils.EncodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ReviewPhoto extends Activity {
	ViewPager pager;
	private FinalBitmap mPhotoBitmap;
	BitmapDisplayConfig mConfig;
	private ImagePagerAdapter mAdapter;
	private ArrayList<ThumbItem> mThumbItems;
	private String[] mImageIntro;
	private TuJiItem mTuJiData;
	TextView mIntroView;
	TextView mTitleView;
	/**
	 * Filled before _INIT_VIEW_PAGER is posted. Its size decides whether the adapter adds the
	 * trailing recommend page.
	 */
	ArrayList<ImagesData> mItemsRecommend = new ArrayList<ImagesData>();
	private Boolean isPush = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_photo);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// When opened from a push, back goes to UserLoginActivity in a fresh task, since there
				// may be no screen of this app beneath.
				if(isPush){
					Intent itn =new Intent(ReviewPhoto.this,UserLoginActivity.class);
					itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(itn);
				}else{
					finish();
				}
			}
		});
		
		mIntroView = (TextView)findViewById(R.id.pic_intro);
		mTitleView = (TextView)findViewById(R.id.pic_title);
		isPush = getIntent().getBooleanExtra("isPush",false);
		// initViewPager runs only from this request's callback, so with no network or an empty
		// response the pager is never set up; a failed request or an answer other than success
		// sets it up without the recommend page.
		loadRecommendData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void loadRecommendData(){

		if(!CommonUtil.isNetAvailable(ReviewPhoto.this)){
			Toast.makeText(ReviewPhoto.this, R.string.nonetwork, Toast.LENGTH_LONG).show();
		}else{
				HttpUtils http = new HttpUtils();
				
				// No parameters are added, so the request goes out with whatever encodeGet derives
				// from the path alone.
				final HashMap<String, String> params = new HashMap<String, String>();
				
				String path = "https://api.photoalbum.example/albums/recommend?";
				try {
					http.send(HttpRequest.HttpMethod.GET, EncodeUtil.encodeGet(path,params), new RequestCallBack<String>() {

					        @Override
					        public void onFailure(HttpException error, String msg) {
					        	handler.sendEmptyMessage(_INIT_VIEW_PAGER);
					        }

					        @Override
					        public void onSuccess(ResponseInfo<String> response) {
								if (TextUtils.isEmpty(response.result)) {
									return;
								}
					        	
					        	
								ArrayList<ImagesData> items = null;
								JSONObject base = null;
								try {
									base = new JSONObject(response.result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// base stays null if parsing failed; then, as for an answer other than
								// success, the pager is built without recommendations.
								if(base != null && base.optString("msg").equals("success")){
								JSONArray data = base.optJSONArray("data");
								items = new ArrayList<ImagesData>();
								// Each entry is parsed separately; an entry without a "title"
								// throws inside getCategoryItems and is skipped. For example, 3
								// entries with one lacking a title give 2 items.
								for(int i=0;i<data.length();++i){
									try {
										items.add(getCategoryItems(data,i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Both branches post the same message; only a non-empty result
								// replaces mItemsRecommend, otherwise its earlier contents stay.
								if(items.size()>0)
								{
									mItemsRecommend.clear();
									mItemsRecommend.addAll(items);
									handler.sendEmptyMessage(_INIT_VIEW_PAGER);
								}
								else
									handler.sendEmptyMessage(_INIT_VIEW_PAGER);
								}
								else
									handler.sendEmptyMessage(_INIT_VIEW_PAGER);
					        }

					    });
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		
	}
	
	
	/**
	 * id and thumb are read leniently with optString, but title uses getString, so a missing title
	 * throws JSONException to the caller.
	 */
	public ImagesData getCategoryItems(JSONArray obj,int i) throws JSONException{
		JSONObject jsonObjj = (JSONObject)obj.opt(i);
		ImagesData c = new ImagesData();
		c.id = jsonObjj.optString("id");
		c.imageIcon = jsonObjj.optString("thumb");
		c.title = jsonObjj.getString("title");
		return c;
	}
	
	private class PicPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The index past the last photo is the recommend page, which has no caption and no
			// photo to save, so title, intro and Save are hidden.
			if(position>= mImageIntro.length){
				mIntroView.setVisibility(View.GONE);
				mTitleView.setVisibility(View.GONE);
				findViewById(R.id.down).setVisibility(View.GONE);
			}else {
				// The intro view's visibility stands in for all three views, since they are always
				// hidden and shown together.
				if(mIntroView.getVisibility()==View.GONE){
					mIntroView.setVisibility(View.VISIBLE);
					mTitleView.setVisibility(View.VISIBLE);
					findViewById(R.id.down).setVisibility(View.VISIBLE);
				}
				// Caption format is index/count plus intro; page 2 of 5 shows "3/5  " followed by
				// that photo's intro.
				mIntroView.setText((position+1)+"/"+mImageIntro.length+"  "+mImageIntro[position]);
			}
		}
		
	}
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] adapterimages;
		
		ImagePagerAdapter(String[] images) {
			adapterimages = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// With recommendations, one extra page follows the photos: 5 photos give 6 pages, and
			// index 5 is the recommend page.
			if(mItemsRecommend.size()>0)
				return adapterimages.length+1;
			return adapterimages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout;
			// mThumbItems and adapterimages are built from the same list in initViewPager, so
			// their sizes match.
			if(position<mThumbItems.size()){
			imageLayout = new PhotoView(ReviewPhoto.this);

			// Photos load through ConfigUtils.mBitmapUtils, with "@400h" appended to the URL.
			ConfigUtils.mBitmapUtils.display((PhotoView)imageLayout, adapterimages[position]+"@400h");
			((ViewPager) view).addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			}else{
				// last page shows the recommended albums
				RecommendPhots p = new RecommendPhots(ReviewPhoto.this,null);
				p.setRecommend(mItemsRecommend);
				((ViewPager)view).addView(p.getView(),ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				p.getView().findViewById(R.id.seeagain).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// "seeagain" jumps back to the first photo.
						pager.setCurrentItem(0);
					}
				});
				imageLayout = p.getView();
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity equality
			// suffices.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	 private final static int LOADING = 1;
     private final static int END = 2;
     public static final int ERROR = 3;
     /**
      * The handler acts only on END and _INIT_VIEW_PAGER.
      */
     private static final int _INIT_VIEW_PAGER = 4;
	 int maxSize = 0;
	 int nowSize = 0;
	 /**
	  * Written by MyThread on its own thread and read by addBitmapToAlbum on the main thread after
	  * the END message.
	  */
	 private Bitmap bitmap;
	 /**
	  * Inserts the downloaded bitmap into MediaStore with empty title and description, broadcasts
	  * a media scan for a file built from SAVE_PATH, then recycles the bitmap. It always returns
	  * true.
	  */
	 private boolean addBitmapToAlbum() {
	        MediaStore.Images.Media.insertImage(
	                getContentResolver(), bitmap, "", "");
	        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        File file = new File(SAVE_PATH);
	        Uri uri = Uri.fromFile(file);
	        intent.setData(uri);
	        sendBroadcast(intent);
	        
	        // After recycling, the bitmap cannot be drawn again; the next save gets a fresh one
	        // from MyThread.
	        bitmap.recycle();
	        
	        return true;
	    }
	 
	 /**
	  * Replaces any existing file at saveDir with a PNG at quality 100. The stream is flushed and
	  * closed only when compress reports success.
	  */
	 public void saveImg(String saveDir,Bitmap bitmap){
		 
		 

	     File file = new File(saveDir);
	     if (file.exists()) {
	         file.delete();
	     }
	     try {
	     	FileOutputStream fos = new FileOutputStream(file);
	     	// 把位图输出到指定的文件中
	     	boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	     	if (isSaved) {
	     		fos.flush();
	     		fos.close();
	     	}
	     } catch (FileNotFoundException e) {
	     	e.printStackTrace();
	     } catch (IOException e) {
	     	e.printStackTrace();
	     }
	     }
	 
	 /**
	  * Returns the DATA column when the query yields exactly one row, or null for a null uri or
	  * any other row count. A null cursor raises IllegalArgumentException, and the cursor is
	  * closed in finally either way.
	  */
	 private String getFilePathByContentResolver(Context context, Uri uri) {

	        String filePath = null;


	        if (null == uri) {

	            return null;
	        }

	        Cursor c = context.getContentResolver().query(uri, null, null,
	                null, null);
	        if (c == null) {

	            throw new IllegalArgumentException("Query on " + uri + " returns null result.");

	        }

	        try {

	            if ((c.getCount() != 1) || !c.moveToFirst()) {

	            } else {

	                filePath = c.getString(c
	                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	            }

	        } finally {

	            c.close();

	        }
	        return filePath;
	    }
	 
	 public static final String SAVE_PATH =  Environment.DIRECTORY_PICTURES;
	 
	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
	
	
	 class MyThread extends Thread{

		 String httpImg;
		 public MyThread(String url){
			 httpImg = url;
		 }
		 
		 /**
		  * Downloads the picture into bitmap, then posts END, which makes the handler call
		  * addBitmapToAlbum.
		  */
		 public void run() {
			 if (!TextUtils.isEmpty(httpImg)) {
				 // Every download reuses and overwrites the same "save_photo" cache file.
				 File file = new File(getCacheDir(), "save_photo");
				 DownloadImgUtils.downloadImgByUrl(httpImg, file);
				 bitmap = BitmapFactory.decodeFile(file.getPath());
			 }
			 final Message msg = new Message();
			 
			 
			 msg.what = END;
			 handler.sendMessage(msg);
		 }
	 } 
	 /**
	  * Runs on the main thread through the handler. It reads the TuJiItem that RecommendPhots puts
	  * under "intentdata" and builds parallel URL and intro arrays, so index i of each refers to
	  * the same photo.
	  */
	 private void initViewPager(){
		 Intent intent = getIntent();
			mTuJiData = (TuJiItem) intent.getSerializableExtra("intentdata");
			
			mThumbItems = mTuJiData.getThumbs();
			mTitleView.setText(mTuJiData.getName());
			if(mThumbItems!=null){
			int len = mThumbItems.size();
			final String[] mimageUrls = new String[len];
			mImageIntro = new String[len];
			for(int i=0;i<len;++i){
				mimageUrls[i] = mThumbItems.get(i).getThumb();
				mImageIntro[i] = mThumbItems.get(i).getIntro();
			}
			
			int pagerPosition = 0;
			pager = (ViewPager)findViewById(R.id.pager);
			mAdapter = new ImagePagerAdapter(mimageUrls);
			pager.setAdapter(mAdapter);
			pager.setOnPageChangeListener(new PicPageChangeListener());
			pager.setCurrentItem(pagerPosition);
			// The opening caption is set here; PicPageChangeListener updates it on later page
			// changes, e.g. "1/4  " plus the first intro.
			mIntroView.setText((1)+"/"+len+"  "+mImageIntro[0]);
			findViewById(R.id.down).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pager index selects the URL. Save is hidden on the recommend page, so
					// the index addresses a photo while it is visible.
					MyThread mThread = new MyThread(mimageUrls[pager.getCurrentItem()]);
					mThread.start();
				}
			});
			
			mPhotoBitmap = FinalBitmap.create(ReviewPhoto.this, BaseApplication.cachePath);
			mConfig = new BitmapDisplayConfig();
			
			// The display config uses the screen width in pixels and a height of 0.
			int bitmapW = getResources().getDisplayMetrics().widthPixels; 
            mConfig.setBitmapWidth(bitmapW);
            int bitmapH = 0; 
            mConfig.setBitmapHeight(bitmapH);
			mPhotoBitmap.configLoadingImage(R.drawable.friends_sends_pictures_no);
			mPhotoBitmap.configLoadfailImage(R.drawable.friends_sends_pictures_no);
			}
			mAdapter.notifyDataSetChanged();
	 }
	 /**
	  * Created on the main thread with the activity, so messages from the HTTP callback and from
	  * MyThread are handled there.
	  */
	 private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			if(msg.what == END ){
				addBitmapToAlbum();
			}else if(msg.what == _INIT_VIEW_PAGER){
				initViewPager();
			}
		}
	 }; 
		
}
