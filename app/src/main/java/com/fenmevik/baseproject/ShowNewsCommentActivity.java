/*
 * Shows the comments on one news item, taken as a serialized NewsDetail from the launching intent,
 * in a list with pull-to-refresh and load-more in pages of ten. Network replies go through
 * loadComment, which fills mCommentItems and posts codes to mEnventHandler. The handler then
 * rebuilds the adapter, or shows the no-comment view and toasts. A dialog pinned to the bottom
 * takes a new comment, and DataAsynTask posts it in the background. On success the task refetches
 * page 1 with mPerPage rows. mCurrPage and mPerPage are shared by paging, refresh and failure
 * handling, and every path that changes one changes the other.
 */
package com.fenmevik.baseproject;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.NewsCommentItemsAdpter;
import com.fenmevik.baseproject.datamodel.NewsCommentItem;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.swipeback.SwipeBackActivity;
import com.fenmevik.baseproject.ui.base.CustomListView;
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

public class ShowNewsCommentActivity extends SwipeBackActivity implements CustomListView.OnRefreshListener,CustomListView.OnLoadMoreListener, View.OnClickListener{

	private CustomListView mDisplay;
	
	private ArrayList<NewsCommentItem> mCommentItems;
	private NewsCommentItemsAdpter mNewsCommentItemsAdpter;
	private NewsDetail mData;
	private Boolean isLoadMore;
	
	/**
	 * mCurrPage is the last page fetched with a page size of 10. mPerPage is the number of rows
	 * reached, and it serves as the page size of a single page-1 request on refresh or after
	 * posting.
	 */
	private int mCurrPage = 1;
	private int mPerPage = 10;

	/**
	 * Codes for mEnventHandler. Callbacks post these rather than changing the views in place.
	 */
	protected static final int CREATE_COMMENT_LIST = 0;
	protected static final int NO_MORE_DATA = 1;
	protected static final int NO_NETWORK = 2;
	protected static final int NO_DATA = 3;
	
	private View mErrorlay;
	private View mLoadLay = null;
	private ImageView mErrorImg;
	private Dialog mCommentDialog;
	private EditText mEditComment;

	private TextView tv_show_comment;
	private ImageView iv_go_back;

