/*
 * Builds and runs a radio panel. It inflates the layout, fetches a station list in the background,
 * shows the stations in a three-column grid and plays a station's first stream path through
 * BroatcastPlayer. Stations arrive through RadioDataAsynTask, whose onPostExecute replaces mItems
 * and then either looks for the preset id with setPreSetPlayPos or starts the first station. The
 * grid click, the previous/next buttons and the handler all share CurrPos and mCurrentPlayItem,
 * which must point at the same entry of mItems. Channel changes from a preset or a grid click are
 * posted as messages to a Handler on the constructing thread instead of being played inline.
 */
package com.fenmevik.baseproject;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlenia.tv.net.LruImageCache;
import com.fenmevik.baseproject.datamodel.VideoItem;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.CircleImageView;
import com.fenmevik.baseproject.ui.base.FlipperLayout;
import com.fenmevik.baseproject.ui.base.MGridView;
import com.fenmevik.common.utils.CommonUtil;
import com.fenmevik.utils.ConfigUtils;
import com.fenmevik.utils.GlobalUtil;
import com.fenmevik.utils.HttpUtils;
import com.yunfan.player.widget.YfCloudPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlay implements AdapterView.OnItemClickListener, View.OnClickListener, Handler.Callback {

	/** 当前播放的位置 */
	private int CurrPos = 0;

	private String mCurPath;
	MGridView mListView;
	private ArrayList<VideoItem> mItems = new ArrayList<VideoItem>();
	TextView mCurrentName;
	private SeekBar mVolumnSeekBar;
	private ImageView mRadioPlay, mPlayBefore, mPlayNext, mFlip;
	private VideoItem mCurrentPlayItem = null;
	private BroatcastPlayer mBroatcastPlayer; // 用于播放的控件
	

	private AudioManager mAudioManager;
	private GridViewAdapter mAdapter = null;

	/** 播放错误提示 */
	private View mErrorlay;
	private ImageView mErrorImg = null;
	/**
	 * Station id requested through setPreSetPlayPos; it is kept so that a later list load can
	 * select it.
	 */
	private String mPlayingId;
	private Activity mActivity;
	private View mRoot;
	/**
	 * False until setPreSetPlayPos first runs, and reset to false after a failed or empty load;
	 * while it is false, setPreSetPlayPos reloads the list instead of searching it.
	 */
	private boolean initok;

	private final String TAG = "RadioPlay";
	private Handler mHandler = null;
	private final int CHANGE_CHANNEL = 101;
	private final int PLAY_CURR_CHANNEL = 102;
	private CircleImageView mCurrRidioPic;

	public RadioPlay(Activity activity) {
		mActivity = activity;
		// The handler is bound to the thread running this constructor, so handleMessage runs on
		// that thread.
		mHandler = new Handler(this);
		mRoot = mActivity.getLayoutInflater()
				.inflate(R.layout.radio, null);
		findByid();
		setOnclickListener();
		mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 当前音量
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The seek bar range matches the music stream's volume steps, so progress is used directly
		// as a volume index; a maximum of 15 lets progress run from 0 to 15.
		mVolumnSeekBar.setMax(maxVolume);
		mVolumnSeekBar.setProgress(currentVolume);

		// The listeners must exist before BroatcastPlayer is built, because the constructor
		// receives the field values as they are at that moment.
		initPlayerListener();
		mBroatcastPlayer = new BroatcastPlayer(mActivity, mCompletionListener,
				mErrorListener, mInfoListener);
		mBroatcastPlayer.setLoading(mRoot.findViewById(R.id.radio_loading));
		mBroatcastPlayer.setPlayPauseBg(mRadioPlay);

		// Starts the first station load; if no preset id has been stored by the time it finishes,
		// the first station plays.
		initData(mCurPath);

	}

	private void setOnclickListener() {
		mVolumnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Flag 0 sets the volume without showing the system volume panel; every progress
				// change, including one made by setSeekBar, reaches the stream.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});

		// The avatar image opens the flipper through the listener stored by setOnOpenListener;
		// with no listener set, the tap does nothing.
		mFlip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOpenListener != null) {
					mOnOpenListener.open();
				}
			}
		});

		mRadioPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {

					// Pauses while playing; otherwise it resumes only when the network is
					// reachable, and shows the play-failure string if it is not.
					if (mBroatcastPlayer.isBroatcastPlaying()) {
						mRadioPlay.setImageResource(R.drawable.radio_pause);
						mBroatcastPlayer.doPause();
					} else {
						if (!CommonUtil.isNetAvailable(mActivity)) {
							GlobalUtil.showToast(mActivity, mActivity
									.getResources().getString(R.string.playfail));
							return;
						}
						mRadioPlay.setImageResource(R.drawable.radio_play);
						mBroatcastPlayer.doStart();
					}

				} catch (Exception e) {
				}

			}
		});

		mPlayBefore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItems.isEmpty()) {
					return;
				}
				// Steps back with wraparound: with 5 stations, CurrPos 0 becomes -1 and then 4.
				CurrPos = CurrPos - 1;
				if (CurrPos < 0) {
					CurrPos = mItems.size() - 1;
				}
				mCurrentPlayItem = mItems.get(CurrPos);
				mRadioPlay.setImageResource(R.drawable.radio_play);
				mCurrRidioPic.setImageUrl(mItems.get(CurrPos).getLogo(),
						LruImageCache.getImageLoader(mActivity));
				mCurrentName.setText(mItems.get(CurrPos).getName());

				// Opens the station's first epg path; getCategoryItems always stores at least one
				// entry there.
				mBroatcastPlayer.openVideo(mItems.get(CurrPos).getEpg().get(0));
			}
		});
		mPlayNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItems.isEmpty()) {
					return;
				}
				// Steps forward with wraparound: with 5 stations, CurrPos 4 becomes 5 and then 0.
				CurrPos = CurrPos + 1;
				if (CurrPos > mItems.size() - 1) {
					CurrPos = 0;
				}
				mCurrentPlayItem = mItems.get(CurrPos);
				mRadioPlay.setImageResource(R.drawable.radio_play);
				mCurrRidioPic.setImageUrl(mItems.get(CurrPos).getLogo(),
						LruImageCache.getImageLoader(mActivity));
				mCurrentName.setText(mItems.get(CurrPos).getName());

				mBroatcastPlayer.openVideo(mItems.get(CurrPos).getEpg().get(0));
			}
		});
	}

	public void setSeekBar(int volumn) {
		mVolumnSeekBar.setProgress(volumn);
	}

	/**
	 * Stores the preset id. Once initialised, it searches the loaded stations for that id, stops
	 * playback and posts CHANGE_CHANNEL so that playCurrChannel runs; if no station matches,
	 * playback is left as it is. Before initialisation, it marks itself initialised, hides the
	 * error layout and reloads; onPostExecute then calls back here with the stored id, which takes
	 * the search branch.
	 */
	public void setPreSetPlayPos(String playID) {
		mPlayingId = playID;
		Log.e("index", mPlayingId + "--iniok:" + initok);
		if (initok) {
			if (mItems != null && mItems.size() > 0) {
				for (VideoItem lanVideoItem : mItems) {
					if (lanVideoItem.getId().equals(mPlayingId)) {
						mCurrentPlayItem = lanVideoItem;
						CurrPos = mItems.indexOf(lanVideoItem);
						mBroatcastPlayer.doStop();
						Message msg = new Message();
						msg.what = CHANGE_CHANNEL;
						mHandler.sendMessageDelayed(msg, 0);
						break;
					}
				}
			}
		} else {
			initok = true;
			mErrorlay.setVisibility(View.GONE);
			initData(mCurPath);
		}

	}

	private void initData(String path) {
		// Each call starts a new task against the same station-list address; the type parameter is
		// added in doInBackground.
		new RadioDataAsynTask().execute("http://api.radio.example/stations?");

	}

	private void findByid() {
		mErrorlay = mRoot.findViewById(R.id.error_lay);
		mErrorImg = (ImageView) mRoot.findViewById(R.id.errorImage);
		mErrorImg.setOnClickListener(this);
		mCurrRidioPic = (CircleImageView) mRoot.findViewById(R.id.radio_icon);
		mVolumnSeekBar = (SeekBar) mRoot.findViewById(R.id.volumn);
		mListView = (MGridView) mRoot.findViewById(R.id.radio_list);
		mListView.setHorizontalSpacing(10);
		mListView.setOnItemClickListener(this);

		mListView.setNumColumns(3);
		mAdapter = new GridViewAdapter(mActivity);
		mListView.setAdapter(mAdapter);

		mCurrentName = (TextView) mRoot.findViewById(R.id.radio_currentFM);

		mRadioPlay = (ImageView) mRoot.findViewById(R.id.radio_play);
		mPlayBefore = (ImageView) mRoot.findViewById(R.id.radio_before);
		mPlayNext = (ImageView) mRoot.findViewById(R.id.radio_next);
		mFlip = (ImageView) mRoot.findViewById(R.id.radio_avatar);

	}

	/**
	 * A player error sets mPlayFail; the next call here clears the flag and fetches the station
	 * list once more before returning the root view.
	 */
	public View getView() {
		if (mPlayFail) {
			mPlayFail = false;
			initData(mCurPath);
		}
		return mRoot;
	}

	public boolean isRadioPlaying() {
		if (mBroatcastPlayer != null)
			return mBroatcastPlayer.isBroatcastPlaying();
		else
			return false;
	}

	/**
	 * Acts only while playing, so calling it when paused or stopped leaves the icon unchanged.
	 */
	public void setBoardcastPause() {
		if (mBroatcastPlayer.isBroatcastPlaying()) {
			mRadioPlay.setImageResource(R.drawable.radio_pause);
			mBroatcastPlayer.doPause();
		}
	}

	public void setBroatcastPlayerStop() {
		if (mBroatcastPlayer != null) {
			mBroatcastPlayer.doStop();
		}

	}

	private FlipperLayout.OnOpenListener mOnOpenListener;

	public void setOnOpenListener(DesktopActivity desktopActivity) {
		mOnOpenListener = desktopActivity;
	}

	/**
	 * Needs at least one loaded station; onPostExecute calls it only for a non-empty result when
	 * no preset id is stored.
	 */
	public void playFirstChannel() {
		mCurrentPlayItem = mItems.get(0);
		mRadioPlay.setImageResource(R.drawable.radio_play);
		mCurrRidioPic.setImageUrl(mItems.get(0).getLogo(),
				LruImageCache.getImageLoader(mActivity));
		mCurrentName.setText(mItems.get(0).getName());

		mBroatcastPlayer.openVideo(mItems.get(0).getEpg().get(0));	}
	
	/**
	 * Redraws the name, logo and play icon from mCurrentPlayItem, then opens its first stream
	 * path; the CHANGE_CHANNEL message is how it gets called.
	 */
	public void playCurrChannel() {
		// nothing to play while no station is loaded
		if (mCurrentPlayItem == null) {
			return;
		}
		mRadioPlay.setImageResource(R.drawable.radio_play);
		mCurrRidioPic.setImageUrl(mCurrentPlayItem.getLogo(),
				LruImageCache.getImageLoader(mActivity));
		mCurrentName.setText(mCurrentPlayItem.getName());

		mBroatcastPlayer.openVideo(mCurrentPlayItem.getEpg().get(0));
	}
	

	public class RadioDataAsynTask extends
			AsyncTask<String, Void, ArrayList<VideoItem>> {

		@Override
		protected ArrayList<VideoItem> doInBackground(String... params) {
			// Stays null unless the server answers with msg "success" and every entry parses, so
			// onPostExecute receives either a full list or null.
			ArrayList<VideoItem> list = null;
			ArrayList<VideoItem> items = new ArrayList<VideoItem>();
			String response;
			HashMap<String, String> mData = new HashMap<String, String>();
			mData.put("type", "radio");
			// Runs on the background thread, passing a parameter map with type set to radio.
			response = HttpUtils.getRequest(mActivity, params[0], mData, false);
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject base = new JSONObject(response);
					String msg = base.getString("msg");
					if (msg.equals("success")) {
						JSONArray data = base.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							items.add(getCategoryItems(data, i));
						}
						list = items;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoItem> result) {
			super.onPostExecute(result);
			// the stations are swapped in here, on the thread the grid reads them on
			if (result != null) {
				// A null result keeps the previous stations, and the grid is refreshed in either
				// case.
				mItems.clear();
				mItems.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
			// A null or empty result shows the error layout and a toast and resets initok, so the
			// next setPreSetPlayPos call reloads the list.
			if (result != null && result.size() > 0) {
			// With a stored preset id, the new list is searched for it; otherwise the first
			// station starts.
			if (mPlayingId != null) setPreSetPlayPos(mPlayingId); else playFirstChannel();

			} else {
				initok = false;
				mErrorlay.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, R.string.playfail, Toast.LENGTH_LONG).show();
			}
		}
	}

	public VideoItem getCategoryItems(JSONArray items, int indx)
			throws JSONException {

		// The index comes from the loop in doInBackground, so it is always within the array.
		JSONObject jsonObjj = (JSONObject) items.opt(indx);

		VideoItem item = new VideoItem();
		item.setId(jsonObjj.optString("id"));
		item.setName(jsonObjj.optString("name"));
		item.setLogo(jsonObjj.optString("logo"));

		JSONArray json_epg = jsonObjj.optJSONArray("epg");

		ArrayList<String> temp_epg = new ArrayList<String>();
		if (json_epg != null) {
			// Each epg entry is kept as a string in server order; this class only ever plays index
			// 0.
			for (int j = 0; j < json_epg.length(); j++) {
				temp_epg.add(json_epg.optString(j));
			}
		} else {
			// no stream: one empty path, which BroatcastPlayer.openVideo skips
			temp_epg.add("");
		}
		item.setEpg(temp_epg);

		return item;
	}

	/**
	 * Holds the icon and title views of one grid cell so that recycled cells skip findViewById; it
	 * is stored as the cell's tag.
	 */
	private static class LiveViewHold {
		ImageView icon;
		TextView title;

		LiveViewHold(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.tvsnap0);

			title = (TextView) convertView.findViewById(R.id.channelname0);
		}
	}

	private class GridViewAdapter extends BaseAdapter {

		public GridViewAdapter(Context context) {
		}

		@Override
		public int getCount() {
			int res = 0;
			if (mItems != null) {
				res = mItems.size();
			}
			return res;
		}

		@Override
		public VideoItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LiveViewHold holder;
			// A new cell builds its holder; a recycled cell takes the holder from its tag, set at
			// the end of the previous call. Both paths reset the icon to the placeholder before
			// the logo is loaded.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.radio_list_item, null);
				holder = new LiveViewHold(convertView);
				holder.icon.setImageResource(R.drawable.no_channal_pic);
			} else {
				holder = (LiveViewHold) convertView.getTag();
				holder.icon.setImageResource(R.drawable.no_channal_pic);
			}
			holder.title.setText(ConfigUtils.stringFilter(getItem(position)
					.getName()));

			if (getItem(position).getLogo() != null) {
				if (getItem(position).getId().equals(mPlayingId)) {

				}
				// The logo address is stored on the image view before the load is requested.
				holder.icon.setTag(getItem(position).getLogo());

				BaseApplication.mImageLoader.loadDrawable(getItem(position).getLogo(),holder.icon);

			}

			convertView.setTag(holder);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mItems != null) {
			// Reference comparison: tapping the station already selected does nothing. Otherwise
			// the selection and header update at once, the loading indicator shows, and openVideo
			// is deferred through a PLAY_CURR_CHANNEL message.
			if (mItems.get(pos) != mCurrentPlayItem) {
				CurrPos = pos;
				mCurrentPlayItem = mItems.get(pos);
				mRadioPlay.setImageResource(R.drawable.radio_play);
				mCurrentName.setText(mItems.get(pos).getName());
				mCurrRidioPic.setImageUrl(mItems.get(pos).getLogo(),
						LruImageCache.getImageLoader(mActivity));
				mRoot.findViewById(R.id.radio_loading).setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = PLAY_CURR_CHANNEL;
				mHandler.sendMessageDelayed(msg, 0);
			}
		}
	}

	/**
	 * Set by the player error listener and consumed by getView.
	 */
	private boolean mPlayFail = false;

	@Override
	public void onClick(View v) {
		// Tapping the error image hides the error layout and fetches the station list again.
		if (v.getId() == R.id.errorImage) {
			mErrorlay.setVisibility(View.GONE);
			initData(mCurPath);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case CHANGE_CHANNEL:
			if (mBroatcastPlayer != null) {
				playCurrChannel();
			}
			break;
		case PLAY_CURR_CHANNEL:
			mBroatcastPlayer.openVideo(mCurrentPlayItem.getEpg().get(0));
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}

	private YfCloudPlayer.OnCompletionListener mCompletionListener;
	private YfCloudPlayer.OnErrorListener mErrorListener;
	private YfCloudPlayer.OnInfoListener mInfoListener;

	private void initPlayerListener() {
		mCompletionListener = new YfCloudPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(YfCloudPlayer player) {
				// When a stream completes, the button goes back to its paused icon.
				mRadioPlay.setImageResource(R.drawable.radio_pause);
			}
		};

		mErrorListener = new YfCloudPlayer.OnErrorListener() {

			@Override
			public boolean onError(YfCloudPlayer player, int what, int extra) {
				// The failure is only recorded here; the station list is fetched again on the next
				// getView call.
				mPlayFail = true;
				return false;
			}
		};

		mInfoListener = new YfCloudPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(YfCloudPlayer player, int what, int extra) {
				// 702: buffering finished, 701: buffering started
				if (what == 702) {
					mRoot.findViewById(R.id.radio_loading).setVisibility(
							View.INVISIBLE);

				} else if (what == 701) {
					mRoot.findViewById(R.id.radio_loading).setVisibility(
							View.VISIBLE);
				}
				return false;
			}
		};
	}

}
