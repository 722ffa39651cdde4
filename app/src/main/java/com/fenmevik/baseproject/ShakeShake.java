/*
 * Builds a panel holding a WebView plus menu and refresh buttons, and the WebView loads a base URL
 * signed with the stored user token. findViewById configures the WebView and assigns the buttons
 * before setListener and initData use them. Links whose host matches the base URL stay in the
 * WebView, and other links go to an external ACTION_VIEW intent. The refresh button signs the URL
 * again from the preferences, so it picks up a token changed since the last load, whereas
 * refresh() reloads the last signed URL.
 */
package com.fenmevik.baseproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.service.H5JavaScriptInterface;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class ShakeShake {
	private Activity mActivity;
	private ImageView mMenu;
	private TextView mTitle;
	private TextView mRefresh;
	private View mRoot;
	private WebView mWebView;
	private FlipperLayout.OnOpenListener mOnOpenListener;
	private String mUrl;
	private String mBaseUrl;
	/**
	 * Message code acted on by mEnventHandler.
	 */
	private static final int _NO_NETWORK = 4;

    private String mToken;

	public ShakeShake(Activity activity,String url,String title) {
		mActivity = activity;
		mBaseUrl = url;
		LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
		mRoot = layoutInflater.inflate(R.layout.shake_shake, null);
		findViewById();
		setTitle(title);
		setListener();
		initData();
	}
	
	/**
	 * Reads uid, using "0" when the key is absent, signs it into a GET URL with encodeGet and
	 * loads that URL; mUrl keeps the result for refresh().
	 */
	private void LoadUrl(){
		SharedPreferences sp = mActivity.getSharedPreferences("user",mActivity.MODE_PRIVATE);
		mToken = sp.getString("uid", "0");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", mToken);
        try {
            mUrl = EncodeUtil.encodeGet(mBaseUrl + "?", params);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mWebView.loadUrl(mUrl);
    }

	private void initData() {
        LoadUrl();
	}

	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnOpenListener != null)
					mOnOpenListener.open();
			}
		});
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the page is not reloaded, and the handler shows a toast
				// instead.
				if (!TelInfo.isNetAvailable(mActivity))
					mEnventHandler.sendEmptyMessage(_NO_NETWORK);
				else {
					LoadUrl();
				}
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Reloads the URL built by the last LoadUrl without reading the token again.
	 */
	public void refresh() {
		mWebView.loadUrl(mUrl);
	}

	@SuppressLint("NewApi") private void findViewById() {
		mWebView = (WebView) mRoot.findViewById(R.id.web_view);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isBaseHost(url)) {
					view.loadUrl(url);
					return true;
				}
				try {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(true);
		}

		// Maps the screen density to a default zoom: low gives CLOSE, high gives FAR, and medium
		// or any other density, such as xhdpi, keeps MEDIUM.
		int screenDensity = mActivity.getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setBlockNetworkImage(false);

		// One interface object is exposed to the page's JavaScript under the name given below.
		H5JavaScriptInterface mH5JavaScriptInterface = new H5JavaScriptInterface(mActivity);

		mWebView.addJavascriptInterface(mH5JavaScriptInterface, "CZTVJsdk");
		mWebView.addJavascriptInterface(mH5JavaScriptInterface, "CZTVJsdk");

		// The buttons are assigned here, before the constructor calls setListener.
		mMenu = (ImageView) mRoot.findViewById(R.id.user_avatar);
		mTitle = (TextView) mRoot.findViewById(R.id.title);
		mRefresh = (TextView) mRoot.findViewById(R.id.refresh);
	}

	/**
	 * Returns false for a null URL and for any URL without a parsed host, so those links go to the
	 * external intent. Hosts compare case-insensitively, so an upper-case form of the base host
	 * stays inside the WebView.
	 */
	private boolean isBaseHost(String url) {
		if (url == null || mBaseUrl == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(mBaseUrl).getHost();
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}

	/**
	 * Overrides dispatchMessage, so only the what code is examined, and _NO_NETWORK is the only
	 * code acted on.
	 */
	private Handler mEnventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case _NO_NETWORK:
				Toast.makeText(mActivity, R.string.nonetwork,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public View getView() {
		return mRoot;
	}

}
