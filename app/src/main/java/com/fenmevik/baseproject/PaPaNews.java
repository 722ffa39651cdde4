/*
 * Builds a report screen where the user types text and attaches local files, then sends text and
 * files together as one multipart POST. addUploadView adds a row per file, keyed by path in
 * mUploadInfor and queued in mFiles. The confirm button checks the login token and the text before
 * calling upload. doUpload sends single files through the shared UploadUtil instance; its
 * callbacks (initUpload, onUploadProcess, onUploadDone) only post messages to the handler, which
 * updates each row's progress bar and status, removes finished rows after a delay and re-enables
 * the buttons once no rows remain. Callers attach the screen themselves through getView.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.common.utils.upload.UploadUtil;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.EncodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaPaNews implements UploadUtil.OnUploadProcessListener {
    /**
     * These message codes, together with TO_UPLOAD_FILE, UPLOAD_FILE_DONE and the literal 110,
     * must stay distinct because handleMessage switches on msg.what alone.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    public static final int TO_SELECT_PHOTO = 3;
    private View mRoot;
    private Activity mActivity;
    private EditText mBrokeContent;
    private EditText mEditName, mEditTile, mEditTel;
    private ImageView mFlip;
    private TextView mTitle;
    private LinearLayout mUploadRoot;
    private int mUploadCount;
    private int mUploadResult;
    /**
     * Maps each attached file path to its row view; the handler looks rows up by the path in
     * msg.obj, so every progress or done message must name a path that is still present here.
     */
    private ConcurrentHashMap<String, View> mUploadInfor = new ConcurrentHashMap<String, View>();
    /**
     * Attached paths in the order they were added; this order sets the files[i] indexes in upload
     * and the sending order in toUploadFile, and the contains check in addUploadView keeps
     * duplicates out.
     */
    private LinkedList<String> mFiles = new LinkedList<String>();
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private FlipperLayout.OnOpenListener mOnOpenListener;
    private UploadUtil mUploadUtil;
    private ImageView img_upload_confirm = null;
    private ImageView img_upload_video = null;
    private ImageView img_upload_pic = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Created with no looper argument, so it runs on the thread that constructs this object;
     * UploadUtil callbacks reach the views only through messages sent here.
     */
    private Handler handler = new Handler() {
        String brokeId = null;

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    toUploadFile(brokeId);
                    break;

                // arg1 carries the responseCode from onUploadDone and only 1 counts as success; a
                // failed row keeps its map entry and gets a refresh icon whose click resends that
                // one path through doUpload.
                case UPLOAD_FILE_DONE:
                    View v = mUploadInfor.get((String) msg.obj);
                    ImageView status = (ImageView) v.findViewById(R.id.upfile_state);
                    final ImageView status_handle = (ImageView) v.findViewById(R.id.upfile_handle);
                    status_handle.setVisibility(View.VISIBLE);
                    if (msg.arg1 == 1) {
                        mUploadResult++;
                        status.setImageResource(R.drawable.icon_success);
                        status_handle.setImageResource(R.drawable.success);
                        // Dropping the path from mFiles keeps a later toUploadFile pass from
                        // sending it again.
                        mFiles.remove((String) msg.obj);
                        Message msg1 = Message.obtain();
                        msg1.obj = v;
                        msg1.what = 110;
                        this.sendMessageDelayed(msg1, 2000);
                        // The map entry can go now because message 110 carries the row view
                        // itself, not the path.
                        mUploadInfor.remove((String) msg.obj);
                    } else {

                        final String fail_path = (String) msg.obj;
                        status.setImageResource(R.drawable.icon_fail);
                        status_handle.setImageResource(R.drawable.refresh);
                        status_handle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                status.setImageResource(R.drawable.icon_up_load);
                                doUpload(fail_path, brokeId);
                            }
                        });
                    }
                    mBrokeContent.setText("");
                    // Resets the success counter once it reaches mUploadCount, so the next batch
                    // counts from zero.
                    if (mUploadCount == mUploadResult) {

                        mUploadResult = 0;
                    }
                    break;
                // arg1 is the total size from initUpload and becomes the bar's maximum, so later
                // UPLOAD_IN_PROCESS values must use the same unit.
                case UPLOAD_INIT_PROCESS:
                    String path1 = (String) msg.obj;
                    final View curProgress1 = mUploadInfor.get(path1);
                    final ProgressBar progressBar1 = (ProgressBar) curProgress1.findViewById(R.id.upfile_progress);
                    progressBar1.setMax(msg.arg1);
                    break;
                case UPLOAD_IN_PROCESS:
                    String path = (String) msg.obj;
                    final View curProgress = mUploadInfor.get(path);
                    final ProgressBar progressBar = (ProgressBar) curProgress.findViewById(R.id.upfile_progress);
                    progressBar.setProgress(msg.arg1);
                    break;
                // Removes a finished row two seconds after success; when the last row is gone,
                // enableButtons(true) dismisses the progress dialog and a success toast is shown.
                case 110:
                    mUploadRoot.removeView((View) msg.obj);
                    if (mUploadRoot.getChildCount() == 0) {
                        enableButtons(true);
                        Toast.makeText(mActivity, R.string.upload_ok, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    /**
     * The layout is inflated without a parent, so nothing is shown until the caller adds getView()
     * to its own hierarchy; registering as the UploadUtil listener routes per-file progress into
     * this object's callback methods.
     */
    public PaPaNews(DesktopActivity activity, String title) {
        mActivity = activity;
        mRoot = LayoutInflater.from(mActivity).inflate(R.layout.papa_news, null);
        findViewById();
        setTitle(title);
        setListener();

        mUploadUtil = UploadUtil.getInstance();
        mUploadUtil.setOnUploadProcessListener(this);
    }

    private void findViewById() {
        mFlip = (ImageView) mRoot.findViewById(R.id.user_avatar);
        mUploadRoot = (LinearLayout) mRoot.findViewById(R.id.uploadroot);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mBrokeContent = (EditText) mRoot.findViewById(R.id.editbroke);
        mEditTile = (EditText) mRoot.findViewById(R.id.papatitle);
        mEditName = (EditText) mRoot.findViewById(R.id.papaname);
        mEditTel = (EditText) mRoot.findViewById(R.id.papatel);
        img_upload_confirm = (ImageView) mRoot.findViewById(R.id.up_confime);
        img_upload_video = (ImageView) mRoot.findViewById(R.id.up_video);
        img_upload_pic = (ImageView) mRoot.findViewById(R.id.broke_pic);
    }

    private void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnOpenListener(FlipperLayout.OnOpenListener onOpenListener) {
        this.mOnOpenListener = onOpenListener;
    }

    /**
     * The avatar hides the keyboard before asking the open listener to open. The confirm button
     * sends the user to login when no token is stored, shows a tip when the text is empty, and
     * otherwise uploads every attached path.
     */
    private void setListener() {
        mFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyBoard();
                if (mOnOpenListener != null) {
                    mOnOpenListener.open();
                }
            }
        });
        mRoot.findViewById(R.id.up_confime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);
                if (TextUtils.isEmpty(BaseApplication.getmToken())) {
                    Intent itn = new Intent(mActivity, UserLoginActivity.class);
                    mActivity.startActivity(itn);
                } else {
                    if (TextUtils.isEmpty(mBrokeContent.getText().toString())) {
                        Toast.makeText(mActivity, R.string.tip_broke_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        upload(mFiles);
                    }
                }
            }

        });
    }

    /**
     * The URL is built by EncodeUtil.encodePost from the token and a head map holding the same
     * fields as the body. Both title and content come from the single report text field. Each file
     * is added as files[i] in list order, so two attachments give files[0] and files[1]. The
     * socket timeout is 60 seconds.
     */
    public void upload(LinkedList<String> localFile) {
        //必需参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", BaseApplication.getmToken());
        HashMap<String, String> head = new HashMap<String, String>();
        head.put("title", mBrokeContent.getText().toString());
        head.put("client", "Android");
        head.put("content", mBrokeContent.getText().toString());
        String baoLiaoURL = "https://api.newsapp.example/user/baoliao?";
        String url = null;
        // If encodePost throws NoSuchAlgorithmException, the exception is only printed and url
        // stays null.
        try {
            url = EncodeUtil.encodePost(baoLiaoURL, params, head);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        http.configSoTimeout(60000);

        RequestParams rparams = new RequestParams();
        rparams.addBodyParameter("title", mBrokeContent.getText().toString());
        rparams.addBodyParameter("client", "Android");
        rparams.addBodyParameter("content", mBrokeContent.getText().toString());

        for (int i = 0; i < localFile.size(); i++) {
            String path = localFile.get(i);
            rparams.addBodyParameter("files[" + Integer.toString(i) + "]", new File(path));
        }
        http.send(HttpRequest.HttpMethod.POST, url,
                rparams, new RequestCallBack<String>() {

                    // The progress dialog is created once and reused; enableButtons shows and
                    // dismisses the same instance.
                    @Override
                    public void onStart() {
                        if (mProgressDialog == null) {

                            mProgressDialog = new ProgressDialog(mActivity);
                            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.uploading));
                        }
                        mProgressDialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        Log.e("papa", responseInfo.result);
                        JSONObject jsonobj = null;
                        try {
                            jsonobj = new JSONObject(responseInfo.result);
                            if (jsonobj.getString("msg").equals("success")) {
                                mUploadRoot.removeAllViews();
                                mBrokeContent.setText("");
                                Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT).show();
                                mFiles.clear();
                            } else {
                                Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
                            }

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

    public View getView() {
        return mRoot;
    }

    /**
     * Adds one row per new path. Size is length/1024/1024: below 1 it is shown in k, so 512000
     * bytes gives 0.49 and shows "500.0k"; 3 MiB shows "3.0M". Above 50 the method returns with a
     * toast before anything is recorded, while exactly 50.0 still passes.
     */
    public void addUploadView(final String filepath) {
        if (mFiles.contains(filepath)) {
            Toast.makeText(mActivity, "您已添加过了", Toast.LENGTH_LONG).show();
        } else {
            File uploadfile = new File(filepath);
            String fileName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
            final View rootView = mActivity.getLayoutInflater().inflate(R.layout.broke_news_upload_item, null);
            final ImageView status_handle = (ImageView) rootView.findViewById(R.id.upfile_handle);

            // Before sending, the handle icon deletes the row and removes its map entry and path,
            // so the file is not sent.
            status_handle.setImageResource(R.drawable.edit_del_it);
            status_handle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUploadRoot.removeView(rootView);
                    mUploadInfor.remove(filepath);
                    mFiles.remove(filepath);
                }
            });
            status_handle.setVisibility(View.VISIBLE);
            TextView name = (TextView) rootView.findViewById(R.id.upfile_name);
            TextView size = (TextView) rootView.findViewById(R.id.upfile_size);
            float fileSize = uploadfile.length() / 1024f / 1024f;
            if (fileSize < 1) {
                fileSize = uploadfile.length() / 1024f;
                size.setText(String.format("%.1f", fileSize) + "k");
            } else {
                if (fileSize > 50) {
                    Toast.makeText(mActivity, "请不要添加大于50M的附件", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    size.setText(String.format("%.1f", fileSize) + "M");
                }
            }

            // Names longer than 15 characters keep their first 6 and last 8 characters around
            // "...": a 20-character name replaces indexes 6 to 11 and becomes 17 characters.
            StringBuilder title = new StringBuilder(ConfigUtils.stringFilter(fileName));
            int len = title.length();
            if (len > 15) {
                title.replace(6, len - 8, "...");
            }
            name.setText(title);
            // The row is added to the layout, the map and the list together; the delete click and
            // the success path remove it from all three, which keeps them in step.
            mUploadRoot.addView(rootView);
            mUploadInfor.put(filepath, rootView);
            mFiles.add(filepath);
        }
    }

    /**
     * Calls doUpload for each queued path in mFiles order, with the same id for every file.
     */
    private void toUploadFile(String id) {
        for (int i = 0; i < mFiles.size(); i++) {
            String path = mFiles.get(i);
            doUpload(path, id);
        }
    }

    /**
     * false makes the three buttons unclickable, shows their greyed icons and shows the progress
     * dialog; true dismisses the dialog and restores the normal icons.
     */
    private void enableButtons(boolean isEnable) {

        img_upload_confirm.setClickable(isEnable);
        img_upload_pic.setClickable(isEnable);
        img_upload_video.setClickable(isEnable);
        if (!isEnable) {
            img_upload_confirm.setImageResource(R.drawable.up_ok_no);
            img_upload_pic.setImageResource(R.drawable.up_pic_no);
            img_upload_video.setImageResource(R.drawable.up_video_new_no);
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.uploading));
            }
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            img_upload_confirm.setImageResource(R.drawable.up_ok);
            img_upload_pic.setImageResource(R.drawable.up_pic);
            img_upload_video.setImageResource(R.drawable.up_video_new);
        }
    }

    /**
     * The suffix is the text after the last '.', compared without regard to case. jpg, jpeg, png,
     * bmp and gif are sent as type image, and everything else as video. A path with no dot makes
     * lastIndexOf return -1, so the whole path becomes the suffix and the file goes as video. The
     * file name after the last '/' is URL-encoded as UTF-8. The token and id are put into the
     * query without encoding.
     */
    private void doUpload(String path, String id) {
        String suffix = path.substring(path.lastIndexOf(".") + 1, path.length());

        try {
            if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("png")
                    || suffix.equalsIgnoreCase("bmp") || suffix.equalsIgnoreCase("gif")) {
                mUploadUtil.uploadFile(new File(path), String.format("https://upload.newsapp.example/index.php?controller=m&action=upload&pid=10&uid=%s&id=%s&type=%s&filename=%s", BaseApplication.getmToken(), id, "image", URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1, path.length()), "utf-8")));
            } else {
                mUploadUtil.uploadFile(new File(path), String.format("https://upload.newsapp.example/index.php?controller=m&action=upload&pid=10&uid=%s&id=%s&type=%s&filename=%s", BaseApplication.getmToken(), id, "video", URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1, path.length()), "utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three callbacks only pack the path and a number into a pooled Message from
     * Message.obtain; every view change happens later in handleMessage.
     */
    @Override
    public void onUploadDone(String path, int responseCode, String message) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(String path, int uploadSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(String path, int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        msg.obj = path;
        handler.sendMessage(msg);
    }

    /**
     * Closes the soft keyboard using the decor view's window token; flag 0 asks for no special
     * hide behaviour.
     */
    private void HideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
