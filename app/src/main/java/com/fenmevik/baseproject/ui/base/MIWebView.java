/*
 * Turns an article's HTML into native Android views: paragraphs become TextViews, images become
 * ImageViews loaded through GlideUtil, and the first video goes to a player fragment, with share
 * buttons and a comment fragment below. The host calls setMIWebView once this fragment's view
 * exists. That call runs init to look up views and fragments, wires listeners, then parseHtml,
 * which uses jsoup to fill parallel lists of texts, styles and URLs. addTextAndImage then scans
 * the raw HTML string to place those items in source order. setVideoFullScreen and
 * setVideoSmaillScreen toggle every non-video section around playback.
 */
package com.fenmevik.baseproject.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenmevik.baseproject.R;
import com.fenmevik.baseproject.ShowInforDetailActivity;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.webmediaplayer.MediaPlayerDemo;
import com.fenmevik.utils.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 将文章HTML解析为原生文字、图片和视频视图，并提供分享与评论
 */
@SuppressLint("NewApi")
public class MIWebView extends Fragment implements View.OnClickListener, PlatformActionListener {
    /**
     * Raw HTML kept beside the parsed lists, because addTextAndImage finds tag order by searching
     * this string rather than the jsoup tree.
     */
    private String mHtml;
    private MICommentView mCommentFragment;
    /**
     * Compared with String.equals against a paragraph's whole style attribute, so a style with
     * extra spaces or other rules stays left-aligned.
     */
    private static final String TEXT_CENTER = "text-align:center;";
    // 字体大小设定
    private static final int _TEXT_SIZE = 18;

    private Typeface mFont;
    private RelativeLayout rl_whole_view;

    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_editor;
    private LinearLayout mTitleLayout, mShareLineLayout, mShareLayout, mCommentLineLayout, mContentLayout;
    private FrameLayout mCommentLayout;
    private ImageView mBacktoTop;
    /**
     * Video fragment found by ID in init; it is null until setMIWebView has run.
     */
    private MediaPlayerDemo player;
    private LinearLayout mShareWeChatMoments;
    private LinearLayout mShareWechat;
    private LinearLayout mShareWeibo;
    /**
     * web_texts and web_text_style are parallel, with one entry per <p> in document order, and are
     * indexed together by i in addTextAndImage.
     */
    private ArrayList<String> web_texts;
    private ArrayList<String> web_text_style;
    /**
     * One src per <img> in document order, indexed by j when images are placed.
     */
    private ArrayList<String> image_urls;
    /**
     * video_urls and video_img_urls are parallel (src and poster per <video>), but only
     * video_urls.get(0) is used.
     */
    private ArrayList<String> video_urls;
    private ArrayList<String> video_img_urls;
    /**
     * Set in setMIWebView; the share, toast and layout code all need it non-null.
     */
    private ShowInforDetailActivity mActivity;

    private String mID;
    private ObservableScrollView mSrollWeb;
    private ObservableScrollView.ScrollViewListener mScrollListener;

