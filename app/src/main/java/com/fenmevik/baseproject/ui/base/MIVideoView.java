/*
 * Stores a video path and inflates R.layout.webvideo_fragment with the given fragment's activity,
 * which must therefore be attached. getView returns the inflated root for a parent to add.
 * setVideoURI runs init and then setOnClickListener.
 */
package com.fenmevik.baseproject.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.webmediaplayer.MediaPlayerDemo;

public class MIVideoView implements  View.OnClickListener
{
  private Fragment mFragment;
  private String mPath;
  private MediaPlayerDemo mVideoView;
  private View mRoot;
  
  public MIVideoView(Fragment fragment, String VideoURI)
  {
    this.mFragment = fragment;
    this.mPath = VideoURI;
    mRoot = LayoutInflater.from(this.mFragment.getActivity()).inflate(R.layout.webvideo_fragment, null);
    init();
  }

  private void init()
  {
  }
  
  public View getView()
  {
    return this.mRoot;
  }

  public void setVideoURI(String url)
  {
    this.init();
    this.setOnClickListener();
  }

  private void setOnClickListener()
  {
  }

  @Override
  public void onClick(View v)
  {
  }

}
