/*
 * Converts one-letter trip status codes into named statuses through a lookup map built at class
 * load, with UNKNOWN for anything else.
 */
package com.melrelio.pocketnet.enums;

import java.util.HashMap;
import java.util.Map;

public enum TripStatus {

  DISPATCHED("D"),
  COMPLETED("C"),
  UNKNOWN("");

  private static Map<String, TripStatus> map = new HashMap<String, TripStatus>();

  // enum instance fields
  private final String code;

  static {
    for (TripStatus v : values()) {
      map.put(v.getCode(), v);
    }
  }

  // constructor for each enum
  private TripStatus(String code) {
    this.code = code;
  }

  // getter
  public String getCode() {
    return code;
  }

  /**
   * The input is upper-cased first, so "c" and "C" both give COMPLETED; a null code throws inside
   * toUpperCase, and that is caught and turned into UNKNOWN.
   */
  public static TripStatus fromString(String code) {
    TripStatus tripStatus;
    try {
      tripStatus = map.get(code.toUpperCase());
      if (tripStatus == null) {
        tripStatus = UNKNOWN;
      }
    } catch (NullPointerException ex) {
      tripStatus = UNKNOWN;
    }
    return tripStatus;
  }

}
