/*
 * Builds and drives the on-screen playback controls for a player that implements the nested
 * MediaPlayerControl interface. The controls either come from an XML layout, shown and hidden by
 * toggling visibility, or are inflated into this view and placed in a non-focusable PopupWindow at
 * the anchor given to setAnchorView. setAnchorView picks a small layout (pause, quality, zoom,
 * title) or a full-screen one (progress bar, times, volume bar, stream images). A Handler runs two
 * timed messages: FADE_OUT hides the controls after a timeout, and SHOW_PROGRESS refreshes the
 * progress bar about once a second while they are visible. setMediaPlayer must be called before a
 * full-screen setAnchorView and before any touch, because both read the player.
 */
package com.fenmevik.baseproject.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.interfaces.VideoViewCallback;
import com.fenmevik.baseproject.ui.base.MediaQuality_Pop.onQualityChanged;
import com.fenmevik.utils.ConfigUtils;
import com.yunfan.player.widget.YfCloudPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaController extends FrameLayout implements YfCloudPlayer.OnSeekCompleteListener,
                                                View.OnClickListener,MediaQuality_Pop.onQualityChanged{
/**
 * A view containing controls for a MediaPlayer. Typically contains the
 * "Play/Pause" button and a progress slider. It takes care of
 * synchronizing the controls with the state of the MediaPlayer.
 * <p>
 * The way to use this class is to instantiate it programatically.
 * The MediaController will create a default set of controls
 * and put them in a window floating above your application. Specifically,
 * the controls will float above the view specified with setAnchorView().
 * By default, the window will disappear if it isn't interacted with for a
 * period of time (default 3 seconds).
 */
    private MediaPlayerControl  mPlayer;
    private Context             mContext;
    private PopupWindow         mWindow;
    private View                mAnchor;//视图
    private View                mRoot;
    private SeekBar             mAjustVoidSeekBar;
    private ProgressBar         mProgress;
    private TextView            mEndTime, mCurrentTime;
    /**
     * True while the user drags the progress bar. While it is set, setProgress returns 0 without
     * touching the views and the SHOW_PROGRESS loop stops rescheduling. It is cleared on release
     * and again when the player reports that the seek is complete.
     */
    private AtomicBoolean       mDragging   = new AtomicBoolean();
	private ImageView           mGoBack,mHightStream,mLowStream;    
    private AudioManager        mAM;
    private ImageButton         mPauseButton, mZoomButtom;
    /**
     * Auto-hide delay in milliseconds, used by show() and after seek, volume and key gestures.
     */
    private static final int    sDefaultTimeout = 3000;
    private static final int    FADE_OUT    = 1;
    private static final int    SHOW_PROGRESS = 2;
        
    /**
     * Duration read at the last setProgress, cached here for the seek listeners, which scale the
     * 0–1000 bar value by it.
     */
    private long                mDuration;
    /**
     * Set by show, cleared by hide and by the popup's dismiss listener.
     */
    private boolean             mShowing;
    private boolean             mInstantSeeking = true;
    /**
     * True only for the XML constructor. It selects visibility toggling instead of the popup
     * window in show and hide.
     */
    private boolean             mFromXml = false;
    //画质布局
    private TextView            mChangeQuality = null;
    //是否显示层(是否眼巴巴等待着电视台挑选中)
    private boolean             mIsPauseShowBroadcast = false;
    //视频回调
    private VideoViewCallback   mCallback = null;
    /**
     * Last quality index chosen through onChange. It is passed to the picker so the picker
     * highlights the current entry.
     */
    private int                 mCurrentIndex = 0;
    private onQualityChanged    mChangeQualityCallback = null;
    /**
     * Volume level as this controller tracks it. It is seeded from the system music stream when
     * the full-screen layout is built, then changed by the volume bar and the volume keys.
     */
    public int  mCurrentSoundSize;
    //视频名称
    private TextView mFileName;
    private String mTitle;
    private boolean                   mFullScreem;
    private int                  mAnimStyle;
    private MediaQuality_Pop   mQualityWindow;
    //全屏界面
    private Activity                mMainPlayer;
    
    /**
     * Inflated from XML, the view itself is the controller root. Its children are wired in
     * onFinishInflate once inflation has finished, and no popup window is created.
     */
    public MediaController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mRoot = this;
        mFromXml = true;
        initController(context);
    }
    
    public MediaController(Context context) {
        super(context);
        mContext=context;
        // Controllers built in code always get a floating window, created here.
        if (!mFromXml && initController(context))
            initFloatingWindow(); 
        // The context must be an Activity; the fade-out handler sets the full-screen flag on its
        // window.
        mMainPlayer = (Activity)context;
    }
    public void setCallback(VideoViewCallback callback)
    {
        mCallback = callback;
    }
    
    /**
     * Same as the single-argument constructor, but it presets the layout mode; setAnchorView
     * overwrites that mode later.
     */
    public MediaController(Context context,boolean isFullScreem) {
        super(context);
        mFullScreem = isFullScreem;
        mContext=context;
        if (!mFromXml && initController(context))
            initFloatingWindow();
        
        mMainPlayer = (Activity)context;
        
    }
    public boolean isFullScreem() {
        return mFullScreem;
    }

    public void setFullScreem(boolean isFullScreem) {
        this.mFullScreem = isFullScreem;
    }
    
    /**
     * Caches the audio service used for volume and muting, and always returns true.
     */
    private boolean initController(Context context) {
        mContext=context;
        mAM = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        // Only the XML constructor sets mRoot before inflation finishes, so only that path wires
        // the small-layout controls here.
        if (mRoot != null) {
            initControllerView(mRoot);
            
        }
    }
    
    /**
     * Not focusable, so key events stay with the underlying activity. Dismissing it, also by a
     * touch outside, records the controls as hidden and dismisses any open quality picker so the
     * picker is never left floating alone.
     */
    private void initFloatingWindow() {
        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            	mShowing = false;
            	//关掉画质popwindow
            	if(mQualityWindow!=null&&mQualityWindow.isShowing()){
                	mQualityWindow.dismiss();
                }
            }
        });
    }
    /**
     * 画质选择
     */
    private void initQualityWindow(){
    	// The picker is created on first use. On each call it then re-highlights the current index
    	// and, if not already open, is shown centred above the quality button. Example: button
    	// left edge 300, width 100, picker width 150 and height 120 (set by MediaQuality_Pop) give
    	// x = 300 - 75 + 50 = 275 and y = button top - 120.
    	if(mQualityWindow==null){
    		mQualityWindow = new MediaQuality_Pop(mContext);
    		mQualityWindow.setFocusable(true);
    		mQualityWindow.setOutsideTouchable(true);
    		// The controller receives the picked index through its own onChange.
    		mQualityWindow.setQualityCallback(this);
    	}
    	mQualityWindow.setSelected(mCurrentIndex);
    	int[] mlocation = new int[2];
    	Rect rct = new Rect();
    	mChangeQuality.getLocalVisibleRect(rct);
    	mChangeQuality.getLocationOnScreen(mlocation);
    		
    	mQualityWindow.setAnimationStyle(mAnimStyle);
    	if(!mQualityWindow.isShowing())
    		mQualityWindow.showAtLocation(mAnchor,Gravity.NO_GRAVITY,
    			mlocation[0] - mQualityWindow.getWidth()/2+mChangeQuality.getWidth()/2, 
    			mlocation[1]-mQualityWindow.getHeight());
    	Log.e("pop", (mlocation[0] - mChangeQuality.getWidth()/2)+"---"+mlocation[0]+"----"+mChangeQuality.getWidth());
    }
    /**
     * Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     * @param view The view to which to anchor the controller when it is visible.
     * @param fullScreem Whether to use the full screen controller layout.
     */
    public void setAnchorView(View view,int height,boolean fullScreem,boolean isTv) {
        mAnchor = view;
        mFullScreem = fullScreem;
        // Controllers built in code rebuild their content on every call. Old children are removed,
        // one of the two layouts is inflated into this view, and the view becomes the popup's
        // full-width content.
        if (!mFromXml) {
        	removeAllViews();
        	if(!fullScreem){
        		mRoot = makeControllerView();
        		initControllerView(mRoot);
        		// The small layout has no back or stream buttons, so these getters return null
        		// after switching to it.
        		mGoBack = null;
        		mHightStream = null;
        		mLowStream = null;
        	}else{
        		// Full-screen setup reads the player's stream state, so setMediaPlayer must
        		// already have been called.
        		mRoot = makeFullControllerView();
        		initFullControllerView(mRoot,isTv);
        	}
        	mWindow.setContentView(mRoot);
        	mWindow.setWidth(LayoutParams.MATCH_PARENT);
        	mWindow.setHeight(LayoutParams.WRAP_CONTENT);
        }
        // A non-zero height overrides the height of the small_controller bar in whichever layout
        // is now inflated; 0 keeps the layout's own height.
        if(height != 0){
        	RelativeLayout controllerRoot= (RelativeLayout) mRoot.findViewById(R.id.small_controller);
        	//设置控制栏高度
    		LayoutParams lp = (LayoutParams) controllerRoot.getLayoutParams();
    		lp.height =height;
    		controllerRoot.setLayoutParams(lp);
        }
       
    }
    /**
     * Initialize the full screen view components and add event listeners.
     */
    @SuppressLint("WrongViewCast")
	private void initFullControllerView(View v,boolean isTv) {
    	// Wires the full-screen layout: the pause button, the progress bar and times, the title,
    	// the back button, a volume bar seeded from the music stream, and high/low stream images
    	// that reflect the player's current choice.
    	mPauseButton = (ImageButton) v.findViewById(R.id.play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        
        mProgress = (ProgressBar) v.findViewById(R.id.PlaybackProgressBar);
        mEndTime  = (TextView) v.findViewById(R.id.mediacontroller_time_total);
        mCurrentTime= (TextView) v.findViewById(R.id.mediacontroller_time_current);
        
        // On TV the progress bar and times are hidden and get no seek listener; the refresh loop
        // still writes to them off screen.
        if(isTv){
            mProgress.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            mCurrentTime.setVisibility(View.GONE);
        }else{
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
                if (mProgress instanceof SeekBar) {
                    SeekBar seeker = (SeekBar) mProgress;
                    seeker.setOnSeekBarChangeListener(mSeekListener);
                    seeker.setThumbOffset(1);
                }
                // The bar runs on a 0–1000 scale, and setProgress and the seek listener convert
                // positions to and from it.
                mProgress.setMax(1000);
                setInstantSeeking(true);
                
            }
        }
    	
        mFileName = (TextView) v.findViewById(R.id.video_title);
        mGoBack = (ImageView) v.findViewById(R.id.goback);
        
        mAjustVoidSeekBar= (SeekBar)v.findViewById(R.id.voiceProgressBar);
        int max  = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int progress = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Seeding the tracked volume lets the volume keys step from the real current level.
		mCurrentSoundSize = progress;
		setAjustProperty(mAjustVoidSeekBar,max,progress);
		mAjustVoidSeekBar.setProgress(progress);
		
		// Looked up on this view rather than on v; both hold the same children because the layout
		// was inflated into this view.
		mHightStream = (ImageView) findViewById(R.id.hight_stream);
        mLowStream = (ImageView) findViewById(R.id.low);
        
        if(this.mPlayer.isHightSteam()){
    		mHightStream.setImageResource(R.drawable.hight_stream_selected);
    		mLowStream.setImageResource(R.drawable.low_stream_noraml);
    	}else{
    		mLowStream.setImageResource(R.drawable.low_stream_selected);
    		mHightStream.setImageResource(R.drawable.hight_stream_noraml);
    	}
    	// Without a high stream, only the low option stays visible.
    	if(!this.mPlayer.hasHightSteam()){
    		mHightStream.setVisibility(View.GONE);
    	}
	}

    public ImageView getHightStream(){

    	return mHightStream!=null?mHightStream:null;
    }
    public ImageView getLowStream(){
    	return mLowStream!=null?mLowStream:null;
    }

	/**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.全屏包含进度条等
     */
    protected View makeFullControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//将进度布局取出
		// Inflating with this as root attaches the layout, so the returned root is this controller
		// itself.
		return inflate.inflate(R.layout.full_screem_controller, this);
    }
    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.小屏
     */
    protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflate.inflate(R.layout.mediacontroller, this);
    }
    
  //小屏
    private void initControllerView(View v) {
        // Wires the small layout. It has no progress bar, so mProgress is cleared and the
        // SHOW_PROGRESS loop does nothing for it.
        mPauseButton = (ImageButton) v.findViewById(R.id.mediacontroller_play_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        //画质
        mChangeQuality = (TextView) v.findViewById(R.id.mediacontroll_change_quality);
        if(mChangeQuality != null){
        	mChangeQuality.setOnClickListener(this);
        }
        mProgress = null;
        mFileName = (TextView) v.findViewById(R.id.mediacontroller_file_name);
        mZoomButtom = (ImageButton) v.findViewById(R.id.zoomout);
        
    }
    public ImageButton getZoomView(){
    	
    	return mZoomButtom!=null?mZoomButtom:null;
    }
    public ImageView getGobackView(){
    	
    	return mGoBack!=null?mGoBack:null;
    }
    
    
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Refreshes the pause icon at once; before any layout exists, updatePausePlay returns
        // without reading the player.
        updatePausePlay();
    }

    /**
     * Control the action when the seekbar dragged by user
     * @param seekWhenDragging True mutes the stream while dragging
     */
    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }
    
    
    /**
     * Show the controller on screen. It will go away
     * automatically after 3 seconds of inactivity.
     */
    public void show() {
        show(sDefaultTimeout);
    }
    
    public void setFileName(String path){
    	// The title is stored and shown only if a title view already exists; a later layout
    	// rebuild does not re-apply it.
    	mTitle = path;
    	if(mFileName != null){
    	    mFileName.setText(mTitle);
    	}
    }
    
    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    private void disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     * @param timeout The timeout in milliseconds. Use 0 to show
     * the controller until hide() is called.
     */
    @SuppressWarnings("deprecation")
	public void show(int timeout) {
    
        // Only the first show while hidden places the controls. The anchor must be attached (have
        // a window token); otherwise nothing appears, but the timers below are still reset.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            if (mFromXml) {
            	setVisibility(View.VISIBLE);
            } else {
            	int[] location = new int[2];
            	mAnchor.getLocationOnScreen(location);
        		// The rectangle has zero height, so the popup's top-left corner lands on the
        		// anchor's top-left corner on screen.
        		Rect anchorRect = new Rect(
        				location[0], location[1], 
        				location[0] + mAnchor.getWidth(), location[1]
        				);
        		mWindow.setAnimationStyle(mAnimStyle);
        		if(!mWindow.isShowing())
        			mWindow.showAtLocation(mAnchor,Gravity.NO_GRAVITY, anchorRect.left, anchorRect.bottom);
       
            }
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        updatePausePlay();
        

        // cause the progress bar to be updated even if mShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        if(mFullScreem){
        	// Only full-screen layouts have a progress bar to refresh.
        	mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        // A non-zero timeout restarts the fade countdown; 0 only cancels it, so the controls stay
        // until hide().
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        } else {
            mHandler.removeMessages(FADE_OUT);
        }
       
    }
    /**
     * 设置触摸时是否不论播放状态都切换显示/隐藏
     * @param isHasBroadcast
     */
    public void setPauseShowBroadcast(boolean isHasBroadcast){
    	mIsPauseShowBroadcast = isHasBroadcast;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Default mode: while playing, a tap toggles (hide, or show for 3 s); while paused, it
        // shows with no timeout so the controls stay up. With mIsPauseShowBroadcast set, a tap
        // simply toggles with the default timeout whatever the play state.
        if (!mIsPauseShowBroadcast) {
            if (isShowing() && mPlayer.isPlaying()) {
                hide();
            } else if (!mPlayer.isPlaying()) {
                show(0);
            } else {
                show();
            }
        } else {
            if (isShowing()) {
                hide();
            } else {
                show();
            }
        }
        
        return super.onTouchEvent(ev);
    }
    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            // Dismissing the popup also runs its dismiss listener, which closes the quality
            // picker. An IllegalArgumentException from dismiss is ignored so the state below is
            // still reset.
            try {
                if (mFromXml)
                	setVisibility(View.GONE);
                else
                    mWindow.dismiss();
            } catch (IllegalArgumentException ex) {
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();
        }
    }

    public interface OnShownListener {
        public void onShown();
    }
    
    public interface OnHiddenListener {
        public void onHidden();
    }

    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }
    
    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }
    
    /**
     * Created with no looper argument, so it runs on the thread that built the controller; both
     * messages touch views, so that must be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    // After hiding, full-screen mode re-applies the activity's FLAG_FULLSCREEN so
                    // the status bar is hidden again.
                    if(mFullScreem){
                    	mMainPlayer.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                                					WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
                case SHOW_PROGRESS:
                    if (mProgress != null) {
						pos = setProgress();
						// It reschedules only while visible and not dragging, timed to land on the
						// next whole second of position. At 12340 the delay is 1000 - 340 = 660,
						// so the next refresh reads about 13000. Stopping here ends the loop until
						// show or onSeekComplete posts again.
						if (!mDragging.get() && mShowing) {
							msg = obtainMessage(SHOW_PROGRESS);
							sendMessageDelayed(msg, 1000 - (pos % 1000));
							updatePausePlay();
						}
                    }
                    break;
            }
        }
    };

    /**
     * 默认的暂停,继续监听
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging.set(true);
            // A one-hour timeout keeps the controls up for the whole drag, and the refresh loop is
            // stopped so it cannot move the thumb under the finger.
            show(3600000);
            // 停止刷新进度
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking) {
            	// With instant seeking on, music is muted during the drag; onStopTrackingTouch
            	// unmutes it in every case.
            	mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags update the time label here; programmatic updates come from
            // setProgress, which sets the label itself.
            if (!fromuser) {
            	
                return;
            }else{
            	// Maps the 0–1000 bar value to a position: duration 200000 and progress 250 give
            	// 50000.
            	long newposition = (mDuration * progress) / 1000L;
            	String time = ConfigUtils.getFormatTime(mContext, newposition);

            	if (mCurrentTime != null)
            		mCurrentTime.setText(time);
            }
        	
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging.set(false);
            // Seeks with the duration cached at the last refresh. In full-screen mode, the show
            // call that follows also restarts the refresh loop.
            mPlayer.seekTo((mDuration * bar.getProgress()) / 1000L);
            show(sDefaultTimeout);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    };

    private long setProgress() {
        // Returns 0 without touching any view when there is no player or a drag is in progress;
        // otherwise it returns the player's current position.
        if (mPlayer ==null || mDragging.get())
        {
            return 0;
        }
        
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                // Example: position 30000 of duration 120000 gives 250 on the 0–1000 bar. A
                // duration of 0 or less leaves the bar where it was.
                mProgress.setProgress( (int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // A buffer percentage of 0–100 times 10 fits the same 0–1000 scale.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // Cached even when it is 0 or negative; the seek listeners multiply by it.
        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText("/"+ConfigUtils.getFormatTime(mContext,mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(ConfigUtils.getFormatTime(mContext,position));
        
        return position;
    }

    /**
     * 根据播放状态更新暂停/播放图标
     */
    public void updatePausePlay() {
        // Needs both a layout and the pause button; when either is missing it returns before
        // reading the player. The full-screen and small layouts use separate drawables for the
        // same state.
        if (mRoot == null || mPauseButton == null)
            return;

        if (mPlayer.isPlaying()) {			
			if (mFullScreem) {
				mPauseButton.setImageResource(R.drawable.pause);
			} else {
				mPauseButton.setImageResource(R.drawable.main_btn_pause);
			}
        } else {
        	if (mFullScreem) {
				mPauseButton.setImageResource(R.drawable.play);
			} else {
				mPauseButton.setImageResource(R.drawable.main_btn_play);
			}
        }
    }

    private void doPauseResume() {
        // The callback is told before the player changes state, and then the icon is refreshed
        // from the player's new state.
        if (mPlayer.isPlaying()) {
        	if(mCallback != null)
        		mCallback.onVideoPause();
            mPlayer.pause();
           
        } else {
        	if(mCallback != null)
        		mCallback.onVideoResume();
            mPlayer.start();
        }
        updatePausePlay();
    }
  
    
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        // Runs after enabling, so a player that cannot pause keeps its pause button disabled.
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    //音量
    private void setAjustProperty(SeekBar seekBar, int max, int progress) {

        // The volume bar uses the stream's own index range. A touch holds the controls open and
        // release restarts the 3 s fade. Only user changes write the system volume (with no UI
        // flag) and update mCurrentSoundSize.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	MediaController.this.show(sDefaultTimeout);
            }
            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				MediaController.this.show(0);
			}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	if(fromUser){
            		mCurrentSoundSize = progress;
            		mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
            	}
            }
        });
    }
    
    /**
     * Contract the player implements. getCurrentPosition, getDuration and seekTo must share one
     * time unit, since the bar arithmetic mixes them.
     */
    public interface MediaPlayerControl {
        void    start();
        void    pause();
        long getDuration();
        long getCurrentPosition();
        void    seekTo(long pos);
        boolean isPlaying();
        int     getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isHightSteam();
        boolean hasHightSteam();
    }
   
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys are handled only once a volume bar exists, which is after a full-screen
		// layout. Each press steps the tracked level by 1 within 0..max, plays the system feedback
		// sound, syncs the bar and re-shows the controls, and the event is consumed. Other keys go
		// to the default handling.
		if (mAjustVoidSeekBar != null && mAM != null) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mCurrentSoundSize < mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					mCurrentSoundSize += 1;
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentSoundSize, AudioManager.FLAG_PLAY_SOUND);
				}
				show(sDefaultTimeout);
				mAjustVoidSeekBar.setProgress(mCurrentSoundSize);
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mCurrentSoundSize > 0) {
					mCurrentSoundSize -= 1;
					mAM.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentSoundSize, AudioManager.FLAG_PLAY_SOUND);
				}
				show(sDefaultTimeout);
				mAjustVoidSeekBar.setProgress(mCurrentSoundSize);
				break;

			default:
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;

	}

	public void setActivity(Activity mMainActivity) {
		// This activity's window receives FLAG_FULLSCREEN on each full-screen fade-out.
		this.mMainPlayer = mMainActivity;
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the quality button is routed here; it opens the picker or refreshes its highlight.
		if (id == R.id.mediacontroll_change_quality) {
			initQualityWindow();
		}
	}
	public void setonQualityChange(onQualityChanged item){
		this.mChangeQualityCallback = item;
	}

	@Override
	public void onChange(int index) {
		// Remembers the choice for the next time the picker opens, labels the button (index 0 low,
		// any other index high), then forwards the index to the outside listener if one is set.
		mCurrentIndex = index;
		if(index == 0){
			mChangeQuality.setText(getResources().getString(R.string.low_quality));
		}else{
			mChangeQuality.setText(getResources().getString(R.string.high_quality));
		}
		if(mChangeQualityCallback != null){
			mChangeQualityCallback.onChange(index);
		}
	}
	
    @Override
    public void onSeekComplete(YfCloudPlayer arg0) {
        // Called by the player when a seek finishes. It clears the drag flag and resumes the
        // progress refresh one second later.
        mDragging.set(false);
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
    }
   
}