    private View mLoadingView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.mi_webview_layout, container, false);
    }

    /**
     * Hides every section except the video player so the player fills the screen;
     * setVideoSmaillScreen reverses each call.
     */
    public void setVideoFullScreen() {
        mContentLayout.setVisibility(View.GONE);
        mTitleLayout.setVisibility(View.GONE);
        mShareLineLayout.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.GONE);
        mCommentLineLayout.setVisibility(View.GONE);
        mCommentLayout.setVisibility(View.GONE);
        mBacktoTop.setVisibility(View.GONE);
        tv_editor.setVisibility(View.GONE);
    }

    /**
     * Shows mBacktoTop whatever the scroll position; the scroll listener corrects it on the next
     * scroll event.
     */
    public void setVideoSmaillScreen() {
        mContentLayout.setVisibility(View.VISIBLE);
        mTitleLayout.setVisibility(View.VISIBLE);
        mShareLineLayout.setVisibility(View.VISIBLE);
        mShareLayout.setVisibility(View.VISIBLE);
        mCommentLineLayout.setVisibility(View.VISIBLE);
        mCommentLayout.setVisibility(View.VISIBLE);
        mBacktoTop.setVisibility(View.VISIBLE);
        tv_editor.setVisibility(View.VISIBLE);
    }

    public MediaPlayerDemo getPlayer() {
        return player;
    }

    /**
     * @param id        评论通用ID
     * @param title     信息资讯类标题
     * @param sub_title 二级标题
     * @param editor    编辑
     * @param html      内容
     */
    public void setMIWebView(ShowInforDetailActivity activity, String id, String title, String sub_title, String editor, String html, Typeface font) {
        // Order matters: init needs getView() non-null (after onCreateView) and must fill the
        // fields before setOnClickListener uses them; mActivity, mFont and mHtml must be set
        // before parseHtml, since addTextAndImage reads all three.
        init();
        setOnClickListener();
        mActivity = activity;

        mHtml = html;
        mFont = font;
        mID = id;

        tv_title.setText(title);
        tv_subtitle.setText(sub_title);
        // editor must not be null; an empty string leaves the editor view with whatever text the
        // layout gives it.
        if (!editor.equals("")) {
            tv_editor.setText("编辑：" + editor);
        }

        parseHtml(mHtml);

        // Loads comments only after the content views are built.
        mCommentFragment.setCommentID(mID, mActivity);
    }

    public void loadView() {

    }

    /**
     * The activity argument is ignored; the root view is looked up again so hiding works even if
     * setMIWebView never ran.
     */
    public void hideMIWebView(ShowInforDetailActivity activity) {
        rl_whole_view = (RelativeLayout) getView().findViewById(R.id.whole_web_view);
        hideView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reuses the mID and mActivity stored by setMIWebView; before that call mCommentFragment is
     * null.
     */
    public void reloadComment() {
        mCommentFragment.setCommentID(mID, mActivity);
    }

    /**
     * Looks up every child view and both fragments by ID, so it can only run once this fragment's
     * view is inflated.
     */
    private void init() {
        // support-v4 r7 has no child fragment manager: the host adds the comment and video
        // fragments to the activity's manager, in containers of this fragment's view.
        mCommentFragment = (MICommentView) getFragmentManager().findFragmentById(R.id.mi_comment_view);
        mSrollWeb = (ObservableScrollView) getView().findViewById(R.id.sv_web);

        tv_title = (TextView) getView().findViewById(R.id.title);
        tv_title.setTypeface(mFont);
        tv_subtitle = (TextView) getView().findViewById(R.id.sub_title);
        tv_editor = (TextView) getView().findViewById(R.id.editor);

        mShareWeChatMoments = (LinearLayout) getView().findViewById(R.id.ll_share_wechatmoments);
        mShareWechat = (LinearLayout) getView().findViewById(R.id.ll_share_classic_wechat);
        mShareWeibo = (LinearLayout) getView().findViewById(R.id.ll_share_sinaweibo);

        mContentLayout = (LinearLayout) getView().findViewById(R.id.ll_content);
        mTitleLayout = (LinearLayout) getView().findViewById(R.id.ll_title);
        mShareLineLayout = (LinearLayout) getView().findViewById(R.id.ll_share_line);
        mShareLayout = (LinearLayout) getView().findViewById(R.id.ll_share);
        mCommentLineLayout = (LinearLayout) getView().findViewById(R.id.ll_comment_line);
        mCommentLayout = (FrameLayout) getView().findViewById(R.id.fl_comment);
        mBacktoTop = (ImageView) getView().findViewById(R.id.back_to_top);
        player = (MediaPlayerDemo) getFragmentManager().findFragmentById(R.id.mi_web_video);
        mLoadingView = getView().findViewById(R.id.webview_loading);

        // Shows back-to-top once scrolled more than 100 px down and hides it above that; the whole
        // check is skipped while the video is full screen so the button stays gone.
        mScrollListener = new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (!BaseApplication.isWebVideoFullScreen) {
                    if (y > 100) {
                        mBacktoTop.setVisibility(View.VISIBLE);
                    } else {
                        mBacktoTop.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        rl_whole_view = (RelativeLayout) getView().findViewById(R.id.whole_web_view);

    }

    private void hideView() {
        rl_whole_view.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void setOnClickListener() {
        mShareWeChatMoments.setOnClickListener(this);
        mShareWechat.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);
        mBacktoTop.setOnClickListener(this);
        // The listener object is created in init, so this call must come after it.
        mSrollWeb.setScrollViewListener(mScrollListener);
    }

    /**
     * Fresh lists are made on each call, so a repeat call replaces the old data instead of
     * appending to it.
     */
    private void parseHtml(String html) {
        web_texts = new ArrayList<>();
        image_urls = new ArrayList<>();
        video_urls = new ArrayList<>();
        video_img_urls = new ArrayList<>();
        web_text_style = new ArrayList<>();

        Document doc = Jsoup.parse(html);

        // getElementsByTag returns matches in document order; text() gives the paragraph's
        // combined text including nested tags.
        Elements links = doc.getElementsByTag("p");
        for (Element link : links) {
            String text_content = link.id();
            web_texts.add(link.text());
            web_text_style.add(link.attr("style"));
        }

        Elements imgs = doc.getElementsByTag("img");
        for (Element img : imgs) {
            String text_content = img.attr("src");
            image_urls.add(text_content);
        }

        Elements videos = doc.getElementsByTag("video");
        for (Element video : videos) {
            String text_content = video.attr("src");
            String video_img = video.attr("poster");
            video_urls.add(text_content);
            video_img_urls.add(video_img);
        }
        addTextAndImage();
    }

    //按照Html的顺序插入图片和文字
    private void addTextAndImage() {
        // Content width is the display width in pixels minus 30, used as the image load size and
        // for the 4:3 video height. For example, a 1080 px display gives 1050 wide and 787 high
        // (1050*3/4 = 787.5, truncated).
        WindowManager wm = mActivity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth() - 30;

        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 12 dp above and below each image, converted to pixels by dip2px.
        lp_image.setMargins(0, dip2px(mActivity, 12), 0, dip2px(mActivity, 12));


        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp_center_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_center_text.gravity = Gravity.CENTER_HORIZONTAL;

        FrameLayout.LayoutParams lp_video = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 3 / 4);

        lp_text.setMargins(0, dip2px(mActivity, 12), 0, dip2px(mActivity, 10));

        // pos is an offset into the remaining subhtml; i counts paragraphs and j counts images.
        // The loop assumes the i-th "/p>" in the string belongs to the i-th jsoup <p>, and the
        // j-th "<img" to the j-th jsoup <img>.
        int pos = 0;
        int i = 0, j = 0;
        String subhtml = mHtml;
        // Only the first video is used; with none, the player's view is hidden. The player gets
        // the full display width (width + 30).
        if (video_urls.size() != 0) {
            player.setWidth(width + 30);
            player.setPath(video_urls.get(0));
            mActivity.addIgnoreView(player.getView());
        }else{
            player.getView().setVisibility(View.GONE);
        }
        // Each pass cuts subhtml at pos and emits whichever comes first, the next closing "/p>" or
        // the next "<img". Example "<p>a</p><img src=x><p>b</p>": p_pos 6 < img_pos 8 gives text
        // "a" and pos 9; then img_pos 0 gives an image and pos 4; then only "/p>" is left, giving
        // text "b"; then neither remains and the loop breaks.
        while (pos != -1) {
            subhtml = subhtml.substring(pos);
            int p_pos = subhtml.indexOf("/p>");
            int img_pos = subhtml.indexOf("<img");
            int video_pos = subhtml.indexOf("video");

            // Videos are not placed in this flow; the player keeps its own container.
            if (p_pos == -1 && img_pos == -1) {
                break;
            } else if (p_pos == -1 && img_pos != -1) {
                // Only images remain, so each one is added in turn.
                ImageView iv_temp = new ImageView(mActivity);
                iv_temp.setLayoutParams(lp_image);
                iv_temp.setImageResource(R.drawable.friends_sends_pictures_no);
                // The placeholder drawable shows until GlideUtil finishes loading image j.
                GlideUtil.loadImage(mActivity, image_urls.get(j), iv_temp, width, 8000);

                mContentLayout.addView(iv_temp);
                j++;
                pos = img_pos + 4;
            } else if (p_pos != -1 && img_pos == -1) {
                TextView tv_temp = new TextView(mActivity);
                tv_temp.setLayoutParams(lp_text);

                // An empty paragraph adds no view, but i still advances so later texts stay
                // matched to their paragraphs.
                if (!web_texts.get(i).isEmpty()) {
                    tv_temp.setText(web_texts.get(i));
                    tv_temp.setTextSize(_TEXT_SIZE);
                    tv_temp.setTextColor(Color.BLACK);
                    tv_temp.setLineSpacing(16.0f, 0.9f);
                    tv_temp.setTypeface(mFont);
                    if (web_text_style.get(i).equals(TEXT_CENTER)) {
                        tv_temp.setGravity(Gravity.CENTER_HORIZONTAL);

                    }
                    mContentLayout.addView(tv_temp);
                }
                i++;
                // Skips the three characters of "/p>" so the next search starts after this
                // paragraph.
                pos = p_pos + 3;

            } else if (p_pos < img_pos && p_pos != -1) {
                TextView tv_temp = new TextView(mActivity);
                tv_temp.setLayoutParams(lp_text);
                if (!web_texts.get(i).isEmpty()) {
                    tv_temp.setText(web_texts.get(i));
                    tv_temp.setTextSize(_TEXT_SIZE);
                    tv_temp.setLineSpacing(16.0f, 0.9f);
                    tv_temp.setTextColor(Color.BLACK);
                    tv_temp.setTypeface(mFont);

                    if (web_text_style.get(i).equals(TEXT_CENTER)) {
                        tv_temp.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    mContentLayout.addView(tv_temp);
                }
                i++;
                pos = p_pos + 3;
            } else if (p_pos > img_pos && img_pos != -1) {
                ImageView iv_temp = new ImageView(mActivity);
                iv_temp.setLayoutParams(lp_image);
                iv_temp.setImageResource(R.drawable.friends_sends_pictures_no);
                GlideUtil.loadImage(mActivity, image_urls.get(j), iv_temp, width, 8000);
                mContentLayout.addView(iv_temp);

                j++;
                // Skips "<img" so this tag is not found again on the next pass.
                pos = img_pos + 4;
            }
        }
        // The loading overlay is hidden only after every text and image view has been added.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Back-to-top scrolls to the start; each share row passes its platform's NAME constant to
        // the activity, which handles the download and the share.
        if (v.getId() == R.id.back_to_top) {
            mSrollWeb.fullScroll(ScrollView.FOCUS_UP);
        } else if (v.getId() == R.id.ll_share_wechatmoments) {
            // 朋友圈
            mActivity.downloadPicAndShare(WechatMoments.NAME);
        } else if (v.getId() == R.id.ll_share_classic_wechat) {
            // 微信
            mActivity.downloadPicAndShare(Wechat.NAME);
        } else if (v.getId() == R.id.ll_share_sinaweibo) {
            // 微博
            mActivity.downloadPicAndShare(SinaWeibo.NAME);
        }
    }

    /**
     * Share callbacks each log and show a long toast, so mActivity must already be set.
     */
    @Override
    public void onCancel(Platform arg0, int arg1) {
        Log.e("share", "onCancel");
        Toast.makeText(mActivity, "取消分享", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        Log.e("share", "onComplete");
        Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable throwable) {
        // Logs the throwable's toString with the "share" tag.
        Log.e("share", "onError" + throwable.toString());
        Toast.makeText(mActivity, "分享错误", Toast.LENGTH_LONG).show();

    }

    public void changeSizeType() {
        // Passes false to the player's changeSizeType.
        player.changeSizeType(false);
    }

    /**
     * Converts dp to px and rounds to the nearest pixel with +0.5: at density 2.625, 12 dp is
     * 31.5, plus 0.5 is 32.0, cast to 32.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
