/*
 * Result codes for a tablet configuration request, each with a description. fromCode maps a number
 * to its constant through a table built from every constant and returns UNKNOWN for codes not
 * listed.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum ConfigTabletResult implements Serializable
{
	SUCCESS						(200, "Success"),
	
	UNAUTHORIZZED				(401, "Authorization Failed"),
	DRIVER_NOT_AUTHORIZED		(403, "Forbidden"),
	AUTHENTICATION_UNAVAILABLE	(500, "Config server could not process your request"),

	GENERAL_EXCEPTION			(-2, "General Exception"),
	UNKNOWN						(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<ConfigTabletResult> map = new SparseArray<ConfigTabletResult>();
	/**
	 * Fills the table once after all constants exist. Codes must stay unique so that none is
	 * overwritten.
	 */
	static
	{
		for (final ConfigTabletResult rr : ConfigTabletResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	ConfigTabletResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 401 gives UNAUTHORIZZED, 403 gives DRIVER_NOT_AUTHORIZED, and 402 gives
	 * UNKNOWN.
	 */
	public static ConfigTabletResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
