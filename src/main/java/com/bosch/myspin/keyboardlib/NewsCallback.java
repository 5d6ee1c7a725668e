package com.bosch.myspin.keyboardlib;

/**
 * The callback listener used by the {@link NewsFetcher} to notify the callers about the result.
 *
 */
public interface NewsCallback {

    /**
     * Notified when the whole operation has finished.
     *
     * @param status Represents the news status.
     */
    void onFinished(final NewsStatus status);

}
