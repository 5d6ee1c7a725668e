package com.bosch.myspin.keyboardlib;

import java.util.List;

/**
 * The fetcher for news messages.
 *
 */
public interface NewsFetcher extends LiveService {

    /**
     * Sends the news request and schedules the processing. This is an asynchronous operation. The {@link NewsCallback#onFinished(NewsStatus)} method
     * will be used to notify the caller about the result.
     *
     * @param callback News callback.
     * @param requestParameters Parameters for the request. Its map also receives the region and the launcher app id.
     * @throws IllegalStateException if the service was not started.
     */
    void startFetch(NewsCallback callback, RequestParameters requestParameters) throws IllegalStateException;

    /**
     * Fetch the available news messages from the local database.
     *
     * @return A list of all persisted news messages, which have their content downloaded completely. Can be an empty list, if there are no messages.
     * @throws IllegalStateException if the service was not started.
     */
    List<NewsMessage> fetchMessages() throws IllegalStateException;
}
