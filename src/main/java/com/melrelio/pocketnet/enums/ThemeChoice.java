/*
 * Turns a stored theme name into a day or night choice, using a name-to-constant map built when
 * the class loads.
 */
package com.melrelio.pocketnet.enums;

import java.util.HashMap;
import java.util.Map;

public enum ThemeChoice {

  DAY("Day"),
  NIGHT("Night"),
  UNKNOWN("");

  private static Map<String, ThemeChoice> map = new HashMap<String, ThemeChoice>();

  // enum instance fields
  private final String choice;

  static {
    for (ThemeChoice v : values()) {
      map.put(v.getChoice(), v);
    }
  }

  public String getChoice() {
    return choice;
  }

  // constructor for each enum
  private ThemeChoice(String choice) {
    this.choice = choice;
  }

  /**
   * Matching is exact and case-sensitive, so "Night" gives NIGHT, but "night" or null finds no
   * entry and gives UNKNOWN.
   */
  public static ThemeChoice fromString(String choice) {
    ThemeChoice tc = UNKNOWN;
    try {
      tc = map.get(choice);
      if (tc == null) {
        tc = UNKNOWN;
      }
    } catch (Exception e) {
    }
    return tc;
  }

}
