package com.fenmevik.baseproject;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.swipeback.SwipeBackFragmentActivity;
import com.fenmevik.baseproject.ui.base.MICommentView;
import com.fenmevik.baseproject.ui.base.MIWebView;
import com.fenmevik.baseproject.webmediaplayer.MediaPlayerDemo;

import java.io.File;

/**
 * 资讯详情：MIWebView 显示传入的新闻（"intentdata"），标题栏的评论数打开全部评论。
 */
public class ShowInforDetailActivity extends SwipeBackFragmentActivity implements View.OnClickListener {

	private NewsDetail mData;
	private MIWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, once the window's content is set it can no longer be
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_infor_detail);
		mData = (NewsDetail) getIntent().getSerializableExtra("intentdata");

		TextView title = (TextView) findViewById(R.id.infor_title);
		title.setText(getIntent().getStringExtra("titleName"));
		TextView comments = (TextView) findViewById(R.id.infor_comments);
		// mData must be present. Without an "intentdata" NewsDetail, this line throws.
		comments.setText(getString(R.string.article_comments, mData.getComments()));
		comments.setOnClickListener(this);
		findViewById(R.id.showinfor_avatar).setOnClickListener(this);

		// support-v4 r7 keeps all fragments in the activity's manager: the comment and video
		// fragments go into containers inside MIWebView's view, which exists before theirs are made
		// because it is added first.
		if (savedInstanceState == null) {
			// Added only on first creation. After recreation the fragment manager restores these,
			// and adding them again would stack duplicates.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mi_web_view, new MIWebView())
					.add(R.id.mi_comment_view, new MICommentView())
					.add(R.id.mi_web_video, new MediaPlayerDemo())
					.commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The fragments have their views once onStart has run.
		mWebView = (MIWebView) getSupportFragmentManager().findFragmentById(R.id.mi_web_view);
		// The subtitle is the source and the creation time joined by two spaces.
		mWebView.setMIWebView(this, mData.getId(), mData.getTitle(),
				mData.getSource() + "  " + mData.getCreated_at(), mData.getAuthor_name(),
				mData.getContent(), Typeface.DEFAULT);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the comment list, which may have a new comment.
		mWebView.reloadComment();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.showinfor_avatar) {
			onBackPressed();
		} else if (v.getId() == R.id.infor_comments) {
			startShowNewsComment();
		}
	}

	public void startShowNewsComment() {
		Intent itn = new Intent(this, ShowNewsCommentActivity.class);
		itn.putExtra("intentdata", mData);
		startActivity(itn);
	}

	/**
	 * Shares the news to the named platform with its picture, downloaded first; without one the
	 * app's own share picture (BaseApplication.TEST_IMAGE) goes with it.
	 */
	public void downloadPicAndShare(final String platform) {
		// Glide's get() blocks, so the download runs on its own thread and the share goes back to
		// the UI thread. Any failure, including a missing thumb, keeps TEST_IMAGE as the picture.
		new Thread() {
			@Override
			public void run() {
				String imagePath = BaseApplication.TEST_IMAGE;
				try {
					File pic = Glide.with(getApplicationContext()).load(mData.getThumb())
							.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
					imagePath = pic.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String path = imagePath;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Platform.ShareParams sp = new Platform.ShareParams();
						sp.setTitle(mData.getTitle());
						sp.setText(mData.getIntro());
						sp.setUrl(mData.getWap_url());
						sp.setImagePath(path);
						Platform plat = ShareSDK.getPlatform(platform);
						// The share result is reported to the MIWebView fragment as
						// PlatformActionListener.
						plat.setPlatformActionListener(mWebView);
						plat.share(sp);
					}
				});
			}
		}.start();
	}
}
