/*
 * Turns a one-letter place code into a type with display text, returning UNKNOWN when the code has
 * no match.
 */
package com.melrelio.pocketnet.enums;

import java.util.HashMap;
import java.util.Map;

public enum PickupPlaceType {
	AIRPORT("A", "Airport"),
	TRAIN_STATION("T", "Train Station"),
	OTHER("O", "Street"),
	UNKNOWN("", "Unknown");
	
	private static Map<String, PickupPlaceType> map = new HashMap<String, PickupPlaceType>();
	static {
		for (PickupPlaceType ppt : PickupPlaceType.values()) {
			map.put(ppt.getCode(), ppt);
		}
	}
	
	private final String code;
	private final String display;
	
	PickupPlaceType(String code, String display) {
		this.code = code;
		this.display = display;
	}

	public String getCode() {
		return code;
	}

	public String getDisplay() {
		return display;
	}

	/**
	 * A case-sensitive HashMap lookup: "T" gives TRAIN_STATION, while "t", null or any unlisted
	 * code gives UNKNOWN, so the result is never null.
	 */
	public static PickupPlaceType fromString(String code) {
		
		PickupPlaceType type;
		
		try {
			type = map.get(code);
			if (type == null) {
				type = UNKNOWN;
			}
		} catch (NullPointerException npe) {
			type = UNKNOWN;
		}
		
		return type;
	}
}
