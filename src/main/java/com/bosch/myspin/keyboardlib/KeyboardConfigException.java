package com.bosch.myspin.keyboardlib;

/**
 * Exception associated to problems with loading keyboard config data.
 */
public class KeyboardConfigException extends Exception {

  /**
   * Constructs a new {@code KeyboardConfigException} that includes the current
   * stack trace.
   */
  public KeyboardConfigException() {}

  /**
   * Constructs a new {@code KeyboardConfigException} with the current stack
   * trace and the specified detail message.
   *
   * @param detailMessage
   *            the detail message for this exception.
   */
  public KeyboardConfigException(String detailMessage) {
    // Only a message is stored. No cause is chained, so a wrapped exception's detail survives only
    // in the text.
    super(detailMessage);
  }
}
