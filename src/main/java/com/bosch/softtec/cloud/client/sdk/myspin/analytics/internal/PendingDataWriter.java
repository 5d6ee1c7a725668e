package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import com.bosch.myspin.keyboardlib.ResponseListener;
import com.bosch.myspin.keyboardlib.SerializationException;
import com.bosch.myspin.keyboardlib.Serializer;
import com.bosch.myspin.keyboardlib.ErrorEvent;

import java.nio.ByteBuffer;

/**
 * Serializes pending data and forwards the response or error to the {@link EventSink}.
 */
public class PendingDataWriter implements ResponseListener<ByteBuffer> {

    private final EventSink sink;
    private final byte[] payload;
    /**
     * Provides the event ids passed to the sink
     */
    private PendingAnalyticsData pendingData;

    /**
     * Creates a new instance
     *
     * @param eventsWriter the sink receiving the result
     * @param data the data to serialize
     * @throws SerializationException if data could not be serialized
     */
    public PendingDataWriter(final EventSink eventsWriter, final PendingAnalyticsData data)
            throws SerializationException {
        this.sink = eventsWriter;
        this.pendingData = data;
        // Serializing in the constructor makes a failure surface before any upload starts. The
        // payload is built only once.
        this.payload = Serializer.serialize(data.getData());
    }

    /**
     * @return the serialized data
     */
    public byte[] getPayload() {
        return payload;
    }


    @Override
    public void onResponse(final ByteBuffer data) {
        // Both outcomes pass the event ids on, so the sink can match the result to the stored
        // events.
        sink.writeToBuffer(data, pendingData.getEventIds());
    }

    @Override
    public void onError(ErrorEvent resultCode) {
        sink.writeToStream(resultCode, pendingData.getEventIds());
    }
}
