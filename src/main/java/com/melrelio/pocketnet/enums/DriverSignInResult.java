/*
 * Result codes for driver sign-in, each with the message text to show. Codes 400 to 402 cover the
 * driver's number, password and authorization; 403 to 415 cover vehicle and hub conflicts; 500
 * means the server failed. fromCode resolves a number through a table built from every constant
 * and falls back to UNKNOWN.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum DriverSignInResult
{
	SUCCESS							(200, "Success"),

	DRIVER_NUMBER_INVALID			(400, "Invalid driver number"),
	DRIVER_PASSWORD_INVALID			(401, "Invalid password"),
	DRIVER_NOT_AUTHORIZED			(402, "Not authorized to accept trips"),

	FORBIDDEN						(403, "You are already logged into another vehicle, call dispatch"),
	METHODNOTALLOWED				(405, "Hub Id or Vehicle Num is required"),
	NOTACCEPTABLE					(406, "Invalid Hub/Vehicle Num, call dispatch"),
	CONFLICT						(409, "Vehicle in use by another driver"),
	GONE							(410, "Vehicle not available"),
	PRECONDITIONFAILED				(412, "Invalid Vehicle, call dispatch"),
	UNSUPPORTED						(415, "Invalid Driver, call dispatch"),

	AUTHENTICATION_UNAVAILABLE		(500, "Server could not process your request"),
	
	GENERAL_EXCEPTION				(-2, "General Exception"),
	UNKNOWN							(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<DriverSignInResult> map = new SparseArray<DriverSignInResult>();
	/**
	 * Runs once after every constant has been created. Codes must stay unique, because a repeated
	 * code would overwrite the earlier constant in the table.
	 */
	static
	{
		for (final DriverSignInResult rr : DriverSignInResult.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	DriverSignInResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * For example, 409 gives CONFLICT and 412 gives PRECONDITIONFAILED, while 411 is not listed
	 * and gives UNKNOWN.
	 */
	public static DriverSignInResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
