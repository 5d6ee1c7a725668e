/*
 * Connects a channel's reply to its pending request. Success and failure both end in a RequestTask
 * dispatched through the handler, so the request is always finished there and not on the calling
 * thread.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;

/**
 * Takes the answer frame of a queued request from its channel and completes the request on the
 * handler's pool with the payload. An authentication error also goes to the handler.
 */
public class FrameResponseCallback implements ResponseCallback<Frame> {

    private final PendingRequest<ByteBuffer> request;
    private final ProtocolStateHandler handler;

    public FrameResponseCallback(PendingRequest<ByteBuffer> request, ProtocolStateHandler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void onResponse(Frame frame) {
        handler.dispatch(new RequestTask(request, ByteBuffer.wrap(frame.getPayload())));
    }

    @Override
    public void onError(ProtocolException exception) {
        if (exception instanceof CloudAuthException) {
            handler.handleAuthError((CloudAuthException) exception);
        }
        // The request is marked failed before its task is dispatched, so the task finishes it with
        // this exception; auth errors go to the handler as well, not instead.
        request.fail(exception);
        handler.dispatch(new RequestTask(request));
    }
}
