/*
 * Result codes for closing out a reservation, each with a description. fromCode maps a number to
 * its constant through a table built once from every constant, and any code that is not listed
 * resolves to UNKNOWN.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum CloseOutResult implements Serializable
{
	SUCCESS					(200, "Success"),
	SUCCESS_ACCEPTED		(202, "Accepted"),

	INVALID_DRIVER_TOKEN	(400, "Invalid driver token"),
	RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
	INVALID_RESERVATION_NUMBER	(402, "Reservation number is invalid"),
	INVALID_STATUS			(403, "CloseOut currently not-allowed"),
	
	SERVICE_UNAVAILABLE		(500, "The server could not process your request"),
	GENERAL_EXCEPTION		(-2, "General Exception"),
	UNKNOWN					(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<CloseOutResult> map = new SparseArray<CloseOutResult>();
	/**
	 * Adds each constant under its code once all constants exist. A duplicate code would silently
	 * replace the earlier entry.
	 */
	static
	{
		for (final CloseOutResult rr : CloseOutResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	CloseOutResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 403 gives INVALID_STATUS and 0 gives UNKNOWN; -2 gives GENERAL_EXCEPTION
	 * because negative codes are stored as well.
	 */
	public static CloseOutResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
