/*
 * Serializable record holding id, name, comment and favorites strings plus a list of ThumbItem
 * entries, built from JSON by getDataFromJSONObject.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuJiItem implements Serializable {
	private String id;
	private String name;
	private String comment;
	private String favorites;

	private ArrayList<ThumbItem> thumbs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public ArrayList<ThumbItem> getThumbs() {
		return thumbs;
	}

	public void setThumbs(ArrayList<ThumbItem> thumbs) {
		this.thumbs = thumbs;
	}

	/**
	 * The four strings are copied through optString, so a missing key gives an empty string rather
	 * than null.
	 */
	public static TuJiItem getDataFromJSONObject(JSONObject jsonObj) {
		TuJiItem t = new TuJiItem();

		t.setId(jsonObj.optString("id"));
		t.setName(jsonObj.optString("name"));
		t.setComment(jsonObj.optString("comment"));
		t.setFavorites(jsonObj.optString("favorites"));

		// 解析列表数据
		ArrayList<ThumbItem> thumbs = new ArrayList<ThumbItem>();

		JSONArray thumbs_json = jsonObj.optJSONArray("thumbs");
		// Each "thumbs" element goes to ThumbItem.getDataFromJSONObject in array order. With no
		// "thumbs" array the loop never runs and the item gets an empty, non-null list.
		for (int j = 0; thumbs_json != null && j < thumbs_json.length(); j++) {
			JSONObject thumb_object = thumbs_json.optJSONObject(j);
			thumbs.add(ThumbItem.getDataFromJSONObject(thumb_object));
		}

		t.setThumbs(thumbs);

		return t;
	}
}
