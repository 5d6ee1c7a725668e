package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Exception thrown when operating with whitelists.
 */
public class WhitelistException extends IOException {
    /**
     * Initialises an instance of this class.
     *
     * @param message the exception's message
     */
    public WhitelistException(final String message) {
        super(message);
    }
}
