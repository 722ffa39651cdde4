/*
 * Builds the personal-centre panel from the user_detail layout and keeps it in step with the
 * "user" SharedPreferences file. That file is the state shared by the login display, logout, the
 * feature rows and the avatar upload. The constructor runs view lookup before title, listeners and
 * data, because each later step uses fields that findViewById assigns. reloadData reads the cache
 * size and the stored login flag, name and avatar, while onClick opens another activity, clears
 * the stored user keys or deletes cache folders. setUserAvatar checks the network before upload
 * posts the file, and a success reply's image URL is stored and shown.
 */
package com.fenmevik.baseproject;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorlenia.tv.net.LruImageCache;
import com.fenmevik.baseproject.dao.DaoManager;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.manager.DataCleanManager;
import com.fenmevik.baseproject.ui.base.CircleImageView;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photopicker.PhotoPickerActivity;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, long-click and Handler callback, so one onClick dispatches on the view
 * id of every row registered in setListener.
 */
public class SelfCenter implements Handler.Callback , View.OnClickListener , View.OnLongClickListener {
	private ImageView mFlip;
	private TextView mTitle;
	private TextView mLogout;
	private View mRoot;
	private CircleImageView mUserIcon;
	private TextView mUsername;
	private RelativeLayout mBreakNews;
	private RelativeLayout mFavourite;
	private RelativeLayout mComment;
	private RelativeLayout mCleanCache;
	private RelativeLayout mAbout;
	private TextView mVersionCode;

	private DesktopActivity mActivity;
	private TextView mCacheSize;
	private Handler mEventHandler;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Cached copy of the "logined" preference: reloadData sets it and logout clears it, and
	 * onClick uses it to choose between a feature screen and the login screen.
	 */
	private Boolean isLogin = false;

	/**
	 * Stays null until setOnOpenListener is called, and while it is null a tap on the avatar area
	 * does nothing.
	 */
	private FlipperLayout.OnOpenListener mOnOpenListener;

	public SelfCenter(DesktopActivity activity, String title, Handler handler) {
		mActivity = activity;
		LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
		// The view is inflated without a parent, and getView hands it to the owner to attach.
		mRoot = layoutInflater.inflate(R.layout.user_detail, null);
		mEventHandler = handler;
		// Must run first, because setTitle, setListener and initData all dereference the view
		// fields assigned here.
		findViewById();
		setTitle(title);
		setListener();
		initData();
	}

