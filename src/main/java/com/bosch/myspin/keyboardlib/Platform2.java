package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TEnum;

/**
 * Platform identifiers with their integer values.
 */
public enum Platform2 implements TEnum {
  IOS(1),
  ANDROID(2),
  WINDOWS(3),
  UNKNOWN(100);

  private final int value;

  private Platform2(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum value by its integer value.
   * @return null if the value is not found.
   */
  public static Platform2 fromValue(int value) {
    // Any other value, such as 0 or 4, returns null rather than UNKNOWN, so callers must handle
    // null.
    switch (value) {
      case 1:
        return IOS;
      case 2:
        return ANDROID;
      case 3:
        return WINDOWS;
      case 100:
        return UNKNOWN;
      default:
        return null;
    }
  }
}
