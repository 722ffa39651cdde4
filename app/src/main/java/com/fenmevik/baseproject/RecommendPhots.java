/*
 * Shows a two-column grid of recommended albums and, when a cell is tapped, fetches that album's
 * details before opening ReviewPhoto with them. setRecommend hands in the list, and addPhotos
 * attaches or refreshes the adapter. Each cell's click listener sends a GET request whose callback
 * stores the parsed TuJiItem in mTuJiItem and posts a code to mEnventHandler. The handler then
 * shows a toast or starts ReviewPhoto, passing mTuJiItem as the "intentdata" extra.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.ImagesData;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.GlobalUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPhots {

	Activity mActivity;
	private View mRoot;
	private GridView mAddRoot;
	private TuJiItem mTuJiItem;
	
	private FinalBitmap mFinalBit = null;
	private RecommentAdapter mAdapter = null;
	ArrayList<CameraShow.ImageIntro> mData;
	ArrayList<ImagesData> mItemsRecommend;
	private int width = 0;
	/**
	 * Overrides dispatchMessage rather than handleMessage, so the switch runs for every message.
	 * The handler is bound to the looper of the thread that builds this object; the instance built
	 * in ReviewPhoto's pager adapter is on the main thread, so toasts and startActivity run there.
	 */
	private Handler mEnventHandler = new Handler() {
		  @Override
		    public void dispatchMessage(Message msg) {
			  switch (msg.what) {
				 case _LOAD_FAILED:
					 Toast.makeText(mActivity, "加载失败，请检查网络", Toast.LENGTH_LONG).show();
					 break;
				 case _LOAD_SUCCESS :
					 //成功显示
					 Intent itn = new Intent(mActivity,ReviewPhoto.class);
					 // mTuJiItem is shared by every cell, so if two requests are in flight the
					 // album opened is whichever result was stored last.
					 itn.putExtra("intentdata", mTuJiItem);
					 mActivity.startActivity(itn);
					 break;
				 case _DATA_ERROR:
					 Toast.makeText(mActivity, "服务器数据异常", Toast.LENGTH_LONG).show();
					 break;
			  }
		  }
	};
	
	 private static final int _LOAD_FAILED = 2;
	 private static final int _LOAD_SUCCESS = 3;
	 private static final int _DATA_ERROR = 4;
	
	RecommendPhots(Activity act,ArrayList<CameraShow.ImageIntro> data){

		mActivity = act;
		mData = data;
		mRoot = act.getLayoutInflater().inflate(R.layout.recommend_photos,null);
		mAddRoot = (GridView)mRoot.findViewById(R.id.root_show);
		
		
		// Images load through the shared BaseApplication.cachePath cache and show the no-picture
		// drawable until they arrive.
		mFinalBit = FinalBitmap.create(mActivity, BaseApplication.cachePath,4194304,3);
		mFinalBit.configLoadingImage(R.drawable.friends_sends_pictures_no);
		

		mAddRoot.setNumColumns(2);
		// Each column is half the display width, e.g. 1080 px gives 540 px cells.
		width = (mActivity.getWindowManager().getDefaultDisplay().getWidth())/2;
	}
	
	private void addPhotos(){
		// A null or empty list leaves the grid as it was. The adapter is created once, and later
		// calls only notify it, because it reads mItemsRecommend directly.
		if(mItemsRecommend!=null&&mItemsRecommend.size()>0){
		 if(mAdapter==null){
			 mAdapter = new RecommentAdapter();	
			 mAddRoot.setAdapter(mAdapter);
		 }
		 mAdapter.notifyDataSetChanged();
		}
	}
	
	public View getView(){
		
		return mRoot;
	}
	public void setRecommend(ArrayList<ImagesData> recomend){
		mItemsRecommend = recomend;
		addPhotos();
	}
	
	
	private class RecommentAdapter extends BaseAdapter {

		
		@Override
		public int getCount() {
			
			// Reads the current mItemsRecommend, which addPhotos guarantees is non-null by the
			// time the adapter exists.
			return mItemsRecommend.size();
		}


		@Override
		public Object getItem(int position) {
			return mItemsRecommend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		/**
		 * item is reassigned on every bind, so the click listener, which reads the holder from the
		 * view's tag, opens whatever album the recycled cell shows now.
		 */
		private class ViewHolder {  
			public ImageView img;  
			public TextView tv;  
			public ImagesData item = null;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 View view = convertView;
			 ImagesData item = mItemsRecommend.get(position);
			 // A null entry yields a null view instead of a cell.
			 if(null == item) return null;
			 if(convertView == null){  
				 convertView = LayoutInflater.from(mActivity).inflate(R.layout.recommend_photos_item, null);  
		             ViewHolder vholder = new ViewHolder();
		             vholder.img = (ImageView) convertView.findViewById(R.id.img);
		             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.img.getLayoutParams();
					lp.width = width;
					// Keeps a 4:3 ratio: a 540 px wide image is 405 px tall.
					lp.height = width * 3 / 4;
					vholder.img.setLayoutParams(lp);
		             
		             vholder.tv = (TextView) convertView.findViewById(R.id.img_infor);
		             //set the item data
		             vholder.item = item;
		             convertView.setOnClickListener(new View.OnClickListener() {
		            	
		            	 @Override
		            	 public void onClick(View v) {
		            		 // The tag is set further down when the cell is inflated, so it is
		            		 // present by the time a click can happen.
		            		 final ViewHolder holder = (ViewHolder) v.getTag();
		            		 Log.e("index", "item index:"+position);
		            		 if(holder==null)
		            			 return;
		            		 if(!CommonUtil.isNetAvailable(mActivity)){
		            				Toast.makeText(mActivity, R.string.nonetwork, Toast.LENGTH_LONG).show();
		            		 }else{
		            			 
		            				mTuJiItem = new TuJiItem();
		       						String path = "https://api.photoalbum.example/albums/"+holder.item.id+"?";
		       						HttpUtils http = new HttpUtils();
		       					// The stored "uid" is sent as the token. Its default "0" means no
		       					// user, and then no token parameter is added.
		       					String mToken = mActivity.getSharedPreferences("user",Context.MODE_PRIVATE).getString("uid","0");
		       					HashMap<String, String> params = new HashMap<String, String>();
		       					if(!mToken.equals("0"))
		       						params.put("token", mToken);
		       					try {
		       						// If encode throws NoSuchAlgorithmException, the request is
		       						// never sent and only the stack trace is printed.
		       						http.send(HttpRequest.HttpMethod.GET, EncodeUtil.encode(path,params), new RequestCallBack<String>() {

		       					        @Override
		       					        public void onFailure(HttpException error, String msg) {
		       								mEnventHandler.sendEmptyMessage(_LOAD_FAILED);
		       					        }

		       					        @Override
		       					        public void onSuccess(ResponseInfo<String> response) {
		       					            JSONObject base = null;
		       								try {
		       									base = new JSONObject(response.result);
		       								// An answer whose msg is not "success", or a JSON
		       								// error, posts no message, so the user sees nothing. A
		       								// success with zero thumbs posts _DATA_ERROR.
		       								if(base.getString("msg").equals("success")){
		       									JSONObject data = base.optJSONObject("data");
		       									mTuJiItem = TuJiItem.getDataFromJSONObject(data);
		       									if(mTuJiItem.getThumbs().size()!=0)
		       									mEnventHandler.sendEmptyMessage(_LOAD_SUCCESS);
		       									else
		       										mEnventHandler.sendEmptyMessage(_DATA_ERROR);
		       								}
		       								} catch (JSONException e) {
		       									e.printStackTrace();
		       								}
		       								
		       							
		       					        }

		       					    });
		       					} catch (NoSuchAlgorithmException e) {
		       						e.printStackTrace();
		       					}
		    					
		            		 }
		            	 }
		             });
		             convertView.setTag(vholder);  
		             view = convertView;
		         }else{
		             view = convertView;  
		         }
		 		long mem_Limit = 4*1024*1024;
				long mem = GlobalUtil.getmem_UNUSED(mActivity);
				// Clears the bitmap cache when free memory, less 1 MB, falls under 4 MB; e.g. 4.5
				// MB free gives 3.5 MB < 4 MB, so the cache is cleared.
				if(mem - 1*1024*1024<mem_Limit){
		            mFinalBit.clearCache();
				}
				 
		         ViewHolder vholder = (ViewHolder) view.getTag();  
		         // The "@280h" suffix is appended to the thumbnail URL before loading.
		         mFinalBit.display(vholder.img, item.imageIcon+"@280h");
		         vholder.tv.setText(item.title);
		         vholder.item = item;
		         
		     	 return view;
			}	

	}
}
