package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One video file of a news detail; the player prefixes the detail's video_cdn.
 */
public class Videos implements Serializable {
	/**
	 * Explicit stream version, so compatible class changes keep serialized Videos readable.
	 */
	private static final long serialVersionUID = 1L;
	private String path;

	public String getPath() {
		return path;
	}

	/**
	 * Scalar fields fall back to "" when absent.
	 */
	public static Videos getDataFromJSONObject(JSONObject jsonObj) {
		Videos t = new Videos();
		t.path = jsonObj.optString("path");
		return t;
	}
}
