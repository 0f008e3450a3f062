package com.ixnevex.model.news;

import org.json.JSONObject;

/**
 * The server's answer: its state and message, and the whole JSON answer.
 */
public class BaseMessageReciver {
	public boolean state;
	public String message;
	public JSONObject orginData;

	public BaseMessageReciver(JSONObject orginData) {
		this.orginData = orginData;
		state = orginData.optBoolean("state");
		message = orginData.optString("message");
	}
}
