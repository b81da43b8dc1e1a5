/*
 * Maps gratuity result codes to constants with descriptions. Codes 200 and 202 each have their own
 * constant, codes 404 and 406–408 have none, and -2 and -1 are marked as app-generated.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum SendGratuityResult implements Serializable {
	SUCCESS(200, "Success"),
	SUCCESS_ACCEPTED(202, "Accepted"),
	INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
	RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
	INVALID_RESERVATION_NUMBER(402, "Reservation number is invalid"),
	GRATUITY_NOT_PERMITTED(403, "Gratuity not permitted"),
	INVALID_TRIP_LEG(405, "Gratuity not permitted - invalid trip legs"),
	PRICING_FAILURE(409, "Pricing failure"),
	SERVICE_UNAVAILABLE(500, "The server could not process your request"),

	// App Generated Codes
	GENERAL_EXCEPTION(-2, "General Exception"),
	UNKNOWN(-1, "Unknown");
		
	private static SparseArray<SendGratuityResult> map = new SparseArray<SendGratuityResult>();
	static {
		for (SendGratuityResult result : values()) {
			map.put(result.getCode(), result);
		}
	}

	private final String desc;
	private final int code;
	
	SendGratuityResult(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
	
	public static SendGratuityResult fromCode(int code) {
		// Unlisted codes return UNKNOWN, not null. For example, 409 gives PRICING_FAILURE and 404
		// gives UNKNOWN. A caller that compares only with SUCCESS treats a 202 as a different
		// result.
		return map.get(code, UNKNOWN);
	}
}
