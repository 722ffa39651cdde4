/*
 * Builds a region detail screen from a list of sub-menu entries passed in the launching Intent,
 * where each entry's app_style decides whether it only names a tab or also starts a column
 * request. The "intro", "hot" and "leader" requests store their parsed results in fields and post
 * a code to mEnventHandler, which updates the views. The "hot" result fills the image pager, sets
 * isDataOk and attaches the news list; tab clicks are ignored until then. Tab switching hides the
 * view for the tab in mCurPos and shows the chosen one, creating the video and photo lists on
 * first use. Tapping a hot image loads that item's detail and opens a player or an article screen
 * depending on its type.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevik.baseproject.adapter.HotImageAdapter;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.datamodel.NewsItem;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.baseproject.datamodel.ZhenJieSubSubMenus;
import com.fenmevik.baseproject.ui.base.MViewPager;
import com.fenmevik.common.data.ConfigUtils;
import com.fenmevik.utils.EncodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on hot-pager images through setOnSimpleClickListenr and for clicks on the five
 * tab labels through onClick.
 */
public class ZhenjieDetailActivity extends Activity implements
		MViewPager.onSimpleClickListener, View.OnClickListener {

	// title
	private TextView mZjNewsChoose, mZjVideoChoose, mZjPhotoChoose,
			mZjInforChoose, mZjLeaderChoose, mTitleView, mIntroView;
	private ImageView mZjInforImage;
	// 热图部分
	private View mHeader_text_lay = null;
	/**
	 * Holds the page-indicator dots, which initRoundImages rebuilds.
	 */
	private LinearLayout mRoundImgsLay = null;
	private boolean mIsRefresh = true;
	/**
	 * Pager pages rebuilt from mHotImageData by initHotImage, so page i shows item i.
	 */
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>(); // 热图
	/**
	 * Replaced with a new list by the "hot" callback, and its indices line up with the pager pages
	 * and the dots.
	 */
	private ArrayList<NewsItem> mHotImageData = new ArrayList<NewsItem>();

	private MViewPager mHotPicPager;
	private HotImageAdapter mHotImageAdapter;
	private TextView mPictureDiscrp;
	private int mCurrentHotPicIndex;
	/**
	 * Stays null until a list with more than one image is built; dot i belongs to page i.
	 */
	private List<ImageView> mRoundImages = null;

	private String mTitle;

	private FrameLayout mDisplay;
	/**
	 * Both start null and are built on the first click of their tab.
	 */
	private ZhenjieInfromationFragment mVideo, mPhoto;
	/**
	 * Built while handling REFRESH_FINISH_LOAD from the entry whose app_style is "news"; onClick
	 * and invisiableViews dereference it.
	 */
	private InformationChildren mNews;
	/**
	 * Read from the Intent's "data" extra, and each entry's app_style gives it one role on this
	 * screen.
	 */
	private ArrayList<ZhenJieSubSubMenus> mData;
	private LinearLayout mZjInfor;
	private TextView mLeader;

	/**
	 * Written by the LoadNewsDetail callback before it posts LOAD_DETAIL_FINISHED, which reads it.
	 */
	private NewsDetail mNewsDetail;

	// loading
	private LinearLayout mLoading;
	// state
	private boolean isDataOk;
	private boolean isIniting = false;

	/**
	 * In the shown code only REFRESH_FINISH_LOAD of these is posted; LOADMORE_FINISH_LOAD shares
	 * its case label, but only the REFRESH branch does any work.
	 */
	private final int REFRESH_FINISH_LOAD = 101, LOADMORE_FINISH_LOAD = 102,
			REFRESH_FAILED = 103, LOADMORE_FAILED = 104;
	/**
	 * Message codes handled by mEnventHandler; the request callbacks post them after storing their
	 * results in fields.
	 */
	protected static final int LOAD_INTRO_FINISH = 0,
			LOAD_LEADER_FINISH = 1, LOAD_DETAIL_FINISHED = 3, LOAD_FAILED = 4;
	/**
	 * Sent as the per_page query value with every column request.
	 */
	private static final String _PER_PAGE = "10";

	/**
	 * Checked for emptiness in onCreate and onNewIntent, which finish the activity with a toast
	 * when it is empty.
	 */
	private String mId = "1";
	/**
	 * Holds the view id of the selected tab label, not an index; starting at the news tab makes
	 * news the tab that the first click moves away from.
	 */
	private int mCurPos = R.id.zhenjie_news;

	/**
	 * Written by the intro callback and shown by the LOAD_INTRO_FINISH case.
	 */
	protected String mZjInforIntro;
	protected String mZjInforImageUrl;
	protected String mZjInforTitle;
	protected String mZjLeaderIntro;
	protected String mZjNewsUrl;
	protected String mZjVideoUrl;
	protected String mZjPhotoUrl;
	private String mPath;

	private LayoutInflater mInflater = null;

	/**
	 * Sent as the page value with each column request.
	 */
	private int mCurPage = 1;

	/**
	 * Views must be looked up before LoadData, because LoadData writes the tab labels directly;
	 * listeners are set early, but onClick does nothing until the hot list arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhenjie_detail);
		Intent intent = getIntent();
		// The Intent must carry a "data" extra, since LoadData loops over this list at once and a
		// missing extra leaves it null.
		mData = (ArrayList<ZhenJieSubSubMenus>) intent
				.getSerializableExtra("data");
		mTitle = intent.getStringExtra("title");

		findById();
		setListener();
		LoadData();

		// Runs after LoadData has already sent its requests, so finishing here does not stop them.
		if (TextUtils.isEmpty(mId)) {
			Toast.makeText(ZhenjieDetailActivity.this, R.string.playfail,
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// 设置标题
		TextView zhenjieName = (TextView) findViewById(R.id.zhenjie_name);
		zhenjieName.setText(mTitle);
	}

	private void LoadData() {
		// Every entry of mData is read. Each app_style picks which tab label it names and which
		// request it starts.
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).getApp_style().equals("intro")){
				mZjInforChoose.setText(mData.get(i).getName());
							// Each column request uses the entry's region id plus the page and
							// size, for example region_id=5, page=1 and per_page=10, joined to the
							// column path of the entry's id by EncodeUtil.encodeGet.
							HttpUtils http = new HttpUtils();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("region_id", mData.get(i).getRegion_id());
							params.put("page", Integer.toString(mCurPage));
							params.put("per_page", _PER_PAGE);

							String path = "http://api.newsportal.example/columns/" + mData.get(i).getId()
									+ "?";
							// If encodeGet throws NoSuchAlgorithmException, no request is sent and
							// no failure message is posted, so the screen gets no toast.
							try {
								http.send(HttpRequest.HttpMethod.GET,
										EncodeUtil.encodeGet(path, params),
										new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException exception,
													String message) {
												// Any network failure shows the generic "get data
												// failed" toast through LOAD_FAILED.
												mEnventHandler
														.sendEmptyMessage(LOAD_FAILED);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> response) {
												try {
													JSONObject base = new JSONObject(
															response.result);
													// Only a reply whose msg is "success" is used; any
													// other reply is dropped without a message.
													if (base.optString("msg").equals(
															"success")) {
														JSONObject data = base
																.optJSONObject("data");
														if (data != null) {
															JSONArray lc = data.optJSONArray("list");
															// Only the first list element is read, and its
															// fields are stored before the message is posted so
															// that the handler can read them.
															NewsItem intro = NewsItem.getDataFromJSONObject(lc.optJSONObject(0));
															if (intro != null) {
																mZjInforIntro = intro.getIntro();
																mZjInforTitle = intro.getTitle();
																mZjInforImageUrl = intro.getThumb();
																mEnventHandler
																		.sendEmptyMessage(LOAD_INTRO_FINISH);
															}
														}
													}
												} catch (JSONException e) {
													// A malformed reply is only logged; no message is
													// posted, so the intro views keep their layout
													// defaults.
													e.printStackTrace();
												}
											}
										});
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
			}else if(mData.get(i).getApp_style().equals("hot")){
				// The "hot" entry gets no tab label; its column supplies the pager images.
				HttpUtils http = new HttpUtils();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("region_id", mData.get(i).getRegion_id());
				params.put("page", Integer.toString(mCurPage));
				params.put("per_page", _PER_PAGE);

				String path = "http://api.newsportal.example/columns/" + mData.get(i).getId()
						+ "?";
				try {
					http.send(HttpRequest.HttpMethod.GET,
							EncodeUtil.encodeGet(path, params),
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String message) {
									mEnventHandler
											.sendEmptyMessage(LOAD_FAILED);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> response) {
									try {
										JSONObject base = new JSONObject(
												response.result);
										if (base.optString("msg").equals(
												"success")) {
											JSONObject data = base
													.optJSONObject("data");
											if (data != null) {
												JSONArray lc = data
														.optJSONArray("list");
												// A new list is assigned instead of clearing the old
												// one, and the handler later reads this field.
												mHotImageData = new ArrayList<NewsItem>();
												for (int i = 0; i < lc.length(); i++) {
													mHotImageData.add(NewsItem.getDataFromJSONObject(lc.optJSONObject(i)));
												}
												if (mHotImageData.size() > 0) {
													// A non-empty hot list is what builds the pager, sets
													// isDataOk and attaches the news list; an empty list
													// or a failed "hot" request leaves the tab bar
													// unresponsive.
													mEnventHandler
															.sendEmptyMessage(REFRESH_FINISH_LOAD);
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}else if(mData.get(i).getApp_style().equals("leader")){
				// Same request shape as intro, but only the first item's intro text is kept, for
				// the leader view.
				mZjLeaderChoose.setText(mData.get(i).getName());
							HttpUtils http = new HttpUtils();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("region_id", mData.get(i).getRegion_id());
							params.put("page", Integer.toString(mCurPage));
							params.put("per_page", _PER_PAGE);

							String path = "http://api.newsportal.example/columns/" + mData.get(i).getId()
									+ "?";
							try {
								http.send(HttpRequest.HttpMethod.GET,
										EncodeUtil.encodeGet(path, params),
										new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException exception,
													String message) {
												mEnventHandler
														.sendEmptyMessage(LOAD_FAILED);
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> response) {
												try {
													JSONObject base = new JSONObject(
															response.result);
													if (base.optString("msg").equals(
															"success")) {
														JSONObject data = base
																.optJSONObject("data");
														if (data != null) {
															JSONArray lc = data
																	.optJSONArray("list");
															NewsItem intro = NewsItem.getDataFromJSONObject(lc.optJSONObject(0));
															if (intro != null) {
																mZjLeaderIntro = intro.getIntro();
																mEnventHandler
																		.sendEmptyMessage(LOAD_LEADER_FINISH);
															}
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							}
			}else if(mData.get(i).getApp_style().equals("video")){
				// Video, picture and news entries only label their tabs here; their content is
				// loaded when the tab is opened or, for news, when the hot list arrives.
				mZjVideoChoose.setText(mData.get(i).getName());
			}else if(mData.get(i).getApp_style().equals("picture")){
				mZjPhotoChoose.setText(mData.get(i).getName());
			}else if(mData.get(i).getApp_style().equals("news")){
				mZjNewsChoose.setText(mData.get(i).getName());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Updates only the title, from the "name" extra rather than the "title" extra used in
	 * onCreate; mData and the loaded content are left unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (!TextUtils.isEmpty(mId)) {
			// 设置标题
			TextView zhenjieName = (TextView) findViewById(R.id.zhenjie_name);
			zhenjieName.setText(intent.getStringExtra("name"));
		} else {
			Toast.makeText(ZhenjieDetailActivity.this, R.string.playfail,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	private void findById() {
		// 返回箭头
		ImageView mGoBack = (ImageView) findViewById(R.id.zhenjie_avatar);
		// The avatar image in the header acts as the back button.
		mGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 热图
		mRoundImgsLay = (LinearLayout) findViewById(R.id.lay_round_imgs);
		mHeader_text_lay = findViewById(R.id.hot_describle_lay);
		mHotPicPager = (MViewPager) findViewById(R.id.vp);

		RelativeLayout mvprl = (RelativeLayout) findViewById(R.id.vprl);
		// The cast requires the pager container's parent in zhenjie_detail to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mvprl
				.getLayoutParams();
		// Makes the pager full-width at an 8:5 ratio, so a 1080 px wide screen gives 1080 × 5 / 8
		// = 675 px of height.
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = lp.width * 5 / 8;
		mvprl.setLayoutParams(lp);

		mPictureDiscrp = (TextView) findViewById(R.id.hot_imagedrip);
		mHotPicPager.setOnPageChangeListener(new HotPicPageChangeListener());
		mHotPicPager.setOnSimpleClickListener(this);
		mDisplay = (FrameLayout) findViewById(R.id.listzhenjie);
		mZjNewsChoose = (TextView) findViewById(R.id.zhenjie_news);
		mZjVideoChoose = (TextView) findViewById(R.id.zhenjie_video);
		mZjPhotoChoose = (TextView) findViewById(R.id.zhenjie_photo);
		mZjInforChoose = (TextView) findViewById(R.id.zhenjie_infor);
		mZjLeaderChoose = (TextView) findViewById(R.id.zhenjie_leader);
		// loading
		mLoading = (LinearLayout) findViewById(R.id.load_comments_root);
		mLeader = (TextView) findViewById(R.id.leader);

		mZjInfor = (LinearLayout) findViewById(R.id.infor_ly);
		mIntroView = (TextView) findViewById(R.id.intro);
		mTitleView = (TextView) findViewById(R.id.infor_title);
		mZjInforImage = (ImageView) findViewById(R.id.infor_image);
	}

	private void setListener() {
		mZjNewsChoose.setOnClickListener(this);
		mZjVideoChoose.setOnClickListener(this);
		mZjPhotoChoose.setOnClickListener(this);
		mZjInforChoose.setOnClickListener(this);
		mZjLeaderChoose.setOnClickListener(this);
	}

	/**
	 * Clears the highlight of the tab in mCurPos, so it must run before mCurPos is set to the new
	 * tab.
	 */
	private void setContentChange() {
		findViewById(mCurPos).setBackgroundDrawable(null);
	}

	/**
	 * The parameter shadows the field; it names the tab whose content is hidden, which callers
	 * pass before reassigning the field.
	 */
	private void invisiableViews(int mCurPos) {
		if (mCurPos == R.id.zhenjie_news) {
			mNews.getView().setVisibility(View.INVISIBLE);
		} else if (mCurPos == R.id.zhenjie_video) {
			// mVideo and mPhoto are non-null here, because mCurPos only takes their ids after they
			// have been created.
			mVideo.getView().setVisibility(View.INVISIBLE);
		} else if (mCurPos == R.id.zhenjie_photo) {
			mPhoto.getView().setVisibility(View.INVISIBLE);
		} else if (mCurPos == R.id.zhenjie_infor) {
			mZjInfor.setVisibility(View.INVISIBLE);
		} else if (mCurPos == R.id.zhenjie_leader) {
			mLeader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every branch follows the same order: clear the old highlight, hide the old content, set
	 * mCurPos, show the new content, then highlight the new label. Clicking the tab that is
	 * already selected does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (isDataOk) {
			int viewId = v.getId();
			if (viewId == R.id.zhenjie_news) {// 最新消息
				if (mCurPos != R.id.zhenjie_news) {
					setContentChange();
					invisiableViews(mCurPos);
					mCurPos = R.id.zhenjie_news;
					mNews.getView().setVisibility(View.VISIBLE);
					mZjNewsChoose.setBackgroundResource(R.drawable.index_nav_bg);
				}
			} else if (viewId == R.id.zhenjie_video) {// 视频新闻
				if (mCurPos != R.id.zhenjie_video) {
					if (mVideo == null) {
						// Builds the video list from the "video" menu entry with the true flag;
						// the photo branch uses the "picture" entry with false.
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).getApp_style().equals("video")) {
								mVideo = new ZhenjieInfromationFragment(this, "视讯",
										mData.get(i).getId(), true,mData.get(i).getRegion_id());
								// The fragment's view is added to mDisplay before initFirst so
								// that it is in the layout when loading starts.
								mDisplay.addView(mVideo.getView());
								mVideo.initFirst();
							}
						}
					}
					setContentChange();
					invisiableViews(mCurPos);
					mCurPos = R.id.zhenjie_video;
					mVideo.getView().setVisibility(View.VISIBLE);
					mZjVideoChoose.setBackgroundResource(R.drawable.index_nav_bg);
				}
			} else if (viewId == R.id.zhenjie_photo) {// 图说
				if (mCurPos != R.id.zhenjie_photo) {
					if (mPhoto == null) {
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).getApp_style().equals("picture")) {
								mPhoto = new ZhenjieInfromationFragment(this, "图说",
										mData.get(i).getId(), false,mData.get(i).getRegion_id());
								mDisplay.addView(mPhoto.getView());
								mPhoto.initFirst();
							}
						}
					}
					setContentChange();
					invisiableViews(mCurPos);
					mCurPos = R.id.zhenjie_photo;
					mPhoto.getView().setVisibility(View.VISIBLE);
					mZjPhotoChoose.setBackgroundResource(R.drawable.index_nav_bg);
				}
			} else if (viewId == R.id.zhenjie_infor) {// 镇街信息
				if (mCurPos != R.id.zhenjie_infor) {
					setContentChange();
					invisiableViews(mCurPos);
					mCurPos = R.id.zhenjie_infor;
					mZjInfor.setVisibility(View.VISIBLE);
					mZjInforChoose.setBackgroundResource(R.drawable.index_nav_bg);
				}
			} else if (viewId == R.id.zhenjie_leader) {// 领导之声
				if (mCurPos != R.id.zhenjie_leader) {
					setContentChange();
					invisiableViews(mCurPos);
					mCurPos = R.id.zhenjie_leader;
					mLeader.setVisibility(View.VISIBLE);
					mZjLeaderChoose.setBackgroundResource(R.drawable.index_nav_bg);
				}
			}
		}
	}

	/**
	 * Creates one image view per hot item, tagged with the item id, and loads the thumbnail
	 * through ConfigUtils.mBitmapUtils; the dot count then matches the page count.
	 */
	private void initHotImage() {
		mImageViews.clear();
		for (int i = 0; i < mHotImageData.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusableInTouchMode(false);
			imageView.setTag(mHotImageData.get(i).getId());
			ConfigUtils.mBitmapUtils.display(imageView, mHotImageData.get(i)
					.getThumb());
			mImageViews.add(imageView);
		}
		if (mImageViews != null) {
			// 存入圆点
			initRoundImages(mImageViews.size());
		}
	}

	/**
	 * Dots are created only when count is above 1, so a single image gets none and mRoundImages
	 * keeps whatever state clear() left; the first dot starts selected to match page 0.
	 */
	private void initRoundImages(int count) {
		if (mRoundImgsLay != null) {
			if (mRoundImages != null) {
				mRoundImages.clear();
			}
			mRoundImgsLay.removeAllViews();
			if (count > 1) {
				for (int i = 0; i < count; i++) {
					ImageView imgV = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_VERTICAL;
					// Puts 2 px of horizontal margin on each side of every dot.
					lp.setMargins(2, 0, 2, 0);
					imgV.setLayoutParams(lp);
					if (i == 0) {
						imgV.setImageResource(R.drawable.base_indicator_dot_selected);
					} else {
						imgV.setImageResource(R.drawable.base_indicator_dot_normal);
					}
					mRoundImgsLay.addView(imgV);
					if (mRoundImages == null) {
						mRoundImages = new ArrayList<ImageView>();
					}
					mRoundImages.add(imgV);
				}
				if (count == 0) {
					mRoundImages.clear();
					mRoundImgsLay.removeAllViews();
				}
			}
		}
	}

	/**
	 * Reads the i-th element with getString for every field, so a missing key throws JSONException
	 * to the caller instead of leaving the field empty.
	 */
	public VideoItem getCategoryItems(JSONArray myJson, int i)
			throws JSONException {
		JSONObject jsonObject = (JSONObject) myJson.opt(i);
		VideoItem videoItem = new VideoItem();
		videoItem.setId(jsonObject.getString("id"));
		videoItem.setComment(jsonObject.getString("comment"));
		videoItem.setDate(jsonObject.getString("date"));
		videoItem.setIntro(jsonObject.getString("intro"));
		videoItem.setVideotype(jsonObject.getString("videotype"));
		videoItem.setIsfavor(jsonObject.getString("isfavor"));
		videoItem.setTitle(jsonObject.getString("title"));
		videoItem.setUrl(jsonObject.getString("url"));
		videoItem.setImage(jsonObject.getString("image"));
		videoItem.setPath1(jsonObject.getString("path1"));
		videoItem.setPath2(jsonObject.getString("path2"));
		return videoItem;
	}

	/**
	 * The position indexes mHotImageData directly, because pages were built from it in the same
	 * order.
	 */
	@Override
	public void setOnSimpleClickListenr(int position) {
		LoadNewsDetail(mHotImageData.get(position).getId());
	}

	public void LoadNewsDetail(String id) {
		HttpUtils http = new HttpUtils();
		HashMap<String, String> params = new HashMap<String, String>();
		// A stored uid of "0", which is also the default, means there is no user, and then no
		// token parameter is sent.
		String mToken = getSharedPreferences("user", MODE_PRIVATE)
				.getString("uid", "0");
		if (!mToken.equals("0")) {
			params.put("token", mToken);
		}
		String path = "http://api.newsportal.example/news/" + id + "?";
		try {
			http.send(HttpRequest.HttpMethod.GET,
					EncodeUtil.encodeGet(path, params),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							mEnventHandler.sendEmptyMessage(LOAD_FAILED);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								JSONObject base = new JSONObject(
										response.result);
								// Unlike the column requests, this uses getString, so a reply
								// without "msg" throws and is only logged.
								if (base.getString("msg").equals("success")) {
									JSONObject data = base
											.optJSONObject("data");
									if (data != null) {
										if (data != null) {
											mNewsDetail = NewsDetail
													.getDataFromJSONObject(data);
											mEnventHandler.sendEmptyMessage(LOAD_DETAIL_FINISHED);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	private class HotPicPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0, matching the dot that initRoundImages marks as selected at first.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions past the data hide the caption and leave the dots unchanged.
			if (position >= mHotImageData.size()) {
				// 不处理了
				mPictureDiscrp.setVisibility(View.GONE);
			} else {
				// Dots are swapped only when they exist; for example, moving from page 0 to page 2
				// sets dot 0 to normal and dot 2 to selected.
				if (oldPosition != position && mRoundImages != null
						&& mRoundImages.size() > position) {
					mRoundImages.get(oldPosition).setImageResource(
							R.drawable.base_indicator_dot_normal);
					mRoundImages.get(position).setImageResource(
							R.drawable.base_indicator_dot_selected);
				}
				if (mPictureDiscrp.getVisibility() == View.GONE) {
					mPictureDiscrp.setVisibility(View.VISIBLE);
				}
				mCurrentHotPicIndex = mHotPicPager.getCurrentItem();
				// An empty title hides the whole caption layout rather than showing a blank
				// caption.
				if (TextUtils.isEmpty(mHotImageData.get(position).getTitle())) {
					mHeader_text_lay.setVisibility(View.GONE);
				} else {
					mHeader_text_lay.setVisibility(View.VISIBLE);
					mPictureDiscrp.setText("" + mHotImageData.get(position).getTitle());
				}
				oldPosition = position;
			}
		}
	}

	/**
	 * The Handler is created during activity construction on the main thread, so every case here
	 * updates views on that thread.
	 */
	private Handler mEnventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case LOAD_INTRO_FINISH:
				mTitleView.setText(mZjInforTitle);
				mIntroView.setText(mZjInforIntro);
				ConfigUtils.mBitmapUtils.display(mZjInforImage, mZjInforImageUrl);
				break;
			case LOAD_LEADER_FINISH:
				mLeader.setText(mZjLeaderIntro);
				break;
			case LOAD_DETAIL_FINISHED:
				// Only the detail types "video" and "news" open a screen; any other type does
				// nothing.
				if(mNewsDetail.getType().equals("video")){
					Intent goplay = new Intent(ZhenjieDetailActivity.this,MainPlayer.class);
					goplay.putExtra("data", mNewsDetail);
					startActivity(goplay);
				}else if(mNewsDetail.getType().equals("news")){
					Intent itn = new Intent(ZhenjieDetailActivity.this,ShowInforDetailActivity.class);
					itn.putExtra("intentdata", mNewsDetail);
					itn.putExtra("titleName", mTitle);
					startActivity(itn);
				}
				break;
			case LOAD_FAILED:
				Toast.makeText(ZhenjieDetailActivity.this,
						getResources().getString(R.string.get_data_failed),
						Toast.LENGTH_LONG).show();
				break;
			// Handles the arrival of the hot list: hides the loading view, builds the pager,
			// enables tab clicks and attaches the news list.
			case REFRESH_FINISH_LOAD:
			case LOADMORE_FINISH_LOAD:
				if (msg.what == REFRESH_FINISH_LOAD) {
					mLoading.setVisibility(View.GONE);
					if ((mHotImageData.size() > 0) ) {

						// Once this is set, onClick responds to tab clicks.
						isDataOk = true;
						// adapter
						initHotImage();
						mHotImageAdapter = new HotImageAdapter(mImageViews);
						mHotPicPager.setAdapter(mHotImageAdapter);
						if (TextUtils.isEmpty(mHotImageData.get(0).getTitle())) {
							mHeader_text_lay.setVisibility(View.GONE);
						} else {
							mHeader_text_lay.setVisibility(View.VISIBLE);
						}
						mPictureDiscrp.setText(mHotImageData.get(0).getTitle());
					}
					// Resets the selection to news, because the news view attached below is the
					// one that becomes visible.
					mCurPos = R.id.zhenjie_news;
					// Every menu entry is scanned, matching LoadData.
					for (int j = 0; j < mData.size(); j++) {
						if(mData.get(j).getApp_style().equals("news")){
							mNews = new InformationChildren(ZhenjieDetailActivity.this,
									mData.get(j).getName(), mData.get(j).getId(),
									mData.get(j).getRegion_id());
							mNews.initFirst();
						}
					}
					// Applies the intro title again; if the intro reply has not arrived yet, the
					// field is null and the title is left blank.
					mTitleView.setText(mZjInforTitle);
					// view初始化后才调用
					mDisplay.addView(mNews.getView());
				}
				break;
			default:
				break;
			}
		}
	};

}
