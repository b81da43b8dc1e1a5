/*
 * Result codes for an available-zones request, each with a description. fromCode maps a numeric
 * code to its constant through a table built from all constants and falls back to UNKNOWN for
 * codes that are not listed.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum AvailableZonesResult
{
	SUCCESS					(200, "Success"),

	INVALID_DRIVER_TOKEN	(400, "Submitted driver token is invalid or expired"),
	BOOKIN_NOT_ENABLED		(401, "Book in functionality is not enabled for the given operator"),
	
	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),
	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<AvailableZonesResult> map = new SparseArray<AvailableZonesResult>();
	/**
	 * Runs after every constant has been created and adds each one under its code. A repeated code
	 * would overwrite the earlier entry.
	 */
	static
	{
		for (final AvailableZonesResult rr : AvailableZonesResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	AvailableZonesResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 401 gives BOOKIN_NOT_ENABLED, while 402 is not listed here and gives UNKNOWN.
	 */
	public static AvailableZonesResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
