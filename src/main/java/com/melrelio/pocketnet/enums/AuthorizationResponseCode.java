package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum AuthorizationResponseCode
{
	ERROR_ON_GW				(0, "Error"),		// Error on Gateway
	APPROVED				(1, "Approved"),
	DECLINED				(2, "Declined"),	// Declined on Gateway

	/**
	 * Negative codes are assigned on the device side and never overlap the codes 0 to 2.
	 */
	UNPROCESSED_ON_GW		(-1, "Gateway processing exception"),	// Unprocessed on Gateway
	ERROR_ON_HUB			(-2, "Hub processing exception"),		// Error on Hub
	UNKNOWN					(-99, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<AuthorizationResponseCode> map = new SparseArray<AuthorizationResponseCode>();
	/**
	 * Fills the code lookup once at class load; a duplicate code would make fromCode return only
	 * the later constant.
	 */
	static
	{
		for (final AuthorizationResponseCode rr : AuthorizationResponseCode.values())
			       map.put(rr.getCode(), rr);
	}

	private final int code;
	private final String desc;
	
	private AuthorizationResponseCode(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }

	/**
	 * parses numeric string into an int, then looks up AuthorizationResponseCode
	 * @param code numeric string
	 */
	public static AuthorizationResponseCode fromCode(final String code)
	{
		// UNKNOWN's own code is the fallback, so null or non-numeric input ends up as UNKNOWN
		// through the int lookup.
		int realCode = AuthorizationResponseCode.UNKNOWN.getCode();
		try {
			realCode = Integer.parseInt(code);
		} catch (final Exception ignore) { }

		// A numeric string outside the table, e.g. "7", also resolves to UNKNOWN.
		return fromCode(realCode);
	}
	
	/**
	 * looks up AuthorizationResponseCode
	 */
	public static AuthorizationResponseCode fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
