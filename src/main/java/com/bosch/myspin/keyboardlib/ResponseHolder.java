/*
 * Lets a caller wait on an asynchronous request: whichever callback fires first stores its value
 * and opens the latch, and getResult waits on that latch.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Callback of a blocking send: holds the answer or the error until the caller takes it.
 */
public class ResponseHolder implements ResponseCallback<ByteBuffer> {

    /**
     * Count of 1: the first onResponse or onError opens it, and any later call only overwrites
     * result.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    @Override
    public void onResponse(ByteBuffer buffer) {
        result = buffer;
        done.countDown();
    }

    @Override
    public void onError(ProtocolException exception) {
        result = exception;
        done.countDown();
    }

    /**
     * Blocks until the answer arrives; returns the ByteBuffer or the ProtocolException.
     */
    public Object getResult() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the InterruptedException cleared, so code up the
            // stack still sees it.
            Thread.currentThread().interrupt();
            return new ChannelException(e);
        }
        return result;
    }
}
