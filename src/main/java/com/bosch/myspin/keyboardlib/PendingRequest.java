/*
 * Pairs an outgoing frame with the callback that will receive its answer; fail records a
 * ProtocolException that RequestTask later checks to choose onError over onResponse.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A frame waiting to be sent, with the callback that gets its answer and the failure, if any.
 */
public class PendingRequest<T> {

    private final Frame frame;
    private final ResponseCallback<T> callback;
    /**
     * Volatile, so a value set by fail on one thread is visible to getFailure on another.
     */
    private volatile ProtocolException failure;

    public PendingRequest(Frame frame, ResponseCallback<T> callback) {
        this.frame = frame;
        this.callback = callback;
    }

    public Frame getFrame() {
        return frame;
    }

    public Frame getRequest() {
        return frame;
    }

    public ResponseCallback<T> getCallback() {
        return callback;
    }

    public void fail(ProtocolException failure) {
        this.failure = failure;
    }

    public ProtocolException getFailure() {
        return failure;
    }
}
