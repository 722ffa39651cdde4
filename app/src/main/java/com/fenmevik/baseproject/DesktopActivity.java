/*
 * Runs the app's main screen: a sliding side menu whose entries, read from BaseApplication's menu
 * data, each map by type string to a content screen such as news, live, radio, gov, person, tips
 * or url. Menu taps go through getShowView, which stops or resumes the players of the outgoing and
 * incoming columns and then returns a screen cached per position in mViews. At start the activity
 * fetches advert data in the background, stores it in an SQLite table and downloads the images,
 * and checks for an app update whose result goes through mEnventHandler to a dialog on the main
 * thread. Push intents of type "2" or "4" jump straight to the live or radio screen, and picker
 * results go to whichever screen asked for them.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.fenmevik.baseproject.database.SQLiteHelper;
import com.fenmevik.baseproject.datamodel.AppUpdateItem;
import com.fenmevik.baseproject.datamodel.JsonPushInfo;
import com.fenmevik.baseproject.datamodel.MenuItemData;
import com.fenmevik.baseproject.datamodel.OpenAdsItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.interfaces.ViewPageCallback;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.common.activity.AppUpdate;
import com.fenmevik.common.activity.BastAcitivity;
import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.download.DownLoadManager;
import com.fenmevik.common.utils.Constants;
import com.fenmevik.common.utils.GetSystemPicture;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.GlobalUtil;
import com.fenmevik.utils.ImageUtil;
import com.fenmevik.utils.TelInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopActivity extends BastAcitivity implements
		FlipperLayout.OnOpenListener, ViewPageCallback {

	/**
	 * Three quarters of the screen width in pixels, for example 810 on a 1080-pixel display; it is
	 * set in onCreate and is static so other classes can read it.
	 */
	public static int MENU_OFFSET;

	private boolean mIsBrokeNews;

	/**
	 * Message codes for mEnventHandler. Background callbacks post these so toasts and dialogs run
	 * on the handler's thread, which is the main thread because the field is built while the
	 * activity is constructed.
	 */
	private static final int _SHOW_APP_UPDATE_DIALOG = 2;
	public static final int _NO_NETWORK = 4;
	private static final int _SEVER_ERROR = 3;
	/**
	 * Last update info from the server; it must be set before _SHOW_APP_UPDATE_DIALOG is sent,
	 * since the handler and HadAppUpate both read it.
	 */
	private AppUpdateItem mAppUpdataItem;

	private BrokeInfor mBrokeInfor;
	private PaPaNews mPaPaNews;
	private boolean mIsPaPa;

	public SlidingMenu mSlidingMenu;
	private Desktop mDesktop;
	private Information mInformation;

	private ZhenJieInformation mZhenJie;
	private ShakeShake mShakeShake;
	private ProgressDialog mProgressDialog;

	private SelfCenter mSelfCenter;

	private Live mLive;
	private RadioPlay mRadioPlay;

	/**
	 * Set by onNewIntent so the next onResume does not act on getIntent(), which still returns the
	 * launch intent and its older push data.
	 */
	private boolean isNewIntent = false;

	/**
	 * Login id read by getToken; an empty value means not logged in, and the tips screen buttons
	 * then open the login screen instead of the picker.
	 */
	private String mToken;

	/**
	 * Screens already built, keyed by menu position as a decimal string, so switching back to a
	 * column reuses its view and state.
	 */
	private Map<String, View> mViews;

	private SQLiteHelper mSqliteHelper = null;

	private Handler mEnventHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case _NO_NETWORK:
				Toast.makeText(DesktopActivity.this, R.string.nonetwork,
						Toast.LENGTH_SHORT).show();
				break;
			case _SHOW_APP_UPDATE_DIALOG:
				showUpdateDialog(mAppUpdataItem);
				break;
			case _SEVER_ERROR:
				Toast.makeText(DesktopActivity.this, "服务器出错",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Index into the menu list of the column on display; it starts at 0 and several lifecycle
	 * methods index the menu data with it, so the menu list must not be empty.
	 */
	private int mCurrentMode = 0;

	private boolean mIsBrokenInfoClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);

		CommomSdk.init(getApplicationContext());
		mSqliteHelper = new SQLiteHelper(this, "Ads");
		mSqliteHelper.openDB();

		MENU_OFFSET = getResources().getDisplayMetrics().widthPixels * 3 / 4;
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
		mSlidingMenu.setBehindOffset(100);

		mDesktop = new Desktop(this);

		if (BaseApplication.getmMenuItemData() == null) {
			// no menu yet (a push started the app): the start waits for it
			startActivity(new Intent(this, StartActivity.class));
			finish();
			return;
		}
		// The first entry of type "news" becomes the initial content. It is built with index 0
		// whatever its position and is not put into mViews, so choosing that column from the menu
		// later builds a new screen.
		for (int i = 0; i < BaseApplication.getmMenuItemData().size(); i++) {
			if (BaseApplication.getmMenuItemData().get(i).getType().equals("news")) {
				mInformation = new Information(this, 0, BaseApplication.getmMenuItemData()
						.get(i).getName());
				break;
			}
		}
		if (mInformation != null)
			mInformation.setPageChangedCallback(this);

		mSlidingMenu.setMenu(mDesktop.getView());
		if (mInformation != null)
			mSlidingMenu.setContent(mInformation.getView());
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		setListener();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.uploading));
		mViews = new HashMap<String, View>();
		// without a news column the first column's screen is shown
		if (mInformation == null)
			mSlidingMenu.setContent(getShowView(0));
		// Each request checks the network on its own, so with no connection the no-network toast
		// is queued twice.
		getAdvertData();
		getAppUpdateData();
	}

	private void getAdvertData() {
		if (!TelInfo.isNetAvailable(this)) {
			mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
		} else {
			String url = "http://api.example/advert?";
			GetOpenADDataAsynTask task = new GetOpenADDataAsynTask();
			task.execute(url);
		}
	}

	private void getAppUpdateData() {
		if (!TelInfo.isNetAvailable(this)) {
			mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
		} else {
			HttpUtils http = new HttpUtils();
			String path = "";
			PackageManager manager = this.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
				HashMap<String, String> params = new HashMap<String, String>();

				// The request carries the app sku, type 1 and the installed versionName. A reply
				// with msg "success", a data object and status "1" leads to the update dialog; a
				// network failure shows the server error toast; unparseable JSON leaves data_msg
				// null, so nothing happens.
				params.put("sku", "your-app-sku");
				params.put("type", "1");
				params.put("v", info.versionName);

				path = EncodeUtil.encodeGet("http://api.example/app?",
						params);
				http.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						mEnventHandler.sendEmptyMessage(_SEVER_ERROR);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject base = null;
						String data_msg = null;
						try {
							base = new JSONObject(response.result);
							data_msg = base.optString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (data_msg != null) {
							if (data_msg.equals("success")) {
								JSONObject data = base.optJSONObject("data");
								if (data != null) {
									mAppUpdataItem = AppUpdateItem.getDataFromJSONObject(data);
									if (mAppUpdataItem.getStatus().equals("1")) {
										mEnventHandler.sendEmptyMessage(_SHOW_APP_UPDATE_DIALOG);
									}
								}
							}
						}
					}
				});
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Push type "2" opens live and "4" opens radio; other types change nothing. The player is
		// reused if it already exists and is given the item to start from before its view is
		// shown. These screens are not stored in mViews, and mCurrentMode stays as it was.
		if (intent != null) {
			isNewIntent = true;
			JsonPushInfo jInfo = (JsonPushInfo) intent.getSerializableExtra("intentdata");
			if (jInfo != null) {
				if (jInfo.type.equals("2")) {
					if (mLive == null) {
						mLive = new Live(this);
						mLive.setOnOpenListener(this);
					}
					mLive.setPreSetPlayPos(jInfo.id);

					mSlidingMenu.setContent(mLive.getView());
				} else if (jInfo.type.equals("4")) {
					if (mRadioPlay == null) {
						mRadioPlay = new RadioPlay(this);
						mRadioPlay.setOnOpenListener(this);
					}
					mRadioPlay.setPreSetPlayPos(jInfo.id);

					mSlidingMenu.setContent(mRadioPlay.getView());
				}
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * The order matters: the player hooks compare against mCurrentMode before it is updated, so
	 * they see the outgoing column. Going from a live column at 1 to a news column at 3 stops
	 * live; going from 3 back to 1 with mLive built resumes it. Tapping the current column again
	 * stops nothing.
	 */
	private View getShowView(int position) {
		View view = null;
		MenuItemData cur_item = BaseApplication.getmMenuItemData().get(mCurrentMode);
		MenuItemData click_item = BaseApplication.getmMenuItemData().get(position);
		HideKeyBorad();

		if (cur_item.getType().equals("live") && mLive != null ) {
			if(mCurrentMode != position)
				mLive.setLiveStop();
		}
		if (cur_item.getType().equals("radio") && mRadioPlay != null  ) {
			if(mCurrentMode != position)
				mRadioPlay.setBroatcastPlayerStop();
		}
		if (!cur_item.getType().equals("live") && mLive != null && click_item.getType().equals("live")) {
			mLive.playCurrChannel();
		}
		if (!cur_item.getType().equals("radio") && mRadioPlay!= null && click_item.getType().equals("radio")) {
			mRadioPlay.playCurrChannel();
		}
		if (cur_item.getType().equals("url") && mShakeShake != null) {
			if (mCurrentMode != position) {
				mShakeShake.refresh();
			}
		}
		
		if(click_item.getType().equals("person") && mSelfCenter != null)  {
			mSelfCenter.reloadData();
		}

		mCurrentMode = position;
		// Reread the token so a login made since the last switch is seen by the tips screen
		// buttons.
		getToken();
		MenuItemData item = BaseApplication.getmMenuItemData().get(mCurrentMode);
		final String type = item.getType();

		if (mViews.containsKey(Integer.toString(mCurrentMode))) {
			view = mViews.get(Integer.toString(mCurrentMode));
		} else if (type.equals("news")) {
			Information information = new Information(this, mCurrentMode, item.getName());
			information.setPageChangedCallback(this);
			information.setOnOpenListener(this);
			view = information.getView();
		} else if (type.equals("live")) {
			// A new Live replaces mLive, and the lifecycle methods that play and stop use whatever
			// mLive holds.
			mLive = new Live(this);
			mLive.setOnOpenListener(this);
			view = mLive.getView();
		} else if (type.equals("vod")) {

		} else if (type.equals("radio")) {
			mRadioPlay = new RadioPlay(this);
			mRadioPlay.setOnOpenListener(this);
			view = mRadioPlay.getView();
		} else if (type.equals("gov")) {
			mZhenJie = new ZhenJieInformation(this, item.getSubMenu(),
					item.getName());
			mZhenJie.setOnOpenListener(this);
			view = mZhenJie.getView();
		} else if (type.equals("act")) {
			Information information = new Information(this, mCurrentMode,
					item.getName());
			information.setPageChangedCallback(this);
			information.setOnOpenListener(this);
			view = information.getView();
		} else if (type.equals("person")) {
			mSelfCenter = new SelfCenter(this, item.getName(), mEnventHandler);
			mSelfCenter.setOnOpenListener(this);
			view = mSelfCenter.getView();
		} else if (type.equals("album")) {
		} else if (type.equals("tips")) {
			// Both buttons need a login. With a token they set mIsPaPa, which onActivityResult
			// uses to send the picked files to mPaPaNews.
			mPaPaNews = new PaPaNews(this, item.getName());
			mPaPaNews.setOnOpenListener(this);
			ImageView selectedPic = (ImageView) mPaPaNews.getView()
					.findViewById(R.id.broke_pic);
			selectedPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mToken)) {
						Intent itn = new Intent(DesktopActivity.this,
								UserLoginActivity.class);
						startActivity(itn);
					} else {
						mIsPaPa = true;
						GetSystemPicture.getInstance(DesktopActivity.this)
								.ShowPicSelector("image");
					}
				}
			});

			ImageView selectedVideo = (ImageView) mPaPaNews.getView()
					.findViewById(R.id.up_video);
			selectedVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(mToken)) {
						Intent itn = new Intent(DesktopActivity.this,
								UserLoginActivity.class);
						startActivity(itn);
					} else {
						mIsPaPa = true;
						initPicSelector("video");
						GetSystemPicture.getInstance(DesktopActivity.this)
								.ShowPicSelector("video");
					}
				}
			});

			view = mPaPaNews.getView();

		} else if (type.equals("url")) {
			// The url screen opens the url of the first submenu entry, so this type needs at least
			// one submenu item.
			mShakeShake = new ShakeShake(this, item.getSubMenu().get(0).getUrl(), item.getName());
			mShakeShake.setOnOpenListener(this);
			view = mShakeShake.getView();
		}

		mViews.put(Integer.toString(mCurrentMode), view);
		return view;
	}

	private void setListener() {
		if (mInformation != null)
			mInformation.setOnOpenListener(this);
		mDesktop.setOnChangeViewListener(new Desktop.onChangeViewListener() {

			@Override
			public void onChangeView(int position) {
				// A null view, from the types that build nothing, leaves the current content
				// shown.
				View view = getShowView(position);
				if (view != null) {
					mSlidingMenu.setContent(view);
				}
			}
		});
	}

	/**
	 * Confirming starts a DownLoadManager download of infor.getUrl() labelled with the launcher
	 * icon and the app name; cancelling only closes the dialog.
	 */
	private void showUpdateDialog(final AppUpdateItem infor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(infor.getNewfeature());
		builder.setTitle(R.string.tip_upate);
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DownLoadManager manager = new DownLoadManager(DesktopActivity.this,
								infor.getUrl(), R.drawable.ic_launcher, getResources().getString(R.string.app_name));
						manager.requestDownload();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Downloads one advert image off the main thread through ImageUtil.processAdsBitmap. A
	 * non-null result is recorded against the image URL in the database on the main thread; a null
	 * result records nothing.
	 */
	private class DownloadImageAsynTask extends
			AsyncTask<String, Void, String> {
		private String imageUrl = "";

		@Override
		protected String doInBackground(String... url) {
			imageUrl = url[0];
			return ImageUtil.processAdsBitmap(url[0], DesktopActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				if (mSqliteHelper != null) {
					mSqliteHelper.updateMediaFile(imageUrl, result);
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Closes the database, stops both players and stops ShareSDK before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		if (mSqliteHelper != null) {
			mSqliteHelper.closeDB();
		}

		if (mLive != null) {
			mLive.setLiveStop();
		}

		if (mRadioPlay != null) {
			mRadioPlay.setBroatcastPlayerStop();
		}

		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Picks up a login made in another activity while this one was in the background.
		getToken();
		// The launch intent's push payload is honoured only when this resume does not follow
		// onNewIntent; it uses the same "2"/"4" handling.
		if (!isNewIntent) {
			Intent intent = getIntent();
			if (intent != null) {
				JsonPushInfo jInfo = (JsonPushInfo) intent.getSerializableExtra("intentdata");
				if (jInfo != null) {
					if (jInfo.type.equals("2")) {
						if (mLive == null) {
							mLive = new Live(this);
							mLive.setOnOpenListener(this);
						}

						mLive.setPreSetPlayPos(jInfo.id);

						mSlidingMenu.setContent(mLive.getView());
					} else if (jInfo.type.equals("4")) {
						if (mRadioPlay == null) {
							mRadioPlay = new RadioPlay(this);
							mRadioPlay.setOnOpenListener(this);
						}
						mRadioPlay.setPreSetPlayPos(jInfo.id);
						mSlidingMenu.setContent(mRadioPlay.getView());
					}
				}
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				MenuItemData cur_item = BaseApplication.getmMenuItemData().get(mCurrentMode);
				if (cur_item.getType().equals("live") && mLive != null) {
					mLive.playCurrChannel();
				}
			}
		}

		// Live playback restarts and the person screen reloads on every resume, which undoes the
		// stop done in onStop.
		MenuItemData cur_item = BaseApplication.getmMenuItemData().get(mCurrentMode);
		if (cur_item.getType().equals("live") && mLive != null) {
			mLive.playCurrChannel();
		} else if(cur_item.getType().equals("person") && mSelfCenter != null)  {
			mSelfCenter.reloadData();
		}
		// After this reset, each later resume, including a return from another activity, handles
		// the launch intent's push again.
		isNewIntent = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Keep-screen-on is dropped while the activity is hidden, and the live player is stopped
		// when its column is current; onResume restarts it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MenuItemData cur_item = BaseApplication.getmMenuItemData().get(mCurrentMode);
		if (cur_item.getType().equals("live") && mLive != null) {
			mLive.setLiveStop();
		}

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mRetValue;

		// 捕获back事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// When the menu is already open, Back asks whether to exit; otherwise it toggles the
			// menu and returns false.
			if (mSlidingMenu.isMenuShowing()) {
				dialog();
				mRetValue = true;
			} else {
				mSlidingMenu.toggle();
				mRetValue = false;
			}
		} else {
			// 让父类处理
			mRetValue = super.onKeyDown(keyCode, event);

		}

		return mRetValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Volume keys change STREAM_MUSIC, and once the key is released the radio seek bar is set
		// to the new level.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			if (mRadioPlay != null) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				int currentVolume = audioManager.getStreamVolume(
						AudioManager.STREAM_MUSIC);
				mRadioPlay.setSeekBar(currentVolume);
			}
			return super.onKeyUp(keyCode, event);
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Confirming releases live and stops radio, moves to the home screen and then ends the whole
	 * process with System.exit(0), not only this activity.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_logout);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (mLive != null) {
							mLive.release();
						}

						if (mRadioPlay != null) {
							mRadioPlay.setBroatcastPlayerStop();
						}

						Intent intent = new Intent("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.HOME");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	private void initPicSelector(String type) {
	}

	private void handlerItemPreClick(int position) {
		MenuItemData cur_item = BaseApplication.getmMenuItemData().get(mCurrentMode);
		if (cur_item.getType().equals("live") || mLive != null) {
			mLive.setLiveRestart();
		}
	}

	@Override
	public void open() {
		// Called by the screens' menu buttons to open or close the side menu.
		mSlidingMenu.toggle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5 is the avatar pick, and the first path in "picker_result" goes to the
		// SelfCenter. Other OK results and RESPONSE_SELECT_PICTURES go to doPhoto; 101 goes to the
		// register handler and LOGIN_SUCCESS to the login handler.
		if( requestCode == 5 && resultCode == Activity.RESULT_OK)
		{
		      ArrayList<String> result = data.getStringArrayListExtra("picker_result");
		      mSelfCenter.setUserAvatar(result.get(0));
		} else if (resultCode == Activity.RESULT_OK
				|| resultCode == Constants.RESPONSE_SELECT_PICTURES) {
			doPhoto(requestCode, data);
		} else if (resultCode == 101) {
			receiveSuccessRegesit(data);
		} else if (resultCode == UserLoginActivity.LOGIN_SUCCESS) {
			receiveSuccessLogin(data);
		}
		// Both flags are cleared after routing, for every result, so a cancelled pick cannot send
		// a later result to the wrong screen.
		mIsBrokeNews = false;
		mIsPaPa = false;
	}

	/**
	 * Public so the screens holding this activity can start activities whose results come back to
	 * onActivityResult.
	 */
	public void MystartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	private void receiveSuccessRegesit(Intent itn) {
		if (itn != null) {
			String username = itn.getStringExtra("username");
			String password = itn.getStringExtra("password");
			if (mSelfCenter != null) {
			}
		}
	}

	private void receiveSuccessLogin(Intent itn) {
		if (itn != null) {
			String username = itn.getStringExtra("username");
			if (mSelfCenter != null) {
			}
		}
	}

	/**
	 * Files from getDataFromIntent go to the screen that started the pick: mBrokeInfor when
	 * mIsBrokeNews is set, otherwise mPaPaNews when mIsPaPa is set. Each path becomes one upload
	 * view.
	 */
	private void doPhoto(int requestCode, Intent data) {
		List<String> fileList = getDataFromIntent(requestCode, data);

		if (fileList != null && mIsBrokeNews) {
			for (String str : fileList) {
				mBrokeInfor.addUploadView(str);
			}
		} else if(fileList != null && mIsPaPa){
		    for (String str : fileList) {
			mPaPaNews.addUploadView(str);
		    }
		}
	}

	@Override
	public void onPageChanged(int currentPageIndex) {
		// On the first pager page a swipe anywhere opens the menu; on later pages only edge swipes
		// do, which leaves horizontal swipes to the pager.
		if (currentPageIndex == 0) {
			setSlidingMenuMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			setSlidingMenuMode(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	private void setSlidingMenuMode(int mode) {
		if (mSlidingMenu != null) {
			mSlidingMenu.setTouchModeAbove(mode);
		}
	}

	public void onShowMenu() {
		if (mCurrentMode == 2
				&& !mSlidingMenu.isMenuShowing()) {

		}
	}

	@Override
	public void HadAppUpate(AppUpdate infor) {
		if (mAppUpdataItem != null) {
			showUpdateDialog(mAppUpdataItem);
		}
	}

	private void getToken() {
		SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Returns an empty string, not null, when no uid is saved, which is why callers test it
		// with TextUtils.isEmpty.
		mToken = share.getString("uid", "");
	}

	/**
	 * Runs on a background thread: fetches the advert list, replaces the stored adverts and the
	 * cached image folder, then starts the image downloads.
	 */
	public class GetOpenADDataAsynTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String str = com.fenmevik.utils.HttpUtils.getRequest(DesktopActivity.this, params[0], new HashMap<String, String>(), false);
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject base = new JSONObject(str);
					// getString throws when "msg" is missing, and that skips the clearing below. A
					// msg other than "success" leaves the list empty, so the table and the cache
					// are still cleared and nothing is added.
					String data_msg = base.getString("msg");
					List<OpenAdsItem> adsItemList = new ArrayList<OpenAdsItem>();
					if (data_msg.equals("success")) {
						JSONArray data = base.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							adsItemList.add(OpenAdsItem.getDataFromJSONObject(data.optJSONObject(i)));
						}
					}

					mSqliteHelper.deleteMediaFile();
					GlobalUtil.deleteFiles(BaseApplication.mAdsCachePath);
					mSqliteHelper.insertMediaFileList(adsItemList);

					for (OpenAdsItem itm : adsItemList) {
						new DownloadImageAsynTask()
								.execute(itm.getImageurl());
					}

					// Items returned for false, plus items returned for true whose local file is
					// missing, are queued for download; this is in addition to the downloads
					// started by the loop above.
					List<OpenAdsItem> unDownAdsItemList = mSqliteHelper.getAdsItemList(false);
					List<OpenAdsItem> toDownloadAdsItemList = mSqliteHelper.getAdsItemList(true);

					if (toDownloadAdsItemList != null) {
						for (OpenAdsItem temp : toDownloadAdsItemList) {
							if (temp != null) {
								File file = new File(temp.getLocalurl());
								if (!file.exists()) {
									if (unDownAdsItemList == null) {
										unDownAdsItemList = new ArrayList<OpenAdsItem>();
									}
									unDownAdsItemList.add(temp);
								}
							}
						}
					}

					if (unDownAdsItemList != null) {
						for (OpenAdsItem itm : unDownAdsItemList) {
							new DownloadImageAsynTask()
									.execute(itm.getImageurl());
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return null;
		}
	}
	
	/**
	 * Hides the soft keyboard so it does not stay open over the newly shown column.
	 */
	private void HideKeyBorad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(imm != null)
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
	}

	 /**
	  * Every startActivity call from this activity gets the slide-in transition, including the
	  * redirect in onCreate and the home intent on exit.
	  */
	 public void startActivity (Intent intent) {
		 super.startActivity(intent);
		 overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	 }
}
