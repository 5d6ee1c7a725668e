package com.bosch.myspin.keyboardlib;

/**
 * An {@link ErrorListener} that logs the reported errors as events.
 */
public interface ErrorEventLogger extends ErrorListener {
}
