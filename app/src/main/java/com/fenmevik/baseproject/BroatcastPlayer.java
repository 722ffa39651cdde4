/*
 * Drives one streaming player behind a play/pause control. openVideo builds the player on first
 * use, or resets the existing one, then sets the path and prepares it asynchronously, and playback
 * starts once it is prepared. doPause, doStart and doStop change playback and record the result in
 * mCurStatus. doStop and releaseAll free the player, so the next doStart opens the last path
 * again. setLoading has to be called before openVideo, and initPlayListener before the player is
 * first built if its seek listener is wanted.
 */
package com.fenmevik.baseproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenmevik.utils.TelInfo;
import com.yunfan.player.widget.YfCloudPlayer;

public class BroatcastPlayer {

    /**
     * Values stored in mCurStatus; -1 means no state and is the value set at construction and by
     * release.
     */
    public final static int STATUS_PLAYING = 1;

    public static final int STATUS_PAUSE = 2;

    public static final int STATUS_STOPED = 3;

    private static final int SHOW_PROGRESS = 2;

    /**
     * Read once per BroatcastPlayer, in the mDecodeMode initializer, so changing it later affects
     * only players constructed afterwards.
     */
    public static int DECODE_MODE = 1;

    public static int PLAYER_MODE = 1;

    // DECODE_MODE 不大于1时使用解码模式0，否则使用1
    private int mDecodeMode = (DECODE_MODE <= 1 ? 0
            : 1);

    // yfcloud SDK播放器对象
    private YfCloudPlayer YfMediaPlayer = null;

    /**
     * The completion, error and info listeners come from the constructor and are attached when
     * openVideo builds the player.
     */
    private YfCloudPlayer.OnCompletionListener mCompletionListener;

    private YfCloudPlayer.OnErrorListener mErrorListener;

    private YfCloudPlayer.OnInfoListener mInfoListener;

    private YfCloudPlayer.OnBufferingUpdateListener mBufferingUpdateListener;

    private YfCloudPlayer.OnSeekCompleteListener mSeekCompleteListener;

    private YfCloudPlayer.OnVideoSizeChangedListener mSizeChangedListener;

    private YfCloudPlayer.OnPreparedListener mPreparedListener;

    private ScreemBroadcast mScreemBroadcast;

    private View mLoadingView;

    private ImageView mRadioPlay;

    private Context mContext;

    private String mCurPath;

    /**
     * Built on the first openVideo and broadcast after each prepare request, asking a music
     * service to pause.
     */
    private Intent mPausSystemVoice;

    private int mCurStatus = -1;

    public BroatcastPlayer(Context context, YfCloudPlayer.OnCompletionListener completionListener,
            YfCloudPlayer.OnErrorListener errorListener, YfCloudPlayer.OnInfoListener infoListener) {
        mCompletionListener = completionListener;
        mErrorListener = errorListener;
        mInfoListener = infoListener;
        mContext = context;
        // Field initializers run before this body, so mPhoneStateListener already exists when it
        // is passed to listen.
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mScreemBroadcast = new ScreemBroadcast();
    }

    /**
     * PhoneState监听器
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both pause; the idle state does nothing, so playback does not
            // resume by itself after the call.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (YfMediaPlayer != null)
                        doPause();
                    break;
                default:
                    break;
            }
        }
    };
    private Handler mHandler = new Handler() {
    };

    /**
     * Frees the player and clears the reference, so the next doStart goes through openVideo and
     * builds a new player.
     */
    public void releaseAll() {
        if (YfMediaPlayer != null) {
            YfMediaPlayer.release();
            YfMediaPlayer = null;
        }
    }

