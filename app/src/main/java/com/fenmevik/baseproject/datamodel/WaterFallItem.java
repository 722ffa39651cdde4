package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A picture column entry shown in the waterfall.
 */
public class WaterFallItem implements Serializable {
	/**
	 * Explicit stream version, independent of edits to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String title;
	private String thumb;
	private String width;
	private String height;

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

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * Scalar fields fall back to "" when absent.
	 */
	public static WaterFallItem getDataFromJSONObject(JSONObject jsonObj) {
		WaterFallItem t = new WaterFallItem();
		t.id = jsonObj.optString("id");
		t.type = jsonObj.optString("type");
		t.title = jsonObj.optString("title");
		t.thumb = jsonObj.optString("thumb");
		// Width and height stay strings as sent, so callers must parse them. An absent value is
		// "", which Integer.parseInt rejects.
		t.width = jsonObj.optString("width");
		t.height = jsonObj.optString("height");
		return t;
	}
}
