/*
 * Builds a live-TV screen from one inflated layout holding a video player and a channel grid,
 * loads the station list on a background task and plays the chosen channel. initData starts
 * DataAsynTask, whose onPostExecute gives the parsed list to LiveChannelList, shows the first
 * channel, and replays any id stored by setPreSetPlayPos. The grid sends channel switches straight
 * to the player, while the player posts full-screen and small-screen messages to mEventHandler. A
 * screen broadcast receiver registered in the constructor pauses and resumes playback until
 * release unregisters it.
 */
package com.fenmevik.baseproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.LiveItem;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.ui.base.MediaController;
import com.fenmevik.baseproject.ui.base.VideoPlayView;
import com.fenmevik.utils.HttpUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Live implements LiveChannelList.LiveItemCallback, View.OnClickListener{
	/**
	 * Message code handled by mEventHandler: it shows a toast and finishes the activity.
	 */
	protected static final int NO_NETWORK = 20;
	private TextView mTitle = null;
	/**
	 * Set by the first setPreSetPlayPos call and by a successful load, and cleared by a failed
	 * one, so getView and setPreSetPlayPos start a fresh load after an error.
	 */
	private boolean initok;

	private DesktopActivity mActivity ;
	private View mRoot;
	LiveChannelList mLiveChannelList;
	
	private ImageView mFlip;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	public VideoPlayView mVideoView;
	private boolean mIsFullScreem;
	/**
	 * Static, so one current channel is shared by every Live instance.
	 */
	private static LiveItem mCurPlayVideo;
	/**
	 * Kept so the id can be replayed after the list has loaded.
	 */
	private String mPlayingId;
	
	private ScreemBroadcast mScreemBroadcast;
	
	/**
	 * The background task fills this same list and returns it, so after a load the grid's list and
	 * this field are one instance.
	 */
	private ArrayList<LiveItem> mItems = new ArrayList<LiveItem>();
	private View loadLay = null;
	private View mErrorlay;
	private ImageView mErrorImg = null;
	public Live(DesktopActivity context) {
		mActivity = context;
		mRoot = LayoutInflater.from(mActivity).inflate(R.layout.live_play, null);
		findViewById();
		setListener();
		// The grid is told to switch the player itself, so a cell tap changes the stream without
		// passing through Live; Live only gets the title through onItemClick.
		mLiveChannelList = new LiveChannelList(context, mRoot.findViewById(R.id.livechannallist));
		mLiveChannelList.setOnItemCallback(this);
		mLiveChannelList.setOnPlayingChangeListener(mVideoView);
		
		// Registered here for the object's whole life; release must be called once to undo it, and
		// a second unregister throws IllegalArgumentException.
		mScreemBroadcast = new ScreemBroadcast();
		IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mFilter.addAction(Intent.ACTION_USER_PRESENT);
		mActivity.registerReceiver(mScreemBroadcast, mFilter);
	}
	
	/**
	 * The first call only marks init and starts loading; the requested id is played once the list is
	 * loaded. Later calls look the id up in the loaded list and switch to it.
	 */
	public void setPreSetPlayPos(String currPlay){
		mPlayingId = currPlay;
		if(initok){
			// The list comes from the grid, the same instance as mItems after a load.
			final ArrayList<LiveItem> list = mLiveChannelList.getDataList();
			if(list!=null&&list.size()>0){
				for(final LiveItem l : list){
					if(l.getId().equals(mPlayingId)){
						final int position = list.indexOf(l);
						mCurPlayVideo = l;
						setLiveStop();
						Log.e("index", "find it:"+mCurPlayVideo.getId());
						// The switch runs 50 ms later on the view's queue, after the release above
						// has been posted; it plays the channel found here, even if playCurrChannel
						// has set the current channel in between.
						mVideoView.postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.e("live", "setPreSetPlayPos");
								mCurPlayVideo = l;
								mVideoView.changePlay(mCurPlayVideo.getEpg(), mCurPlayVideo.getId(), mCurPlayVideo.getName(), true);
								mTitle.setText(mCurPlayVideo.getName());
								mLiveChannelList.setSelected(position);
							}
						}, 50);
						break;
					}
				}
			}
		}else{
			initok = true;
			// With an empty list this sends the request, and the id is played when onPostExecute
			// calls back into this method.
			initData();
		}
	}
	
	private void initData() {
		// A non-empty list means a load already succeeded, so repeated calls send no request.
		if(mItems==null||mItems.size()<=0){
			Log.e("live", "initData");
			new DataAsynTask().execute("http://api.tvstations.example/stations?");
		}
	}
	

	private void setListener() {
		mFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until setOnOpenListener has been called; the controller is
				// hidden first so it does not stay on screen behind the opened panel.
				if(mOnOpenListener != null){
					if(mVideoView!=null){
						mVideoView.hideContoller();
					}
					mOnOpenListener.open();
				}
			}
		});
		
	}

	private void findViewById() {
		mFlip = (ImageView) mRoot.findViewById(R.id.live_avatar);
		mTitle = (TextView) mRoot.findViewById(R.id.video_title);
		loadLay = mRoot.findViewById(R.id.loading_lay);
		mErrorlay = mRoot.findViewById(R.id.error_lay);
		mErrorImg = (ImageView) mRoot.findViewById(R.id.errorImage);
		mErrorImg.setOnClickListener(this);
		mVideoView = (VideoPlayView) mRoot.findViewById(R.id.surface_view);
		mVideoView.setActivity(mActivity);
		mVideoView.setMode(true);
		mVideoView.setMediaController(new MediaController(mActivity));
		mVideoView.setHandler(mEventHandler);
		mVideoView.setLoadingView(mRoot.findViewById(R.id.video_loading), mRoot.findViewById(R.id.video_remark));
	}

	public void setOnOpenListener(DesktopActivity desktopActivity) {
		// Assigned as an OnOpenListener, so DesktopActivity must implement that interface.
		mOnOpenListener = desktopActivity;
	}

	public View getView() {
		// Starts a load only if no load has been marked; the view is returned at once and filled
		// when the task finishes.
		if(!initok){
			Log.e("live", " getView()");
			initData();
		}
		return mRoot;
	}
	public void setLiveStop() {

		if (mVideoView != null) {
			Log.e("live", "setLiveStop");
			// Releases the player completely, unlike setLivePause, which keeps it for resume.
			mVideoView.releaseAll();
		}
	}
	public void setLivePause() {
		if(mVideoView != null){
			mVideoView.pause();
		}
	}

	public void setLiveRestart() {
		if(mVideoView != null){
			mVideoView.resume();
		}
	}

	public void release() {
		mActivity.unregisterReceiver(mScreemBroadcast);
	}


	
	@Override
	public void onItemClick(String title) {
		mTitle.setText(title);
	}
	
	
	/**
	 * Plays the grid's current position, which is 0 until another cell is picked or set; it needs a
	 * loaded list.
	 */
	public void playCurrChannel(){
		// nothing to play while no channel list is loaded
		if(mItems==null||mItems.size()<=0){
			return;
		}
		// Returns the grid's cell at its current position; the guard above uses Live's list, which
		// after a load is the same instance the grid reads.
		mCurPlayVideo = mLiveChannelList.getCurrItem();
		Log.e("live", "playCurrChannel()");
		mVideoView.changePlay(mCurPlayVideo.getEpg(), mCurPlayVideo.getId(), mCurPlayVideo.getName(), true);
		mVideoView.setSmallScreen();
		mTitle.setText(mCurPlayVideo.getName());
	}
	
	private Handler mEventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// switch the player to full screen
				case 9:{
					mIsFullScreem = true;
					mActivity.mSlidingMenu.setTouchModeAbove(2);

					// The top bar and grid are hidden and the orientation changed 80 ms later, on
					// this handler's queue.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mRoot.findViewById(R.id.desktop_top_layout).setVisibility(View.GONE);
							mLiveChannelList.getContentView().setVisibility(View.GONE);

							// On API levels after Gingerbread the sensor landscape mode lets
							// either landscape side be used; older levels get the fixed landscape
							// orientation.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							} else {
								mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
							mVideoView.setVideoLayout(4,-1);
						}
					}, 80);
				}
					break;
				// back to the small player
				case 10:{
					// Runs at once, restoring the menu touch mode, the grid, the top bar, portrait
					// orientation and a window without FLAG_FULLSCREEN.
					mActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					mLiveChannelList.getContentView().setVisibility(View.VISIBLE);
					mIsFullScreem = false;
						mRoot.findViewById(R.id.desktop_top_layout).setVisibility(View.VISIBLE);
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mActivity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mVideoView.setVideoLayout(1,0);
				}
					break;
				case NO_NETWORK:
					Toast.makeText(mActivity, R.string.nonetwork, Toast.LENGTH_LONG).show();
					mActivity.finish();
					break;
				default:
					break;
			}
		}
	};


    @Override
    public void onClick(View view) {
		// A tap on the error image hides the error view, shows the loading view and tries the
		// request again.
		if (view.getId() == R.id.errorImage) {
			loadLay.setVisibility(View.VISIBLE);
			mErrorlay.setVisibility(View.GONE);
			initData();
		}
    }
	

	public class DataAsynTask extends AsyncTask<String, Void, ArrayList<LiveItem>>{

		@Override
		protected ArrayList<LiveItem> doInBackground(String... params) {
			String response = "";
			ArrayList<LiveItem> items = null;
			// The only request parameter is type=tv.
			HashMap<String, String> mData = new HashMap<String, String>();
			mData.put("type", "tv");
			response = HttpUtils.getRequest(mActivity, params[0], mData, false);
			if(!TextUtils.isEmpty(response)){
				
				JSONObject base;
				try {
					// A JSON error partway through empties mItems again and null is returned,
					// which shows the error view; a retry then loads anew.
					mItems.clear();
					base = new JSONObject(response);
					// Any msg other than "success" leaves mItems empty and items null, which shows
					// the error view.
					if(base.getString("msg").equals("success")){
						JSONArray mArray = base.getJSONArray("data");
						for(int i=0;i<mArray.length();i++){
							mItems.add(LiveItem.getDataFromJSONObject(mArray.getJSONObject(i)));
						}
						// For example, {"msg":"success","data":[a,b]} leaves two channels in
						// mItems and returns that same list.
						items = mItems;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mItems.clear();
				}
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<LiveItem> result) {
			super.onPostExecute(result);
			if(result!=null&&result.size()>0){
				int selectedIndex = 0;
				// The first channel is shown and given to the player as its info, and the grid
				// starts at index 0.
				mTitle.setText(mItems.get(0).getName());
				mVideoView.setVideoInfo(mItems.get(0).getEpg(),mItems.get(0).getId(),mItems.get(0).getName(),true);
				mCurPlayVideo = mItems.get(0);
				mLiveChannelList.setData(result, selectedIndex);
				// This runs before initok is set below, so it takes the lookup branch only if an
				// earlier setPreSetPlayPos call already set initok.
				if (mPlayingId != null) setPreSetPlayPos(mPlayingId);
				loadLay.setVisibility(View.GONE);
				mErrorlay.setVisibility(View.GONE);
				initok = true;
			}else{
				// Both a null result and an empty one end here, so the next getView or
				// setPreSetPlayPos call loads again.
				initok = false;
				mVideoView.setLoadingVisibiltiy(false);
				loadLay.setVisibility(View.GONE);
				mErrorlay.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, R.string.playfail, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	
	private class ScreemBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pauses when the screen goes off and resumes on ACTION_USER_PRESENT, after the
			// keyguard is dismissed, not when the screen merely turns on.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				if(mVideoView!=null){
					mVideoView.pause();
				}
			}else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
				if(mVideoView!=null){
					mVideoView.resume();
				}
			}
		}
		
	}

}
