/*
 * Base FragmentActivity with swipe-to-go-back: onCreate inflates R.layout.base as a
 * SwipeBackLayout and attaches it to the activity. setSwipe and addIgnoreView forward to that
 * layout. startActivity and onBackPressed add slide animations.
 */
package com.fenmevik.baseproject.swipeback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmevik.baseproject.R;

/**
 * 带滑动返回功能的FragmentActivity基类。
 */

public class SwipeBackFragmentActivity extends FragmentActivity {
    protected SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be attached in onCreate before subclasses use setSwipe or addIgnoreView,
        // or mSwipeBackLayout is still null.
        mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        mSwipeBackLayout.attachToActivity(this);
    }

    public void setSwipe(Boolean isNeedSwipe) {
        mSwipeBackLayout.setIsNeedSwipe(isNeedSwipe);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to follow startActivity immediately to apply to that
        // transition.
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
    }

    public void addIgnoreView(View v) {
        mSwipeBackLayout.addIgnoreView(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the slide-out applies to
        // the exit.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }
}
