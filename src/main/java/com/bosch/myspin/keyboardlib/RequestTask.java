/*
 * Runnable that delivers the outcome of one PendingRequest: if a failure was recorded, run calls
 * onError with it, otherwise onResponse with the stored buffer.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;

/**
 * Completes a request on the outbound pool: its callback gets the failure or the answer.
 */
public class RequestTask implements Runnable {

    private final PendingRequest<ByteBuffer> pending;
    private final ByteBuffer response;

    public RequestTask(PendingRequest<ByteBuffer> pending) {
        // response is null here, so run passes null to onResponse unless a failure was set.
        this(pending, null);
    }

    public RequestTask(PendingRequest<ByteBuffer> pending, ByteBuffer response) {
        this.pending = pending;
        this.response = response;
    }

    public PendingRequest<ByteBuffer> getPending() {
        return pending;
    }

    @Override
    public void run() {
        if (pending.getFailure() != null) {
            pending.getCallback().onError(pending.getFailure());
        } else {
            pending.getCallback().onResponse(response);
        }
    }
}
