/*
 * Maps numeric status codes from a status-update call to named results, each with a readable
 * description. A lookup table built once when the class loads lets fromCode turn a code into its
 * constant, with UNKNOWN for any code not listed.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.io.Serializable;

public enum SendStatusUpdateResult implements Serializable {

  SUCCESS(200, "Success"),
  SUCCESS_ACCEPTED(202, "Accepted"),
  INVALID_DRIVER_TOKEN(400, "Invalid driver token"),
  RESERVATION_NOT_ASSIGNED(401, "Reservation is not assigned to you"),
  INVALID_RESERVATION_NUMBER(402, "Reservation number is invalid"),
  INVALID_STATUS_CODE(403, "Status code invalid"),
  STATUS_NOT_ALLOWED(404, "Status code not allowed at this time"),
  NOT_ACCEPTABLE(406, "Too close to last status update, cannot set it as Over"),
  PRECONDITION_FAILED(412, "Status ETA (#112) - minutes are mandatory"),
  SERVICE_UNAVAILABLE(500, "The server could not process your request"),
  GENERAL_EXCEPTION(-2, "General Exception"),
  UNKNOWN(-1, "Unknown");

  /**
   * Filled by the static block below once every constant exists; the twelve codes are all
   * distinct, so no entry overwrites another.
   */
  private static SparseArray<SendStatusUpdateResult> map = new SparseArray<SendStatusUpdateResult>();

  // enum instance fields
  private final int code;
  private final String desc;

  static {
    for (SendStatusUpdateResult v : values()) {
      map.put(v.getCode(), v);
    }
  }

  // constructor for each enum
  private SendStatusUpdateResult(int code, String desc) {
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
   * Unlisted codes fall back to UNKNOWN, so 201 gives UNKNOWN while 406 gives NOT_ACCEPTABLE and
   * -2 gives GENERAL_EXCEPTION.
   */
  public static SendStatusUpdateResult fromCode(int code) {
    return map.get(code, UNKNOWN);
  }


}
