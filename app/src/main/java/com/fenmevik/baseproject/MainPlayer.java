/*
 * Plays the video of a news item passed in the launching intent, and can run a sequence of front
 * ads before it plus a pause ad while it is paused. The news video plays in a VideoPlayView. Ads
 * use a separate MediaPlayer drawn on a SurfaceView for video ads, or an ImageView for image ads,
 * with a countdown driven by a Timer that re-posts mRunnableTimer. UI changes go through the
 * mEventHandler message loop: GO_PLAY starts the news video, STOP_BROADCAST ends the ad stage, and
 * message 200 advances to the next ad. The mIsLoadOK flag decides whether lifecycle and timer code
 * acts on the ad player or on the video view.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.interfaces.VideoViewCallback;
import com.fenmevik.baseproject.ui.base.MediaController;
import com.fenmevik.baseproject.ui.base.VideoPlayView;
import com.fenmevik.common.data.BroadCastInfo;
import com.fenmevik.common.data.BroadCastItem;
import com.fenmevik.utils.HttpUtils;
import com.fenmevik.utils.TelInfo;
import com.fenmevik.utils.Timer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for the ad MediaPlayer's completion, buffering, prepared, info and error
 * events, for the ad SurfaceView's holder, for clicks on the ad views, and as the
 * VideoViewCallback given to the media controller.
 */
public class MainPlayer extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,VideoViewCallback,MediaPlayer.OnInfoListener,MediaPlayer.OnErrorListener
{
    public static final String TAG = "MainPlayer";
    /**
     * Message codes handled by mEventHandler. Several of them (GET_HOT_DATA_OK, REFRESH_ERROR,
     * UPDATE_APP, NO_TELL, NO_SEARCH_RESULT, SHOW_MORE, SHOW_ORDER_TIP) reach a case that does
     * nothing, and the raw codes 9, 10 and 200 are handled alongside them.
     */
    protected static final int VIDEO_ERROR = 11;
    protected static final int GET_HOT_DATA_OK = 0;
    protected static final int GET_MAIN_DATA_OK = 1;
    protected static final int NO_SEARCH_RESULT = 4;
    protected static final int GO_PLAY = 7;
    protected static final int REFRESH_ERROR = 8;
    protected static final int UPDATE_APP = 6;
    protected static final int NO_TELL = 3;
    /**
     * time to show order tip
     */
    public static final int SHOW_ORDER_TIP = 21;
    protected static final int INIT_OTHER_INFO = 27;
    protected static final int NO_NETWORK = 20;
    public static final int SHOW_MORE = 5;
    /**
     * 取消Toast
     */
    private static final int DISS_TOAST = 23;
    /**
     * push播放退出到主页面
     */
    protected static final int PUSH_EXIT = 24;

    /**
     * Read from the "isPush" intent extra in initViews. When true, the error and exit paths start
     * UserLoginActivity in a cleared task instead of just finishing.
     */
    private Boolean isPush = false;
    // 播放控制
    private MediaController mMediaController = null ;

    /**
     * Surface for video ads. surfaceCreated and surfaceChanged attach mPlayer to it and start
     * playback there.
     */
    private SurfaceView mBroadCastView = null;
    // 播放工具
    private MediaPlayer mPlayer = null;

    private VideoPlayView mVideoView;

    /**
     * Loading views toggled by setPlayViewVisiable and also handed to the video view through
     * setLoadingView.
     */
    private LinearLayout mLoadLay = null;
    private FrameLayout mImageLoadingLay = null;

    // 广告解套
    private RelativeLayout mBraodParentLay = null;
    
    // 是否在播放中遇到新打开速果页
    private boolean mIsPauseMode = false;
    
    private LinearLayout mBroadTimeLay = null;
    /**
     * Shows the remaining ad seconds, set from UPDATE_BROADCAST messages and from
     * setPlayViewVisiable(1).
     */
    private TextView mBroadLastSecontTV = null;
    /**
     * Shared by image-type front ads and the pause ad. Its size is computed from the screen height
     * in initViews.
     */
    private ImageView mPauseBroadCastImageView = null;
    private ImageView mBroadCastDetailImageView = null;
    private ImageView mPauseBroadCastCloseImageView = null;
    
    /**
     * Stays null until DataAsynTask.onPostExecute stores the parsed ad data. For that reason most
     * ad code checks it before use.
     */
    private BroadCastInfo broadcastInfo = null;
    /**
     * broadcastType of the current front ad. A value of 2 means a video ad played through mPlayer;
     * any other value is shown as an image and counted one second per tick.
     */
    private int type = 2;
    /**
     * Tick interval in milliseconds for the countdown: 100 for video ads, 1000 for image ads. It
     * is set in playFrontBroadCast before the timer is started.
     */
    private int delayTime = 100;// 调用Runbable延迟时间
    private boolean mIsCanSendPause = true;// 是否能发送请停播放暂停广告

