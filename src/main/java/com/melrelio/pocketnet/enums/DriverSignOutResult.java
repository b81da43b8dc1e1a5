/*
 * Result codes for driver sign-out, each with a description. fromCode maps a number to its
 * constant through a table built from every constant, returning UNKNOWN for codes that are not
 * listed.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum DriverSignOutResult
{
	SUCCESS							(200, "Success"),
	SUCCESS_ACCEPTED				(202, "Accepted"),

	DRIVER_NUMBER_INVALID			(400, "Invalid driver number"),
	DRIVER_NOT_AUTHORIZED			(402, "Not currently signed in to PocketNet"),

	AUTHENTICATION_UNAVAILABLE		(500, "Server could not process your request"),
	
	GENERAL_EXCEPTION				(-2, "General Exception"),
	UNKNOWN							(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<DriverSignOutResult> map = new SparseArray<DriverSignOutResult>();
	/**
	 * Fills the table after all constants exist. Codes must stay unique so that no entry is
	 * overwritten.
	 */
	static
	{
		for (final DriverSignOutResult rr : DriverSignOutResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	DriverSignOutResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 402 gives DRIVER_NOT_AUTHORIZED, while 401 is not defined here and gives
	 * UNKNOWN.
	 */
	public static DriverSignOutResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
