/*
 * Parses one photo of a set from JSON into its image address and caption.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One photo of a photo set, with its caption.
 */
public class ThumbItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String thumb;
	private String intro;

	public String getThumb() {
		return thumb;
	}

	public String getIntro() {
		return intro;
	}

	public static ThumbItem getDataFromJSONObject(JSONObject jsonObj) {
		// A missing thumb or intro key gives "", not null, so the caption can be shown without a
		// null check.
		ThumbItem t = new ThumbItem();
		t.thumb = jsonObj.optString("thumb");
		t.intro = jsonObj.optString("intro");
		return t;
	}
}
