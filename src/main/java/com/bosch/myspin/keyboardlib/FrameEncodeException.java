/*
 * The encode counterpart, with the same two constructors and message format, e.g. "too long
 * [300]".
 */
package com.bosch.myspin.keyboardlib;

import java.util.Arrays;

/**
 * A frame could not be encoded; the details name the frame fields involved.
 */
public class FrameEncodeException extends ProtocolException {

    /**
     * A Throwable second argument selects this constructor, so a cause is never turned into a
     * detail.
     */
    public FrameEncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameEncodeException(String message, Object... details) {
        super(details.length == 0 ? message : message + " " + Arrays.toString(details));
    }
}
