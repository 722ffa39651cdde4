/*
 * Downloads one file in the background and shows its progress in a notification. onStartCommand
 * builds the notification and a Handler, then starts a worker thread unless one is still alive.
 * The worker saves the file under CommomSdk's download folder by calling downloadFile, which
 * streams the body and posts progress, success or failure messages to the Handler. On the main
 * thread the Handler updates the notification, passes the finished file to CommonUtil.installApk,
 * or shows failure and stops the service. The URL, notification and Handler fields are shared
 * between the main thread and the worker.
 */
package com.fenmevik.common.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenmevik.commframe.R;
import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.common.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
    /**
     * 线程
     */
    private Messagethread messagethread = null;
    /**
     * 通知的身份Id
     */
    private int notificationId = 10;
    /**
     * Notification对象
     */
    private Notification messagenotification = null;
    private NotificationManager messagenotificatiomanager = null;
    public final static long PUSH_OFFSET =5 * 60 * 1000;

    private Handler mHandler;


	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

	}

	private String mDownLoadUrl;

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// The system can restart the service with a null intent; with nothing to download, it
		// stops.
		if(intent==null)
		{
			stopSelf();
		}else
		{
			final String appName = intent.getStringExtra("name");
			// Falls back to the library's launcher icon when the intent carries no icon.
			int appIcon = intent.getIntExtra("icon", R.drawable.ic_launcher);
			messagenotification = new Notification();
			messagenotification.contentView = new RemoteViews(getPackageName(), R.layout.remoteview);
			messagenotification.contentView.setImageViewResource(R.id.notication_ic, appIcon);
            messagenotification.icon = appIcon;
			messagenotification.tickerText = appName;
			messagenotification.flags |= Notification.FLAG_AUTO_CANCEL;
            messagenotificatiomanager = (NotificationManager) getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
			mDownLoadUrl =intent.getStringExtra("url");
			// The Handler is built only once, on the main thread, and keeps the appName from that
			// first start even if later intents name another app.
			if(mHandler==null)
			{
				mHandler = new Handler() {
					@Override
					public void dispatchMessage( Message msg )
					{
						super.dispatchMessage(msg);
						switch (msg.what) {
							case DOWNLOAD_PROGRESS:

								// arg1 is the percent sent by downloadFile, in steps of ten, out
								// of a maximum of 100.
								messagenotification.contentView.setProgressBar(R.id.downprogress, 100,
										 msg.arg1, false);
								messagenotification.contentView.setTextViewText(R.id.down_status, getApplicationContext().getResources().getString(R.string.downloading_apk));
								messagenotificatiomanager.notify(notificationId, messagenotification);
								break;
							case DOWNLOAD_FALL:
								//设置 点击PendingIntent
								messagenotification.contentIntent = PendingIntent.getActivity(
										getApplicationContext(), 0, new Intent(),
										PendingIntent.FLAG_CANCEL_CURRENT);
								messagenotification.contentView.setViewVisibility(
										R.id.downprogress, View.GONE);
								messagenotification.contentView.setTextViewText(R.id.down_status,
										appName+getApplicationContext().getResources().getString(R.string.download_fail));
								messagenotificatiomanager.notify(notificationId, messagenotification);
								stopSelf();
								break;
							case DOWNLOAD_SUCCESS:
								messagenotificatiomanager.cancel(notificationId);
								CommonUtil.installApk((File)msg.obj);
								break;
							default:
								stopSelf();
								break;
						}

					}
				};
			}
			// A start that arrives while a worker is alive updates the notification and URL fields
			// but starts no second download.
			if(messagethread==null||!messagethread.isAlive())
			{
				messagethread = new Messagethread();
				messagethread.start();
			}
		}
		// 0 is START_STICKY_COMPATIBILITY, so the system may restart a killed service, which is
		// why the null intent is handled above.
		return 0;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	 /**
	  * Message codes shared by the worker and the Handler.
	  */
	 private final int DOWNLOAD_PROGRESS=1;
	 private final int DOWNLOAD_FALL=2;
	 private final int DOWNLOAD_SUCCESS=3;


	public void getservermessage() {
	}

	/**
	 * 下载文件，返回已读取的字节数
	 */
	public long downloadFile(String urlStr, File file)
			throws Exception {
		long readSize=0;
		URL url = null;
		int downLoadsize = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		Message msg;
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("conection net 404！");
			}
			// This is -1 when the server sends no length. In that case progress stays at 0, and
			// reaching the end of the stream counts as success.
			int total = conn.getHeaderFieldInt("content-length", -1);
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			fos = new FileOutputStream(file);
			byte[] tmp = new byte[1024];
			int i = 0;
			int progress = 0;
			while ((i = bis.read(tmp)) != -1) {
				fos.write(tmp, 0, i);
				readSize += i;
				// Example: total 2000 and readSize 1024 give 51.
				progress=total>0?(int)(100*readSize/total):0;
				// 每增加10%才刷新一次通知
				if (0==downLoadsize || progress - 10 >= downLoadsize) {
					downLoadsize += 10;
					msg = mHandler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					msg.arg1 = downLoadsize;
					mHandler.sendMessage(msg);
				}
			}

			// When the stream ends before a known length is reached, neither success nor failure
			// is sent.
			if (total < 0 || readSize == total) {
				msg = mHandler.obtainMessage();
				msg.what = DOWNLOAD_SUCCESS;
				msg.arg1 = downLoadsize;
				msg.obj = file;
				mHandler.sendMessage(msg);
			}
			return readSize;

		} catch (Exception e) {
			e.printStackTrace();
			msg = mHandler.obtainMessage();
			msg.what = DOWNLOAD_FALL;
			mHandler.sendMessage(msg);
		} finally {
			if (conn != null)
				conn.disconnect();
			if (is != null) {
				bis.close();
				is.close();
			}
			if (fos != null)
				fos.close();
		}
		return readSize;
	}

	class Messagethread extends Thread {
		/**
		 * This message is obtained when the thread object is built inside onStartCommand, so
		 * mHandler must already exist by then.
		 */
		Message msg = mHandler.obtainMessage();
		@Override
		public void run() {
			try {
				File desc = new File(CommomSdk.downLoadCachePaht);
				if (!desc.exists() && !desc.mkdirs()) {
					Toast.makeText(getApplicationContext(),R.string.createfile_fail, Toast.LENGTH_LONG).show();
					msg.what = DOWNLOAD_FALL;
					mHandler.sendMessage(msg);
				} else {
					File upfile = new File(CommomSdk.downLoadCachePaht, FileUtils.getFileName(mDownLoadUrl));
					// An existing file with the same name is deleted, not reused. The
					// FileOutputStream in downloadFile creates the file again either way.
					if (!upfile.exists())
						upfile.createNewFile();
					else
						upfile.delete();
					downloadFile(mDownLoadUrl, upfile);
				}
			} catch (Exception e) {

				e.printStackTrace();
				msg.what = DOWNLOAD_FALL;
				mHandler.sendMessage(msg);
			}

		}

	}

}
