/*
 * Unchecked, so layout code can throw it without declaring it.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Thrown when a layout or its resources do not fit together.
 */
public class IllegalLayoutException extends RuntimeException {

    public IllegalLayoutException(String message) {
        super(message);
    }
}
