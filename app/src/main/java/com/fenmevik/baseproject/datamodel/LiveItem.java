/*
 * Holds an id, name, logo and a list of epg strings, filled from one JSON object by
 * getDataFromJSONObject.
 */
package com.fenmevik.baseproject.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveItem {
	private ArrayList<String> epg;
	private String name;
	private String logo;
	private String id;

	public ArrayList<String> getEpg() {
		return epg;
	}

	public void setEpg(ArrayList<String> epg) {
		this.epg = epg;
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

	public static LiveItem getDataFromJSONObject(JSONObject jsonObj) {
		LiveItem t = new LiveItem();
		t.setId(jsonObj.optString("id"));
		t.setName(jsonObj.optString("name"));
		t.setLogo(jsonObj.optString("logo"));

		// The list is created even when "epg" is missing or is not an array. In that case
		// optJSONArray returns null and the loop's null check stops it at once, so the item still
		// gets an empty, non-null epg list.
		ArrayList<String> epg = new ArrayList<String>();
		JSONArray epg_json = jsonObj.optJSONArray("epg");
		for (int j = 0; epg_json != null && j < epg_json.length(); j++) {

			try {
				epg.add(epg_json.getString(j));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		t.setEpg(epg);
		return t;
	}
}
