/*
 * Sets up process-wide state when the app starts and shares it through static members: cache
 * directories picked from external storage state and free space, an image loader, a bitmap cache,
 * database DAOs and a client ID registered once and kept in the "user" preferences. Static helpers
 * load news detail, comments and the menu list from the network when it is available and fall back
 * to cached JSON when it is not. Loading a news detail ends by posting GO_NEWS_DETAIL_ACTIVITY to
 * mEventHandler, which re-parses the stored JSON and opens a screen from the context the caller
 * passed in. Most statics read context or the DAOs, so they work only after onCreate has run.
 */
package com.fenmevik.baseproject.desktop;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenmevik.baseproject.MainPlayer;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.dao.DaoManager;
import com.fenmevik.baseproject.dao.NewsCommentCacheDao;
import com.fenmevik.baseproject.dao.NewsDetailCacheDao;
import com.fenmevik.baseproject.dao.ViewRecordCacheDao;
import com.fenmevik.baseproject.database.NewsCommentData;
import com.fenmevik.baseproject.database.NewsDetailData;
import com.fenmevik.baseproject.database.NewsRecord;
import com.fenmevik.baseproject.datamodel.MenuItemData;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.entity.FunctionInfo;
import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.utils.ImageLoader;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {

    /**
     * Name of the JPEG that initImagePath writes into its cache folder; the full path ends up in
     * TEST_IMAGE.
     */
    private static final String FILE_NAME = "pic_glance_back.jpg";
    // 事件消息类型
    private static final int LOAD_FAILED = 1;
    /**
     * Sent when the network is down and no usable cached copy exists; the handler shows the
     * nonetwork toast.
     */
    private static final int NO_NETWORK = 2;
    private static final int DATA_ERROR = 3;
    /**
     * The handler reads mNewsDetailJson and mParentContext for this message, so both must be set
     * before it is posted.
     */
    private static final int GO_NEWS_DETAIL_ACTIVITY = 4;
    /**
     * Set on a background thread started in onCreate, so it stays null until that thread finishes,
     * and is reset to null if writing the file fails.
     */
    public static String TEST_IMAGE;

    /**
     * Application context assigned in onCreate; every static helper here reads it, so calling them
     * earlier fails.
     */
    public static Context context;
    public static HashMap<String, FunctionInfo> mFunctionList = null;
    /**
     * Cached pool built in onCreate: it makes plain threads on demand and reuses idle ones.
     */
    public static ExecutorService executorService;
    /**
     * Created in onCreate with the same placeholder drawable that the bitmap cache uses.
     */
    public static ImageLoader mImageLoader;


    /**
     * 主用户ID
     **/
    private static String mToken;
    /**
     * 客户端ID
     **/
    private static String mClientID;
    /**
     * 推送分配ID
     **/
    private static String mPushID;
    /**
     * 栏目列表
     **/
    private static volatile ArrayList<MenuItemData> mMenuItemData = null;

    public String mImagePath;
    public double mLatitude;
    public String mLocation;
    public double mLongitude;
    public int mImageType = -1;

    public static String getmPushID() {
        return mPushID;
    }

    public static void setmPushID(String mPushID) {
        BaseApplication.mPushID = mPushID;
    }

    /**
     * Returns at once; the screen is opened later, on the handler. With a network it starts an
     * async fetch. Without one it reads the cached JSON for this ID, records a view and posts the
     * open message, or shows the no-network toast if nothing non-empty is cached.
     */
    public static void StartNewsDetailActivity(String newsID, Context parent_context) {
        // Stored first because the handler starts the activity from this context, whichever branch
        // below posts the message.
        mParentContext = parent_context;
        if (TelInfo.isNetAvailable(context)) {
            getNewsDetailFromNet(newsID);
        } else {
            final NewsDetailData newsdetail_data = newsdetail_dao.findNewsDetailData(newsID);
            // The null check comes before getmNewsJson, so a missing cache row falls through to
            // the no-network toast.
            if (newsdetail_data != null && !newsdetail_data.getmNewsJson().isEmpty()) {
                mNewsDetailJson = newsdetail_data.getmNewsJson();
                final NewsRecord record = new NewsRecord();
                record.setmNewsId(newsID);
                // An offline open is recorded as a view too, just as the network path does after a
                // successful fetch.
                viewrecord_dao.save(record);
                mEventHandler.sendEmptyMessage(GO_NEWS_DETAIL_ACTIVITY);
            } else {
                mEventHandler.sendEmptyMessage(NO_NETWORK);
            }
        }
    }

    /**
     * Sends a GET with the user token through EncodeUtil.encodeGet. The result is cached and acted
     * on only when msg is "success" and data is a JSON object. An HTTP failure posts LOAD_FAILED.
     * Any other msg, a missing data object or unparsable JSON posts nothing, so the user sees no
     * feedback.
     */
    private static void getNewsDetailFromNet(final String newsID) {
        String path = "https://api.newsportal.example/news/" + newsID + "?";
        HashMap<String, String> params = new HashMap<String, String>();
        // getmToken reloads "uid" from preferences on each call and gives an empty string when no
        // user is stored.
        params.put("token", getmToken());
        final HttpUtils http = new HttpUtils();
        try {
            // If encodeGet throws NoSuchAlgorithmException, no request is sent and no message is
            // posted; the error is only logged.
            http.send(HttpRequest.HttpMethod.GET,
                    EncodeUtil.encodeGet(path, params),
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String message) {
                            mEventHandler.sendEmptyMessage(LOAD_FAILED);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            try {
                                JSONObject base = new JSONObject(response.result);
                                // getString throws when "msg" is absent; the catch below swallows
                                // it and nothing is posted.
                                String data_msg = base.getString("msg");
                                if (data_msg.equals("success")) {
                                    JSONObject data = base.optJSONObject("data");
                                    if (data != null) {
                                        if (data != null) {
                                            // The whole response is kept, not just data, because
                                            // the handler parses it again and checks msg itself.
                                            mNewsDetailJson = response.result;
                                            NewsDetailData news_detail_cache = new NewsDetailData();
                                            news_detail_cache.setmNewsId(newsID);
                                            news_detail_cache.setmNewsJson(mNewsDetailJson);
                                            // Cached under the news ID so the offline branch of
                                            // StartNewsDetailActivity can find it later.
                                            newsdetail_dao.save(news_detail_cache);
                                            //保存观看记录
                                            final NewsRecord record = new NewsRecord();
                                            record.setmNewsId(newsID);
                                            viewrecord_dao.save(record);
                                            mEventHandler.sendEmptyMessage(GO_NEWS_DETAIL_ACTIVITY);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, the cached body goes to callBack.OnSuccess synchronously. The lookup uses only the
     * news ID, so page and per_page are ignored. When nothing is cached, only a toast is shown and
     * the callback is never called.
     */
    public static void getNewsCommentJson(String newsID, int page, int per_page, ICallBack callBack) {
        if (TelInfo.isNetAvailable(context)) {
            getNewsCommentJsonFromNet(newsID, page, per_page, callBack);
        } else {
            final NewsCommentData newscomment_data = newscomment_dao.findNewsCommentData(newsID);
            if (newscomment_data != null && !newscomment_data.getmNewCommentJson().isEmpty()) {
                callBack.OnSuccess(newscomment_data.getmNewCommentJson());
            } else {
                mEventHandler.sendEmptyMessage(NO_NETWORK);
            }
        }
    }

    /**
     * Always returns null; the outcome arrives only through the callback, on the success path or
     * one of the failure paths below.
     */
    private static String getNewsCommentJsonFromNet(final String newsID, int page, int per_page, final ICallBack callback) {
        String path = "http://api.newsportal.example/comments/" + newsID + "?";
        final HttpUtils http = new HttpUtils();
        HashMap<String, String> params = new HashMap<String, String>();
        // Numbers are turned into decimal strings, e.g. page 2 becomes "2".
        params.put("page", page + "");
        params.put("per_page", per_page + "");
        String final_path = null;
        try {
            final_path = EncodeUtil.encodeGet(path, params);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.GET,
                final_path,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        callback.OnFailed(exception, message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        JSONObject base = null;
                        try {
                            base = new JSONObject(response.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A body that is not JSON is passed to OnFailed as the message, with a
                        // null exception.
                        if (base == null) {
                            callback.OnFailed(null, response.result);
                            return;
                        }
                        // optString returns "" when msg is missing, so the comparison cannot throw
                        // and the call ends in OnFailed with "".
                        String msg = base.optString("msg");
                        if (msg.equals("success")) {
                            // Comments must be a JSON array, unlike the detail endpoint, which
                            // expects an object under data.
                            JSONArray data = base.optJSONArray("data");
                            if (data != null) {
                                final NewsCommentData news_comment_cache = new NewsCommentData();
                                news_comment_cache.setmNewsId(newsID);
                                news_comment_cache.setmNewCommentJson(response.result);
                                // The raw body is cached before the caller is told, so the offline
                                // path returns the same JSON shape.
                                newscomment_dao.save(news_comment_cache);
                                callback.OnSuccess(response.result);
                                return;
                            }
                        }
                        // Reached when msg is not "success" or data is not an array; the server's
                        // msg is passed on.
                        callback.OnFailed(null, msg);
                    }
                });

        return null;
    }

    /**
     * Result contract for comment loading: for a network request exactly one method is called.
     * OnFailed gets a null exception when the failure comes from parsing or from the server's msg
     * rather than from HTTP.
     */
    public interface ICallBack {
        void OnFailed(HttpException exception, String message);

        void OnSuccess(String s);
    }

    /**
     * With a network and an empty list, this starts a background fetch and returns the current
     * list, which may still be null; callers get the filled list on a later call. Offline, it
     * fills the list synchronously from the cached menu JSON if it is empty.
     */
    public static ArrayList<MenuItemData> getmMenuItemData() {
        if (TelInfo.isNetAvailable(context)) {
            if (mMenuItemData == null || mMenuItemData.size() == 0) {
                getMenuList();
            }
        } else {
            loadCacheMenuList();
        }
        return mMenuItemData;
    }

    public static void setmMenuItemData(ArrayList<MenuItemData> mMenuItemData) {
        BaseApplication.mMenuItemData = mMenuItemData;
    }

    /**
     * Reloads "uid" from preferences on every call, so any value set through setmToken is replaced
     * by the stored one.
     */
    public static String getmToken() {
        mToken = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", "");
        return mToken;
    }

    public static void setmToken(String mToken) {
        BaseApplication.mToken = mToken;
    }

    public static String getmClientID() {
        return mClientID;
    }

    /**
     * Uses "no_client_id" as a sentinel for an unregistered install. Only then does it POST device
     * fields, signing them through encodePost and also sending them as body parameters, with
     * push_client only in the body. On success it stores data.hash_id in preferences and the
     * static, so later starts skip the request; failures are silent and retried on the next start.
     */
    private static void GetClientIDFromNet() {
        setmClientID(context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("client_id", "no_client_id"));
        if (getmClientID().equals("no_client_id")) {
            PackageInfo info = null;
            PackageManager manager = context.getPackageManager();
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            HashMap<String, String> head_data = new HashMap<String, String>();
            // origin_id is a 32-hex-digit value derived from device identifiers by GetAndroidID.
            head_data.put("origin_id", GetAndroidID());
            head_data.put("model","test");
            head_data.put("app_version",info.versionName);
            head_data.put("client_type","android");
            head_data.put("sdk_version","1.0");
            head_data.put("user_id",getmToken());
            RequestParams rparams = new RequestParams();
            rparams.addBodyParameter("origin_id", GetAndroidID());
            rparams.addBodyParameter("model","test");
            rparams.addBodyParameter("app_version",info.versionName);
            rparams.addBodyParameter("client_type","android");
            rparams.addBodyParameter("sdk_version","1.0");
            rparams.addBodyParameter("user_id",getmToken());
            rparams.addBodyParameter("push_client","1.0");
            String path = "http://api.newsportal.example/client?";
            final HttpUtils http = new HttpUtils();
            try {
                // The query map passed to encodePost is empty; head_data goes in as its third
                // argument, while the server receives the values through rparams in the body.
                http.send(
                        HttpRequest.HttpMethod.POST,
                        EncodeUtil.encodePost(
                                path,
                                new HashMap<String, String>(),
                                head_data),
                        rparams,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> response) {
                                try {

                                    JSONObject base = new JSONObject(response.result);
                                    String data_msg = base.getString("msg");
                                    if (data_msg.equals("success")) {
                                        // getJSONObject throws if data is missing, and the catch
                                        // leaves the sentinel in place. An absent hash_id is
                                        // stored as "", which no longer equals the sentinel.
                                        JSONObject data = base.getJSONObject("data");
                                        String hash_id=data.optString("hash_id");
                                        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edt = sp.edit();
                                        edt.putString("client_id", hash_id);
                                        // commit writes synchronously on the callback thread, so
                                        // the ID is on disk before the static is updated.
                                        edt.commit();
                                        setmClientID(hash_id);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins three identifier strings into a UUID: the ANDROID_ID hash gives the high 64 bits and
     * the device ID and SIM serial hashes give the low ones. Prefixing with "" turns a null
     * identifier into the text "null", which still hashes.
     */
    private static String GetAndroidID() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        // UUID.toString gives 36 characters with four hyphens; removing them leaves 32 hex digits.
        return deviceUuid.toString().replace("-","");
    }

    public static void setmClientID(String client_id) {
        BaseApplication.mClientID = client_id;
    }

    /**
     * The order matters: the crash handler is installed first, then the static context, then the
     * DAOs and loaders that helpers need. cachePath is chosen before initPhotoBitmap, which uses
     * it, and the slow file writing runs on its own thread last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before everything else so failures in the rest of onCreate reach it.
        initErrorHandler();//异常处理
        // Must precede every step below that reads the static context.
        context = getApplicationContext();
        executorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });

        CommomSdk.init(this);
        newsdetail_dao = DaoManager.getInstance(context).getNewsDetailCacheDao();
        newscomment_dao = DaoManager.getInstance(context).getNewsCommentCacheDao();
        viewrecord_dao = DaoManager.getInstance(context).getPlayedRecordDao();
        mImageLoader = ImageLoader.getInstance(getApplicationContext());
        mImageLoader.initBitmapLoader(this, R.drawable.friends_sends_pictures_no);
        //创建缓存目录
        boolean ready = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // A non-removable external store counts as built in and uses the app's external cache dir;
        // a removable one is used only while mounted.
        boolean readyExternal = isExternalStorageRemovable();
        if (!readyExternal) {
            //如果没有SD卡，就创建应用的缓存目录
            File dir = getExternalCacheDir(context);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Needs more than 10,485,760 bytes free; otherwise cachePath stays null and the
            // internal fallback below is used.
            if (getUsableSpace(dir) > DEFAULT_DISK_CACHE_SIZE) {
                cachePath = dir.getPath();
                // A separator is added only when missing: "/x/cache" and "/x/cache/" both give
                // "/x/cache/Ads".
                mAdsCachePath = cachePath.endsWith(File.separator) ? cachePath + "Ads" : cachePath + File.separator + "Ads";
            }
        } else if (ready) {
            File sdCard_dir = getExternalStorageDir(context);
            if (!sdCard_dir.exists()) {
                sdCard_dir.mkdirs();
            }
            if (getUsableSpace(sdCard_dir) > DEFAULT_DISK_CACHE_SIZE) {
                cachePath = sdCard_dir.getPath();
                mAdsCachePath = cachePath.endsWith(File.separator) ? cachePath + "Ads" : cachePath + File.separator + "Ads";
            }
        }
        // Private internal directory used when external storage is unmounted or too full, so
        // cachePath is non-null after this point.
        if (cachePath == null) {//外部存储不可用或容量不足
            File f = context.getDir("ower", Context.MODE_PRIVATE);
            cachePath = f.getPath();
            mAdsCachePath = cachePath.endsWith(File.separator) ? cachePath + "Ads" : cachePath + File.separator + "Ads";
        }
        //使用自定义的直播目录
        downLoadCachePath = cachePath.concat("Live");
        // concat adds no separator, so for a cachePath ending in "cache" the live directory is
        // "cacheLive" beside it, not inside it.
        File dir = new File(downLoadCachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dir1 = new File(mAdsCachePath);
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        // Must come after cachePath is set, since the bitmap cache is created in that directory.
        initPhotoBitmap();//加载头像的缓存
        initMobileAppTracker();
        // Registration is async; until it succeeds, getmClientID returns the "no_client_id"
        // sentinel read from preferences.
        GetClientIDFromNet();
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Runs off the main thread because it decodes and writes an image file; readers of
        // TEST_IMAGE must allow for null until it finishes.
        new Thread() {
            @Override
            public void run() {
                initImagePath();
            }
        }.start();

    }

    /**
     * The local cachePath hides the static field, so the static directory is left untouched. The
     * launcher icon is written as a quality-100 JPEG only when the file does not yet exist, so
     * later starts reuse it. Any Throwable leaves TEST_IMAGE null.
     */
    private void initImagePath() {
        try {
            String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            cachePath += getApplicationContext().getPackageName() + File.separator;
            file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            TEST_IMAGE = cachePath + FILE_NAME;
            file = new File(TEST_IMAGE);
            if (!file.exists()) {
                // createNewFile runs before the stream is opened; an existing file from an earlier
                // run skips this whole block.
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    private void initMobileAppTracker() {

    }


    /**
     * Backed by cachePath, with the same placeholder image shown while loading and on failure.
     */
    private void initPhotoBitmap() {
        mPhotoBitmap = FinalBitmap.create(context, cachePath, 0.5f, 3);
        mPhotoBitmap.configLoadingImage(R.drawable.friends_sends_pictures_no);
        mPhotoBitmap.configLoadfailImage(R.drawable.friends_sends_pictures_no);
        mPhotoBitmap.configCalculateBitmapSizeWhenDecode(true);
    }

    /**
     * Uses the CrashHandler singleton, set up with this Application instance.
     */
    private void initErrorHandler() {
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
    }

    /**
     * 缓存目录
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * Null until onCreate; non-null afterwards because of the internal-storage fallback.
     */
    public static String cachePath = null;
    /**
     * Derived in onCreate as cachePath plus "Live", with the directory created there.
     */
    public static String downLoadCachePath = null;
    /**
     * Always cachePath plus an "Ads" child, created in onCreate.
     */
    public static String mAdsCachePath=null;

    /**
     * 外部存储是否可移除
     */
    public static boolean isExternalStorageRemovable() {
        // Before Gingerbread storage is treated as removable, so those devices never take the
        // built-in branch in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * 获取缓存目录
     */
    public static File getExternalCacheDir(Context context) {
        // Context.getExternalCacheDir can return null when storage is unavailable; the path is
        // then built by hand under the external storage root.
        File f = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            f = context.getExternalCacheDir();
        }
        if (f == null) {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            f = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return f;
    }

    /**
     * 外部存储上的缓存目录
     */
    public static File getExternalStorageDir(Context context) {
        // Builds the same path as the fallback above, with no API-level check or null case.
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }


    /**
     * Returns usable bytes. On old APIs both factors are cast to long before multiplying: 4096 ×
     * 3,000,000 blocks is 12,288,000,000, which would overflow an int.
     */
    public static long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    /**
     * 主页展示无网络时候，加载缓存栏目
     **/
    public static void loadCacheMenuList() {
        // Reads the raw menu JSON that getMenuList saved under "MENU"; an empty string means no
        // fetch has succeeded yet.
        String str = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("MENU", "");
        if (!TextUtils.isEmpty(str)) {
            JSONObject base;
            try {
                base = new JSONObject(str);
                String msg = base.getString("msg");
                if (msg.equals("success")) {
                    JSONArray data = base.getJSONArray("data");
                    // A non-empty list is never replaced, so cached data cannot overwrite a list
                    // that is already loaded.
                    if (mMenuItemData == null || mMenuItemData.size() == 0) {
                        mMenuItemData = new ArrayList<MenuItemData>();
                        for (int i = 0; i < data.length(); i++) {
                            mMenuItemData.add(MenuItemData.getDataFromJSONObject(data.optJSONObject(i)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a new thread that does a blocking request through the project's HttpUtils.
     * The raw body is saved before msg is checked. Any exception, empty body or non-success msg
     * ends in the no-network toast.
     */
    private static void getMenuList() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String path = "http://api.newsportal.example/menu?";
                    HashMap<String, String> params = new HashMap<>();
                    String menuJson = com.fenmevik.utils.HttpUtils.getRequest(context, path, params, false);
                    if (!TextUtils.isEmpty(menuJson)) {
                        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                        // commit writes synchronously on this worker thread, so the cache is on
                        // disk before parsing starts.
                        sp.edit().putString("MENU", menuJson).commit();

                        JSONObject base = new JSONObject(menuJson);
                        String msg = base.getString("msg");
                        if (msg.equals("success")) {
                            JSONArray data = base.getJSONArray("data");
                            // Checked again here because another fetch thread may have filled the
                            // list since this one started.
                            if (mMenuItemData == null || mMenuItemData.size() == 0) {
                                // built whole before it is shown to the main thread
                                ArrayList<MenuItemData> menu = new ArrayList<MenuItemData>();
                                for (int i = 0; i < data.length(); i++) {
                                    menu.add(MenuItemData.getDataFromJSONObject(data.optJSONObject(i)));
                                }
                                // The complete list is published with one volatile write, so
                                // readers never see it half built.
                                mMenuItemData = menu;
                            }
                        } else {
                            mEventHandler.sendEmptyMessage(NO_NETWORK);
                        }
                    } else {
                        mEventHandler.sendEmptyMessage(NO_NETWORK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mEventHandler.sendEmptyMessage(NO_NETWORK);
                }
            }
        }.start();
    }

    /**
     * 是否正处于全屏
     */
    public static Boolean isWebVideoFullScreen = false;

    /**
     * Created while the class is being set up, so it uses that thread's looper; worker threads and
     * HTTP callbacks post here to show toasts and start activities.
     */
    private static Handler mEventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case NO_NETWORK:
                    Toast.makeText(context, R.string.nonetwork, Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_FAILED:
                    Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
                    break;
                case DATA_ERROR:
                    Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT).show();
                    break;
                case GO_NEWS_DETAIL_ACTIVITY:
                    JSONObject base = null;
                    String data_msg = null;
                    try {
                        // Parses the last JSON stored by either load path; if two loads overlap,
                        // the later write decides what opens.
                        base = new JSONObject(mNewsDetailJson);
                        data_msg = base.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (data_msg.equals("success")) {
                        JSONObject data = base.optJSONObject("data");
                        if (data != null && data != null) {
                            final NewsDetail newsDetail = NewsDetail
                                    .getDataFromJSONObject(data);
                            // "video" opens the player only while online. "news" opens the detail
                            // screen even offline, and any other type opens nothing.
                            if (newsDetail.getType().equals("video")) {
                                if (TelInfo.isNetAvailable(context)) {
                                    Intent goplay = new Intent(mParentContext,
                                            MainPlayer.class);
                                    // The two targets read different extra keys: "data" for the
                                    // player and "intentdata" for the detail screen.
                                    goplay.putExtra("data", newsDetail);
                                    mParentContext.startActivity(goplay);
                                } else {
                                    Toast.makeText(context, R.string.nonetwork,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (newsDetail.getType().equals("news")) {
                                Intent itn = new Intent(mParentContext,
                                        ShowInforDetailActivity.class);
                                itn.putExtra("intentdata", newsDetail);
                                mParentContext.startActivity(itn);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared between both detail load paths and the handler; the last write wins.
     */
    private static String mNewsDetailJson;
    /**
     * Held statically from StartNewsDetailActivity until the next call replaces it.
     */
    private static Context mParentContext;
    /**
     * These three DAOs are assigned in onCreate and are null before it runs.
     */
    private static NewsDetailCacheDao newsdetail_dao;
    private static NewsCommentCacheDao newscomment_dao;
    private static ViewRecordCacheDao viewrecord_dao;

    /**
     * 头像的缓存
     */
    public static FinalBitmap mPhotoBitmap = null;
}
