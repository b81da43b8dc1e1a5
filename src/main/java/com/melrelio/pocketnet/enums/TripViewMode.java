/*
 * Two-state value, ACTIVE or INACTIVE, with no data or behavior of its own.
 */
package com.melrelio.pocketnet.enums;

public enum TripViewMode {

  ACTIVE,
  INACTIVE

}
