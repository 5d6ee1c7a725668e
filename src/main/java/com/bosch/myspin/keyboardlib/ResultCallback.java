package com.bosch.myspin.keyboardlib;

/**
 * Callback for an asynchronous operation.
 *
 * @param <T> Return type for onSuccess.
 */
public interface ResultCallback<T> {

    /**
     * Called when an asynchronous operation is finished with an exception.
     *
     * @param exception The thrown exception.
     */
    void onError(Exception exception);

    /**
     * Called when an asynchronous operation is finished with a return value.
     *
     * @param result The returned value.
     */
    void onSuccess(T result);
}
