/*
 * Result codes for fetching trip details, each with a description. fromCode maps a number to its
 * constant through a table built from every constant, with UNKNOWN as the fallback.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum GetTripDetailsResult
{
	SUCCESS					(200, "Success"),

	INVALID_DRIVER_TOKEN	(400, "Invalid driver token"),
	RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
	DRIVER_NOT_AUTHORIZED	(402, "Invalid reservation number"),
	
	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),
	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<GetTripDetailsResult> map = new SparseArray<GetTripDetailsResult>();
	/**
	 * Runs after all constants have been created. A repeated code would overwrite the earlier
	 * entry.
	 */
	static
	{
		for (final GetTripDetailsResult rr : GetTripDetailsResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	GetTripDetailsResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 401 gives RESERVATION_NOT_ASSIGNED and 403 gives UNKNOWN.
	 */
	public static GetTripDetailsResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
