/*
 * Top of a menu tree parsed from JSON. getDataFromJSONObject reads name, icon and type, then hands
 * each element of the "sub" array to SubMenus.getDataFromJSONObject, which reads its own "sub"
 * array one level deeper. The parser never reads category_id, so that field is set only through
 * its setter.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItemData implements Serializable {
	private String name;
	private String icon;
	private String type;
	private ArrayList<SubMenus> subMenu;
	private String category_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<SubMenus> getSubMenu() {
		return subMenu;
	}

	public void setSubMenu(ArrayList<SubMenus> subMenu) {
		this.subMenu = subMenu;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public static MenuItemData getDataFromJSONObject(JSONObject jsonObj) {
		MenuItemData t = new MenuItemData();

		t.setName(jsonObj.optString("name"));
		t.setIcon(jsonObj.optString("icon"));
		t.setType(jsonObj.optString("type"));

		// 解析子菜单数据
		JSONArray sub_data = jsonObj.optJSONArray("sub");
		ArrayList<SubMenus> sub_items = new ArrayList<SubMenus>();

		// A missing or non-array "sub" leaves sub_items empty but non-null. Otherwise the elements
		// keep the order they have in the JSON array.
		for (int j = 0; sub_data != null && j < sub_data.length(); j++) {
			JSONObject sub_item_object = sub_data.optJSONObject(j);
			sub_items.add(SubMenus.getDataFromJSONObject(sub_item_object));
		}

		t.setSubMenu(sub_items);
		return t;
	}
}
