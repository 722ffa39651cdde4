/*
 * Holds one event's fields as strings, filled through setters; only id, thumb, intro, start time
 * and share URL can be read back.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

/**
 * An activity (event) entry.
 */
public class ActivityItem implements Serializable {
	/**
	 * Fixed so that serialized copies, such as those passed in intents, still read after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String channel_id;
	private String thumb;
	private String content;
	private String intro;
	private String location;
	/**
	 * Times, like every field here, are kept as plain strings and never parsed, so whatever format
	 * the source gives is stored as is.
	 */
	private String start_time;
	private String end_time;
	/**
	 * A count held as a string; nothing here checks that it is numeric.
	 */
	private String singup_count;
	private String wap_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setSingup_count(String singup_count) {
		this.singup_count = singup_count;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}
}
