/*
 * Shows one news column as a pull-to-refresh, paged list with a carousel of hot items at its top,
 * inside a LinearLayout that holds the list widget. initFirst, a pull, load-more and the error
 * image each call initData. initData either requests a page of ten items over HTTP or, with no
 * network, replays this column's cached first-page JSON from the database. setColumnData parses
 * the reply into the shared mListItems and mHotImages lists and reports the outcome as a message
 * code to mEnventHandler, which stops the indicators, binds the adapter or shows a tip, and opens
 * detail screens. mIsRefresh and mCurPage carry the state of the load in flight between these
 * steps; a separate detail callback and background task route a single item's detail by its type.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.HeadItemsAdpter;
import com.fenmevik.baseproject.dao.ColumnDataCacheDao;
import com.fenmevik.baseproject.dao.DaoManager;
import com.fenmevik.baseproject.dao.NewsDetailCacheDao;
import com.fenmevik.baseproject.dao.ViewRecordCacheDao;
import com.fenmevik.baseproject.database.ColumnData;
import com.fenmevik.baseproject.database.NewsDetailData;
import com.fenmevik.baseproject.database.NewsRecord;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.datamodel.TuJiItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.views.CommonListView;
import com.fenmevik.common.data.DataSource;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.common.widget.XListView;
import com.fenmevik.utils.EncodeUtil;
import com.fenmevik.utils.TelInfo;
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

public class InformationChildren extends LinearLayout {
    /**
     * Message code for album details without thumbnails; the handler answers it with a toast.
     */
    private static final int _DATA_ERROR = 4;
    private String mID;
    private String mCurPath;
    private boolean mHasMore;
    private boolean isDataOk;
    private String mTitle;
    private HeadItemsAdpter mAdapter;
    private CommonListView mDisplay;
    /**
     * Page requested next, starting at 1; a refresh or retry resets it to 1, and load-more raises
     * it before sending.
     */
    private int mCurPage = 1;
    /**
     * Sent as the per_page query value, so each request asks for ten items.
     */
    private static final String _PER_PAGE = "10";
    /**
     * Tells setColumnData whether to replace or append the parsed rows and whether a failure
     * undoes the page bump; initData sets it and the handler clears it after each message.
     */
    private boolean mIsRefresh = true;
    /**
     * An empty string means no region_id parameter is sent.
     */
    private String mRegionId = "";
    ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Carousel items, replaced only when a reply carries at least one hot entry, so older hot
     * items stay if a later reply has none.
     */
    private ArrayList<NewsItem> mHotImages = new ArrayList<NewsItem>();
    /**
     * List rows in display order; the adapter is built on this same list, and list click positions
     * index into it after the header rows are subtracted.
     */
    private ArrayList<NewsItem> mListItems = new ArrayList<NewsItem>();
    /**
     * Hold the last parsed detail; LOAD_DETAIL_FINISHED passes one of them to the next screen as
     * an Intent extra.
     */
    private NewsDetail mNewsDetail = new NewsDetail();
    private TuJiItem mTuJiItem = new TuJiItem();
    private final int REFRESH_FINISH_LOAD=100+1;
    private final int LOADMORE_FINISH_LOAD=100+2;
    /**
     * Set by initFirst and cleared by any handler message, so repeated initFirst calls while a
     * first load is pending start no second request.
     */
    private boolean isIniting=false;
    private final int REFRESH_FAILED=100+3;
    private final int LOADMORE_FAILED=100+4;
    private final int LOAD_DETAIL_FINISHED=100+5;
    private View mRoot;
    private Context mContext=null;
    /**
     * Detail type (news, video or album) that decides which screen LOAD_DETAIL_FINISHED opens; set
     * from the tapped carousel item or from the detail callback's tag.
     */
    private String mItemType;

    private ViewRecordCacheDao viewrecord_dao;//浏览记录缓存

    private ColumnDataCacheDao columndata_dao;//栏目数据 dao

    private NewsDetailCacheDao newsdetail_dao;//新闻详情缓存 dao

    public InformationChildren(Activity context, String parentName, String id) {
        super(context);
        initObject(context,parentName,id);
    }

    public InformationChildren(Activity context, String parentName, String id,
                               String region_id) {
        super(context);
        initObject(context,parentName,id);
        // Set after initObject, which does not read it; initData reads it on every request, so the
        // region applies from the first load.
        mRegionId = region_id;
    }

    /**
     * Wires the list widget, its listeners and the three cache DAOs but fetches nothing; data
     * loads only when initFirst, a pull, load-more or the error image reaches initData.
     */
    public void initObject(final Activity context, String parentName, String id){
        mRoot = this;
        mTitle=parentName;
        mContext=context;
        viewrecord_dao = DaoManager.getInstance(mContext).getPlayedRecordDao();
        columndata_dao = DaoManager.getInstance(mContext).getColumnDataCacheDao();
        newsdetail_dao = DaoManager.getInstance(mContext).getNewsDetailCacheDao();
        mID = id;
        // Column endpoint ending in a question mark; initData passes it with the paging parameters
        // to EncodeUtil.encodeGet.
        mCurPath = "http://i.columnhost.example/columns/" + mID + "?";
        mDisplay = new CommonListView(context);
        mDisplay.setTipVisible(true);
        mDisplay.setListViewVisible(true);
        mDisplay.setFreshAndLoadEnable(true, true);
        mDisplay.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // With no network, the pull ends at once with a toast and mCurPage stays as it
                // was.
                if (!CommonUtil.isNetAvailable(mContext)) {
                    mDisplay.endFresh();
                    Toast.makeText(mContext, R.string.nonetwork, Toast.LENGTH_LONG).show();
                } else {
                    mIsRefresh = true;
                    mCurPage = 1;
                    // A refresh always restarts from page 1, and on success the new rows replace
                    // the list instead of being appended.
                    initData(mCurPath,true);
                }
            }

            @Override
            public void onLoadMore() {
                if (!CommonUtil.isNetAvailable(mContext)) {
                    mDisplay.stopLoadMore();
                    Toast.makeText(mContext, R.string.nonetwork, Toast.LENGTH_LONG).show();
                } else {
                    // The page number is incremented before the request and rolled back if the
                    // request fails.
                    mCurPage++;
                    initData(mCurPath,false);
                }
            }
        });
        mDisplay.setIHeadPageViewControl(new CommonListView.IPageViewControl() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onItemClick(final int position) {//点击轮播图跳转
                // The type is stored before the detail opens, so a later LOAD_DETAIL_FINISHED
                // message routes by this carousel item's type.
                mItemType= mHotImages.get(position).getType();
                BaseApplication.StartNewsDetailActivity(mHotImages.get(position).getId(),mContext);
            }

        });
        addView(mDisplay.getView());
        // list点击事件
        mDisplay.getmDisplayList().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (position == 0)
                            return;

                        // 列表头部偏移：有轮播图时多占一行
                        int headerRows=0;
                        // Example: with hot images the first news row sits at position 2 and maps
                        // to mListItems index 0; without them it sits at position 1. The offset
                        // must match the headers the list widget adds, or a tap opens the wrong
                        // item or goes out of range.
                        if(mHotImages.size()>0){
                            headerRows=2;
                        }else{
                            headerRows=1;
                        }
                        BaseApplication.StartNewsDetailActivity(mListItems.get(position-headerRows).getId(),mContext);//点击item跳转
                        TextView tv= (TextView) view.findViewById(R.id.title);
                        // Grays the tapped row's title directly on its view; the adapter data is
                        // not changed.
                        tv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    }
                });
    }

    /**
     * Loads the page in mCurPage. Online it sends an HTTP GET and passes any non-empty reply to
     * setColumnData; offline it parses the column's cached JSON instead. isRefresh is stored in
     * mIsRefresh before any reply arrives, because setColumnData reads that field rather than a
     * parameter.
     */
    private void initData(String path,boolean isRefresh) {//获取栏目数据
        mIsRefresh = isRefresh;
        // A loading tip replaces the list only when no rows are shown yet; existing rows stay
        // visible during a load.
        if (mListItems == null
                || (mListItems != null && mListItems.size() == 0)) {
            mDisplay.setListViewVisible(false);
            mDisplay.setTipVisible(true);
            mDisplay.setProgressBarVisible(true);
            mDisplay.getTipText().setText(R.string.loading);
        }
        if(TelInfo.isNetAvailable(mContext)){
            HttpUtils http = new HttpUtils();
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("page", Integer.toString(mCurPage));
                params.put("per_page", _PER_PAGE);
                // Example: the second load-more after a refresh sends page=3 and per_page=10, and
                // adds region_id only when mRegionId is non-empty.
                if(!mRegionId.equals("")){
                    params.put("region_id",mRegionId);
                }
                String final_path = EncodeUtil.encodeGet(path, params);
                http.send(HttpRequest.HttpMethod.GET,final_path,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error,String message) {
                        // Only a load-more undoes its page bump; a failed refresh keeps page 1.
                        // Both report LOADMORE_FAILED.
                        if (!isRefresh) {
                            mCurPage--;
                        }
                        mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // An empty body is ignored and sends no message.
                        if (!response.result.isEmpty()) {
                            // Only refresh replies are cached, and those are always page 1, so the
                            // offline path replays the first page.
                            if(isRefresh == true){
                                ColumnData column_data = new ColumnData();
                                column_data.setmColumnId(mID);
                                column_data.setmColumnJson(response.result);
                                columndata_dao.save(column_data);
                            }
                            setColumnData(response.result);

                        }
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }else{
            // Offline, the cached JSON is parsed with mIsRefresh as set above, so for a refresh it
            // replaces the list.
            ColumnData columnData = columndata_dao.findColumnData(mID);
            if(columnData != null){
                String json_data = columnData.getmColumnJson();
                if(json_data != null && !json_data.isEmpty()){
                    setColumnData(json_data);
                }
            }else{
                // A column with no cache reports a failure, which shows the no-data tip when the
                // list is empty.
                mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
            }
        }
    }

    /**
     * Parses a column reply: msg must equal "success", and data holds a list array of rows and a
     * hot array of carousel items. Rows replace mListItems on a refresh and are appended on
     * load-more. mHasMore becomes true only when at least one row arrived. Success goes to the
     * handler as LOADMORE_FINISH_LOAD; a bad msg or a parse error goes as LOADMORE_FAILED, with
     * any load-more page bump undone.
     */
    private void setColumnData(String json){
        try {
            JSONObject base = new JSONObject(json);
            if (base.optString("msg").equals("success")) {
                JSONObject data = base.optJSONObject("data");
                // A success reply without data counts as the end of the list, not as a failure.
                if(data==null) {
                    mHasMore = false;
                    mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                } else {
                    if (data != null) {
                        JSONArray listobj = data.optJSONArray("list");
                        if (listobj != null) {
                            ArrayList<NewsItem> items = new ArrayList<NewsItem>();
                            for (int i = 0; i < listobj.length(); i++) {
                                items.add(getListItems(listobj, i));
                            }
                            // An empty page leaves mListItems unchanged and clears mHasMore while
                            // mCurPage keeps its raised value.
                            if (items.size() > 0) {
                                if (mIsRefresh) {
                                    mListItems.clear();
                                    mListItems.addAll(items);
                                }else{
                                    mListItems.addAll(items);//添加加载的数据
                                }
                                mHasMore = true;
                            } else {
                                mHasMore = false;
                            }
                        } else {
                            mHasMore = false;
                        }
                        JSONArray hotobj = data.optJSONArray("hot");//头条数据
                        if (hotobj != null) {
                            ArrayList<NewsItem> hotitems = new ArrayList<NewsItem>();
                            for (int i = 0; i < hotobj.length(); i++) {
                                // Only indexes 0 to 3 are parsed, so six hot entries yield four
                                // carousel items.
                                if(i<4){
                                    hotitems.add(getHotItems(hotobj, i));//循环解析前四条
                                }
                            }
                            // An empty hot array keeps the previous carousel items.
                            if (hotitems.size() > 0) {
                                mHotImages.clear();//清理原来的数据
                                mHotImages.addAll(hotitems);//添加到数据集合
                            }
                        }
                    }
                    // Sent even when both arrays are missing; the handler then decides by the list
                    // size.
                    mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                }
            }else{
                // Undoing the bump makes the next load-more ask for the same page again.
                if (!mIsRefresh) {
                    mCurPage--;
                }
                mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!mIsRefresh) {
                mCurPage--;
            }
            mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
        }
    }

    /**
     * Callback for one item's detail reply, where tag is the item type. It caches the raw JSON
     * under mID. It then builds a NewsDetail for news or video, saving the item id to the view
     * history, or a TuJiItem for an album. Finally it signals the handler, which opens the
     * matching screen.
     */
    private DataSource.IDataSource mDataSource = new DataSource.IDataSource() {
        @Override
        public void onDataSuccess(String result, String tag) {
            try {
                NewsDetailData news_detail_cache = new NewsDetailData();
                news_detail_cache.setmNewsId(mID);
                news_detail_cache.setmNewsJson(result);
                newsdetail_dao.save(news_detail_cache);
                mItemType = tag;
                JSONObject base = new JSONObject(result);
                // getString throws if msg is absent; that lands in the catch and reports
                // LOADMORE_FAILED.
                if (base.getString("msg").equals("success")) {
                    JSONObject data = base.optJSONObject("data");
                    if (data == null) {
                        mHasMore = false;
                        mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                    } else if (data != null && mItemType.equals("news")
                            || mItemType.equals("video")) {
                        // Because && binds tighter than ||, this branch runs for news with data or
                        // for any video; data is already known to be non-null here.
                        mNewsDetail = NewsDetail.getDataFromJSONObject(data);
                        NewsRecord record = new NewsRecord();
                        record.setmNewsId(mNewsDetail.getId());
                        viewrecord_dao.save(record);
                        mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
                    } else if (data != null && mItemType.equals("album")) {
                        mTuJiItem = TuJiItem.getDataFromJSONObject(data);
                        // An album without thumbnails is reported as _DATA_ERROR instead of
                        // opening the photo screen.
                        if (mTuJiItem.getThumbs().size() != 0) {
                            mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
                        } else {
                            mEnventHandler.sendEmptyMessage(_DATA_ERROR);
                        }
                    }
                } else {
                    mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
            }
        }

        @Override
        public void onDataFailure(String message) {
            mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
        }
    };

    /**
     * Created during construction, so it runs on the Looper of the thread that built this view;
     * background code posts codes here rather than touching views.
     */
    private Handler mEnventHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // The steps below run after normal dispatch for every message, whatever its code.
            super.dispatchMessage(msg);
            mDisplay.endFresh();
            mDisplay.stopLoadMore();

            // Any message ends a pending load, so initFirst may start another, and mIsRefresh
            // stays false until initData sets it again.
            isIniting=false;
            mIsRefresh=false;
            switch (msg.what){
                case REFRESH_FINISH_LOAD:
                case LOADMORE_FINISH_LOAD:
                    if(msg.what == REFRESH_FINISH_LOAD){
                        mDisplay.endFresh();
                    }else{
                        mDisplay.stopLoadMore();
                    }

                    // The carousel is updated only when hot items exist; otherwise it keeps what
                    // it showed.
                    if (mHotImages.size() > 0)
                        mDisplay.upDateHotImage_New(mHotImages);
                    if (mListItems.size() > 0) {
                        isDataOk=true;
                        mDisplay.setTipVisible(false);
                        mDisplay.setListViewVisible(true);
                        // The adapter is built once around mListItems; later loads pass the same
                        // list through setUpdateData.
                        if(mAdapter==null){
                            mAdapter=new HeadItemsAdpter(mContext,mListItems);
                            mDisplay.setAdapter(mAdapter);
                        }else{
                            mAdapter.setUpdateData(mListItems);
                        }
                        mAdapter.notifyDataSetChanged();//通知适配
                        // Example: a load-more for page 3 that returns no rows leaves mHasMore
                        // false and mCurPage at 3, so this toast appears; an empty page 1 never
                        // shows it.
                        if(!mHasMore&&mCurPage>1)
                            Toast.makeText(mContext, R.string.load_finish_nodata, Toast.LENGTH_SHORT).show();//没有更多数据
                    } else {
                        // With no rows at all, the empty tip replaces the list and the progress
                        // view is hidden.
                        mDisplay.setListViewVisible(false);
                        mDisplay.setTipVisible(true);
                        mRoot.findViewById(R.id.load_progress)
                                .setVisibility(View.GONE);
                        TextView empty=(TextView) mRoot.findViewById(R.id.emptylist_tip);
                        empty.setTextColor(mContext.getResources().getColor(R.color.black));
                        empty.setText(R.string.no_data_infor);
                    }
                    break;
                // No break: after its toast, LOADMORE_FAILED continues into the REFRESH_FAILED
                // handling below.
                case LOADMORE_FAILED:
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.get_data_failed),Toast.LENGTH_LONG).show();
                case REFRESH_FAILED:
                    // Once an adapter exists, isDataOk stays true after a failure, so initFirst
                    // will not reload a column that has already shown rows.
                    if (mAdapter == null) {
                        isDataOk = false;
                    }
                    // Rows already shown stay visible with only a toast; otherwise the no-data tip
                    // replaces the list.
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        Toast.makeText(
                                mContext,
                                mContext.getResources().getString(
                                        R.string.no_data_infor), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        mDisplay.setListViewVisible(false);
                        mDisplay.setTipVisible(true);
                        mDisplay.setProgressBarVisible(false);
                        mDisplay.getTipText().setText(R.string.no_data_infor);
                    }
                    break;
                case LOAD_DETAIL_FINISHED:
                    if(mItemType.equals("video")){//视频
                        Intent goplay=new Intent(mContext,MainPlayer.class);
                        // A video needs a non-null, non-empty videos list and a non-empty CDN
                        // value; otherwise a toast is shown and no player starts.
                        if(mNewsDetail.getVideos()==null||mNewsDetail.getVideo_cdn().equals("")||mNewsDetail.getVideos().size()==0){
                            Toast.makeText(mContext,R.string.video_error,Toast.LENGTH_LONG).show();//视频错误
                            break;
                        }
                        goplay.putExtra("data", mNewsDetail);
                        mContext.startActivity(goplay);
                    }else if(mItemType.equals("news")){
                        Intent itn=new Intent(mContext,ShowInforDetailActivity.class);
                        itn.putExtra("intentdata", mNewsDetail);
                        itn.putExtra("titleName",mTitle);
                        mContext.startActivity(itn);
                    }else if(mItemType.equals("album")){
                        Intent itn=new Intent(mContext,ReviewPhoto.class);
                        itn.putExtra("intentdata", mTuJiItem);
                        mContext.startActivity(itn);
                    }
                    break;
                // Sent for album details that have no thumbnails.
                case _DATA_ERROR:
                    Toast.makeText(mContext, "服务器数据异常", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Returns this layout itself, the root set in initObject.
     */
    public View getView() {
        return mRoot;
    }

    /**
     * Loads page 1 only if no rows have been shown and no first load is pending; calling it again
     * while either holds does nothing.
     */
    public void initFirst(){
        if(isDataOk==false&&isIniting==false){
            isIniting=true;
            mCurPage=1;
            initData(mCurPath,true);
        }
    }

    /**
     * True once a load has displayed at least one row; a later failure does not reset it.
     */
    public boolean haveData() {
        return isDataOk;
    }

    /**
     * Parses entry i of the hot array; getJSONObject throws JSONException if the entry is not an
     * object, and setColumnData treats that as a failed load.
     */
    public NewsItem getHotItems(JSONArray obj,int i)
            throws JSONException {
        JSONObject jsonObj = obj.getJSONObject(i);
        return NewsItem.getDataFromJSONObject(jsonObj);
    }
    /**
     * Parses entries of the list array the same way as getHotItems.
     */
    public NewsItem getListItems(JSONArray obj,int i)
            throws JSONException {
        JSONObject jsonObj = obj.getJSONObject(i);
        return NewsItem.getDataFromJSONObject(jsonObj);
    }
    /**
     * Retry from the error image reloads page 1 as a refresh; other views are ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.errorImage) {
            mCurPage = 1;
            initData(mCurPath,true);
        }
    }
    /**
     * Fetches one item's detail off the main thread, using params[0] as the URL and the given
     * query parameters; results reach the UI only through mEnventHandler messages.
     */
    public class GetDetailAsynTask extends AsyncTask<String, Void, Void> {
        private HashMap<String, String> mData;
        public GetDetailAsynTask(HashMap<String, String> data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(String... params) {
            String response = com.fenmevik.utils.HttpUtils.getRequest(mContext, params[0], mData,
                    false);
            // An empty response is reported as a failure.
            if (!TextUtils.isEmpty(response)) {
                JSONObject base = null;
                try {
                    base = new JSONObject(response);
                    if (base.getString("msg").equals("success")) {
                        JSONObject data = base.optJSONObject("data");
                        // A success reply without data is reported like the end of a list rather
                        // than as a detail.
                        if(data==null) {
                            mHasMore = false;
                            mEnventHandler.sendEmptyMessage(LOADMORE_FINISH_LOAD);
                        }

                        // mNewsDetail is assigned on the worker thread before the message is
                        // posted; the handler then routes it by the current mItemType.
                        if (data != null) {
                            mNewsDetail = NewsDetail.getDataFromJSONObject(data);
                            mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
                        }
                    }else{
                        mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and no message is sent.
                    e.printStackTrace();
                }
            }else{
                mEnventHandler.sendEmptyMessage(LOADMORE_FAILED);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
