/*
 * Shows the live channels in a four-column grid and tracks which cell is current. setData stores
 * the list and posts it to mEnventHandler, which builds the adapter later on that handler's
 * thread, so the grid fills after setData has returned. A tap on a new cell updates mCurrPos,
 * reports the title through LiveItemCallback and asks the IOnPlaying listener to switch streams.
 * getCurrItem and setSelected read and write that same position for the owning screen.
 */
package com.fenmevik.baseproject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.LiveItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.IOnPlaying;
import com.fenmevik.baseproject.ui.base.MGridView;
import com.fenmevik.utils.ConfigUtils;

import java.util.ArrayList;

public class LiveChannelList implements AdapterView.OnItemClickListener{

	private MGridView mGrid;
	private DesktopActivity mActivity;
	private View mRoot;
	private GridViewAdapter mGridViewAdapter;
	private int mGap = 0;
	/**
	 * Starts at 0, so the first channel counts as current until a tap or setSelected changes it.
	 */
	private int mCurrPos = 0;

	private ArrayList<LiveItem> mItems;
	private int mSelectedIndex = 0;
	private LiveItemCallback mCallback = null;
	
	private IOnPlaying mIOnPlaying;

	private String mPlayingId;

	private int mLastPos;
	public LiveChannelList(DesktopActivity activity,View root) {
		mActivity = activity;
		mRoot = root;
		
		mGrid = (MGridView) mRoot.findViewById(R.id.main_ListView);
		mGrid.setScrollContainer(true);
		mGrid.setNumColumns(4);
		mGrid.setOnItemClickListener(this);
	}
	
	/**
	 * Built in a field initializer, so the handler is bound to the looper of the thread that
	 * creates this object.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mEnventHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The list is taken from the message again, and a new adapter is built for each
				// delivery.
				mItems = (ArrayList<LiveItem>) msg.obj;
				if(mItems!=null&&mItems.size()>0){
					mGrid.setVisibility(View.VISIBLE);
					mRoot.findViewById(R.id.loading_lay).setVisibility(View.GONE);
					mGrid.setAdapter(mGridViewAdapter = new GridViewAdapter(mActivity, mItems));
					mGridViewAdapter.notifyDataSetChanged();
				}else{
					// When the list is empty, the progress bar is hidden and the empty tip is
					// shown; the grid is left as it was.
					mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
					TextView tip = (TextView) mRoot.findViewById(R.id.emptylist_tip);
					tip.setText(R.string.no_data);
				}
				break;
			case 2:
				Toast.makeText(mActivity, R.string.no_data, Toast.LENGTH_LONG).show();
				mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
				TextView tip = (TextView) mRoot.findViewById(R.id.emptylist_tip);
				tip.setText(R.string.no_data);
			default:
				break;
			}
		}
	};
	
	public void setOnPlayingChangeListener(IOnPlaying change){
		mIOnPlaying = change;
	}
	
	public LiveItem getLiveChannelById(String id){
		if(mItems !=null && mItems.size()>0){
			int count = mItems.size();
			for(int i =0;i<count;i++){
				LiveItem item = mItems.get(i);
				// Returns the first match and skips null entries; id must not be null, or equals
				// throws.
				if(item!=null&&id.equals(item.getId())){
					return item;
				}
			}
		}
		return null;
	}
	
	public View getContentView(){
		return mRoot;
	}
	
	public void setSelected(int position){
		mCurrPos = position;
		// The position is always stored, but the grid is scrolled only once it has child views.
		if(mGrid!=null&&mGrid.getChildCount()>0){
			mGrid.setSelection(position);
		}
	}
	
	
	/**
	 * Null or empty lists are ignored, so the earlier list stays.
	 */
	public void setData(ArrayList<LiveItem> items, int selectedIndex){
		if(items!=null&&items.size()>0){
			mItems = items;
			mSelectedIndex = selectedIndex;
			Message msg = Message.obtain(mEnventHandler);
			msg.what = 1;
			msg.obj= items;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Throws if no list is set or if mCurrPos is out of range; callers check for a loaded list
	 * first.
	 */
	public LiveItem getCurrItem(){
		return mItems.get(mCurrPos);
	}
	
	public ArrayList<LiveItem> getDataList(){
		return mItems;
	}
	
	private class GridViewAdapter extends BaseAdapter{
		int count;
		private Context context;
		private ArrayList<LiveItem> items;
		
		public GridViewAdapter(Context context, ArrayList<LiveItem> data){
			this.context=context;
			this.items=data;
		}
		@Override
		public int getCount() {
			return items !=null?items.size():0;
		}

		@Override
		public LiveItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LiveViewHold holder;
			if(convertView==null){
				convertView=mActivity.getLayoutInflater().inflate(R.layout.live_list_item_new, null);
				holder=new LiveViewHold(convertView);
				// The placeholder is set on new and reused cells alike, so a reused cell never
				// keeps the previous channel's logo while its own loads.
				holder.icon.setImageResource(R.drawable.no_channal_pic);
			}else{
				holder=(LiveViewHold) convertView.getTag();
				holder.icon.setImageResource(R.drawable.no_channal_pic);
			}
			
			holder.title.setText(ConfigUtils.stringFilter(getItem(position).getName()));
			if(getItem(position).getLogo()!=null){
				if(getItem(position).getId().equals(mPlayingId)){
					mLastPos = position;
				}
				// The icon is tagged with its logo URL before the load is requested.
				holder.icon.setTag(getItem(position).getLogo());
				BaseApplication.mImageLoader.loadDrawable(getItem(position).getLogo(),
						holder.icon);
	
			}
			
			convertView.setTag(holder);
			return convertView;
		} 
		
	}
	private static class LiveViewHold{
		ImageView icon;
		TextView title;
		LiveViewHold(View base){
			icon= (ImageView) base.findViewById(R.id.tvsnap0);
			title = (TextView) base.findViewById(R.id.channelname0);
		}
	}

	public interface LiveItemCallback{
		public void onItemClick(String title);
	}
	
	public void setOnItemCallback(LiveItemCallback callback){
		mCallback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int curPos,
			long rowId) {
			// Cells whose channel has no id are ignored completely, including the title callback.
			if(mGridViewAdapter.getItem(curPos).getId()==null){
				return;
			}
			if(mCallback != null){
				mCallback.onItemClick(mGridViewAdapter.getItem(curPos).getName());
			}
			// Tapping the current cell again only updates the title. For example, with mCurrPos 0,
			// tapping cell 0 switches nothing, while tapping cell 3 sets mCurrPos to 3 and changes
			// the stream.
			if(mIOnPlaying != null&&mCurrPos != curPos){
				ArrayList<String> url = mGridViewAdapter.getItem(curPos).getEpg();
				String id = mGridViewAdapter.getItem(curPos).getId();
				String title = mGridViewAdapter.getItem(curPos).getName(); 
				mCurrPos = curPos;
				mIOnPlaying.changePlay(url,id, title,true);
			}
	}
}
