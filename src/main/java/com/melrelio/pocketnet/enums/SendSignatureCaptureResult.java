/*
 * Maps signature capture result codes to constants with descriptions. Codes 200 and 202 each have
 * their own constant, codes 403–499 have none, and -2 and -1 are marked as app-generated.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum SendSignatureCaptureResult implements Serializable{
	SUCCESS(200, "Success"),
	SUCCESS_ACCEPTED(202, "Accepted"),
	INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
	RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
	INVALID_RESERVATION_NUMBER(402, "Reservation number is invalid"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<SendSignatureCaptureResult> map = new SparseArray<SendSignatureCaptureResult>();
	static {
		for (SendSignatureCaptureResult result : values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	SendSignatureCaptureResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static SendSignatureCaptureResult fromCode(int code) {
		// Returns UNKNOWN for unlisted codes through SparseArray's default argument. For example,
		// 402 gives INVALID_RESERVATION_NUMBER and 403 gives UNKNOWN.
		return map.get(code, UNKNOWN);
	}
	
}
