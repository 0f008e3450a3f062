/*
 * Saves a member's JSON fields as string preferences in "user_info".
 */
package com.ixnevex.model.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The signed-in member, kept on the device as the "user_info" preferences.
 */
public class UserInfo {

	public static void saveUserInfo(JSONObject meta, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE).edit();
		Iterator<String> keys = meta.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString stores numbers and nested objects as their text; keys saved earlier that
			// are absent from meta stay as they were.
			editor.putString(key, meta.optString(key));
		}
		// apply changes the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}
}
