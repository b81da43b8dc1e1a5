/*
 * Result codes for a flight status lookup, each with a description. Codes 400 to 404 cover a bad
 * token, flight number, date, airport or airline. fromCode resolves a number through a table built
 * once from every constant and falls back to UNKNOWN.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum GetFlightStatusResult
{
	SUCCESS					(200, "Success"),
	
	INVALID_DRIVER_TOKEN	(400, "Submitted driver token is invalid or expired"),
	FLIGHT_NUMBER_VALID		(401, "Flight number is not valid"),
	FLIGHT_DATE_INVALID		(402, "The flight date is not valid for the given airline and flight number"),
	AIRPORT_CODE_INVALID	(403, "Airport code is invalid"),
	AIRLINE_CODE_INVALID	(404, "Airline code is not valid"),
	
	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),
	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<GetFlightStatusResult> map = new SparseArray<GetFlightStatusResult>();
	/**
	 * Adds each constant under its code after all constants exist. A duplicate code would replace
	 * the earlier entry.
	 */
	static
	{
		for (final GetFlightStatusResult rr : GetFlightStatusResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	GetFlightStatusResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 404 gives AIRLINE_CODE_INVALID and 405 gives UNKNOWN.
	 */
	public static GetFlightStatusResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