	/**
	 * Sets the avatar's default and error images before any URL is applied, shows the package
	 * version name, then loads the user state through reloadData.
	 */
	private void initData() {
		mUserIcon.setDefaultImageResId(R.drawable.mine_morentouxiang);
		mUserIcon.setErrorImageResId(R.drawable.mine_morentouxiang);
		PackageInfo info = null;
		PackageManager manager = mActivity.getPackageManager();
		try {
			info = manager.getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mVersionCode.setText(info.versionName);

		reloadData();
	}

	/**
	 * Re-reads the cache size and the stored user fields on every call, so the panel shows
	 * whatever was last written to the "user" preferences.
	 */
	public void reloadData(){
		Log.e("reload","reload");
		try {
			// Adds the sizes of the external cache folder and Glide's photo cache folder into one
			// display string; a failure is only logged, and the label keeps its previous text.
			String file_size = DataCleanManager.getCacheSize(mActivity.getExternalCacheDir(), Glide.getPhotoCacheDir(mActivity));
			mCacheSize.setText(file_size);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SharedPreferences sp = mActivity.getSharedPreferences("user",mActivity.MODE_PRIVATE);
		isLogin = sp.getBoolean("logined", false);

		// The stored avatar URL is applied whether or not the user is logged in; after a logout
		// that stored value is an empty string.
		mUserIcon.setImageUrl(sp.getString("user_avatar", ""), LruImageCache.getImageLoader(mActivity));

		if(isLogin){
			mUsername.setText(sp.getString("user_name", ""));
			mLogout.setVisibility(View.VISIBLE);
		}
		else{
			mUsername.setText("点击登录");
			mLogout.setVisibility(View.INVISIBLE);
		}

	}

	private void findViewById() {

		mFlip = (ImageView) mRoot.findViewById(R.id.user_avatar);
		mTitle = (TextView) mRoot.findViewById(R.id.title);
		mLogout = (TextView) mRoot.findViewById(R.id.loginout);
		mCacheSize = (TextView) mRoot.findViewById(R.id.tv_user_detail_cache_size);
		// This visibility is provisional, because reloadData later sets it from the login flag.
		mLogout.setVisibility(View.VISIBLE);

		mUserIcon = (CircleImageView) mRoot.findViewById(R.id.user_icon);
		mUsername = (TextView) mRoot.findViewById(R.id.user_name);
		mBreakNews = (RelativeLayout) mRoot.findViewById(R.id.rl_user_detail_wdbl);
		mFavourite = (RelativeLayout) mRoot.findViewById(R.id.rl_user_detail_wdsc);
		mComment = (RelativeLayout) mRoot.findViewById(R.id.rl_user_detail_wdpl);
		mCleanCache = (RelativeLayout) mRoot.findViewById(R.id.rl_user_detail_qchc);
		mAbout = (RelativeLayout) mRoot.findViewById(R.id.rl_user_detail_gy);
		mVersionCode = (TextView) mRoot.findViewById(R.id.tv_user_version_code);
	}

	private void setListener() {
		mFlip.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		mUsername.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mBreakNews.setOnClickListener(this);
		mFavourite.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mCleanCache.setOnClickListener(this);
		// The about row gets only a long-click listener, which copies the push and client IDs.
		mAbout.setOnLongClickListener(this);
	}

	private void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Takes a DesktopActivity, which must implement FlipperLayout.OnOpenListener for this
	 * assignment to compile.
	 */
	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	public View getView() {
		return mRoot;
	}

	/**
	 * Uses the decor view's window token, so the keyboard is hidden for whichever field of the
	 * activity holds focus.
	 */
	private void HideKeyBoard() {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Handles no message, and returning false leaves every message to the Handler's own handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The avatar-area tap opens the flipper menu, and the keyboard is hidden only when a
		// listener is set.
		if (v.getId() == R.id.user_avatar) {
			if (mOnOpenListener != null) {
				mOnOpenListener.open();
				HideKeyBoard();
			}
		} else if (v.getId() == R.id.user_name) {
			if (!isLogin) {
				Intent it = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivity(it);
			}
		} else if (v.getId() == R.id.user_icon) {
			// When logged out this opens login; when logged in it opens the photo picker with
			// camera shown, select_mode 0 and max_num 9, and the result comes back under request
			// code 5.
			if (!isLogin) {
				Intent it = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivity(it);
			} else {
				int selectedMode = 0;
				boolean showCamera = true;
				int maxNum = 9;
				Intent intent = new Intent(mActivity, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", showCamera);
				intent.putExtra("select_mode", selectedMode);
				intent.putExtra("max_num", maxNum);
				mActivity.MystartActivityForResult(intent, 5);
			}
		} else if (v.getId() == R.id.loginout) {
			// Clears the same keys that reloadData and upload read, and commit writes them
			// synchronously, so a reloadData right after this sees the logged-out state.
			SharedPreferences sp = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = sp.edit();
			edt.putString("uid", "");
			edt.putString("platName", "");
			edt.putString("user_name", "");
			edt.putString("user_avatar", "");
			edt.putBoolean("logined", false);
			edt.commit();
			Toast.makeText(mActivity, "已退出登录", Toast.LENGTH_LONG).show();
			mLogout.setVisibility(View.INVISIBLE);
			mUsername.setText("点击登录");

			// The widgets are updated directly rather than through reloadData, so the cache-size
			// label keeps its old text.
			mUserIcon.setImageUrl("", LruImageCache.getImageLoader(mActivity));
			isLogin = false;
		} else if (v.getId() == R.id.rl_user_detail_wdbl) {
			if (isLogin) {
				Intent it = new Intent(mActivity, BaoLiao.class);
				mActivity.startActivity(it);
			} else {
				Toast.makeText(mActivity, "亲，登录后才可以查看我的爆料哦！", Toast.LENGTH_LONG).show();
				Intent it = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivity(it);
			}

		} else if (v.getId() == R.id.rl_user_detail_wdsc) {
			if (isLogin) {
				Intent it = new Intent(mActivity, ShowCollect.class);
				mActivity.startActivity(it);
			} else {
				Toast.makeText(mActivity, "亲，登录后才可以查看我的收藏哦！", Toast.LENGTH_LONG).show();
				Intent it = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivity(it);
			}

		} else if (v.getId() == R.id.rl_user_detail_wdpl) {
			if (isLogin) {
				Intent it = new Intent(mActivity, ShowComments.class);
				mActivity.startActivity(it);
			} else {
				Toast.makeText(mActivity, "亲，登录后才可以查看我的评论哦！", Toast.LENGTH_LONG).show();
				Intent it = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivity(it);
			}

		} else if (v.getId() == R.id.rl_user_detail_qchc) {
			// Empties the two folders that reloadData measures, then clears the DAO store, and the
			// label is set to a fixed zero text instead of being measured again.
			DataCleanManager.deleteFolderFile(mActivity.getExternalCacheDir().getAbsolutePath(), false);
			DataCleanManager.deleteFolderFile(Glide.getPhotoCacheDir(mActivity).getAbsolutePath(), false);
			DaoManager.getInstance(mActivity).DeleteDao();
			try {
				mCacheSize.setText("0.0B");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(mActivity, "清除缓存成功", Toast.LENGTH_LONG).show();
		} else if (v.getId() == R.id.rl_user_detail_gy) {

		}
	}

	/**
	 * With no network, the handler passed to the constructor receives DesktopActivity._NO_NETWORK
	 * and nothing is uploaded.
	 */
	public void setUserAvatar(String path) {
		if (!TelInfo.isNetAvailable(mActivity))
			mEventHandler.sendEmptyMessage(DesktopActivity._NO_NETWORK);
		else {
			upload(path);
		}
	}

	/**
	 * Signs the upload URL with the stored uid as token, then posts the file as multipart field
	 * "file" with a 60000 socket timeout.
	 */
	public void upload(String localFile) {
		HashMap<String, String> params = new HashMap<String, String>();
		SharedPreferences sp = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
		String mToken = sp.getString("uid", "");
		params.put("token", mToken);
		HashMap<String, String> head = new HashMap<String, String>();
		String url = null;

		try {
			url = EncodeUtil.encodePost("https://i.upload-api.example/me/avatar?", params, head);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60000);
		RequestParams rparams = new RequestParams();
		rparams.addBodyParameter("file", new File(localFile));
		http.send(HttpRequest.HttpMethod.POST, url, rparams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is created on the first upload and reused for every later upload.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setMessage(mActivity.getResources()
							.getString(R.string.uploading));
				}
				mProgressDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				try {
					JSONObject base = new JSONObject(responseInfo.result);
					// A reply counts as success only when "msg" equals "success"; then
					// data.image_url is stored as user_avatar and read back from the preferences
					// into the icon.
					if (base.optString("msg").equals("success")) {
						String avatar = base.optJSONObject("data").optString("image_url");
						SharedPreferences sp = mActivity.getSharedPreferences("user",mActivity.MODE_PRIVATE);
						sp.edit().putString("user_avatar", avatar).commit();
						mUserIcon.setImageUrl(sp.getString("user_avatar", ""), LruImageCache.getImageLoader(mActivity));
						Toast.makeText(mActivity, "设置头像成功", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(mActivity, "设置头像失败", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the about row reacts, and returning false leaves the long-click unconsumed.
		if (v.getId() == R.id.rl_user_detail_gy) {
			copy("pushid:" + BaseApplication.getmPushID()+" hashid:" + BaseApplication.getmClientID(), mActivity);
		}
		return false;
	}

	/**
	 * 实现文本复制功能
	 * @param content
	 * @param context
	 */
	public void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The content is trimmed before it is copied, so leading or trailing spaces never reach
		// the clipboard.
		cmb.setText(content.trim());
	}
}
