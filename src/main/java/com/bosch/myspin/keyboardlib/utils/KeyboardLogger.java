/*
 * Declares four log levels, each with a form that takes only a message and a form that also takes
 * a Throwable.
 */
package com.bosch.myspin.keyboardlib.utils;

/**
 * Logger the keyboard library writes its output through.
 */
public interface KeyboardLogger {

    void logDebug(String message);

    void logInfo(String message);

    void logWarning(String message);

    void logError(String message);

    void logDebug(String message, Throwable tr);

    void logInfo(String message, Throwable tr);

    void logWarning(String message, Throwable tr);

    void logError(String message, Throwable tr);
}
