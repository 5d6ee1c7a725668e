package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import com.bosch.myspin.keyboardlib.ProtocolException;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * Callback interface for uploading pending data and handling its response or error
 */
public interface EventSink {

    /**
     * Uploads pending data
     *
     * @param pendingData the data to upload
     */
    void upload(PendingAnalyticsData pendingData);

    /**
     * Handles the response received for the given ids
     *
     * @param receivedData buffered data containing the response data
     * @param ids          the ids which are associated with the received data
     */
    void writeToBuffer(ByteBuffer receivedData, Set<Long> ids);

    /**
     * Handles an error for the given ids
     *
     * @param event the error event
     * @param data  the ids associated to the error
     */
    void writeToStream(ProtocolException event, Set<Long> data);
}
