package com.bosch.myspin.keyboardlib;

/**
 * Defines an asynchronous callback used as a response handler.
 */
public interface ResponseCallback<ResponseType> {
    /**
     * Called with the response; protocol failures go to onError.
     */
    void onResponse(ResponseType buffer);

    void onError(ProtocolException exception);
}
