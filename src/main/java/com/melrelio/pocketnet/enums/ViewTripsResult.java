/*
 * Maps status codes from the trip-viewing call to named results with descriptions, looked up
 * through a table filled once when the class loads.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

public enum ViewTripsResult {

  SUCCESS(200, "Success"),
  INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
  NO_ASSIGNED_TRIPS(401, "No assigned trips"),
  SERVICE_UNAVAILABLE(500, "The server could not process your request"),
  GENERAL_EXCEPTION(-2, "General Exception"),
  UNKNOWN(-1, "Unknown");
  

  /**
   * Keyed by each constant's code; all six codes differ, so fromCode can reach every constant.
   */
  private static SparseArray<ViewTripsResult> map = new SparseArray<ViewTripsResult>();

  // enum instance fields
  private final int code;
  private final String desc;

  static {
    for (ViewTripsResult v : values()) {
      map.put(v.getCode(), v);
    }
  }

  // constructor for each enum
  private ViewTripsResult(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  // getter
  public int getCode() {
    return code;
  }

  public String getDesc() {
    return desc;
  }

  /**
   * Any code outside the table, such as 404, returns UNKNOWN; -2 returns GENERAL_EXCEPTION because
   * that code is registered too.
   */
  public static ViewTripsResult fromCode(int code) {
    return map.get(code, UNKNOWN);
  }


}
