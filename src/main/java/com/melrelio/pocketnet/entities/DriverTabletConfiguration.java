/*
 * Holds a tablet configuration reply: base URL, fleet key and fleet, read from JSON. It also has a
 * success flag and a result enum set from code. It does not extend PocketNetResponse, so it keeps
 * its own copy of the success flag.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.ConfigTabletResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DriverTabletConfiguration implements Serializable {

	/**
	 * Starts false, so an object never explicitly marked successful reads as failed.
	 */
	private boolean responseSuccessful = false;
	/**
	 * Starts as UNKNOWN rather than null, so callers can read the result before any setter runs.
	 */
	private ConfigTabletResult configTabletResult = ConfigTabletResult.UNKNOWN;

	private static final long serialVersionUID = 1L;

	@SerializedName("baseUrl")
	private String baseUrl;

	/**
	 * The JSON key "key" fills fleetKey.
	 */
	@SerializedName("key")
	private String fleetKey;

	@SerializedName("fleet")
	private String fleet;

	public boolean isResponseSuccessful() {
		return responseSuccessful;
	}

	public void setResponseSuccessful(boolean responseSuccessful) {
		this.responseSuccessful = responseSuccessful;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getFleetKey() {
		return fleetKey;
	}

	public void setFleetKey(String fleetKey) {
		this.fleetKey = fleetKey;
	}

	public String getFleet() {
		return fleet;
	}

	public void setFleet(String fleet) {
		this.fleet = fleet;
	}

	public ConfigTabletResult getConfigTabletResult() {
		return configTabletResult;
	}

	public void setConfigTabletResult(ConfigTabletResult configTabletResult) {
		this.configTabletResult = configTabletResult;
	}

}
