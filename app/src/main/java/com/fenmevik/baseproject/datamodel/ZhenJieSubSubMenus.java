/*
 * Leaf of the menu tree, since no "sub" key is read here. getDataFromJSONObject copies id, name,
 * logo, app_style and region_id as strings.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

import org.json.JSONObject;

public class ZhenJieSubSubMenus implements Serializable {

	private String id;
	private String name;
	private String logo;
	private String app_style;
	private String region_id;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getApp_style() {
		return app_style;
	}

	public void setApp_style(String app_style) {
		this.app_style = app_style;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	/**
	 * Each value passes through optString, so a missing key gives an empty string and a numeric
	 * region_id such as 12 is stored as the text "12". jsonObj must not be null.
	 */
	public static ZhenJieSubSubMenus getDataFromJSONObject(JSONObject jsonObj) {
		ZhenJieSubSubMenus t = new ZhenJieSubSubMenus();
		t.setId(jsonObj.optString("id"));
		t.setName(jsonObj.optString("name"));
		t.setLogo(jsonObj.optString("logo"));
		t.setApp_style(jsonObj.optString("app_style"));
		t.setRegion_id(jsonObj.optString("region_id"));
		return t;
	}
}
