package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Opening advert: the image URL, where its download is kept, whether it is downloaded, and how long it shows.
 */
public class OpenAdsItem implements Serializable {
	/**
	 * Explicit stream version, so unrelated edits to the class do not change it.
	 */
	private static final long serialVersionUID = 1L;
	private String imageurl;
	private String localurl;
	private int complemetedStatus;
	// The Ads table keeps no duration: a stored advert starts its countdown at once.
	private String duration = "0";

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getLocalurl() {
		return localurl;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	public void setComplemetedStatus(int complemetedStatus) {
		this.complemetedStatus = complemetedStatus;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Scalar fields fall back to "" when absent.
	 */
	public static OpenAdsItem getDataFromJSONObject(JSONObject jsonObj) {
		OpenAdsItem t = new OpenAdsItem();
		t.imageurl = jsonObj.optString("imageurl");
		// A missing "duration" gives "", not the field default "0". localurl stays null and
		// complemetedStatus 0 until the caller sets them.
		t.duration = jsonObj.optString("duration");
		return t;
	}
}
