/*
 * Translates an integer result code into one of six constants with a description, using a
 * SparseArray built once when the class loads.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum MessagesResult {
	SUCCESS(200, "Success"),
	INVALID_DRIVER_TOKEN(400, "Submitted driver token is invalid or expired"),
	NO_ASSIGNED_MESSAGES(401, "There are no assigned messages for the given provider"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<MessagesResult> map = new SparseArray<MessagesResult>();
	static {
		for (MessagesResult result : MessagesResult.values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	MessagesResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static MessagesResult fromCode(int code) {
		// Returns UNKNOWN, not null, for any code with no constant. For example, 401 gives
		// NO_ASSIGNED_MESSAGES and 404 gives UNKNOWN.
		return map.get(code, UNKNOWN);
	}
}
