/*
 * Article record built from one JSON object by getDataFromJSONObject. Most fields are copied as
 * strings and thumbs becomes a list of strings. The videos list is parsed only for the "video"
 * type, and created_at and three flags are converted from their raw JSON values. The getters and
 * setters only store and return fields, so a parsed instance can still be changed afterwards.
 */
package com.fenmevik.baseproject.datamodel;

import com.fenmevik.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String content;
	private String thumb;
	private String author_name;
	private String hits;
	private String comments;
	private String intro;
	private String source;
	private String title;
	private String created_at;
	private String wap_url;
	private String duration;
	private String video_cdn;

	private boolean no_comment;
	private boolean is_favorite;// 用户是否已经收藏了该article

	private ArrayList<String> thumbs;
	private ArrayList<Videos> videos;

	private boolean usewap;// 1表示走wap页面显示
	
	public boolean isUsewap() {
		return usewap;
	}

	public void setUsewap(boolean usewap) {
		this.usewap = usewap;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getVideo_cdn() {
		return video_cdn;
	}

	public void setVideo_cdn(String video_cdn) {
		this.video_cdn = video_cdn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}

	public boolean isNo_comment() {
		return no_comment;
	}

	public void setNo_comment(boolean no_comment) {
		this.no_comment = no_comment;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ArrayList<String> getThumbs() {
		return thumbs;
	}

	public void setThumbs(ArrayList<String> thumbs) {
		this.thumbs = thumbs;
	}

	/**
	 * Fields are filled in an order that matters: type is set before the check below reads it back
	 * through getType. Because optString gives an empty string for a missing key, getType() is
	 * never null at that point.
	 */
	public static NewsDetail getDataFromJSONObject(JSONObject jsonObj) {
		NewsDetail news_detail = new NewsDetail();
		news_detail.setId(jsonObj.optString("id"));
		news_detail.setType(jsonObj.optString("type"));
		news_detail.setContent(jsonObj.optString("content"));
		news_detail.setThumb(jsonObj.optString("thumb"));
		news_detail.setAuthor_name(jsonObj.optString("author_name"));
		news_detail.setHits(jsonObj.optString("hits"));
		news_detail.setTitle(jsonObj.optString("title"));
		news_detail.setComments(jsonObj.optString("comments"));
		news_detail.setIntro(jsonObj.optString("intro"));
		news_detail.setSource(jsonObj.optString("source"));

		// A "thumbs" element that getString rejects is logged and skipped, so thumbs can be
		// shorter than the JSON array. A missing array gives an empty list.
		ArrayList<String> thumbs = new ArrayList<String>();
		JSONArray thumbs_json = jsonObj.optJSONArray("thumbs");
		for (int j = 0; thumbs_json != null && j < thumbs_json.length(); j++) {

			try {
				thumbs.add(thumbs_json.getString(j));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		news_detail.setThumbs(thumbs);

		// For any other type, including an empty one, setVideos is not called, so getVideos
		// returns null for such articles.
		if (news_detail.getType().equals("video")) {
			ArrayList<Videos> videos = new ArrayList<Videos>();
			JSONArray videosjson = jsonObj.optJSONArray("videos");

			if (videosjson != null) {
				for (int i = 0; i < videosjson.length(); i++) {

					// An element that is not an object makes getJSONObject throw. The exception is
					// logged and the loop moves on to the next index.
					try {
						videos.add(Videos.getDataFromJSONObject(videosjson
								.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			news_detail.setVideos(videos);
		}
		// optBoolean returns false for a missing key, so no_comment stays false unless the JSON
		// sets it.
		news_detail.setNo_comment(jsonObj.optBoolean("no_comment"));
		// A missing or non-numeric created_at becomes 0 through optLong before it is passed to
		// DateUtil.getDetailDataToString, and that call's string result is what gets stored.
		news_detail.setCreated_at(DateUtil.getDetailDataToString(jsonObj.optLong("created_at")));
		news_detail.setDuration(jsonObj.optString("duration"));
		news_detail.setVideo_cdn(jsonObj.optString("video_cdn"));
		news_detail.setWap_url(jsonObj.optString("wap_url"));

		// Both flags compare the string form of the value with "1". A JSON 1 or "1" gives true,
		// while "0", true, "true" or a missing key gives false.
		news_detail.setIs_favorite(jsonObj.optString("is_favorite").equals("1"));
		news_detail.setUsewap(jsonObj.optString("usewap").equals("1"));
		return news_detail;
	}

	public ArrayList<Videos> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<Videos> videos) {
		this.videos = videos;
	}
}
