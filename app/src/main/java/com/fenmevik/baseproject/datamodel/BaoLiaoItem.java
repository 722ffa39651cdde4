/*
 * Parses one tip from JSON into three strings that stay read-only after getDataFromJSONObject
 * builds it.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the user's tips; status 1, 2 or 3.
 */
public class BaoLiaoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String status;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public static BaoLiaoItem getDataFromJSONObject(JSONObject jsonObj) {
		BaoLiaoItem t = new BaoLiaoItem();
		// optString turns a missing key into "" rather than null, so the getters never return null
		// for a parsed item.
		t.id = jsonObj.optString("id");
		t.title = jsonObj.optString("title");
		// Kept as the raw string, e.g. "2", not as an int.
		t.status = jsonObj.optString("status");
		return t;
	}
}
