package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class encodes request frames, decodes and checks the response frames.
 * Frames have multiple identifying fields, most important
 * is the 'code' field. This class is chained behind the {@link SessionHandler}.
 */
public class FrameRequestHandler extends PipelineNode {

    /** message counter shared by all handlers */
    private static AtomicInteger requestIdCounter = new AtomicInteger(0);

    @Override
    public Object process(final Object cmd) throws ProtocolException {
        if (!(cmd instanceof Frame)) {
            throw new ChannelException("Input must be of type frame!");
        }
        Frame requestFrame = (Frame) cmd;
        // The counter is static, so message counts are unique across all handlers in the process.
        // The first value is 1, and after Integer.MAX_VALUE it wraps to negative.
        requestFrame.setMessageCount(requestIdCounter.incrementAndGet());
        // Any code set by the caller is replaced, so every outgoing frame is a request.
        requestFrame.setCode(ResponseCode.SERVICE_REQUEST);
        // The next node must take the encoded ByteBuffer and return the raw response as a
        // ByteBuffer.
        ByteBuffer response = (ByteBuffer) next.process(FrameEncoder.encode(requestFrame));
        Frame responseFrame = FrameDecoder.decode(response);
        checkResponseCode(responseFrame.getCode());
        return responseFrame;
    }

    /**
     * compare the current frame code against known offending codes.
     */
    private void checkResponseCode(final ResponseCode code) throws ProtocolException {
        // SERVICE_RESPONSE and UNAUTHENTICATED pass through. The version codes reach this switch
        // because FrameDecoder returns those frames instead of throwing.
        switch (code) {
            case SERVICE_UNAVAILABLE:
            case MAINTENANCE:
            case INVALID_PAYLOAD:
            case ILLEGAL_CODE:
            case UNAUTHORIZED:
            case SERVICE_REQUEST:
            case UNKNOWN:
            case UNKNOWN_SERVICE_ID:
                throw new ChannelException(code.toString());
            case UNKNOWN_VERSION:
                throw new UnknownVersionException();
            case UNSUPPORTED_VERSION:
                throw new UnsupportedVersionException();
        }
    }
}
