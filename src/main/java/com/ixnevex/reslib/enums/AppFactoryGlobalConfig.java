/*
 * Parses the bundled raw JSON into a new config object on each call, holding the main colour and
 * the member ambushes in file order. Any missing key, bad colour or unreadable JSON ends in
 * IllegalStateException, so no partial config is ever returned.
 */
package com.ixnevex.reslib.enums;

import android.content.Context;
import android.graphics.Color;

import com.ixnevex.appfactory.R;
import com.ixnevex.interactsdk.model.Ambush;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's server config, shipped with the app as res/raw/app_server_config.json.
 */
public class AppFactoryGlobalConfig {
	private int mainColor;
	private List<Ambush> memberAmbush = new ArrayList<Ambush>();

	public static AppFactoryGlobalConfig getAppServerConfigInfo(Context context) {
		try (InputStream in = context.getResources().openRawResource(
				R.raw.app_server_config)) {
			// The \A delimiter makes next() return the whole stream as one token; an empty file
			// throws NoSuchElementException, which the catch wraps.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8")
					.useDelimiter("\\A").next());
			AppFactoryGlobalConfig config = new AppFactoryGlobalConfig();
			// parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
			// IllegalArgumentException for other text.
			config.mainColor = Color.parseColor(json.getString("main_color"));
			JSONArray ambushs = json.getJSONArray("member_ambush");
			for (int i = 0; i < ambushs.length(); i++) {
				JSONObject ambush = ambushs.getJSONObject(i);
				config.memberAmbush.add(new Ambush(ambush.getString("id"),
						ambush.getString("type")));
			}
			return config;
		} catch (Exception e) {
			throw new IllegalStateException("app_server_config unreadable", e);
		}
	}

	public int getMainColor() {
		return mainColor;
	}

	public List<Ambush> getMemberAmbush() {
		// The list itself is returned, so a caller that changes it changes this config.
		return memberAmbush;
	}
}
