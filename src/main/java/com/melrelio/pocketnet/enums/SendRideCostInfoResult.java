/*
 * Maps ride cost result codes to constants with descriptions. The server codes are 200, 202,
 * 400–405 and 500, and -2 and -1 are marked as app-generated.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum SendRideCostInfoResult implements Serializable {
	SUCCESS(200, "Success"),
	SUCCESS_ACCEPTED(202, "Accepted"),
	INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
	RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
	INVALID_RESERVATION_NUMBER(402, "Reservation number is invalid"),
	TOLLS_NOT_PERMITTED(403, "Tolls not permitted"),
	PARKING_NOT_PERMITTED(404, "Parking not permitted"),
	INVALID_TRIP_LEG(405, "Invalid Trip Leg"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<SendRideCostInfoResult> map = new SparseArray<SendRideCostInfoResult>();
	static {
		for (SendRideCostInfoResult result : values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	SendRideCostInfoResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static SendRideCostInfoResult fromCode(int code) {
		// Missing codes give UNKNOWN, never null. For example, 404 gives PARKING_NOT_PERMITTED and
		// 406 gives UNKNOWN. SUCCESS and SUCCESS_ACCEPTED are separate constants, so a check
		// against SUCCESS alone does not match 202.
		return map.get(code, UNKNOWN);
	}
}
