/*
 * Robolectric tests that drive the article, comment-list and login screens through view clicks.
 * Backend is started before each test to answer the app's requests and keep posted comments.
 * Screens are opened as the app opens them, and the next activity is taken with Host.follow.
 * Host.settle runs after clicks that start backend work, before the assertions on their results.
 * All tests share the "user" preferences, so each test that depends on sign-in state writes or
 * clears them first.
 */
package com.fenmevik.baseproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevik.baseproject.datamodel.NewsCommentItem;
import com.fenmevik.baseproject.datamodel.NewsDetail;
import com.fenmevik.baseproject.desktop.BaseApplication;
import com.fenmevik.baseproject.ui.base.VideoPlayView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

import standin.Backend;

/** The article screen, its comments and the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleTest {
	/**
	 * The login test shows that the login screen writes uid, logined, user_name and user_avatar
	 * here. The comment tests set uid here to choose the signed-in or signed-out path.
	 */
	private final SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user",
			Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Opens a news item as a news list does (BaseApplication fetches it, then starts the article). */
	private Activity openNews(String id) {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		BaseApplication.StartNewsDetailActivity(id, list);
		return Host.follow(list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void articleShowsTextPicturesAndTopComments() {
		Activity article = openNews("1001");
		Host.screenshot(article, "article");
		assertTrue(article instanceof ShowInforDetailActivity);
		assertEquals("City council: update 1", text(article.findViewById(R.id.title)));
		LinearLayout content = (LinearLayout) article.findViewById(R.id.ll_content);
		// Three children in content order: the lead paragraph, one image, then the second
		// paragraph.
		assertEquals(3, content.getChildCount());
		assertEquals("Report on city council: update 1.", text(content.getChildAt(0)));
		assertTrue(content.getChildAt(1) instanceof ImageView);
		assertEquals("Full text of the article, paragraph two.", text(content.getChildAt(2)));
		LinearLayout comments = (LinearLayout) article.findViewById(R.id.comment_list);
		// The article shows 3 comments inline, while the full list reached through the visible
		// more-comments link starts with 10 rows.
		assertEquals(3, comments.getChildCount());
		assertEquals("Comment 1 on this story.", text(comments.getChildAt(0).findViewById(R.id.tv_last_comment)));
		assertEquals(View.VISIBLE, article.findViewById(R.id.look_more_comment).getVisibility());
		// no video in this one: the player is hidden
		assertEquals(0, article.findViewById(R.id.mi_web_video).getHeight());

		article.findViewById(R.id.ll_share_classic_wechat).performClick();
		// Settling before the toast check lets the share click's posted work run first.
		Host.settle(1000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The create listener sets this to the shadow of the last media player created, so the test
	 * can read which data source it was given.
	 */
	private ShadowMediaPlayer played;

	@Test
	public void theArticlesFirstVideoPlaysInIt() {
		// Gives every data source a 60000 ms duration and a 100 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 100));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> played = shadow);
		NewsDetail news = new NewsDetail();
		news.setId("1003");
		news.setTitle("Clip");
		news.setSource("");
		news.setAuthor_name("");
		// The content has two video tags, and the assertions expect only the first, a.mp4, to
		// play, with the text before it becoming the first content child.
		news.setContent("<p>The clip:</p><video src=\"http://video.newsapp.example/a.mp4\" poster=\"\"></video>"
				+ "<video src=\"http://video.newsapp.example/b.mp4\"></video>");
		// Started directly with the NewsDetail in the intentdata extra, instead of through the
		// fetch that openNews uses.
		Activity article = Host.start(new Intent(RuntimeEnvironment.getApplication(), ShowInforDetailActivity.class)
				.putExtra("intentdata", news));
		View player = article.findViewById(R.id.mi_web_video);
		assertEquals(View.VISIBLE, ((ViewGroup) player).getChildAt(0).getVisibility());
		// Nonzero here, in contrast to the article without a video, where the player's height
		// stays 0.
		assertTrue(player.getHeight() > 0);
		VideoPlayView video = (VideoPlayView) player.findViewById(R.id.surface_view);
		assertTrue(video.isPlaying());
		assertEquals(DataSource.toDataSource("http://video.newsapp.example/a.mp4"), played.getDataSource());
		Host.screenshot(article, "article-video");
		assertEquals("The clip:", text(((ViewGroup) article.findViewById(R.id.ll_content)).getChildAt(0)));
	}

	private static int rows(Activity comments) {
		ListView list = (ListView) comments.findViewById(R.id.information_display);
		// Unwrapping the HeaderViewListAdapter counts comment rows only, without the header and
		// footer. The outer adapter's positions are shifted by one header row, so position 1 is
		// the first comment.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void moreListsAllCommentsAndLoadsPageTwo() {
		Activity article = openNews("1001");
		article.findViewById(R.id.look_more_comment).performClick();
		Activity comments = Host.follow(article);
		assertTrue(comments instanceof ShowNewsCommentActivity);
		// The first page has 10 rows, and loading page two brings this article's total to 12.
		assertEquals(10, rows(comments));

		ListView list = (ListView) comments.findViewById(R.id.information_display);
		((View) list.findViewById(R.id.load_more_tip).getParent()).performClick();
		Host.settle(1000);
		assertEquals(12, rows(comments));
		Host.screenshot(comments, "comments");
		// With 12 rows and the header at position 0, outer position 12 is the last row, comment
		// 12.
		NewsCommentItem last = (NewsCommentItem) list.getAdapter().getItem(12);
		assertEquals("Comment 12 on this story.", last.getContent());
	}

	/** 40 comments: a page more, a refresh, a page more offline, a page more: the rows are the newest 30. */
	@Test
	public void morePagesGoOnAfterARefreshAndOffline() {
		HashMap<String, String> token = new HashMap<String, String>();
		token.put("token", "90001");
		for (int i = 1; i <= 40; i++) {
			HashMap<String, String> comment = new HashMap<String, String>();
			comment.put("id", "1010");
			comment.put("content", "C" + i);
			// Posts 40 comments, C1 to C40, to article 1010 through HttpUtils with the signed-in
			// token, so the list's contents are known.
			com.fenmevik.utils.HttpUtils.sendByPost("https://i.newsapp.example/comments?", comment, token);
		}
		NewsDetail news = new NewsDetail();
		news.setId("1010");
		Activity comments = Host.start(new Intent(RuntimeEnvironment.getApplication(), ShowNewsCommentActivity.class)
				.putExtra("intentdata", news));
		ListView list = (ListView) comments.findViewById(R.id.information_display);
		View footer = (View) list.findViewById(R.id.load_more_tip).getParent();
		footer.performClick();
		Host.settle(1000);
		((ShowNewsCommentActivity) comments).onRefresh();
		Host.settle(1000);
		ConnectivityManager cm = (ConnectivityManager) comments.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the middle footer click runs offline; the saved network info is
		// restored before the last click.
		shadowOf(cm).setActiveNetworkInfo(null);
		footer.performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		footer.performClick();
		Host.settle(1000);
		// 30 of 40 comments are shown. With the header at position 0, position 30 is the last row
		// shown, C11, so C1 to C10 were never loaded.
		assertEquals(30, rows(comments));
		assertEquals("C11", ((NewsCommentItem) list.getAdapter().getItem(30)).getContent());
	}

	/** From the article's comment count to the comment list, then the write bar. */
	private Activity writeComment(String id) {
		Activity article = openNews(id);
		article.findViewById(R.id.infor_comments).performClick();
		Activity comments = Host.follow(article);
		comments.findViewById(R.id.go_editcomment).performClick();
		return comments;
	}

	@Test
	public void postingACommentSignedInAddsItToTheServerAndTheList() throws Exception {
		// uid 90001 takes the signed-in path. The signed-out test sets uid empty instead and gets
		// the login screen.
		user.edit().putString("uid", "90001").commit();
		Activity comments = writeComment("1002");
		Dialog editor = ShadowDialog.getLatestDialog();
		assertTrue(editor.isShowing());
		// nanoTime makes the text unique, so a match among all stored comments can only be this
		// post.
		String words = "Posted " + System.nanoTime();
		((EditText) editor.findViewById(R.id.writecomment)).setText(words);
		editor.findViewById(R.id.send).performClick();
		Host.settle(2000);

		JSONArray stored = new JSONArray(Backend.stored("comments"));
		boolean onServer = false;
		for (int i = 0; i < stored.length(); i++) {
			onServer |= words.equals(stored.getJSONObject(i).optString("content"));
		}
		assertTrue(onServer);
		ListView list = (ListView) comments.findViewById(R.id.information_display);
		// Position 1 is the first row after the header, so the new comment must be at the top and
		// carry the signed-in user's name.
		NewsCommentItem first = (NewsCommentItem) list.getAdapter().getItem(1);
		assertEquals(words, first.getContent());
		assertEquals("demo", first.getUsername());
		assertFalse(editor.isShowing());
	}

	@Test
	public void postingACommentSignedOutOpensTheLogin() {
		user.edit().putString("uid", "").commit();
		Activity comments = writeComment("1002");
		assertTrue(Host.follow(comments) instanceof UserLoginActivity);
	}

	@Test
	public void loginSetsTheUserPrefsAndAWrongPasswordDoesNot() {
		// Clearing first means an empty uid after the wrong password shows that nothing was
		// written.
		user.edit().clear().commit();
		Activity login = Host.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
				UserLoginActivity.class));
		((EditText) login.findViewById(R.id.login_username)).setText("demo");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_submit).performClick();
		Host.settle(1000);
		// A wrong password keeps the login screen open.
		assertFalse(login.isFinishing());
		assertEquals("", user.getString("uid", ""));

		((EditText) login.findViewById(R.id.login_password)).setText("demo123");
		login.findViewById(R.id.login_submit).performClick();
		Host.settle(1000);
		assertEquals("90001", user.getString("uid", ""));
		assertTrue(user.getBoolean("logined", false));
		assertEquals("demo", user.getString("user_name", ""));
		assertEquals("http://img.newsapp.example/img/64x64/3f7fbf/u-demo.png", user.getString("user_avatar", ""));
		assertTrue(login.isFinishing());
		// On success, the login screen finishes with result code 104 and the username in the
		// result intent.
		assertEquals(104, shadowOf(login).getResultCode());
		assertEquals("demo", shadowOf(login).getResultIntent().getStringExtra("username"));
	}
}
