package com.bosch.myspin.keyboardlib;

/**
 * Listener registered at the {@link ErrorReporter}.
 */
public interface ErrorListener {
}
