package com.bosch.myspin.keyboardlib;

/**
 * Enumeration of app start status codes.
 *
 * <p>
 * One of the above status codes gives information about performed app start request
 * </p>
 */
public enum AppStartStatus {

    /** default value */
    Unknown(0x00),
    /** App start in progress */
    InProgress(0x01),
    /** App launch was successful. */
    Success(0x02),
    /** General error. */
    Failed(0x80),
    /** The app is not installed */
    NotInstalled(0x81),
    /** The app is not allowed to start */
    NotAllowed(0x82);

    /**
     * Codes from 0x80 (128) up are error results; lower codes are non-error states.
     */
    private int code;

    AppStartStatus(int i) {
      this.code = i;
    }

    public int getCode() {
      return code;
    }
}
