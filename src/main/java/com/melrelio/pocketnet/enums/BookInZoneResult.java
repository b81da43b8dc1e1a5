/*
 * Result codes for booking into a zone. Codes 200 and 202 are successes, 400 to 404 cover a bad
 * token, disabled book-in, or an invalid zone, vehicle or driver, and 500 means the service
 * failed. fromCode resolves a number through a table built from all constants, falling back to
 * UNKNOWN.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum BookInZoneResult
{
	SUCCESS					(200, "Success"),
	ACCEPTED				(202, "Accepted"),
	
	INVALID_DRIVER_TOKEN	(400, "Submitted driver token is invalid or expired"),
	BOOKIN_NOT_ENABLED		(401, "Bookin functionality not enabled for operator"),
	INVALID_ZONE_CODE		(402, "Submitted zone code is invalid or does not exist"),
	INVALID_VEHICLE			(403, "There is no Vehicle assigned to this driver"),
	INVALID_DRIVER			(404, "Driver is not allowed to update in book-in area, or there is no active Dispatch List Profile"),
	
	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),
	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<BookInZoneResult> map = new SparseArray<BookInZoneResult>();
	/**
	 * Filled once, after all constants exist. Because the codes are the keys, they must stay
	 * unique or a later constant would replace an earlier one.
	 */
	static
	{
		for (final BookInZoneResult rr : BookInZoneResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	BookInZoneResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 402 gives INVALID_ZONE_CODE and 405 gives UNKNOWN.
	 */
	public static BookInZoneResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
