package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fenmevik.baseproject.database.SQLiteHelper;
import com.fenmevik.baseproject.desktop.BaseApplication;

import java.io.Serializable;

/**
 * The app's entry: waits until BaseApplication has the menu (fetched, or the cached copy when
 * offline), then shows the adverts already downloaded, which go on to the desktop.
 */
public class StartActivity extends Activity {
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler.post(mWaitForMenu);
	}

	private final Runnable mWaitForMenu = new Runnable() {
		@Override
		public void run() {
			// Each call while the menu is missing starts a fetch, so ask only every half second.
			if (BaseApplication.getmMenuItemData() == null) {
				mHandler.postDelayed(this, 500);
				return;
			}
			SQLiteHelper ads = new SQLiteHelper(StartActivity.this, "Ads");
			ads.openDB();
			Intent intent = new Intent(StartActivity.this, ShowAdsActivity.class);
			// putExtra needs a Serializable here, so the list type returned by getAdsItemList must
			// implement it or this cast throws ClassCastException.
			intent.putExtra("intentdata", (Serializable) ads.getAdsItemList(true));
			ads.closeDB();
			startActivity(intent);
			// Finishing keeps this screen off the back stack, so leaving the adverts does not
			// return to the wait.
			finish();
		}
	};
}
