/*
 * Names the result codes of a message acknowledgement and gives each a short description. fromCode
 * turns a numeric code into its constant through a lookup table that is filled once from every
 * constant; any code not listed maps to UNKNOWN.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum AckMessageResult
{
	SUCCESS				(200, "Success"),
	SUCCESS_ACCEPTED	(202, "Accepted"),

	INVALID_DRIVER_TOKEN	(400, "Invalid driver token"),
	MESSAGE_ID_INVALID		(401, "The message is invalid or does not exist"),
	
	SERVICE_UNAVAILABLE	(500, "The server could not process your request"),
	GENERAL_EXCEPTION	(-2, "General Exception"),
	UNKNOWN				(-1, "Unknown")
	;
	
	// Mapping codes to their respective enumerations
	private static SparseArray<AckMessageResult> map = new SparseArray<AckMessageResult>();
	/**
	 * Enum constants are created before static initializers run, so every constant exists when
	 * this loop fills the table. Codes must stay unique, because a repeated code would overwrite
	 * the earlier entry.
	 */
	static
	{
		for (final AckMessageResult amr : AckMessageResult.values())
			       map.put(amr.getCode(), amr);
	}

	private final int code;
	private final String desc;
	
	AckMessageResult(final int code, final String desc)
	{
		this.code = code;
		this.desc = desc;
	}

	public int getCode() { return this.code; }

	public String getDesc() { return this.desc; }
	
	/**
	 * Returns UNKNOWN when no constant matches. For example, 202 gives SUCCESS_ACCEPTED and 404
	 * gives UNKNOWN. The negative codes are stored too, so -2 gives GENERAL_EXCEPTION.
	 */
	public static AckMessageResult fromCode(final int code)
	{
		return map.get(code, UNKNOWN);
	}
}
