/*
 * Receives JPush broadcasts and opens the matching screen when the user taps a notification.
 * onReceive logs every action, and for an opened notification it reports the open to JPush and
 * hands the extras to decodeNews. Push types "2" and "4" open DesktopActivity at once. Other types
 * start DataAsynTask, which fetches the item and its news detail off the main thread and then
 * opens ShowInforDetailActivity (type "1") or MainPlayer (type "3"). The receiver stores the
 * broadcast's context and the goAsync handle in fields, and the task reads both.
 */
package com.fenmevik.baseproject.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fenmevik.baseproject.DesktopActivity;
import com.fenmevik.baseproject.MainPlayer;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.datamodel.JsonPushInfo;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkReceiver extends BroadcastReceiver
{

  private static final String TAG = "JPush";
  /**
   * Set at the start of every onReceive, and read later by decodeNews and DataAsynTask, so the
   * task uses the context of the broadcast that started it.
   */
  private Context mContext = null;
  // Keeps the broadcast (and so the process) alive until the fetched item's screen is opened.
  private PendingResult mPendingResult = null;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Bundle bundle = intent.getExtras();
    mContext = context;
    Log.d(
      TAG,
      "[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
        + printBundle(bundle));

    // Each check calls equals on the constant, so an intent with a null action reaches the final
    // else branch and is only logged.
    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
    {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

    }
    else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
    {

      Log.d(
        TAG,
        "[MyReceiver] 接收到推送下来的自定义消息: "
          + bundle.getString(JPushInterface.EXTRA_MESSAGE));
      processCustomMessage(context, bundle);

    }
    else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
    {
      Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
      int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
      Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

    }
    else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
    {
      Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
      // The open is reported with the message id from the extras before decodeNews runs, so it is
      // counted even when the extras hold no JSON.
      JPushInterface.reportNotificationOpened(
        context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
      decodeNews(bundle);
    }
    else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
    {
      Log.d(
        TAG,
        "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
          + bundle.getString(JPushInterface.EXTRA_EXTRA));
    }
    else
    {
      Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
    }
  }

  /**
   * Reads the JSON in EXTRA_EXTRA and does nothing if it is null or empty. optString gives "" for
   * a missing key, so a payload without "type" takes the asynchronous path. Example:
   * {"id":"15","type":"2"} opens DesktopActivity with the JsonPushInfo under "intentdata".
   * {"id":"15","type":"1"} starts DataAsynTask instead.
   */
  private void decodeNews(Bundle bundle)
  {
    try
    {
      String json_content =
        bundle.getString(JPushInterface.EXTRA_EXTRA);
      if (json_content != null && !json_content.equals(""))
      {
        JSONObject base = new JSONObject(json_content);
        String id = base.optString("id");
        String msgType = base.optString("type");

        JsonPushInfo jInfo = new JsonPushInfo();
        jInfo.id = id;
        jInfo.type = msgType;
        if (jInfo != null && jInfo.type.equals("2"))
        {
          Intent goplay = new Intent(mContext, DesktopActivity.class);
          // A receiver's context is not an Activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK
          // here.
          goplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          goplay.putExtra("intentdata", jInfo);
          mContext.startActivity(goplay);
        }
        else if (jInfo != null && jInfo.type.equals("4"))
        {
          Intent goplay = new Intent(mContext, DesktopActivity.class);
          goplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          goplay.putExtra("intentdata", jInfo);
          mContext.startActivity(goplay);
        }
        else
        {
          DataAsynTask datask = new DataAsynTask(jInfo);
          // goAsync is only valid while onReceive is still running, and that holds because
          // decodeNews is called from it. The handle is stored before execute, so it is in place
          // when onPostExecute calls finish.
          mPendingResult = goAsync();
          datask.execute();
        }

      }
    }
    catch (JSONException e)
    {
      // Malformed extras are logged, and no screen is opened.
      e.printStackTrace();
    }
  }

  // 打印所有的 intent extra 数据
  private static String printBundle(Bundle bundle)
  {
    // The notification id is stored as an int, so it is read with getInt. Every other key goes
    // through getString, which gives null for values that are not strings.
    StringBuilder sb = new StringBuilder();
    for (String key : bundle.keySet())
    {
      if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
      {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      }
      else
      {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }

  private void processCustomMessage(Context context, Bundle bundle)
  {

  }

  /**
   * Non-static inner class: it reads the outer mContext and mPendingResult, so the receiver
   * instance stays reachable until the task ends.
   */
  public class DataAsynTask extends AsyncTask<Void, Void, VideoItem>
  {
    private JsonPushInfo mInfo = null;
    // The pushed news whole: the article screen and the player read a NewsDetail.
    private NewsDetail mNews = null;

    public DataAsynTask(JsonPushInfo jpushInfo)
    {
      mInfo = jpushInfo;
    }

    /**
     * Makes two requests in sequence. The first builds a VideoItem from data.info. Any missing key
     * throws JSONException, which leaves item null. The second fills mNews whether or not the
     * first succeeded.
     */
    @Override
    protected VideoItem doInBackground(Void... params)
    {
      VideoItem item = null;
      VideoItem parsed = null;

      String url = String
          .format(
              "http://api.example/index.php?controller=m&action=msg&type=%s&id=%s&pid=10",
              mInfo.type, mInfo.id);
      
      String response = HttpUtils.getRequest(mContext, url, false);
      if(!TextUtils.isEmpty(response)){
				try {
					// getJSONObject throws rather than returning null, so a response without
					// data.info goes to the catch block.
					JSONObject info = new JSONObject(response).getJSONObject("data").getJSONObject("info");
					if(info !=null){
						parsed = new VideoItem();
						parsed.setId("" + info.getString("id"));
						parsed.setTitle(info.getString("title"));
						parsed.setIntro(info.getString("intro"));
						parsed.setDate(info.getString("date"));
						parsed.setComment(info.getString("comment"));
						parsed.setUrl(info.getString("url"));
						// Type "3" stores area_id in place of videotype and isfavor.
						if(!mInfo.type.equals("3")){
							parsed.setVideotype(info.getString("videotype"));
							parsed.setIsfavor(info.getString("isfavor"));
						}else{
							parsed.aredId = info.getString("area_id");
						}
						parsed.setImage(info.getString("image"));
						parsed.setPath1(info.getString("path1"));
						parsed.setPath2(info.getString("path2"));
					}
					item = parsed;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
      // mNews stays null if this response is empty or does not parse, and the opened screen then
      // receives a null extra.
      String detail = HttpUtils.getRequest(mContext,
          "http://api.newsportal.example/news/" + mInfo.id + "?", false);
      if (!TextUtils.isEmpty(detail)) {
        try {
          mNews = NewsDetail.getDataFromJSONObject(new JSONObject(detail).getJSONObject("data"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return item;
    }

    @Override
    protected void onPostExecute(VideoItem result)
    {
      super.onPostExecute(result);
      // These placeholder strings are set but not used afterwards: the screens get mNews.
      String id = "id";
      String url = "url";
      String comment = "comment";

      String path1 = "";
      String path2 = "";
      if (result != null)
      {
        id = result.getId();
        comment = result.getComment();
        url = result.getUrl();
        path1 = result.getPath1();
        path2 = result.getPath2();
      }else{
        result = new VideoItem();
      }

      // Only types "1" and "3" open a screen. Types "2" and "4" never reach this task. Any other
      // type, for example "5", opens nothing but still finishes the broadcast below.
      if (mInfo != null && mInfo.type.equals("1"))
      {
        // this is information
        Log.e("onRecive", "ShowInforDetailActivity");
        Intent infor = new Intent(mContext,
            ShowInforDetailActivity.class);
        // The article screen reads the news under "intentdata", while the player reads it under
        // "data".
        infor.putExtra("intentdata", mNews);
        infor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(infor);
      }
      else if (mInfo != null && mInfo.type.equals("3"))
      {
        // this is video
        Log.e("onRecive", "MainPlayer");
        Intent goplay = new Intent(mContext,
            MainPlayer.class);

        goplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goplay.putExtra("data", mNews);
        mContext.startActivity(goplay);
      }
      // Runs on every path through onPostExecute, releasing the broadcast held by goAsync once the
      // screen has been started.
      mPendingResult.finish();
    }
  }
}
