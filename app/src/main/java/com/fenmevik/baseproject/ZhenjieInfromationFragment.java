/*
 * Shows a pull-to-refresh grid of news items for one column, loads its pages over HTTP and opens a
 * detail screen when an item is tapped. initData sends a GET with page, per_page and an optional
 * region_id. Its callback parses the JSON into NewsItem objects, appends them to the shared
 * mListItems or replaces it, and posts a code to mEnventHandler. The handler does every UI update:
 * it ends the pull-refresh, then shows the grid, an empty tip or the error layout. LoadDetail
 * fetches one item's detail, and the handler starts the photo viewer or the player with it.
 * Callers take the inflated layout from getView() and start the first load with initFirst().
 */
package com.fenmevik.baseproject;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.ImageAdapter;
import com.fenmevik.baseproject.adapter.ZhenjieInformationChildrenAdpter;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.baseproject.ui.base.MGridView;
import com.fenmevik.baseproject.ui.base.MViewPager;
import com.fenmevik.utils.EncodeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for pager simple clicks (an empty body), clicks on its own error image, and
 * pull-to-refresh gestures on the scroll view.
 */
public class ZhenjieInfromationFragment extends LinearLayout implements MViewPager.onSimpleClickListener,
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
    private PullToRefreshScrollView mScrollView = null;
    private View mRoot;
    private ZhenjieInformationChildrenAdpter mAdapter;
    /**
     * One-based page number sent as "page". A refresh or retry resets it to 1, and each load-more
     * adds one.
     */
    private int mCurPage = 1;
    ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * initData reports both refresh and load-more results with the LOADMORE codes, so mIsRefresh,
     * not the code, decides whether the list is replaced.
     */
    private final int REFRESH_FINISH_LOAD = 101;
    private final int LOADMORE_FINISH_LOAD = 102;
    /**
     * Keeps initFirst from starting a second first load while one is running. The handler clears
     * it on every message, so a failed first load can be started again.
     */
    private boolean isIniting = false;
    private final int REFRESH_FAILED = 103;
    private final int LOADMORE_FAILED = 104;
    /**
     * Static, so every instance shares it; every page, the first and each load-more, has this
     * many items.
     */
    private static String _PER_PAGE = "10";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    Button mLoadMoreButton;
    private View mLoadLay;
    private View mErrorlay;
    private final int onePageCount = 20;
    private ImageView mErrorImg = null;
    private ImageAdapter mSpecicalAdapter = null;
    private String mTitle = "";
    private String mRegionId = "";
    /**
     * Set by initData's callback: true when the page returned at least one item, false when data,
     * list or the parsed items were empty. When it is false the handler shows a toast.
     */
    private boolean mHasMore;
    /**
     * The adapter is built on this same list instance, so notifyDataSetChanged sees the items the
     * callback appended, and grid positions index straight into it.
     */
    private ArrayList<NewsItem> mListItems = new ArrayList<NewsItem>();
    private MGridView mHeadView;
    private String mCurPath;
    /**
     * True after a load that left items in the list, false after a failure. initFirst does not
     * reload while it is true.
     */
    private boolean isDataOk;
    /**
     * Chooses replace (true) or append (false) for the next page. The handler resets it to false
     * on every message.
     */
    private boolean mIsRefresh;
    /**
     * mNewsDetail and mTuJiItem hold the last detail loaded by LoadDetail, and the
     * LOAD_DETAIL_FINISHED case reads them. mIsVideo decides which one is filled and which
     * endpoints are used.
     */
    private NewsDetail mNewsDetail;
    private boolean mIsVideo;
    private TuJiItem mTuJiItem;
    private final static int _DATA_ERROR = 4;
    protected final static int LOAD_DETAIL_FINISHED = 105;
    /**
     * dispatchMessage is overridden, so every message first ends the pull-refresh animation and
     * clears isIniting and mIsRefresh before the switch runs.
     */
    private Handler mEnventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            mScrollView.onRefreshComplete();
            isIniting = false;
            mIsRefresh = false;
            switch (msg.what) {
            case _DATA_ERROR:
                Toast.makeText(mContext, "服务器数据异常", Toast.LENGTH_LONG).show();
                break;
            case REFRESH_FINISH_LOAD:
            case LOADMORE_FINISH_LOAD:
                mErrorlay.setVisibility(View.GONE);
                mLoadLay.setVisibility(View.GONE);
                if (msg.what == REFRESH_FINISH_LOAD) {
                    mScrollView.onRefreshComplete();
                } else {
                    mScrollView.onRefreshComplete();
                }
                // With items, the adapter is created once and then only notified. With an empty
                // list, the loading layout stays visible with its spinner hidden and the no-data
                // text in place of the grid.
                if (mListItems.size() > 0) {
                    isDataOk = true;
                    mHeadView.setVisibility(View.VISIBLE);
                    if (mAdapter == null) {
                        mAdapter = new ZhenjieInformationChildrenAdpter(mContext, mListItems);
                        mHeadView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (!mHasMore) {
                        Toast.makeText(mContext, "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                    mLoadMoreButton.setText(R.string.loadmore);
                } else {
                    mLoadLay.setVisibility(View.VISIBLE);
                    mErrorlay.setVisibility(View.GONE);
                    mHeadView.setVisibility(View.GONE);
                    mRoot.findViewById(R.id.load_progress).setVisibility(View.GONE);
                    TextView empty = ((TextView) mRoot.findViewById(R.id.emptylist_tip));
                    empty.setTextColor(mContext.getResources().getColor(R.color.black));
                    empty.setText(R.string.no_data);
                }
                break;

            case REFRESH_FAILED:
            case LOADMORE_FAILED:
                mLoadLay.setVisibility(View.GONE);
                if (msg.what == REFRESH_FAILED) {
                    mScrollView.onRefreshComplete();
                    if (mSpecicalAdapter != null) {
                        mSpecicalAdapter.notifyDataSetChanged();
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mScrollView.onRefreshComplete();
                }
                isDataOk = false;
                // A failure keeps the grid and only shows a toast when the adapter already has
                // items and mCurPage is 1. For example, a failed load-more that leaves mCurPage at
                // 3 takes the else branch, hiding the grid and showing the error layout.
                if (mAdapter != null && mAdapter.getCount() > 0 && mCurPage < 2) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_data), Toast.LENGTH_LONG)
                            .show();
                } else {
                    mHeadView.setVisibility(View.GONE);
                    mErrorlay.setVisibility(View.VISIBLE);
                    mLoadLay.setVisibility(View.GONE);
                }
                break;
            case LOAD_DETAIL_FINISHED:
                // Albums go to ReviewPhoto under the "intentdata" extra. A video opens the player
                // only if the video list is non-null and non-empty and video_cdn is not empty;
                // otherwise it shows a toast.
                if (!mIsVideo) {
                    Intent itn = new Intent(mContext, ReviewPhoto.class);
                    itn.putExtra("intentdata", mTuJiItem);
                    mContext.startActivity(itn);
                } else {
                    if (mNewsDetail.getVideos() == null || mNewsDetail.getVideo_cdn().equals("") || mNewsDetail.getVideos().size() == 0) {
                        Toast.makeText(mContext, R.string.video_error, Toast.LENGTH_LONG).show();
                    } else {
                        Intent goplay = new Intent(mContext, MainPlayer.class);
                        goplay.putExtra("data", mNewsDetail);
                        mContext.startActivity(goplay);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    public ZhenjieInfromationFragment(Context context) {
        super(context);
        init(context);
    }

    public ZhenjieInfromationFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the column path from id with a trailing "?" for the query. An empty region_id keeps
     * it out of the query. this(context) inflates the layout before these fields are set.
     */
    public ZhenjieInfromationFragment(Context context, String title, String id, boolean isVideo, String region_id) {
        this(context);
        mTitle = title;
        mCurPath = "http://api.channelnews.example/columns/" + id + "?";
        mIsVideo = isVideo;
        mRegionId = region_id;
    }

    /**
     * Inflates the layout with no parent and wires its views. It shows the spinner and loading
     * text until the first load finishes.
     */
    public void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = mInflater.inflate(R.layout.information_zhenjie_child, null);
        findByid();
        mRoot.findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
        TextView empty = ((TextView) mRoot.findViewById(R.id.emptylist_tip));
        empty.setTextColor(mContext.getResources().getColor(R.color.black));
        empty.setText(R.string.loading);
    }

    private void findByid() {
        mScrollView = (PullToRefreshScrollView) mRoot.findViewById(R.id.pullScrollview);
        // Fill-viewport stretches the inner content to the scroll view's height, so the loading
        // and error layouts can fill the screen.
        mScrollView.getRefreshableView().setFillViewport(true);
        mScrollView.invalidate();
        mLoadLay = mRoot.findViewById(R.id.loading_lay);
        mErrorlay = mRoot.findViewById(R.id.error_lay);
        mErrorImg = (ImageView) mRoot.findViewById(R.id.errorImage);
        mErrorImg.setOnClickListener(this);
        mScrollView.setOnRefreshListener(this);
        mHeadView = (MGridView) mRoot.findViewById(R.id.hot_lay);

        // The tapped position indexes mListItems, since the adapter wraps that list.
        mHeadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoadDetail(position);
            }
        });

        mLoadMoreButton = (Button) mRoot.findViewById(R.id.loadMoreButton);
        mLoadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mLoadMoreButton.setText(R.string.loadingmore);
                // The button text changes at once, and the request is posted on the clicked view
                // to start 2000 ms later.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the page number grows here. For example, a second click asks for
                        // page 3 with per_page 10.
                        ZhenjieInfromationFragment.this.mCurPage++;
                        mIsRefresh = false;
                        initData(mCurPath);
                    };
                }, 2000);

            }

        });
    }

    public View getView() {
        return mRoot;
    }

    /**
     * Starts a load only when no data has loaded yet and no first load is in progress.
     */
    public void initFirst() {
        if (!isDataOk && !isIniting) {
            isIniting = true;
            initData(mCurPath);
        }
    }

    public boolean haveData() {
        return isDataOk;
    }

    /**
     * Query values come from the current mCurPage and the static page size. If
     * EncodeUtil.encodeGet throws NoSuchAlgorithmException, the stack trace is printed and no
     * request or handler message follows.
     */
    private void initData(String path) {
        HttpUtils http = new HttpUtils();
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", Integer.toString(mCurPage));
            params.put("per_page", _PER_PAGE);
            if (!mRegionId.equals("")) {
                params.put("region_id", mRegionId);
            }
            http.send(HttpRequest.HttpMethod.GET, EncodeUtil.encodeGet(path, params), new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject base = new JSONObject(responseInfo.result);
                        // A page counts as a success only when "msg" equals "success"; a missing
                        // "msg" gives an empty string and takes the failure branch. A missing
                        // "data" object ends paging with mHasMore false.
                        if (base.optString("msg").equals("success")) {
                            JSONObject data = base.optJSONObject("data");
                            if (data == null) {
                                mHasMore = false;
                                mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                            } else {
                                if (data != null) {
                                    JSONArray listobj = data.optJSONArray("list");
                                    if (listobj != null) {
                                        ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                                        for (int i = 0; i < listobj.length(); i++) {
                                            // A non-object entry throws JSONException, which fails
                                            // the whole page. Nothing is added, because items is
                                            // local until every entry has parsed.
                                            items.add(getListItems(listobj, i));
                                        }
                                        if (items.size() > 0) {
                                            // The list is replaced or extended only when the page
                                            // is non-empty. For example, a refresh that returns no
                                            // items leaves the old items in place, while page 2
                                            // with 4 items appends them and sets mHasMore true.
                                            if (mIsRefresh) {
                                                mListItems.clear();
                                                mListItems.addAll(items);
                                            } else {
                                                mListItems.addAll(items);
                                            }
                                            mHasMore = true;
                                        } else {
                                            mHasMore = false;
                                        }
                                    } else {
                                        mHasMore = false;
                                    }
                                }
                                mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                            }
                        } else {
                            mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                    }
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads entry i as a JSON object and maps it through NewsItem.getDataFromJSONObject. It throws
     * JSONException if the entry is not an object.
     */
    public NewsItem getListItems(JSONArray obj, int i) throws JSONException {
        JSONObject jsonObj = obj.getJSONObject(i);
        return NewsItem.getDataFromJSONObject(jsonObj);
    }

    /**
     * Uses the news endpoint for video columns and the albums endpoint otherwise, with the id of
     * the item at this position in mListItems.
     */
    public void LoadDetail(int position) {
        HttpUtils http = new HttpUtils();
        String path;
        if (mIsVideo) {
            path = "http://api.channelnews.example/news/" + mListItems.get(position).getId() + "?";
        } else {
            path = "http://api.channelnews.example/albums/" + mListItems.get(position).getId() + "?";
        }
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // The "uid" value in the "user" preferences is sent as token. The default "0" means
            // none is stored, and then no token parameter is sent.
            String mToken = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", "0");
            if (!mToken.equals("0")) {
                params.put("token", mToken);
            }
            http.send(HttpRequest.HttpMethod.GET, EncodeUtil.encodeGet(path, params), new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    mEnventHandler.sendEmptyMessage(_DATA_ERROR);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject base = new JSONObject(responseInfo.result);
                        // getString throws JSONException when "msg" is missing, and the catch
                        // turns it into _DATA_ERROR.
                        if (base.getString("msg").equals("success")) {
                            JSONObject data = base.optJSONObject("data");
                            // A missing data object posts LOADMORE_FINISH_LOAD, which only redraws
                            // the list with mHasMore now false.
                            if (data == null) {
                                mHasMore = false;
                                mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                            } else if (data != null && mIsVideo) {
                                mNewsDetail = NewsDetail.getDataFromJSONObject(data);
                                mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
                            } else if (data != null && !mIsVideo) {
                                mTuJiItem = TuJiItem.getDataFromJSONObject(data);
                                // An album opens only if it has at least one thumbnail; otherwise
                                // the handler shows the data-error toast.
                                if (mTuJiItem.getThumbs().size() != 0) {
                                    mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
                                } else {
                                    mEnventHandler.sendEmptyMessage(_DATA_ERROR);
                                }
                            }
                        } else {
                            mEnventHandler.sendEmptyMessage(_DATA_ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mEnventHandler.sendEmptyMessage(_DATA_ERROR);
                    }
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager simple clicks are accepted but do nothing here.
     */
    @Override
    public void setOnSimpleClickListenr(int position) {

    }

    /**
     * Asks for the next page and appends its items to the list.
     */
    public void onLoadMore() {
        mCurPage++;
        mIsRefresh = false;
        initData(mCurPath);
    }

    /**
     * Asks for page 1 again and, if that page has items, replaces the list with them.
     */
    public void onRefresh() {
        mIsRefresh = true;
        mCurPage = 1;
        initData(mCurPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.errorImage:
            mErrorlay.setVisibility(View.GONE);
            mLoadLay.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
            ((TextView) mLoadLay.findViewById(R.id.emptylist_tip)).setText(mContext.getResources().getString(
                    R.string.loading));
            // A retry starts again from page 1 as a refresh, so its items replace the list.
            mIsRefresh = true;
            mCurPage = 1;
            initData(mCurPath);
            break;

        default:
            break;
        }
    }

    /**
     * A pull gesture on the scroll view runs the same refresh as onRefresh().
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        this.onRefresh();
    }
}
