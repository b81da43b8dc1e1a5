/*
 * Result codes for fetching status types, each with a description. fromCode maps a number to its
 * constant through a table built from every constant and returns UNKNOWN for codes not listed.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum GetStatusTypesResult
{
	SUCCESS					(200, "Success"),

	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),

	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<GetStatusTypesResult> map = new SparseArray<GetStatusTypesResult>();
	/**
	 * Fills the table once after all constants exist. Codes must remain unique.
	 */
	static
	{
		for (final GetStatusTypesResult rr : GetStatusTypesResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	GetStatusTypesResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * Only 200, 500, -2 and -1 are recognized, so a code such as 400 gives UNKNOWN.
	 */
	public static GetStatusTypesResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
