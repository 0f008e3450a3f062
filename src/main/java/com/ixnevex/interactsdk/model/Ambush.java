package com.ixnevex.interactsdk.model;

/**
 * An ambush of the server config: its id and the moment it is for, such as "register".
 */
public class Ambush {
	private final String id;
	private final String type;

	public Ambush(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
