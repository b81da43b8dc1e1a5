/*
 * Converts queue position result codes into constants that carry a description. The server codes
 * are 200, 400–404 and 500, and -2 and -1 are marked as app-generated.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum QueuePositionResult implements Serializable {
  SUCCESS(200, "Success"),
  INVALID_DRIVER_TOKEN(400, "Submitted driver token is invalid or expired"),
  BOOKIN_NOT_ENABLED(401, "Bookin functionality not enabled for operator"),
  INVALID_ZONE_CODE(402, "Submitted zone code is invalid or does not exist"),
  INVALID_VEHICLE(403, "There is no Vehicle assigned to this driver"),
  INVALID_DRIVER(404, "There is no active Dispatch List Profile"),
  SERVICE_UNAVAILABLE(500, "The server could not process your request"),

  // App Generated Codes
  GENERAL_EXCEPTION(-2, "General Exception"),
  UNKNOWN(-1, "Unknown");
		
  /**
   * Filled once at class load from values(). Every code is distinct, so each constant can be found
   * by its code.
   */
  private static SparseArray<QueuePositionResult> map = new SparseArray<QueuePositionResult>();
  static {
    for (QueuePositionResult result : QueuePositionResult.values()) {
      map.put(result.getCode(), result);
    }
  }

  private final String desc;
  private final int code;
	
  QueuePositionResult(int code, String desc) {
    this.code = code;
    this.desc = desc;
  }

  public int getCode() {
    return code;
  }

  public String getDesc() {
    return desc;
  }
	
  public static QueuePositionResult fromCode(int code) {
    // SparseArray's get with a default turns a miss into UNKNOWN. For example, 402 gives
    // INVALID_ZONE_CODE and 405 gives UNKNOWN.
    return map.get(code, UNKNOWN);
  }
}
