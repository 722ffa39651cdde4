/*
 * Shows the signed-in user's item list page by page. onCreate wires the views and listeners and
 * initData starts the first load; pull-to-refresh, load-more and the error image all go through
 * loadDataAsyncTask. That method checks the network and starts a DataAsynTask, whose
 * doInBackground fetches and parses one page off the UI thread. Its onPostExecute ends the list's
 * refresh or load-more state, merges the page into mBaoliao and picks which of the list, the
 * loading area or the error area is shown. mCurPage is shared state: refresh and retry set it to
 * 1, load-more raises it, and a load-more without network lowers it again.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.HistoryLaunchItemsAdpter;
import com.fenmevik.baseproject.datamodel.BaoLiaoItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.CustomListView;
import com.fenmevik.utils.HttpUtils;
import com.fenmevik.utils.TelInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more, click and item-click listener, so the list and the error
 * image call straight back into this activity.
 */
public class BaoLiao extends Activity implements CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Created once in onCreate over mBaoliao; it is set on the list only when a refresh returns
     * items, and setMode switches it in and out of edit mode.
     */
    public HistoryLaunchItemsAdpter mAdapter;
    /**
     * This is the single backing list shared with mAdapter. The task's onPostExecute clears it and
     * appends to it on the UI thread, so every page ends up in this one list.
     */
    private ArrayList<BaoLiaoItem> mBaoliao = new ArrayList<BaoLiaoItem>();

    private CustomListView mDisplay;// 爆料列表
    private View mErrorlay;// 加载出错时显示的区域
    private boolean mHasMore;// 服务器端是否有更多数据
    private String mUid;// 用户token
    private int mCurPage = 1;// 默认加载第一页数据
    private String mPath = null;// 请求数据路径
    private View mLoadLay = null;// 加载文本显示区域
    private ImageView mErrorImg = null;// 加载错误显示ImageView
    private Dialog mLoadingDialog = null;
    private TextView doEdit;
    /**
     * Message code that mEnventHandler turns into the no-network toast.
     */
    private static final int _NO_NETWORK = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_launch);
        // The adapter is given the same mBaoliao instance that onPostExecute later clears and
        // fills.
        mAdapter = new HistoryLaunchItemsAdpter(BaoLiao.this, mBaoliao);
        mLoadLay = this.findViewById(R.id.loading_lay);
        doEdit = (TextView) findViewById(R.id.edit_collect);
        // Hidden at start; its click handler below still toggles the adapter's edit mode.
        doEdit.setVisibility(View.INVISIBLE);
        doEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles only when there are items. The button text records the current mode:
                // pressing it while it reads edit_collect enters edit mode and changes the text to
                // edit_collect_complete, and pressing it again switches back.
                if (mBaoliao.size() != 0) {
                    if (doEdit.getText().toString().equals(getString(R.string.edit_collect))) {
                        doEdit.setText(R.string.edit_collect_complete);
                        mAdapter.setMode(true);
                    } else {
                        doEdit.setText(R.string.edit_collect);
                        mAdapter.setMode(false);
                    }
                }
            }
        });
        mErrorlay = this.findViewById(R.id.error_lay);
        mErrorImg = (ImageView) this.findViewById(R.id.errorImage);
        mErrorImg.setOnClickListener(this);
        mDisplay = (CustomListView) this.findViewById(R.id.history_display);
        mDisplay.setOnRefreshListener(this);
        mDisplay.setOnLoadListener(this);
        mDisplay.setOnItemClickListener(this);
        findViewById(R.id.history_avatar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the list and shows the loading text before the first request; the token has to be read
     * here, before loadDataAsyncTask, because the request sends it.
     */
    private void initData() {
        // 先显示文本区域
        mDisplay.setVisibility(View.GONE);
        this.findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
        TextView empty = (TextView) this.findViewById(R.id.emptylist_tip);
        empty.setTextColor(this.getResources().getColor(R.color.black));
        empty.setText(R.string.loading);
        // Read once; later refreshes and load-more requests reuse this token.
        mUid = BaseApplication.getmToken();
        loadDataAsyncTask(true, mCurPage);

    }

    /**
     * 加载用户的爆料列表。参数clearData为true时为首次加载或刷新，先清除客户端现有数据再显示，避免数据重复；
     * 为false时为加载更多数据，客户端现有数据保留。参数page为请求的页码。
     *
     * @param clearData
     */
    private void loadDataAsyncTask(Boolean clearData, int page) {
        if (!TelInfo.isNetAvailable(BaoLiao.this)) {
            // Posted through the handler with no delay, so the toast appears after the current
            // call returns. No task is started, so the refresh or load-more is completed here and
            // a load-more gives back its page.
            mEnventHandler.sendEmptyMessageDelayed(_NO_NETWORK, 0);
            if (clearData) {
                mDisplay.onRefreshComplete();
            } else {
                mDisplay.onLoadMoreComplete();
                mCurPage--;
            }
        } else {
            // Asks for one page of 10 items; for example, a second load-more after the first page
            // has mCurPage at 3, so it sends page=3 and per_page=10.
            HashMap<String, String> mParam = new HashMap<String, String>();
            mPath = "https://api.example/user/baoliaos?";
            mParam.put("token", mUid);
            mParam.put("page", Integer.toString(page));
            mParam.put("per_page", Integer.toString(10));
            // The URL is the task's only argument and arrives as params[0] in doInBackground; each
            // call builds a new map, so a later request cannot change this one's parameters.
            new DataAsynTask(clearData, mParam).execute(mPath);
        }
    }

    /**
     * Reads the uid stored in the "user" preferences, or "0" when none is saved; the list requests
     * use the token from BaseApplication instead.
     */
    public String getUid(){
        return getSharedPreferences("user", MODE_PRIVATE).getString("uid", "0");
    }

    /**
     * Handles only _NO_NETWORK; every other message code falls through and is ignored.
     */
    private Handler mEnventHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case _NO_NETWORK:
                Toast.makeText(BaoLiao.this, R.string.nonetwork, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置AsyncTask，此AsyncTask 用来进行异步获取爆料数据
     */
    public class DataAsynTask extends AsyncTask<String, Void, ArrayList<BaoLiaoItem>> implements
            dataChangCallback {

        /**
         * Decides both which list state to end, refresh or load-more, and whether mBaoliao is
         * cleared before the new page is added.
         */
        private boolean mIsRefresh = false;
        private HashMap<String, String> mParams = null;

        /**
         * AsyncTask 的构造函数，此函数用于根据提供的参数来配置不同的服务器请求内容。
         * refresh为true时则这次请求需要从服务器端获取最新数据 为false时则这次请求是加载更多数据。参数params
         * 用来保存服务器请求的各种参数
         */
        public DataAsynTask(boolean refresh, HashMap<String, String> params) {
            mIsRefresh = refresh;
            mParams = params;
        }

        @Override
        protected ArrayList<BaoLiaoItem> doInBackground(String... params) {
            // An empty or missing response gives null, which onPostExecute shows as the error
            // area.
            String requestContent = HttpUtils.getRequest(BaoLiao.this, params[0], mParams, false);
            if (TextUtils.isEmpty(requestContent))
                return null;
            try {
                JSONObject rootObj = new JSONObject(requestContent);
                // The response must hold a "data" array; a missing key throws JSONException, and
                // the method then returns null.
                JSONArray dataArray = rootObj.getJSONArray("data");

                ArrayList<BaoLiaoItem> items = new ArrayList<BaoLiaoItem>();
                for (int i = 0; i < dataArray.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed on to BaoLiaoItem.
                    JSONObject obj = dataArray.optJSONObject(i);
                    items.add(BaoLiaoItem.getDataFromJSONObject(obj));
                }

                // Returns only the new page; onPostExecute adds it to the shared list on the UI
                // thread.
                return items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BaoLiaoItem> data) {
            super.onPostExecute(data);
            // The refresh or load-more state ends first, whatever the result, so the list always
            // leaves its loading state.
            if (mIsRefresh) {
                mDisplay.onRefreshComplete();
            } else {
                mDisplay.onLoadMoreComplete();
            }

            // null means the request or the parsing failed; an empty list means the server had no
            // items for this page.
            if (data != null) {
                if (mIsRefresh) {
                    // A refresh replaces all earlier pages, so page 1 is not shown twice after a
                    // pull-down.
                    mBaoliao.clear();
                }

                if (data.size() > 0) {
                    mBaoliao.addAll(data);
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                if (mBaoliao.size() > 0) {
                    mDisplay.setVisibility(View.VISIBLE);
                    mLoadLay.setVisibility(View.GONE);
                    mErrorlay.setVisibility(View.GONE);
                    // The callback is attached again only while more data may exist, and the adapter
                    // is set on a refresh only, so a further page keeps the scroll position. An empty
                    // final page just shows the toast, and the items already loaded stay on screen.
                    if (mHasMore) {
                        mAdapter.setDataCallback(this);
                        if (mIsRefresh) {
                            mDisplay.setAdapter(mAdapter);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (!mHasMore) {
                        Toast.makeText(BaoLiao.this, "亲,已没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Nothing at all to show: the loading area is reused as an empty-state message
                    // with its spinner hidden.
                    mDisplay.setVisibility(View.GONE);
                    mDisplay.setCanLoadMore(true);
                    mLoadLay.setVisibility(View.VISIBLE);
                    mLoadLay.findViewById(R.id.load_progress).setVisibility(View.GONE);
                    TextView empty = (TextView) mLoadLay.findViewById(R.id.emptylist_tip);
                    empty.setTextColor(BaoLiao.this.getResources().getColor(R.color.black));
                    empty.setText(R.string.no_data);
                    mErrorlay.setVisibility(View.GONE);
                }
            } else {
                // Request or parse failure: only the error image is shown, and tapping it reaches
                // onClick, which retries from page 1.
                mDisplay.setVisibility(View.GONE);
                mDisplay.setCanLoadMore(true);
                mLoadLay.setVisibility(View.GONE);
                mErrorlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNoData() {
            doEdit.setText(R.string.edit_collect);
            mAdapter.setMode(false);
            mDisplay.setVisibility(View.GONE);
            mDisplay.setCanLoadMore(true);
            mLoadLay.setVisibility(View.VISIBLE);
            mLoadLay.findViewById(R.id.load_progress).setVisibility(View.GONE);
            TextView empty = (TextView) mLoadLay.findViewById(R.id.emptylist_tip);
            empty.setTextColor(BaoLiao.this.getResources().getColor(R.color.black));
            empty.setText(R.string.no_data);
            mErrorlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Retry from the error area: the loading text is shown again and page 1 is requested as a
        // refresh, so the list is cleared when it arrives.
        case R.id.errorImage:
            mLoadLay.setVisibility(View.VISIBLE);
            mErrorlay.setVisibility(View.GONE);
            mLoadLay.findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
            TextView empty1 = (TextView) mLoadLay.findViewById(R.id.emptylist_tip);
            empty1.setTextColor(BaoLiao.this.getResources().getColor(R.color.black));
            empty1.setText(R.string.loading);
            mCurPage = 1;
            loadDataAsyncTask(true, mCurPage);
            break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request; without a network it is given back.
        mCurPage++;
        loadDataAsyncTask(false, mCurPage);
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1 and clears the list once that page arrives.
        mCurPage = 1;
        loadDataAsyncTask(true, mCurPage);
    }

    /**
     * Callback type that onPostExecute hands to the adapter; DataAsynTask implements it with
     * onNoData.
     */
    public interface dataChangCallback {
        public void onNoData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position - 1;
    }
}
