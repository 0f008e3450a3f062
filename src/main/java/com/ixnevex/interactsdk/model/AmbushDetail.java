package com.ixnevex.interactsdk.model;

import java.io.Serializable;

/**
 * The detail of an ambush as the server answered it, kept as its JSON text.
 */
public class AmbushDetail implements Serializable {
	public final String data;

	public AmbushDetail(String data) {
		this.data = data;
	}
}
