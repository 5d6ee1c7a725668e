/*
 * Abstract checked base exception of the keyboard library, carrying a message and optionally a
 * cause.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Base Class for Exceptions inside Keyboard-Lib
 */
public abstract class KeyboardLibException extends Exception {

    public KeyboardLibException(String string) {
        super(string);
    }

    public KeyboardLibException(String string, Throwable throwable) {
        super(string, throwable);
    }

}
