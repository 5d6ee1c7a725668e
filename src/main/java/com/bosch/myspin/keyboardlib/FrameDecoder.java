package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>Decodes a top-level frame from the wire. It is separated from the channel processing.</p>
 */
public class FrameDecoder {
    static private final Logger log = LoggerFactory.getLogger("FrameDecoder");

    /**
     * Bytes are read from wire as a {@link java.nio.ByteBuffer} and this method decodes this
     * buffer into a payload frame. The decoder extract parts of the frame specification from the buffer.
     *
     * @param buffer Byte buffer to read frame from.
     * @return The decoded frame, never <code>null</code>
     * @throws FrameDecodeException If the buffer does not hold a valid protocol frame.
     */
    public static Frame decode(final ByteBuffer buffer) throws FrameDecodeException {
        // Reads from the buffer's current position in the buffer's byte order and advances the
        // position.
        try {
            Frame frame = new Frame();

            frame.setVersion(buffer.getInt());
            frame.setCode(ResponseCode.fromCode(buffer.getShort()));

            // An unknown code ends decoding before the rest of the header is read.
            if (frame.getCode() == ResponseCode.UNKNOWN) {
                throw new FrameDecodeException("Unknown code", frame.getVersionString(), frame.getCode());
            } else if (validateVersion(frame)){
                frame.setSessionCode(SessionCode.fromCode(buffer.getShort()));
                int sessionLength = buffer.getInt();
                int payloadLength = buffer.getInt();
                frame.setPayloadType(PayloadType.fromCode(buffer.getShort()));
                frame.setMessageCount(buffer.getInt());

                // Both checks run before any array is allocated from the lengths.
                if (sessionLength < 0 || payloadLength < 0) {
                    throw new FrameDecodeException("Negative session or payload length in frame header");
                }
                // The sum is taken as long so that two large lengths cannot wrap to a negative int
                // and pass the check.
                if ((long) sessionLength + (long) payloadLength > buffer.remaining()) {
                    throw new FrameDecodeException("Not enough bytes remaining in buffer to decode full frame");
                }
                frame.setSessionData(new byte[sessionLength]);
                frame.setPayload(new byte[payloadLength]);

                buffer.get(frame.getSessionData());
                buffer.get(frame.getPayload());
            }

            return frame;
        } catch (BufferUnderflowException ex) {
            // Underflow anywhere in the header is reported like a short body.
            throw new FrameDecodeException("Not enough bytes remaining in buffer to decode full frame");
        }
    }

    /**
     * Validate version of frame's header
     * @param frame parsed frame to validate version of
     * @return true if frame contains a supported major version
     */
    private static boolean validateVersion(final Frame frame){
        // A version error code fails validation even when the major version is 3.
        boolean isSupported = true;
        if(!isSupportedMajor(frame.getVersion()) ||
                frame.getCode() == ResponseCode.UNSUPPORTED_VERSION ||
                frame.getCode() == ResponseCode.UNKNOWN_VERSION){
            isSupported = false;
            log.error("Major version ({}) of the received frame is unsupported (server response code: {})!",
                    frame.getVersionString(), frame.getCode().toString());
        }
        return isSupported;
    }

    /**
     * Checks whether the specified protocol major version is currently supported by this library.
     *
     * @param version The frame's protocol version to check
     * @return <code>true</code> if this version is currently supported, <code>false</code> otherwise
     */
    private static boolean isSupportedMajor(final int version){
        // to support versions 3.000 up to 3.999
        return ((version / 1000) == 3);
    }

}
