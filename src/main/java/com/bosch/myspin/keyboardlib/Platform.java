/*
 * Maps each platform to the integer a Thrift enum carries on the wire, and converts such integers
 * back to constants.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TEnum;

public enum Platform implements TEnum {

  IOS(1), 
  ANDROID(2), 
  WINDOWS(3), 
  UNKNOWN(100);

  private final int value;

  private Platform(int value) {
    this.value = value;
  }

  public int getValue() {
    return this.value;
  }

  /**
   * Only 1, 2, 3 and 100 are matched; any other value, such as 4, returns null rather than
   * UNKNOWN.
   */
  public static Platform fromValue(int value) {
    switch (value) {
      case 1: return IOS;
      case 2: return ANDROID;
      case 3: return WINDOWS;
      case 100: return UNKNOWN;
    }
    return null;
  }

}
