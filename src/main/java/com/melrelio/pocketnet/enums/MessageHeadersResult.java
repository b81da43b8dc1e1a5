/*
 * Maps numeric result codes to constants that carry a text description. Codes 200, 400 and 500 are
 * the listed server codes, and the negative codes -2 and -1 are marked as app-generated.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum MessageHeadersResult {
	SUCCESS(200, "Success"),
	INVALID_DRIVER_TOKEN(400, "Submitted driver token is invalid or expired"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<MessageHeadersResult> map = new SparseArray<MessageHeadersResult>();
	static {
		for (MessageHeadersResult result : MessageHeadersResult.values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	MessageHeadersResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static MessageHeadersResult fromCode(int code) {
		// Missing codes fall back to UNKNOWN through SparseArray's default argument, so 401 gives
		// UNKNOWN and never null.
		return map.get(code, UNKNOWN);
	}
}
