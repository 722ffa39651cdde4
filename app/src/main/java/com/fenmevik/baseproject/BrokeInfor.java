/*
 * Lets the user write a text report, attach files to it and send both to the server. Tapping
 * confirm posts the text on a background thread, and the returned report id reaches the handler as
 * message 111. Only then are the files in mFiles uploaded through UploadUtil with that id.
 * UploadUtil reports back through the three listener callbacks, which turn each event into a
 * handler message. Each file has a row view, stored in mUploadInfor under its path, and the
 * handler updates that row's progress bar, status icon and retry button.
 */
package com.fenmevik.baseproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.common.utils.upload.UploadUtil;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.HttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokeInfor implements UploadUtil.OnUploadProcessListener {
	/**
	 * Message codes for the handler; the literals 110, 111 and 112 are also used, for delayed row
	 * removal, text-post success and text-post failure.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4; //初始化进度条长度
	private static final int UPLOAD_IN_PROCESS = 5;//更新进度条 
	
	private View mRoot;//根view
	private FlipperLayout.OnOpenListener mOnOpenListener;//消息Open的回调监听器
	private Activity mActivity;
	private EditText mBrokeContent;//爆料编辑框
	private ImageView mFlip;
	private LinearLayout mUploadRoot;
	/**
	 * Maps each attached file path to its row view, and must stay in step with mFiles and with the
	 * children of mUploadRoot so that callbacks carrying only a path can find their row.
	 */
	private ConcurrentHashMap<String, View> mUploadInfor;
	private UploadUtil mUploadUtil;
	private String mToken;
	private LinkedList<String> mFiles;//待上传的文件集合
	/**
	 * Set from mFiles.size() when the text post succeeds, and compared with mUploadResult after
	 * each finished upload.
	 */
	private int mUploadCount;//记录需要上传的文件个数
	private int mUploadResult;//记录上传结果的数量
	private ImageView img_upload_confirm = null, img_upload_video = null,img_upload_pic = null;
	private final int MAXSIZE = 250 * 1024 * 1024;//上传文件的最大值 
	private ProgressDialog mProgressDialog = null;
	
	@SuppressWarnings("unused")
	public BrokeInfor(DesktopActivity activity){
		mUploadInfor = new ConcurrentHashMap<String, View>();
		mFiles = new LinkedList<String>();
		mActivity = activity;
		mRoot = LayoutInflater.from(mActivity).inflate(R.layout.broke_news, null);
		findViewById();
		setListener();
		mUploadUtil = UploadUtil.getInstance();;  
		mUploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态  
		SharedPreferences sp=mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);
		// Read once here with an empty-string fallback and used in upload URLs, while the text
		// post calls getUid for a fresh read.
		mToken = sp.getString("uid", "");
	}
	
	private void findViewById(){
		mFlip = (ImageView) mRoot.findViewById(R.id.broke_avatar);
		mUploadRoot = (LinearLayout) mRoot.findViewById(R.id.uploadroot);
		mBrokeContent = (EditText) mRoot.findViewById(R.id.editbroke);
		img_upload_confirm = (ImageView) mRoot.findViewById(R.id.up_confime);
		img_upload_video = (ImageView) mRoot.findViewById(R.id.up_video);
		img_upload_pic = (ImageView) mRoot.findViewById(R.id.broke_pic);
	}

	public void setOnOpenListener(FlipperLayout.OnOpenListener desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	public String getUid() {
		SharedPreferences sp= mActivity.getSharedPreferences("user",Activity.MODE_PRIVATE);
		// Reads the preference again on every call and falls back to "0" when no uid is stored.
		String uid = sp.getString("uid", "0");
		return uid;
	}
	
	private void setListener(){
		mFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});
		
		mRoot.findViewById(R.id.up_confime).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// An empty report is rejected before anything is disabled or sent, so nothing is
				// uploaded without text.
				if(TextUtils.isEmpty(mBrokeContent.getText().toString()))
					Toast.makeText(mActivity, R.string.tip_broke_empty, Toast.LENGTH_SHORT).show();
				else{
					// Buttons are disabled and the progress dialog is shown before the request
					// starts, and they are restored only by messages 110, 111 or 112.
					enableButtons(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = String.format("https://upload.newsapp.example/index.php?controller=m&action=baoliaosave&pid=10&uid=%s", getUid());
							// The current editor text is read inside the worker thread, so it is
							// the text present when the thread runs.
							String result = HttpUtils.getRequest(mActivity, path, mBrokeContent.getText().toString(), "", "", "");
							if(!TextUtils.isEmpty(result)){
								JSONObject jO;
								try {
									jO = new JSONObject(result);
									// getBoolean throws JSONException when "success" is missing or
									// not a boolean, and that path ends in message 112 as well.
									if(jO.getBoolean("success")){
										JSONObject data = jO.getJSONObject("data");
										String id = data.getString("id");
										// The server's report id travels as the message object and
										// becomes brokeId in the handler.
										Message msg = Message.obtain(handler, 111, id);
										msg.sendToTarget();
									}else{
										handler.sendEmptyMessage(112);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(112);
								}
							}
							else{
								handler.sendEmptyMessage(112);
							}
								
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * 获取rootView
	 * @return
	 */
	public View getView(){
		return mRoot;
	}
	
	/*
	 * 向爆料消息添加要上传的文件
	 */
	public void addUploadView(String filepath) {
		// A path already in mFiles is refused, so each file has at most one row and one map entry.
		if(mFiles.contains(filepath)){
			Toast.makeText(mActivity, "您已添加过了", Toast.LENGTH_LONG).show();
		}else{
			final File uploadfile = new File(filepath);
			String fileName = filepath.substring(filepath.lastIndexOf("/") + 1,
					filepath.length());
			final View v = mActivity.getLayoutInflater().inflate(
					R.layout.broke_news_upload_item, null);
			final ImageView status_handle = (ImageView) v.findViewById(R.id.upfile_handle);
			status_handle.setImageResource(R.drawable.del_it);
			// The delete button removes the row, the map entry and the list entry together, which
			// keeps all three in step.
			status_handle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUploadRoot.removeView(v);
					mUploadInfor.remove(filepath);
					mFiles.remove(filepath);
				}
			});
			status_handle.setVisibility(View.VISIBLE);
			
			TextView name = (TextView) v.findViewById(R.id.upfile_name);
			TextView size = (TextView) v.findViewById(R.id.upfile_size);
			
			float lens = uploadfile.length() / 1024f;
			float mlens = uploadfile.length() / 1024f / 1024f;
			
			// Example: 512000 bytes gives mlens about 0.49, so the label is "500.00k"; 3145728
			// bytes gives mlens 3.0, so the label is "3.00M".
			if(mlens < 1){
				lens = uploadfile.length() / 1024f;
				size.setText(String.format("%.2f", lens) + "k");
			}else{
				size.setText(String.format("%.2f", mlens) + "M");
			}

			StringBuilder builder = new StringBuilder(ConfigUtils.stringFilter(fileName));
			int length = builder.length();
			String substring = "";
			// Names longer than 15 characters keep their first 6 and last 8 characters around
			// "..."; a 20-character name becomes 17 characters.
			if (length > 15) {
				substring = builder.replace(6, length - 8, "...").toString();
				builder = new StringBuilder(substring);
			}
			name.setText(builder);
			
			mUploadRoot.addView(v);
			mUploadInfor.put(filepath, v);
			mFiles.add(filepath);
		}
	}
	 
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Kept inside the handler so that retry clicks made after a failure can upload with the
		// same report id.
		String brokeId = null;
		
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE://添加爆料信息成功后上传文件
				//上传文件总数
				toUploadFile(brokeId);
				break;
			case UPLOAD_FILE_DONE://文件已上传完毕
				View v = mUploadInfor.get((String) msg.obj);
				final ImageView status = (ImageView) v.findViewById(R.id.upfile_state);
				final ImageView status_handle = (ImageView) v.findViewById(R.id.upfile_handle);
				status_handle.setVisibility(View.VISIBLE);
				// arg1 carries the responseCode from onUploadDone, and only the value 1 counts as
				// success.
				if(msg.arg1 == 1){
					mUploadResult++;
					status.setImageResource(R.drawable.icon_success);
					status_handle.setImageResource(R.drawable.success);
					
					mFiles.remove((String) msg.obj);
					Message msg1 = Message.obtain();
					msg1.obj = v;
					msg1.what = 110;
					// The successful row stays visible for 2000 ms, then message 110 removes it;
					// the map entry is dropped now because the row is passed directly as msg1.obj.
					handler.sendMessageDelayed(msg1, 2000);  
					mUploadInfor.remove((String) msg.obj);
					
				}else{
					final String fail_path = (String) msg.obj;
					status.setImageResource(R.drawable.icon_fail);
					status_handle.setImageResource(R.drawable.refresh);
					// A failed row keeps its map entry and list entry, and its button becomes a
					// retry that re-uploads the same path under the stored brokeId.
					status_handle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							status.setImageResource(R.drawable.icon_up_load);
							doUpload(fail_path, brokeId);
						}
					});
				}
				
				mBrokeContent.setText("");
				// When every counted upload has reported success, the counter goes back to zero
				// for the next report.
				if(mUploadCount == mUploadResult){
					mUploadResult = 0;
				}
				break;
			case 110:
				mUploadRoot.removeView((View)msg.obj);
				// Buttons come back and the success toast shows only once the last row has left
				// mUploadRoot.
				if(mUploadRoot.getChildCount() == 0){
					enableButtons(true);
					Toast.makeText(mActivity, R.string.upload_ok, Toast.LENGTH_SHORT).show();
				}
			   break;
			case 111: //添加爆料信息成功
				brokeId = (String) msg.obj;
				if(mFiles.size() > 0){
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
					// mUploadCount is set after TO_UPLOAD_FILE is queued but still within this
					// message, so it holds its value before the uploads begin.
					mUploadCount = mFiles.size();
				}else{
					Toast.makeText(mActivity, R.string.upload_ok, Toast.LENGTH_SHORT).show();
					mBrokeContent.setText("");
					enableButtons(true);
				}
				break;
			case 112: //添加爆料信息失败
				Toast.makeText(mActivity, R.string.add_upload, Toast.LENGTH_SHORT).show();
				mBrokeContent.setText("");
				enableButtons(true);
				break;
			case UPLOAD_INIT_PROCESS:
				String initPath = (String) msg.obj;
				v = mUploadInfor.get(initPath);  
				final ProgressBar bar = (ProgressBar) v.findViewById(R.id.upfile_progress);
				// arg1 is the fileSize from initUpload and becomes the bar maximum, against which
				// later UPLOAD_IN_PROCESS values are drawn.
				bar.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				String uploadPath = (String) msg.obj;
				View curProgress = mUploadInfor.get(uploadPath);  
				ProgressBar bar1 = (ProgressBar) curProgress.findViewById(R.id.upfile_progress);
				bar1.setProgress(msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	/**
	 * 上传多个文件
	 * @param id
	 */
	private void toUploadFile(String id) {
		// Entries are removed from mFiles only while other messages are handled, so the list does
		// not change during this loop.
		for(int i = 0; i< mFiles.size(); i++){
			String path = mFiles.get(i);
			doUpload(path, id);
		}
	}

	/*
	 * 控制按钮与编辑框的可点击性
	 */
	private void enableButtons(boolean isEnable){
		// These three views include the confirm button, so a second report can't be started while
		// one is in progress.
		img_upload_confirm.setClickable(isEnable);
		img_upload_pic.setClickable(isEnable);
		img_upload_video.setClickable(isEnable);
		if(!isEnable){
			img_upload_confirm.setImageResource(R.drawable.up_ok_no);
			img_upload_pic.setImageResource(R.drawable.up_pic_no);
			img_upload_video.setImageResource(R.drawable.up_video_new_no);
			// The dialog is created once and reused on every later disable.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage(mActivity.getResources().getString(R.string.uploading));
			}
			mProgressDialog.show();
		}else{
			if(mProgressDialog != null)
				mProgressDialog.dismiss();
			img_upload_confirm.setImageResource(R.drawable.up_ok);
			img_upload_pic.setImageResource(R.drawable.up_pic);
			img_upload_video.setImageResource(R.drawable.up_video_new);
		}
	}
	
	private void doUpload(String path, String id){
		// The type comes from the text after the last "."; "clip.JPG" gives "JPG", which matches
		// case-insensitively and is sent as "image", and a path with no dot or any other extension
		// is sent as "video".
		int i = path.lastIndexOf(".");
		String end = path.substring(i + 1, path.length());
		try {
			if(end.equalsIgnoreCase("jpg")
					|| end.equalsIgnoreCase("jpeg")
					|| end.equalsIgnoreCase("png") 
					|| end.equalsIgnoreCase("bmp")
					|| end.equalsIgnoreCase("gif")){
				String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
				mUploadUtil.uploadFile(new File(path), 
						String.format("https://upload.newsapp.example/index.php?controller=m&action=upload&pid=10&uid=%s&id=%s&type=%s&filename=%s", mToken, id, "image", URLEncoder.encode(fileName, "utf-8")));
			}else{
				String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
				mUploadUtil.uploadFile(new File(path), 
						String.format("https://upload.newsapp.example/index.php?controller=m&action=upload&pid=10&uid=%s&id=%s&type=%s&filename=%s", mToken, id, "video", URLEncoder.encode(fileName,"utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUploadDone(String path, int responseCode, String message) {
		// Each callback only packs its values into a message, so the row lookups and view changes
		// happen in handleMessage on the handler's thread.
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
}
