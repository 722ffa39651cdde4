/*
 * Second level of the menu tree, reached from MenuItemData's parser. getDataFromJSONObject copies
 * six string keys and turns each element of the "sub" array into a ZhenJieSubMenus, whose own
 * parser goes one level deeper.
 */
package com.fenmevik.baseproject.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubMenus {
	private String id;
	private String name;
	private String logo;
	private String app_style;
	private String url;
	private String allow_comment;
	private ArrayList<ZhenJieSubMenus> zhenjiesubmenus;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<ZhenJieSubMenus> getZhenJieSubMenus() {
		return zhenjiesubmenus;
	}

	public void setZhenJieSubMenus(ArrayList<ZhenJieSubMenus> zhenjiesubmenus) {
		this.zhenjiesubmenus = zhenjiesubmenus;
	}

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

	public String getAllow_comment() {
		return allow_comment;
	}

	public void setAllow_comment(String allow_comment) {
		this.allow_comment = allow_comment;
	}

	/**
	 * optString yields an empty string for any missing key, so every string field is non-null
	 * after parsing. allow_comment is kept as raw text, not as a boolean.
	 */
	public static SubMenus getDataFromJSONObject(JSONObject jsonObj) {
		SubMenus t = new SubMenus();

		t.setId(jsonObj.optString("id"));
		t.setName(jsonObj.optString("name"));
		t.setLogo(jsonObj.optString("logo"));
		t.setApp_style(jsonObj.optString("app_style"));
		t.setUrl(jsonObj.optString("url"));
		t.setAllow_comment(jsonObj.optString("allow_comment"));

		ArrayList<ZhenJieSubMenus> list = new ArrayList<ZhenJieSubMenus>();
		ZhenJieSubMenus temp = new ZhenJieSubMenus();

		JSONArray sub_data = jsonObj.optJSONArray("sub");

		// The list is set even when "sub" is absent, so getZhenJieSubMenus returns an empty list,
		// not null, after parsing. Its order follows the JSON array.
		if (sub_data != null) {
			for (int i = 0; i < sub_data.length(); i++) {
				temp = ZhenJieSubMenus.getDataFromJSONObject(sub_data
						.optJSONObject(i));
				list.add(temp);
			}
		}

		t.setZhenJieSubMenus(list);
		return t;
	}
}
