/*
 * Parses one news comment from JSON into four strings; the commenter's name and avatar come with
 * the text and time.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment on a news item.
 */
public class NewsCommentItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String avatar;
	private String content;
	private String create_at;

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public static NewsCommentItem getDataFromJSONObject(JSONObject jsonObj) {
		// Each field uses optString, so a missing key gives "" and the item is built even from an
		// empty object; only a null jsonObj fails.
		NewsCommentItem t = new NewsCommentItem();
		t.username = jsonObj.optString("username");
		t.avatar = jsonObj.optString("avatar");
		t.content = jsonObj.optString("content");
		t.create_at = jsonObj.optString("create_at");
		return t;
	}
}