    /**
     * Index into broadcastInfo.frontBroadcast of the ad now playing. onCompletion increments it,
     * and message 200 plays the ad at the new index.
     */
    private int mFrontPlayIndex = 0;
    /**
     * Static, so all instances share one field, and each call to initViews replaces it with a
     * handler bound to the newest activity.
     */
    private static Handler mEventHandler;
    private int mCurrentMode = 0;
    
    // 新闻
    private NewsDetail mNewsDetail;

    /**
     * Screen-bright wake lock, held between onResume and onStop through setWake.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Receiver for screen-off and user-present broadcasts. It is registered in onResume and
     * unregistered in onDestroy.
     */
    private ScreemBroadcast mScreemBroadcast;

    /**
     * Set by messages 9 (enter full screen) and 10 (leave full screen).
     */
    private boolean mIsFullScreem;
    
    /**
     * Built in onCreate as the CDN prefix plus a video path, and replaced by the intent's data
     * string in onNewIntent. GO_PLAY plays nothing while it is null.
     */
    private String mPath;// 新闻视频地址

    private boolean mIsHasBroadcast = false; // 广告状态：true有新闻广告 false没有新闻广告；
    private boolean mIsPausePlay = false; // 暂停：true新闻暂停 false新闻播放；
    
    // Timer 控制广告倒计数播放
    private Timer mTimer = null;
    /**
     * Once false, later ad starts call resumeUpdateTime instead of startTime. onInfo and onResume
     * also touch the timer only after this has turned false.
     */
    private boolean mIsStartTimer = true;// 定时器尚未启动
    /**
     * Seconds of ad time already played across the whole front sequence. countTimer compares it
     * with broadcastInfo.totalDuration.
     */
    private int mPlayBroadDuration = 0;
    /**
     * Set true by GO_PLAY or GET_MAIN_DATA_OK. From then on, countTimer and STOP_BROADCAST do
     * nothing, and onPause, onResume and clicks act on mVideoView instead of the ad player.
     */
    protected boolean mIsLoadOK; //加载成功
    

    private static final int STOP_BROADCAST = 30;
    private static final int UPDATE_BROADCAST = 31;
    
    /**
     * Each run calls countTimer, which schedules this runnable again while time remains, so
     * together they form the countdown loop.
     */
    private Runnable mRunnableTimer = new Runnable() {
        public void run() {
            countTimer();
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);// 取消标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Creates mEventHandler and the views, so it must run before the messages sent below and
        // before setPlayViewVisiable touches the layouts.
        initViews();
        setPlayViewVisiable(0);
        
        // Requires a NewsDetail under "data"; the next line dereferences it without a null check.
        mNewsDetail = (NewsDetail) getIntent().getSerializableExtra("data");
        
        if(mNewsDetail.getVideos() != null && mNewsDetail.getVideos().size() != 0){  // 新闻有视频
            
            // With exactly one video, entry 0 is used; with two or more, entry 1 is used. For
            // example, three videos play getVideos().get(1).
            if(mNewsDetail.getVideos().size() == 1){
                mPath = mNewsDetail.getVideo_cdn()+mNewsDetail.getVideos().get(0).getPath();
            }else{
                mPath = mNewsDetail.getVideo_cdn()+mNewsDetail.getVideos().get(1).getPath();
            }
            // Ads are switched off for this path: the ad layer is hidden and GO_PLAY is queued.
            // The handler runs it after onCreate returns.
            mIsHasBroadcast = false;
            mBraodParentLay.setVisibility(View.GONE);
            mEventHandler.sendEmptyMessage(GO_PLAY);
        }else{
            // A news item with no videos shows the error toast, then finishes or returns to the
            // login screen, depending on isPush.
            mEventHandler.sendEmptyMessage(VIDEO_ERROR);
        }
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sums playDuration of the ads before mFrontPlayIndex. It returns 0 when there is no ad data
     * or the index is past the list. Example: durations 5, 10 and 15 with index 2 give 15.
     */
    private int countPreLongTime()
    {
        int res = 0;
        if (broadcastInfo != null && mFrontPlayIndex < broadcastInfo.frontBroadcast.size()) {
            for (int i = 0; i < mFrontPlayIndex; i++) {
                res += broadcastInfo.frontBroadcast.get(i).playDuration;
            }
        }
        
        return res;
    }
    
    /**
     * Runs on every tick. Once the news video is loaded, it stops rescheduling, which ends the
     * loop. It also stops when broadcastInfo is null.
     */
    private void countTimer() {
        if(!mIsLoadOK){
            if (broadcastInfo != null) {
                // For a video ad, elapsed time comes from the finished ads plus the player
                // position. Example: index 1, first ad 5 s, position 3400 ms gives 5 + 3 = 8. If
                // the player is not playing, the value is unchanged but the timer is still
                // rescheduled.
                if (type == 2) {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayBroadDuration = countPreLongTime() + mPlayer.getCurrentPosition() / 1000;
                    }
                } else {
                    // For an image ad, each 1000 ms tick adds one second.
                    mPlayBroadDuration ++;
                }
                Log.e("mPlayBroadDuration", mPlayBroadDuration+"");
                // When elapsed time reaches the total, the ad stage ends. Otherwise, the remaining
                // seconds are posted to the label and the next tick is scheduled. Example: total
                // 30, elapsed 8 posts 22.
                if (mPlayBroadDuration >= broadcastInfo.totalDuration) {
                    mEventHandler.sendEmptyMessage(STOP_BROADCAST);
                } else {
                    Message msg = new Message();
                    msg.what = UPDATE_BROADCAST;
                    msg.obj = (broadcastInfo.totalDuration - mPlayBroadDuration);
                    mEventHandler.sendMessage(msg);
                    
                    mTimer.startTime(mRunnableTimer, delayTime);
                }
            }
        }
    }
    
