/*
 * Carries a decode failure either with a cause or with a message plus details.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Arrays;

/**
 * Bytes from the wire do not form a valid frame; the details name the frame fields involved.
 */
public class FrameDecodeException extends ProtocolException {

    public FrameDecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameDecodeException(String message, Object... details) {
        // ("bad length", 7) gives "bad length [7]"; with no details the text stays as given.
        super(details.length == 0 ? message : message + " " + Arrays.toString(details));
    }
}
