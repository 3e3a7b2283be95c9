/*
 * Both strings start null and are stored exactly as passed. Being Serializable lets the object be
 * written with object streams.
 */
package com.melrelix.livesdk.modules.weather.model;

import java.io.Serializable;

/**
 * A weather city: its id on the server and its name.
 */
public class CityInfo implements Serializable {

	private String id;
	private String name;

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
}
