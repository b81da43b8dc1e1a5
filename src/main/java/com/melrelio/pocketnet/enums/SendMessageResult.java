/*
 * Maps send-message result codes to constants with descriptions, looked up through a SparseArray
 * built when the class loads.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum SendMessageResult implements Serializable {
	SUCCESS(200, "Success"),
	SUCCESS_ACCEPTED(202, "Accepted"),
	INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
	MESSAGE_ID_INVALID(401, "The message is invalid or does not exist"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<SendMessageResult> map = new SparseArray<SendMessageResult>();
	static {
		for (SendMessageResult result : values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	SendMessageResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static SendMessageResult fromCode(int code) {
		// Falls back to UNKNOWN for any code not declared. For example, 401 gives
		// MESSAGE_ID_INVALID and 402 gives UNKNOWN. Codes 200 and 202 map to two distinct
		// constants.
		return map.get(code, UNKNOWN);
	}
}
