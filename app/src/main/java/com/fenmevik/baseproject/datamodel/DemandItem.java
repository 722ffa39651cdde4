package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

/**
 * A programme on demand: its column, live time and image.
 */
public class DemandItem implements Serializable {
	/**
	 * The class has no setters or parser, so every field stays null after construction.
	 */
	private static final long serialVersionUID = 1L;
	private String column;
	private String liveTime;
	private String image;

	public String getColumn() {
		return column;
	}

	public String getLiveTime() {
		return liveTime;
	}

	public String getImage() {
		return image;
	}
}
