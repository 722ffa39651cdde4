/*
 * Third level of the menu tree, between SubMenus and ZhenJieSubSubMenus. getDataFromJSONObject
 * copies five string keys, including recommend, and parses its own "sub" array into a list of
 * ZhenJieSubSubMenus. The accessors only store and return fields.
 */
package com.fenmevik.baseproject.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhenJieSubMenus {

	private String id;
	private String name;
	private String logo;
	private String app_style;
	private String recommend;
	private ArrayList<ZhenJieSubSubMenus> subsubmenus;

	public String getApp_style() {
		return app_style;
	}
	
	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setApp_style(String app_style) {
		this.app_style = app_style;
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

	public ArrayList<ZhenJieSubSubMenus> getSubsubmenus() {
		return subsubmenus;
	}

	public void setSubsubmenus(ArrayList<ZhenJieSubSubMenus> subsubmenus) {
		this.subsubmenus = subsubmenus;
	}

	/**
	 * Missing keys become empty strings through optString, so none of the five strings is null
	 * after parsing. recommend is stored as text and is not interpreted here.
	 */
	public static ZhenJieSubMenus getDataFromJSONObject(JSONObject jsonObj) {
		ZhenJieSubMenus t = new ZhenJieSubMenus();
		t.setId(jsonObj.optString("id"));
		t.setName(jsonObj.optString("name"));
		t.setLogo(jsonObj.optString("logo"));
		t.setApp_style(jsonObj.optString("app_style"));
		t.setRecommend(jsonObj.optString("recommend"));

		// 解析列表数据
		JSONArray sub_sub_data = jsonObj.optJSONArray("sub");
		ArrayList<ZhenJieSubSubMenus> sub_sub_items = new ArrayList<ZhenJieSubSubMenus>();
		// The loop condition checks for a null array on every pass, so a missing or non-array
		// "sub" gives an empty subsubmenus list. Otherwise each element is parsed in order.
		for (int j = 0; sub_sub_data != null && j < sub_sub_data.length(); j++) {
			JSONObject sub_item_object = sub_sub_data.optJSONObject(j);
			sub_sub_items.add(ZhenJieSubSubMenus
					.getDataFromJSONObject(sub_item_object));
		}

		t.setSubsubmenus(sub_sub_items);
		return t;
	}
}
