/*
 * Fragment that shows up to three comments for a news id. setCommentID requests page 1 with 10
 * comments through BaseApplication. On success the JSON is parsed into mCommentItems, and view
 * work is posted to mEventHandler, which then fills the list. A failure posts a toast message
 * instead. init runs in onActivityCreated, and the handler's messages touch the views it finds, so
 * results must arrive after that. The "look more" link calls back into the ShowInforDetailActivity
 * passed to setCommentID.
 */
package com.fenmevik.baseproject.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.datamodel.NewsCommentItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MICommentView extends Fragment implements View.OnClickListener
{
  protected static final int CREATE_COMMENT_LIST = 0;
  protected static final int CREATE_COMMENT_FAILED = 1;

  private LinearLayout ll_comment_list;
  private TextView tv_showmore_comments;
  private ArrayList<NewsCommentItem> mCommentItems;
  private ShowInforDetailActivity mActivity;
  private String mID;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mi_comment_layout, container,false);
    return view;
  }
  
  public void setCommentID(String id,ShowInforDetailActivity activity)
  {
    this.mID = id;
    this.mActivity = activity;
    // The activity passed here is the one the "look more" click later calls, so it must be set
    // before that link is tapped.
    BaseApplication.getNewsCommentJson(mID, 1, 10, new BaseApplication.ICallBack() {
      
      @Override
      public void OnSuccess(String json_str)
      {
        loadComment(json_str);
      }
      
      @Override
      public void OnFailed(HttpException exception, String arg0)
      {
        mEventHandler.sendEmptyMessage(CREATE_COMMENT_FAILED);
      }
    });
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    init();
    setOnClickListener();
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Posts CREATE_COMMENT_LIST only when "msg" equals "success" and "data" is an array. Malformed
   * JSON or another msg posts nothing, so neither the list nor the failure toast appears.
   */
  private void loadComment(String json_str)
  {
    mCommentItems = new ArrayList<NewsCommentItem>();
    JSONObject base = null;
    
    try
    {
      base = new JSONObject(json_str);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    if (base != null && base.optString("msg").equals("success"))
    {
      JSONArray data = null;
      data = base.optJSONArray("data");
      if (data != null)
      {
        mCommentItems.clear();
        for (int i = 0;i<data.length();i++)
        {
          NewsCommentItem comment_item = new NewsCommentItem();
          // The returned object replaces the freshly created instance, so the list holds what
          // getDataFromJSONObject produces.
          comment_item = comment_item.getDataFromJSONObject(data.optJSONObject(i));
          mCommentItems.add(comment_item);
        }
        mEventHandler.sendEmptyMessage(CREATE_COMMENT_LIST);
      }
    }
  }

  /**
   * Created with the no-argument Handler constructor, so it runs on the looper of the thread that
   * builds the fragment. It overrides dispatchMessage, so it handles each message itself.
   */
  private Handler mEventHandler = new Handler()
  {
    @Override
    public void dispatchMessage(Message msg)
    {
      switch (msg.what)
      {
      case CREATE_COMMENT_LIST:
        // With 10 comments, 3 rows appear and the link is shown. With 3 comments the link is
        // hidden, and with 0 both the list and the link are hidden.
        if (mCommentItems.size() != 0)
        {
          if (mCommentItems.size() > 3)
            tv_showmore_comments.setVisibility(View.VISIBLE);
          else
            tv_showmore_comments.setVisibility(View.GONE);
          ll_comment_list.setVisibility(View.VISIBLE);
          // Calls the no-argument overload, which builds the rows from mCommentItems.
          loadComment();
        }
        else
        {
          ll_comment_list.setVisibility(View.GONE);
          tv_showmore_comments.setVisibility(View.GONE);
        }

        break;
      case CREATE_COMMENT_FAILED:
      { 
        Toast.makeText(getActivity(), "获取评论列表失败", Toast.LENGTH_SHORT).show();
      }
      break;
      default:
        break;
      }
    }
  };

  private void init()
  {
    // getView() is non-null only after onCreateView, which is why init is called from
    // onActivityCreated.
    this.ll_comment_list =  (LinearLayout) getView().findViewById(R.id.comment_list);
    this.tv_showmore_comments =  (TextView) getView().findViewById(R.id.look_more_comment);
  }
  
  private void  setOnClickListener()
  {
    this.tv_showmore_comments.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v)
      {
        mActivity.startShowNewsComment();
      }
    });
  }

  @Override
  public void onClick(View v)
  {
  }
  
  private void loadComment()
  {
    int size = 0;

    if (this.mCommentItems.size() > 3)
    {
      size = 3;
    }
    else
    {
      size = this.mCommentItems.size();
    }
    // Clearing the old rows first keeps a repeated result from stacking a second set.
    this.ll_comment_list.removeAllViews();

    // size is at most 3, whatever the number of comments parsed.
    for (int i=0;i<size;i++)
    {
      MICommentItem item = new MICommentItem(this, this.mCommentItems.get(i));
      if (i == this.mCommentItems.size()-1)
      {
      }
      this.ll_comment_list.addView(item.getView());
    }
  }

}
