package com.bosch.myspin.serversdk;

/**
 * An exception class indicating an error within the SDK.
 */
public class SdkException extends Exception {

    /**
     * Constructs an exception with the given message.
     * 
     * @param detailMessage the message
     */
    public SdkException(final String detailMessage) {
        // Message only; this checked exception carries no cause.
        super(detailMessage);
    }

}
