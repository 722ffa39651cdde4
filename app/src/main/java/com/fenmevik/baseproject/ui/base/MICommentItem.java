/*
 * Builds one comment row from a NewsCommentItem: it inflates mi_news_comment_item, then shows the
 * avatar (with a default image for loading and for errors), a masked username, the creation time
 * and the text. getView returns the row for a parent to add, and hideLine hides its divider.
 */
package com.fenmevik.baseproject.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlenia.tv.net.LruImageCache;
import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.datamodel.NewsCommentItem;

public class MICommentItem {

  private Fragment mFragment;
  private NewsCommentItem mItem;
  private CircleImageView user_avatar;
  private TextView tv_username;
  private TextView tv_info;
  private TextView tv_comment;
  private View line;
  private View mRoot;

  public MICommentItem(Fragment fm, NewsCommentItem item)
  {
    this.mFragment = fm;
    this.mItem = item;
    // The fragment must be attached, since its activity supplies the inflater here and the image
    // loader in setData.
    mRoot = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.mi_news_comment_item, null);
    // init must run before setData, which writes to the views init looks up.
    init();
    setData();
  }

  private void init()
  {
    user_avatar = (CircleImageView) mRoot.findViewById(R.id.user_avatar);
    tv_username = (TextView) mRoot.findViewById(R.id.tv_username);
    tv_info = (TextView) mRoot.findViewById(R.id.tv_info);
    tv_comment = (TextView) mRoot.findViewById(R.id.tv_last_comment);
    line = mRoot.findViewById(R.id.line);
  }

  private void setData()
  {
    user_avatar.setDefaultImageResId(R.drawable.mine_morentouxiang);
    user_avatar.setErrorImageResId(R.drawable.mine_morentouxiang);
    user_avatar.setImageUrl(mItem.getAvatar(), LruImageCache.getImageLoader(mFragment.getActivity()));
    String mobile = mItem.getUsername();
    // Characters 3 to 6 are replaced by four stars: "13812345678" becomes "138****5678", and
    // "1234567" becomes "123****". Names shorter than 7 characters are shown unchanged.
    if (mobile.length() >= 7)
    {
      mobile = mobile.substring(0,3) + "****" + mobile.substring(7,mobile.length());

    }
    tv_username.setText(mobile);
    tv_info.setText(mItem.getCreate_at());
    tv_comment.setText(mItem.getContent());
  }

  public View getView()
  {
    return mRoot;
  }

  public void hideLine()
  {
    line.setVisibility(View.GONE);
  }

}
