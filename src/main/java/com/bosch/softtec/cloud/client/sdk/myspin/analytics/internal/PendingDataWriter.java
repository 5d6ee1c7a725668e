package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import org.apache.thrift.TException;

import com.bosch.myspin.keyboardlib.ThriftSerializer;
import com.bosch.myspin.keyboardlib.ResponseCallback;
import com.bosch.myspin.keyboardlib.ProtocolException;

import java.nio.ByteBuffer;

/**
 * Serializes pending data and forwards the response or error to the {@link EventSink}.
 */
public class PendingDataWriter implements ResponseCallback<ByteBuffer> {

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
     * @throws TException if data could not be serialized
     */
    public PendingDataWriter(final EventSink eventsWriter, final PendingAnalyticsData data)
            throws TException {
        this.sink = eventsWriter;
        this.pendingData = data;
        // Serializing in the constructor makes a failure surface before any upload starts. The
        // payload is built only once.
        this.payload = ThriftSerializer.serialize(data.getData());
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
    public void onError(ProtocolException resultCode) {
        sink.writeToStream(resultCode, pendingData.getEventIds());
    }
}