	private RelativeLayout rl_no_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mi_news_comment_activity);
		initView();
		initCommentDialog();
		setlistener();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 获取数据
	 */
	private void initData() {
		//接收上一个Activity传入的新闻信息
		mData = (NewsDetail) getIntent().getSerializableExtra("intentdata");
		// initData runs again when the no-comment view is tapped. The first page comes through
		// BaseApplication rather than getComments, so there is no network check here, and a
		// failure is dropped without any message.
		mCommentItems = new ArrayList<NewsCommentItem>();
		//获取评论内容
		BaseApplication.getNewsCommentJson(mData.getId() , 1 , 10 , new BaseApplication.ICallBack() {
			@Override
			public void OnSuccess(String result) {
				loadComment(result,false);
			}
			@Override
			public void OnFailed(HttpException error, String msg) {
			}
		});
	}

	private void setlistener() {
		mDisplay.setOnRefreshListener(this);
		mDisplay.setOnLoadListener(this);
		iv_go_back.setOnClickListener(this);
		tv_show_comment.setOnClickListener(this);
		rl_no_comment.setOnClickListener(this);
	}

	private void initView() {
		mDisplay = (CustomListView) findViewById(R.id.information_display);
		mLoadLay = findViewById(R.id.loading_lay);
		mErrorlay = findViewById(R.id.error_lay);
		mErrorImg = (ImageView) findViewById(R.id.errorImage);
		
		tv_show_comment = (TextView) findViewById(R.id.go_editcomment);
		iv_go_back = (ImageView) findViewById(R.id.showinfor_avatar);
		rl_no_comment = (RelativeLayout) findViewById(R.id.no_comment);
		
		View myView = getLayoutInflater().inflate(R.layout.edit_comments,null);
		// initCommentDialog, called next in onCreate, assigns mCommentDialog again with its own
		// inflated layout. The dialog that is shown is the one built there.
		mCommentDialog = new Dialog(this, R.style.CustomDialogNew);
		mCommentDialog.setContentView(myView);
		WindowManager.LayoutParams layoutParams = mCommentDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		// A minimum width far beyond any screen makes the content take the dialog window's full
		// width, and the gravity puts it at the bottom.
		myView.setMinimumWidth(10000);
		mCommentDialog.onWindowAttributesChanged(layoutParams);
		mCommentDialog.setCanceledOnTouchOutside(true);
	}
	
	private void HideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back icon closes the screen, hides the keyboard and slides the activity out to the
		// right.
		if(v.getId() == R.id.showinfor_avatar){
			finish();
			HideKeyBoard();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
		else if(v.getId() == R.id.go_editcomment){
			// An empty token means no one is logged in, so the login screen opens instead of the
			// dialog.
			if(!TextUtils.isEmpty(BaseApplication.getmToken())){
				mCommentDialog.show();
				mEditComment.requestFocus();
				// The keyboard is shown 100 ms later, once the dialog window exists.
				v.postDelayed(new Runnable(){
					public void run() {
						InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
						manager.showSoftInput(mEditComment, InputMethodManager.SHOW_FORCED);
					}
				}, 100L);
			}
			else{
				Intent itn = new Intent(this,UserLoginActivity.class);
				startActivity(itn);
			}
		}
		else if(v.getId() == R.id.no_comment){
			initData();
		}
	}
	
	/**
	 * 下拉刷新和上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Each load-more asks for the next page of 10 and then widens mPerPage by 10, so mPerPage
		// counts the rows reached. Starting from page 1, the first load asks for page 2 and leaves
		// mPerPage at 20; the next asks for page 3 and leaves it at 30.
		getComments(++mCurrPage,10,true);
		mPerPage += 10;
	}

	@Override
	public void onRefresh() {
		// A refresh fetches page 1 with mPerPage rows, so every row seen so far comes back in one
		// request. After two load-mores mPerPage is 30 and mCurrPage is 3, so the refresh asks for
		// 30 rows and the next load-more asks for page 4, rows 31 to 40.
		getComments(1,mPerPage,false);
	}

	/**
	 * If the reply is not JSON, msg is not "success", or data is missing, nothing happens. In that
	 * case neither onRefreshComplete nor onLoadMoreComplete is called.
	 */
	private void loadComment(String json , Boolean isLoadMore) {
		JSONObject base = null;
		try {
			base = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(base != null && base.optString("msg").equals("success")){
			JSONArray data = base.optJSONArray("data");
			if (data != null){
				//刷新或加载完毕
				if (!isLoadMore) {
					// A refresh replaces the list, while a load-more appends to it.
					mCommentItems.clear();
					mDisplay.onRefreshComplete();
				} 
				else {
					mDisplay.onLoadMoreComplete();
				}
				// An empty page posts NO_MORE_DATA for a load-more and NO_DATA for a refresh.
				// CREATE_COMMENT_LIST is still posted after it.
				if (data.length() == 0) {
					if (isLoadMore) {
						mEnventHandler.sendEmptyMessage(NO_MORE_DATA);
					} else {
						mEnventHandler.sendEmptyMessage(NO_DATA);
					}
				} 
				else {
					for (int i = 0; i < data.length(); i++) {	
						mCommentItems.add(NewsCommentItem.getDataFromJSONObject(data.optJSONObject(i)));
					}
					if (mCommentItems.size() == 0) {
						if (isLoadMore) {
							mEnventHandler.sendEmptyMessage(NO_MORE_DATA);
						} else {
							mEnventHandler.sendEmptyMessage(NO_DATA);
						}
					}
				}
				// This is posted for every successful reply that has a data array. The handler
				// takes messages in the order sent, so a status code above is handled before this
				// redraw.
				mEnventHandler.sendEmptyMessage(CREATE_COMMENT_LIST);
			}
		}
	}

	/**
	 * 刷新评论数据
	 */
	private void refreshComment() {
		if (mCommentItems != null && mCommentItems.size() > 0) {
			// A fresh adapter is set each time. Scroll position is not kept across refreshes and
			// loads.
			mNewsCommentItemsAdpter = new NewsCommentItemsAdpter(this,mCommentItems);
			mDisplay.setAdapter(mNewsCommentItemsAdpter);
			mNewsCommentItemsAdpter.notifyDataSetChanged();
			
			mDisplay.setVisibility(View.VISIBLE);
			rl_no_comment.setVisibility(View.GONE);
		} 
		else {
			mDisplay.setVisibility(View.GONE);
			rl_no_comment.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The handler is created with the activity, on the main thread, so posts from callbacks run
	 * there and may touch views.
	 */
	private Handler mEnventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 显示评论列表
			case CREATE_COMMENT_LIST:
				//有数据
				if (mCommentItems.size() != 0) {
					refreshComment();
				} 
				break;
			case NO_MORE_DATA:
				// The toast shows even when rows are already listed. The list is swapped for the
				// no-comment view only when nothing was loaded.
				if(mCommentItems.size() == 0){
					mDisplay.setVisibility(View.GONE);
					rl_no_comment.setVisibility(View.VISIBLE);
				}
				Toast.makeText(ShowNewsCommentActivity.this, R.string.load_finish_nodata, Toast.LENGTH_SHORT).show();
				break;
			// 如果没有网络
			case NO_NETWORK:
				Toast.makeText(ShowNewsCommentActivity.this, R.string.nonetwork, Toast.LENGTH_SHORT).show();
				break;
			case NO_DATA:
				if(mCommentItems.size() == 0){
					mDisplay.setVisibility(View.GONE);
					rl_no_comment.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * 获取新闻评论信息
	 */
	private void getComments(int page,int per_page,Boolean is_load_more) {
		// Without a network the list's refresh or load state is still completed, so its indicator
		// stops, and a load-more gives back its page.
		if (TelInfo.isNetAvailable(this)) {
			// The trailing "?" is left for EncodeUtil.encodeGet, which appends page and per_page.
			// Its checked exception is only logged.
			String path = "http://i.newsapp.example/comments/" + mData.getId()+"?";
			HttpUtils http = new HttpUtils();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", page+"");
			params.put("per_page", per_page+"");
			String final_path = null;
			try {
				final_path = EncodeUtil.encodeGet(path, params);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			http.send(HttpRequest.HttpMethod.GET, final_path,
					new RequestCallBack<String>() {
						// On failure only the list state is reset and a load-more gives back its
						// page. No message is shown and the list is left as it was.
						@Override
						public void onFailure(HttpException error, String msg) {
							// This reverses the page step taken in onLoadMore, so the same page is
							// asked for on the next try.
							if (is_load_more) {
								mDisplay.onLoadMoreComplete();
								mCurrPage--;
								mPerPage -= 10;
							} else {
								mDisplay.onRefreshComplete();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Both refresh and load-more replies go through loadComment, and the
							// flag picks clear-or-append.
							loadComment(response.result , is_load_more);
						}
					});
		} else {
			if (is_load_more) {
				mDisplay.onLoadMoreComplete();
				mCurrPage--;
				mPerPage -= 10;
			} else {
				mDisplay.onRefreshComplete();
			}
			mEnventHandler.sendEmptyMessage(NO_NETWORK);
		}
	}
	
	/**
	 * After 100 ms this hides the keyboard, dismisses the dialog and clears the text. The send
	 * handler reads the text right after calling this, before the delayed clear runs, so the
	 * comment being sent is still there.
	 */
	private void hideInput(final View v){
		v.postDelayed(new Runnable() {
			public void run() {
				 InputMethodManager manager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                 manager.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
                 mCommentDialog.dismiss();
                 mEditComment.setText("");
			}
		}, 100);
	}
	
	/**
	 * This must run before setlistener and any click, because it assigns mEditComment and the
	 * final mCommentDialog used by onClick.
	 */
	private void initCommentDialog() {
		View myView = getLayoutInflater().inflate(R.layout.edit_comments,
				null);
		ImageView send = (ImageView) myView.findViewById(R.id.send);
		ImageView btn_cancel = (ImageView) myView.findViewById(R.id.reset);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                 hideInput(v);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(mEditComment.getText().toString())){
					Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_LONG).show();
				}
				else{
					hideInput(v);
					HashMap<String, String> mParam = new HashMap<String, String>();
					// The token goes in mParam, and the item id, text and client tag go in mHead.
					// Both are handed to sendByPost unchanged.
					mParam.put("token", BaseApplication.getmToken());
					HashMap<String, String> mHead = new HashMap<String, String>();
					mHead.put("id", mData.getId());
					mHead.put("content", mEditComment.getText().toString());
					mHead.put("client", "android");
					String path = "https://i.newsapp.example/comments?";
					new DataAsynTask(mHead, mParam).execute(path);
				}
			}
		});
		mEditComment = (EditText) myView.findViewById(R.id.writecomment);
		mEditComment.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (event.getX() < (mEditComment.getWidth() - mEditComment
							.getPaddingRight())) {
					}
				}
				return false;
			}
		});
		mCommentDialog = new Dialog(this, R.style.CustomDialogNew);
		mCommentDialog.setContentView(myView);
		mCommentDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The keyboard is hidden on every dismissal, whether by cancel, send or a
						// touch outside.
						HideKeyBoard();
					}
				});
		WindowManager.LayoutParams layoutParams = mCommentDialog.getWindow()
				.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		myView.setMinimumWidth(10000);
		mCommentDialog.onWindowAttributesChanged(layoutParams);
		mCommentDialog.setCanceledOnTouchOutside(true);
	}
	
	// 提交评论
	public class DataAsynTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Fields set once in the constructor and read only in doInBackground.
		 */
		private HashMap<String, String> mHead;

		private HashMap<String, String> mParam;
		
		public DataAsynTask(HashMap<String, String> head,HashMap<String, String> param) {
			super();
			this.mHead = head;
			this.mParam = param;
		}

		@Override
		protected Boolean doInBackground(String... paths) {
			String result = com.fenmevik.utils.HttpUtils.sendByPost(paths[0],mHead, mParam);
			Boolean success = false;
			if(!TextUtils.isEmpty(result)){
				try {
					if(new JSONObject(result).getInt("code") == 200){
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// This runs on the main thread after the post. On success it reloads page 1 with
			// mPerPage rows, so the list keeps its current length and picks up the new comment.
			if(result){
				Toast.makeText(ShowNewsCommentActivity.this.getApplicationContext(), "发表成功", Toast.LENGTH_LONG).show();
				//获取最新的评论
				getComments(1, mPerPage, false);
			}
			else{
				Toast.makeText(ShowNewsCommentActivity.this.getApplicationContext(), "暂时无法提交评论", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
}
