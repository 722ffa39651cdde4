/*
 * Opens content from a push notification, then finishes. A PUSH_TYPE of "news" reads a NewsDetail
 * from PUSH_DATA and opens the player when its type is "video", and the detail screen otherwise. A
 * PUSH_TYPE of "album" reads a TuJiItem from the "intentdata" extra and opens ReviewPhoto. Each
 * target starts in a fresh, cleared task with isPush set to true, and onStart finishes this
 * activity, so it never shows a layout.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.TuJiItem;

/**
 * 负责消息推送的Activity
 */

public class PushActivity extends Activity {
    private String TAG = PushActivity.class.getSimpleName();
    public static final String PUSH_DATA = "PUSH_DATA";//推送的数据
    public static final String PUSH_TYPE = "PUSH_TYPE";//推送数据的类型
    private String isSubjectPage = "";
    private NewsDetail mNewsData;
    private TuJiItem mTuJiItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            String type = getIntent().getStringExtra(PUSH_TYPE);
            // PUSH_TYPE must be present, because equals is called on it; a value other than "news"
            // or "album" starts nothing.
            if (type.equals("news")) {
                mNewsData = (NewsDetail) getIntent().getSerializableExtra(PUSH_DATA);
                if (mNewsData != null) {
                    boolean isVideo = mNewsData.getType().equals("video");
                    startActivity(mNewsData, isVideo);

                }
            } else if (type.equals("album")) {
                mTuJiItem = (TuJiItem) getIntent().getSerializableExtra("intentdata");
                if (mTuJiItem != null) {
                    Intent itn = new Intent(PushActivity.this, ReviewPhoto.class);
                    itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    itn.putExtra("intentdata", mTuJiItem);
                    itn.putExtra("isPush", true);
                    startActivity(itn);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }

    /**
     * Uses the mNewsData field rather than data for the extras; from onCreate both are the same
     * object. The player reads its item from "data", while the detail screen gets "intentdata"
     * plus an empty titleName and type "push".
     */
    private void startActivity(NewsDetail data, boolean isVideo) {
        if (data != null) {
            if (isVideo) {
                Intent itn = new Intent(PushActivity.this, MainPlayer.class);
                itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                itn.putExtra("isPush", true);
                itn.putExtra("data", mNewsData);
                startActivity(itn);

            } else {
                Intent itn = new Intent(PushActivity.this, ShowInforDetailActivity.class);
                itn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                itn.putExtra("intentdata", mNewsData);
                itn.putExtra("isPush", true);
                itn.putExtra("titleName", "");
                itn.putExtra("type", "push");
                startActivity(itn);
            }
        }
    }

    /**
     * Reads the top activity of the first running task and starts the desktop activity unless that
     * package name is empty or equals the desktop activity's full class name string.
     */
    private void clearTopActivitise(Context context) {
        ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = mAm.getRunningTasks(1).get(0);

        // 获取正在运行的Task最上面的Activity
        ComponentName topActivity = info.topActivity;
        String packageName = topActivity.getPackageName();

        if (!TextUtils.isEmpty(packageName) && !packageName.equals("com.fenmevik.baseproject.DesktopActivity")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.fenmevik.baseproject.DesktopActivity"));
            context.startActivity(intent);
        }
    }
}