    /**
     * Maps the JSON keys href, adtype, src, end, duration and start onto the item. org.json
     * getString and getInt throw JSONException when a key is missing, so a single incomplete entry
     * stops the whole parse in DataAsynTask.
     */
    public BroadCastItem getCategoryItems(JSONArray obj, int i) throws JSONException
   {
        JSONObject jsonObjj = (JSONObject) obj.opt(i);
        BroadCastItem c = new BroadCastItem();
        c.clickGotoUrl = jsonObjj.getString("href");
        c.broadcastType = jsonObjj.getInt("adtype");
        c.contentUrl = jsonObjj.getString("src");
        c.endBackSendUrl = jsonObjj.getString("end");
        c.playDuration = jsonObjj.getInt("duration");
        c.startBackSendUrl = jsonObjj.getString("start");
        return c;
    }
    
    /**
     * Same mapping for a single object; DataAsynTask uses it for the pause ad.
     */
    public BroadCastItem getCategoryItems(JSONObject jsonObjj) throws JSONException
    {
        BroadCastItem c = new BroadCastItem();
        c.clickGotoUrl = jsonObjj.getString("href");
        c.broadcastType = jsonObjj.getInt("adtype");
        c.contentUrl = jsonObjj.getString("src");
        c.endBackSendUrl = jsonObjj.getString("end");
        c.playDuration = jsonObjj.getInt("duration");
        c.startBackSendUrl = jsonObjj.getString("start");
        return c;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Frees the current video before the path is replaced. getIntent() still returns the
        // launch intent, because setIntent is not called, and no GO_PLAY is sent from here.
        mVideoView.releaseAll();
        mPath = intent.getDataString();

        intent.getSerializableExtra("data");
        super.onNewIntent(intent);
    }


