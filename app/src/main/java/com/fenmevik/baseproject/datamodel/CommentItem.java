/*
 * Parses one comment from JSON into its text and time, both set only by getDataFromJSONObject.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the user's own comments.
 */
public class CommentItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String create_at;

	public String getContent() {
		return content;
	}

	public String getCreate_at() {
		return create_at;
	}

	public static CommentItem getDataFromJSONObject(JSONObject jsonObj) {
		CommentItem t = new CommentItem();
		t.content = jsonObj.optString("content");
		// Reads the key create_at; a missing key leaves "" here, never null.
		t.create_at = jsonObj.optString("create_at");
		return t;
	}
}
