package com.melrelio.pocketnet.entities;

import java.io.Serializable;

/**
 * The key and value typed on the Initialize screen. ConfigRequest sends them as the Basic auth
 * user and password.
 */
public class ConfigRequestParameters implements Serializable {

	private static final long serialVersionUID = 1L;
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