    private void initViews()
    {
        mEventHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case GET_HOT_DATA_OK:
                        break;
                    // Marks loading done and chains into GO_PLAY.
                    case GET_MAIN_DATA_OK:
                        mIsLoadOK = true;
                        sendEmptyMessage(GO_PLAY);
                        break;
                    case GO_PLAY:
                        // Set before anything else, so the countdown and STOP_BROADCAST stop
                        // acting on ad state from this point on.
                        mIsLoadOK = true;
                        Log.e("goplay","goplay");
                        if(mPath != null){
                            findViewById(R.id.empty).setVisibility(View.GONE);  // 标题界面
                            // State 2 hides the loading views, the ad layer, the ad surface and
                            // the countdown.
                            setPlayViewVisiable(2);  // 播放界面
                            if(mIsHasBroadcast){
                                mVideoView.setPauseAndShowBroadcast(true);
                            }
                            // The video view takes a list of paths; here it holds only the single
                            // news path, together with the news id and title.
                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(mPath);
                            mVideoView.setVideoInfo(paths, mNewsDetail.getId(),mNewsDetail.getTitle(), false);
                            findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        }
                        break;
                    // Enter full screen. The orientation change waits 80 ms. Levels above
                    // GINGERBREAD get sensor landscape, older ones fixed landscape.
                    case 9:  // 全屏
                        mIsFullScreem = true;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                } else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                mVideoView.setVideoLayout(4, -1.0F);
                            }
                        }, 80L);
                        break;
                    // Leave full screen. This returns to portrait and clears the FLAG_FULLSCREEN
                    // set in onCreate, so the status bar shows again.
                    case 10:  // 退出全屏
                        mIsFullScreem = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        mVideoView.setVideoLayout(1, 0.0F);
                        break;
                    case REFRESH_ERROR:
                        break;
                    case UPDATE_APP:
                        
                        break;
                    case NO_TELL:
                        
                        break;
                    case NO_SEARCH_RESULT:
                        
                        break;
                    case VIDEO_ERROR:
                        Toast.makeText(MainPlayer.this,R.string.video_error, Toast.LENGTH_LONG).show();
                        // For push launches, NEW_TASK with CLEAR_TASK makes UserLoginActivity the
                        // root of a fresh task, which clears this activity too. Otherwise finish
                        // returns to the previous screen.
                        if(isPush){
                            Intent itn = new Intent(MainPlayer.this,UserLoginActivity.class);
                            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(itn);
                        }else{
                            finish();
                        }
                        break;
                    // Same exit rule as VIDEO_ERROR, with the no-network toast. onResume posts
                    // this when the network is down.
                    case NO_NETWORK:
                        Toast.makeText(MainPlayer.this,R.string.nonetwork, Toast.LENGTH_LONG).show();
                        if(isPush){
                            Intent itn = new Intent(MainPlayer.this,UserLoginActivity.class);
                            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(itn);
                        }else{
                            finish();
                        }
                        break;
                    case SHOW_MORE:
                        
                        break;
                    case SHOW_ORDER_TIP:

                        break;
                    // Same exit rule as VIDEO_ERROR, without a toast.
                    case PUSH_EXIT:
                        if(isPush){
                            Intent itn = new Intent(MainPlayer.this,UserLoginActivity.class);
                            itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(itn);
                        }else{
                            finish();
                        }
                        break;
                        
                    case STOP_BROADCAST:
                        // Ignored once the news video has started. Otherwise it stops a playing ad
                        // and switches to the news video.
                        if(!mIsLoadOK){
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            
                            Log.e("STOP_BROADCAST","STOP_BROADCAST");
                            
                            mEventHandler.sendEmptyMessage(GO_PLAY);
                        }
                        break;
                        
                    case UPDATE_BROADCAST:
                        // msg.obj holds the remaining seconds computed in countTimer.
                        mBroadLastSecontTV.setText("" + msg.obj);
                        break;
                    // Posted by onCompletion one second after an ad ends. It shows the loading
                    // state, then plays the ad at mFrontPlayIndex, which onCompletion has already
                    // incremented.
                    case 200:
                        setPlayViewVisiable(0);
                        playFrontBroadCast(mFrontPlayIndex);
                        break;
                    default:
                        break;
                }
            }
        };

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright. ON_AFTER_RELEASE lets it stay on
        // briefly after release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, MainPlayer.TAG);

        mVideoView = (VideoPlayView) findViewById(R.id.surface_view);
        // Read here, before onCreate reads "data", and passed on to the video view.
        isPush = this.getIntent().getBooleanExtra("isPush", false);
        mVideoView.setIsPush(isPush);
        mLoadLay = (LinearLayout) findViewById(R.id.video_loading);
        mImageLoadingLay = (FrameLayout) findViewById(R.id.video_remark);
        
        mBraodParentLay = (RelativeLayout) findViewById(R.id.broad_lay);
        mBraodParentLay.setOnClickListener(this);
        mBroadLastSecontTV = (TextView) findViewById(R.id.broadcast_last_second);
        mBroadTimeLay = (LinearLayout) findViewById(R.id.broad_time_lay);

        mBroadCastView = (SurfaceView) findViewById(R.id.broadcastview);
        // Registers this activity for surface events, so the ad player gets its display once the
        // surface exists.
        mBroadCastView.getHolder().addCallback(this);

        // Ad player with all five listeners. A player recreated in playFrontBroadCast gets only
        // the completion and prepared listeners.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);

        mBroadCastDetailImageView = (ImageView) findViewById(R.id.broadcast_detail);
        mPauseBroadCastCloseImageView = (ImageView) findViewById(R.id.broadcast_close);
        mPauseBroadCastCloseImageView.setOnClickListener(this);
        mBroadCastDetailImageView.setOnClickListener(this);

        mPauseBroadCastImageView = (ImageView) findViewById(R.id.broadcastImageView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPauseBroadCastImageView.getLayoutParams();
        // The pause-ad image is sized from the screen height using integer math. Example: a height
        // of 720 px gives 720*16/15 = 768 wide and 720*4/5 = 576 high.
        lp.width = getResources().getDisplayMetrics().heightPixels * 16 / 15;
        lp.height = getResources().getDisplayMetrics().heightPixels * 4 / 5;
        mPauseBroadCastImageView.setLayoutParams(lp);
        mPauseBroadCastImageView.setOnClickListener(this);
        
        
        mMediaController = new MediaController(this);
        // Registers this activity as the controller's callback, through which onVideoPause and
        // onVideoResume arrive.
        mMediaController.setCallback(this);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setActivity(this);
        // Gives the video view the same message loop, so it can post codes such as the full-screen
        // ones handled above.
        mVideoView.setHandler(mEventHandler);
        mVideoView.setLoadingView(mLoadLay, mImageLoadingLay);
        
        mScreemBroadcast = new ScreemBroadcast(mVideoView);

        // 广播定时器
        mTimer = new Timer();
    }

    /**
     * Acquires when asked and not already held; releases when not asked and held. onStop
     * releases the lock and the next onResume acquires it again.
     */
    private void setWake(boolean isNeedWake)
    {
        if (mWakeLock != null)
        {
            if (isNeedWake && !mWakeLock.isHeld())
            {
                mWakeLock.acquire();
            } else if (!isNeedWake && mWakeLock.isHeld())
            {
                mWakeLock.release();
            }
        }
    }

    @Override
    protected void onStop()
    {
        Log.e("onStop","onStop"+":");
        // Releases the wake lock and freezes the ad countdown if an ad is playing. mIsPauseMode
        // lets onResume restart it later.
        setWake(false);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mTimer.pauseUpdateTime();
            mIsPauseMode = true;
        }

        if (mVideoView != null)
        {
            // The video view is stopped and released only if it is playing at this point.
            if (mVideoView.isPlaying())
            {
                mVideoView.stop();
                mVideoView.releaseAll();
            }
        }
        
        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.broad_lay:
                
                // Once the news video runs, a tap toggles the controls. In every case the view's
                // tag is then opened, and goToViewInBrowser does nothing for a null or empty Uri.
                if(mIsLoadOK){
                    mVideoView.toggleMediaControlsVisiblity();
                }
                goToViewInBrowser((Uri)v.getTag());
                break;
            case R.id.broadcast_detail:
                
                break;
            case R.id.broadcastImageView:
                goToViewInBrowser((Uri)v.getTag());
                break;
            case R.id.broadcast_close:
                // Hides the pause-ad layer, but only when ads are switched on.
                if(mIsHasBroadcast){
                    mBraodParentLay.setVisibility(View.INVISIBLE);
                    mBroadCastView.setVisibility(View.GONE);
                    mPauseBroadCastImageView.setVisibility(View.INVISIBLE);
                }
                
                break;

            default:
                break;
        }
    }

    private void goToViewInBrowser(Uri url)
    {
        // Skips null or empty links. Otherwise it starts an ACTION_VIEW intent for the Uri.
        if (url != null && !url.toString().equals("")){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(url);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        // dispatchKeyEvent routes back-key events here, so they finish the activity.
        this.finish();
    }
    
    @Override
    protected void onRestart()
    {
        Log.e("onRestart","onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        Log.e("onDestroy","onDestroy");
        // Teardown order: stop the video, unregister the video view's receiver and the screen
        // receiver, release the video, then stop and release the ad player, then stop, cancel and
        // drop the timer.
        if (mVideoView != null)
        {
            if (mVideoView.isPlaying())
            {
                mVideoView.stop();
            }

            mVideoView.unRegisterReceiver(this);
            unregisterReceiver(mScreemBroadcast);
            mVideoView.releaseAll();
        }
        if(mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mTimer != null) {

            mTimer.stopTime();
            mTimer.cancelTime();
            mTimer = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Acquires the wake lock and registers both receivers each time the activity resumes.
        setWake(true);

        if (mVideoView != null)
        {
            mVideoView.registerReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mScreemBroadcast, filter);
        }

        // Without a network, the video view is told so and NO_NETWORK is posted, which finishes
        // the activity or returns to login.
        if (!TelInfo.isNetAvailable(this.getApplicationContext()))
        {
            if (mVideoView != null)
            {
                mVideoView.setNoNetwork();
            }
            mEventHandler.sendEmptyMessage(NO_NETWORK);
        } else
        {
            KeyguardManager mKeyguardManager = (KeyguardManager) this
                    .getSystemService(Context.KEYGUARD_SERVICE);
            // inKeyguardRestrictedInputMode is true while the lock screen shows; nothing resumes
            // in that case.
            if (!mKeyguardManager.inKeyguardRestrictedInputMode())
            {
                if(mIsLoadOK){
                    // A video the user paused stays paused; mIsPausePlay is set in onVideoPause.
                    if (!mIsPausePlay){
                        mVideoView.resume();
                    }
                }else{
                    // In the ad stage, the countdown resumes only if ads are on, a pause happened,
                    // and the timer has started at least once.
                    if (mIsHasBroadcast && mIsPauseMode && !mIsStartTimer){
                        mIsPauseMode = false;
                        mTimer.resumeUpdateTime();
                        Log.e("onResume","onResume");
                    }
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        
        // Before loading finishes, a playing ad is paused together with the countdown. If no ad is
        // playing, only the timer is paused.
        if(mIsLoadOK){
            mIsPauseMode = true;
            if (mVideoView != null){
                mVideoView.pause();
            }
        }else{
            if (mPlayer != null && mPlayer.isPlaying()) {
                mIsPauseMode = true;
                mPlayer.pause();
                mTimer.pauseUpdateTime();
                Log.e("onPause", "onPause");
            } else {
                if (mTimer != null) {
                    mIsPauseMode = true;
                    mTimer.pauseUpdateTime();
                }
            }
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        switch (keyCode)
        {
            // Back events go to onBackPressed and then also through super. Volume keys go to the
            // video view, and its result is returned.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mVideoView != null)
                {
                    return mVideoView.dispatchKeyEvent(event);
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Consumes the menu key, so no options menu opens.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        // The ad end report is a network call, so it runs off the main thread. It reports the
        // item that finished, taken before the increment below.
        final int finished = mFrontPlayIndex;
        new Thread()
        {
            public void run()
            {
                if (broadcastInfo != null && broadcastInfo.frontBroadcast != null)
                {
                    if (finished < broadcastInfo.frontBroadcast.size()) {
                       HttpUtils.sendByPost(broadcastInfo.frontBroadcast.get(finished).endBackSendUrl);
                    }
                }
                super.run();
            }
        }.start();
        // Freezes the countdown during the one-second gap before the next ad. onPrepared, or the
        // image branch of playFrontBroadCast, resumes it.
        mTimer.pauseUpdateTime();
        Log.e("onCompletion", "onCompletion");
        // The player is fully released and set to null, so playFrontBroadCast must build a new one
        // for the next video ad.
        mPlayer.stop();
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        mFrontPlayIndex ++;
        mEventHandler.sendEmptyMessageDelayed(200, 1000);
    }

    /**
     * 把播放过的广告秒数加起来存入总秒数中
     */
    private void reverseTime() {
        // Same sum as countPreLongTime, but it writes mPlayBroadDuration, resyncing the countdown
        // at each ad boundary. Example: durations 5, 10 and 15 at index 2 set it to 15. It expects
        // broadcastInfo to be non-null.
        if (mFrontPlayIndex > 0 && mFrontPlayIndex < broadcastInfo.frontBroadcast.size()) {
            int duration = 0;
            for (int i = 1; i <= mFrontPlayIndex; i++) {
                duration += broadcastInfo.frontBroadcast.get(i - 1).playDuration;
            }
            mPlayBroadDuration = duration;
            Log.e("duration", mPlayBroadDuration + "");
        }
    }
    
    private void playFrontBroadCast(int broadcastIndex) {
        // With no ad data or an empty list, the ad stage ends at once through STOP_BROADCAST,
        // which leads to GO_PLAY.
        if (broadcastInfo==null ||broadcastInfo.frontBroadcast == null || broadcastInfo.frontBroadcast.size()<=0) {
            mEventHandler.sendEmptyMessage(STOP_BROADCAST);
            return ;
        }
        mFrontPlayIndex = broadcastIndex;
        // Past the last ad, the sequence ends the same way.
        if(mFrontPlayIndex>= broadcastInfo.frontBroadcast.size()){
            mEventHandler.sendEmptyMessage(STOP_BROADCAST);
        }else{
            reverseTime();
            String url = broadcastInfo.frontBroadcast.get(mFrontPlayIndex).contentUrl;
            final String href = broadcastInfo.frontBroadcast.get(mFrontPlayIndex).clickGotoUrl;
            final String startHerf = broadcastInfo.frontBroadcast.get(mFrontPlayIndex).startBackSendUrl;

            type = broadcastInfo.frontBroadcast.get(mFrontPlayIndex).broadcastType;
            // An ad with an empty or null content URL is skipped by recursing to the next index.
            // Example: items with URLs "", "" and a valid one recurse twice.
            if(url!=null && !url.equals("")){
                Uri uri = Uri.parse(url);
                Uri clickUri = Uri.parse(href);
                // Sets the link opened when the detail image is tapped.
                mBroadCastDetailImageView.setTag(clickUri);
                try
                {
                    // Video ad: 100 ms ticks, and the player is prepared asynchronously.
                    // onPrepared then shows the ad and starts the timer, while the surface
                    // callbacks start playback.
                    if(type == 2)
                    {
                        delayTime = 100;
                        if(mPlayer==null)
                        {
                            mPlayer = new MediaPlayer();
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mPlayer.setOnCompletionListener(this);
                            mPlayer.setOnPreparedListener(this);
                        }
                        if (mPlayer != null) {
                            mPlayer.setDataSource(this,uri);
                            mPlayer.prepareAsync();
                        }
                    }else{
                        // Image ad: 1000 ms ticks. The ad layer shows at once, the timer starts
                        // the first time or resumes after that, and the image loads into the
                        // shared ImageView.
                        delayTime = 1000;
                        setPlayViewVisiable(1);
                        if (mIsStartTimer) {
                            mIsStartTimer = false;
                            mTimer.startTime(mRunnableTimer, delayTime);
                        } else {
                            mTimer.resumeUpdateTime();
                        }
                        BaseApplication.mPhotoBitmap.display(mPauseBroadCastImageView, url);
                    }
                    // Reports the ad start on a background thread. Because it follows
                    // setDataSource and prepareAsync in the try block, an exception there skips
                    // the report.
                    new Thread(){
                         public void run() {
                            HttpUtils.sendByPost(startHerf);
                            super.run();
                        }
                    }.start();
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (SecurityException e)
                {
                    e.printStackTrace();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }else{
                int nextIndex = broadcastIndex + 1;
                playFrontBroadCast(nextIndex);
            }
        }
    }
    
    /**
     * 请停播放暂停播放广告
     */
    private void pauseFrontBroadCast() {
        if (mPlayer != null){
            mPlayer.stop();
            mBroadCastView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 0:load
     * 1:playbroad
     * 2:playvideo
     */
    private void setPlayViewVisiable(int state){
        // State 2 leaves mImageLoadingLay untouched. Any state other than 0, 1 or 2 changes
        // nothing.
        if(state == 2){
            mLoadLay.setVisibility(View.GONE);
            mBraodParentLay.setVisibility(View.GONE);
            mBroadCastView.setVisibility(View.GONE);
            mBroadTimeLay.setVisibility(View.GONE);
            
        }else if (state == 1){
            mLoadLay.setVisibility(View.GONE);
            mImageLoadingLay.setVisibility(View.GONE);
          
            mBraodParentLay.setVisibility(View.VISIBLE);
            mBraodParentLay.invalidate();
            // Picks the surface or the image view from the current ad's type.
            if (broadcastInfo != null && broadcastInfo.frontBroadcast != null && broadcastInfo.frontBroadcast.size() > 0) {
                if (mFrontPlayIndex < broadcastInfo.frontBroadcast.size()) {
                    type = broadcastInfo.frontBroadcast.get(mFrontPlayIndex).broadcastType;
                    if(type == 2){
                        mBroadCastView.setVisibility(View.VISIBLE);
                        mBroadCastView.invalidate();
                        mPauseBroadCastImageView.setVisibility(View.GONE);
                    }else{
                        mBroadCastView.setVisibility(View.GONE);
                        mPauseBroadCastImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            mBroadTimeLay.setVisibility(View.VISIBLE);
            // Shows the remaining seconds immediately, without waiting for a tick. Example: total
            // 30 with 10 seconds of earlier ads shows 20. This reads broadcastInfo.totalDuration
            // without a null check.
            reverseTime();
            mBroadLastSecontTV.setText((broadcastInfo.totalDuration - mPlayBroadDuration) + "");
        }else if (state == 0){
            mLoadLay.setVisibility(View.VISIBLE);
            mImageLoadingLay.setVisibility(View.VISIBLE);
            
            mBraodParentLay.setVisibility(View.GONE);
            mBroadCastView.setVisibility(View.GONE);
            mBroadTimeLay.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Fetches the ad JSON from params[0] off the main thread. It reads data.front.info (count,
     * duration), data.front.list (ads played in order) and data.pause (one pause ad).
     */
    public class DataAsynTask extends AsyncTask<String, Void, BroadCastInfo>
    {
        @Override
        protected BroadCastInfo doInBackground(String... params)
        {
            // 请求广告数据
          final   String response = HttpUtils.getRequest(MainPlayer.this,params[0],false);
          // Stays null if the response is empty or "data" is missing or empty.
          BroadCastInfo res = null ;
            if(!TextUtils.isEmpty(response))
            {
                try
                {
                    JSONObject column = new JSONObject(response).getJSONObject("data");
                    if (column != null && column.length() > 0)
                    {
                        if (res == null)
                        {
                            res = new BroadCastInfo();
                        }

                        // org.json getJSONObject throws instead of returning null. A response
                        // without "pause" therefore lands in the catch, and the front data already
                        // parsed is still returned.
                        JSONObject front = column.getJSONObject("front");
                        if (front != null)
                        {
                            JSONObject info = front.getJSONObject("info");
                            if (info != null)
                            {
                                res.broadcastCount = info.getInt("count");
                                res.totalDuration = info.getInt("duration");
                            }
                            if (res.frontBroadcast == null)
                            {
                                res.frontBroadcast = new ArrayList<BroadCastItem>();
                            }
                            JSONArray jList = front.getJSONArray("list");

                            if (jList != null && jList.length() > 0)
                            {
                                for (int itemIndex = 0; itemIndex < jList.length(); itemIndex++)
                                {
                                    res.frontBroadcast.add(getCategoryItems(jList, itemIndex));
                                }
                            }
                        }
                        
                        JSONObject pause = column.getJSONObject("pause");
                        if (pause != null)
                        {
                            if (res.pauseBroadcast == null)
                            {
                                res.pauseBroadcast = new ArrayList<BroadCastItem>();
                            }
                            BroadCastItem pauseItem = getCategoryItems(pause);
                            res.pauseBroadcast.add(pauseItem);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            return res;
        }
        @Override
        protected void onPostExecute(BroadCastInfo result)
        {
            // Runs on the main thread. A null result makes playFrontBroadCast end the ad stage
            // straight away.
            broadcastInfo = result;
            if (result != null && broadcastInfo.pauseBroadcast != null) {
                // Every pause item with content sets the tag and image on the same view, so the
                // last one wins.
                for (int i = 0; i < broadcastInfo.pauseBroadcast.size(); i++) {
                    BroadCastItem itm = broadcastInfo.pauseBroadcast.get(i);
                    if (itm != null && itm.contentUrl != null && !itm.contentUrl.equals("")) {

                        mPauseBroadCastImageView.setTag(Uri.parse(itm.clickGotoUrl));
                        BaseApplication.mPhotoBitmap.display(mPauseBroadCastImageView, itm.contentUrl);
                    }
                }
            }
            playFrontBroadCast(mFrontPlayIndex);
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent)
    {
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Attaches the ad player to the surface and starts it if it is not already playing.
        if(mPlayer != null){
            mPlayer.setDisplay(holder);
            if(!mPlayer.isPlaying()){
                mPlayer.start();
            }
        }
        Log.e("surfaceChanged","surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The catch blocks log exceptions from setDisplay or start instead of letting them escape
        // the surface callback.
        try
        {
            if(mPlayer != null){
                mPlayer.setDisplay(holder);
                if(!mPlayer.isPlaying()){
                    mPlayer.start();
                }
                Log.e("surfaceCreated","surfaceCreated");
            }
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Fires after prepareAsync finishes. It shows the ad layer, then starts the timer the first
     * time or resumes the countdown paused in onCompletion.
     */
    @Override
    public void onPrepared(MediaPlayer player)
    {
        Log.e("onPrepared","true");
        setPlayViewVisiable(1);
        if (mIsStartTimer) {
            mIsStartTimer = false;
            mTimer.startTime(mRunnableTimer, delayTime);
        } else {
            mTimer.resumeUpdateTime();
        }
    }
    
    @Override
    public void onVideoPause()
    {
        // Records a user pause, which onResume respects. When ads are on, it reports the pause
        // ad's start URL off the main thread and shows the pause image with its close button.
        mIsPausePlay = true;
        if(mIsHasBroadcast){
            new Thread(){
                public void run() {
                    if(broadcastInfo != null){
                        if( broadcastInfo.pauseBroadcast != null && broadcastInfo.pauseBroadcast.size() > 0 ){
                            HttpUtils.sendByPost(broadcastInfo.pauseBroadcast.get(0).startBackSendUrl);
                        }
                    }
                    super.run();
                };
            }.start();
            mBraodParentLay.setVisibility(View.VISIBLE);
            mBroadCastView.setVisibility(View.GONE);
            mBroadCastDetailImageView.setVisibility(View.GONE);
            mPauseBroadCastCloseImageView.setVisibility(View.VISIBLE);
            mPauseBroadCastImageView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onVideoResume()
    {
        // Clears the user-pause flag and hides the pause-ad layer again.
        mIsPausePlay = false;
        if(mIsHasBroadcast){
            mBraodParentLay.setVisibility(View.INVISIBLE);
            mBroadCastView.setVisibility(View.GONE);
            mPauseBroadCastImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        // Returning false means MediaPlayer also calls onCompletion, so a failing ad moves on to
        // the next one.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        Log.e("onInfo",what+"");
        
        // Pauses the countdown for MEDIA_INFO_UNKNOWN, BUFFERING_START and code 703, and resumes
        // it on BUFFERING_END. Nothing changes before the timer has started.
        if(what == MediaPlayer.MEDIA_INFO_UNKNOWN){
            if(mTimer != null && !mIsStartTimer){
                mTimer.pauseUpdateTime();
            }
        }else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
            if(mTimer != null && !mIsStartTimer){
                mTimer.resumeUpdateTime();
            }
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 703)
        {
            if(mTimer != null && !mIsStartTimer){
                mTimer.pauseUpdateTime();
            }
        }
        
        return false;
    }
}
