/*
 * Parses one news list entry from JSON into seven strings, read-only once getDataFromJSONObject
 * has built it.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A news list entry.
 */
public class NewsItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String title;
	private String thumb;
	private String intro;
	private String comments;
	private String create_at;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getIntro() {
		return intro;
	}

	public String getComments() {
		return comments;
	}

	public String getCreate_at() {
		return create_at;
	}

	public static NewsItem getDataFromJSONObject(JSONObject jsonObj) {
		NewsItem t = new NewsItem();
		// Every key is optional: a missing one leaves "" in its field, so callers must not treat
		// "" as a real id or type.
		t.id = jsonObj.optString("id");
		t.type = jsonObj.optString("type");
		t.title = jsonObj.optString("title");
		t.thumb = jsonObj.optString("thumb");
		t.intro = jsonObj.optString("intro");
		// The comment count is kept as the string sent, unparsed, so "" is possible when the key
		// is missing.
		t.comments = jsonObj.optString("comments");
		t.create_at = jsonObj.optString("create_at");
		return t;
	}
}
