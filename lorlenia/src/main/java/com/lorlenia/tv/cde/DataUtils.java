package com.lorlenia.tv.cde;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Static helpers only; no instance state.
 */
public class DataUtils {

	private static final String PREFS_NAME = "lorlenia_device";
	private static final String KEY_UUID = "uuid";

	/**
	 * "-" stands for an absent value.
	 */
	public static String getData(String data) {
		return TextUtils.isEmpty(data) ? "-" : data;
	}

	/**
	 * A random id made on first use and kept in the preferences, so it stays the same for this install.
	 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			// Dashes are removed, so the stored id is 32 hex characters.
			uuid = UUID.randomUUID().toString().replace("-", "");
			// commit() writes before returning, so the id is already saved when this method hands
			// it out.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