    private class ScreemBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses any existing player and unlock starts it again, whether or not it
            // was playing before; mCurStatus is left as it was.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (YfMediaPlayer != null) {
                        YfMediaPlayer.pause();
                        mRadioPlay.setImageResource(R.drawable.radio_zd);
                    }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                if (YfMediaPlayer != null) {
                    YfMediaPlayer.start();
                    mRadioPlay.setImageResource(R.drawable.radio_bf);
                }
            }
        }
    }

    public void openVideo(String path) {
        // A null or empty path is ignored, so doStart does nothing before any path has been
        // opened.
        if (path == null || path.equals(""))
            return;
        if (!TelInfo.isNetAvailable(mContext)) {
            Toast.makeText(mContext, R.string.nonetwork, Toast.LENGTH_SHORT).show();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mCurPath = path;
            if (mPausSystemVoice == null) {
                mPausSystemVoice = new Intent("com.android.music.musicservicecommand");
                mPausSystemVoice.putExtra("command", "pause");
            }
            // Any error while building or preparing the player, including a missing native library
            // (UnsatisfiedLinkError), is caught and dropped, and the loading view then stays
            // visible.
            try {
                // Listeners are attached only when the player is built; a later call reuses the
                // player after release(false) has paused, stopped and reset it.
                if (YfMediaPlayer == null) {
                    YfMediaPlayer = YfCloudPlayer.Factory.createPlayer(mContext, mDecodeMode);
                    YfMediaPlayer.setOnPreparedListener(new YfCloudPlayer.OnPreparedListener() {

                        // Playback begins as soon as preparation finishes, and the loading view is
                        // hidden then.
                        public void onPrepared(YfCloudPlayer mp) {
                            mp.start();
                            mLoadingView.setVisibility(View.GONE);
                        }
                    });
                    YfMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                    YfMediaPlayer.setOnErrorListener(mErrorListener);
                    YfMediaPlayer.setOnInfoListener(mInfoListener);
                    YfMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                    YfMediaPlayer.setOnCompletionListener(mCompletionListener);
                    // Set to playing only when a new player is built; on reuse, release(false)
                    // leaves mCurStatus at -1.
                    mCurStatus = STATUS_PLAYING;
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                } else {
                    release(false);
                }
                YfMediaPlayer.setDataSource(path);
                // Preparation runs asynchronously, so openVideo returns at once and playback
                // begins in onPrepared.
                YfMediaPlayer.prepareAsync();
                mContext.sendBroadcast(mPausSystemVoice);
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException e) {
            } catch (UnsatisfiedLinkError e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * With false and an existing player, it is paused, stopped and reset for reuse; otherwise it
     * is released and the reference cleared. Both paths set mCurStatus to -1.
     */
    private void release(boolean cleartargetstate) {
        mCurStatus = -1;
        if (YfMediaPlayer != null && !cleartargetstate) {
            YfMediaPlayer.pause();
            YfMediaPlayer.stop();
            YfMediaPlayer.reset();
        } else {
            if (YfMediaPlayer != null) {
                YfMediaPlayer.release();
            }
            YfMediaPlayer = null;
        }
    }

    public void doPause() {
        // Only a playing player is paused, so a second call changes nothing.
        if (YfMediaPlayer != null && YfMediaPlayer.isPlaying()) {
            YfMediaPlayer.pause();
            mCurStatus = STATUS_PAUSE;
        }
    }

    public void doStart() {
        if (!TelInfo.isNetAvailable(mContext)) {
            Toast.makeText(mContext, R.string.nonetwork, Toast.LENGTH_SHORT).show();
        } else {
            // Resumes an existing paused player without reloading; if doStop or releaseAll has
            // freed it, mCurPath is opened again.
            if (YfMediaPlayer != null && !YfMediaPlayer.isPlaying()) {
                YfMediaPlayer.start();
                mCurStatus = STATUS_PLAYING;
            } else if (YfMediaPlayer == null) {
                openVideo(mCurPath);
            }
        }
    }

    public void doStop() {
        // Stops the player, records STATUS_STOPED, then frees it through releaseAll.
        try {
            if (YfMediaPlayer != null) {
                YfMediaPlayer.stop();
                mCurStatus = STATUS_STOPED;
                releaseAll();
            }

        } catch (Exception e) {
        }
    }

    public boolean isBroatcastPlaying() {
        // Gives false when no player exists.
        return YfMediaPlayer != null ? YfMediaPlayer.isPlaying() : false;
    }

    public void setLoading(View view) {
        mLoadingView = view;
    }

    public void setPlayPauseBg(ImageView img) {
        mRadioPlay = img;
    }

    /**
     * Sets the seek listener that openVideo attaches the next time it builds a player; a player
     * already built keeps the listener it got.
     */
    public void initPlayListener() {
        mSeekCompleteListener = new YfCloudPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(YfCloudPlayer mp) {

            }
        };
        mPreparedListener = new YfCloudPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(YfCloudPlayer mp) {
            }
        };
    }
}
