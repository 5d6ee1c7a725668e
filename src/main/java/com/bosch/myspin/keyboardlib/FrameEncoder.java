package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * <p>Encodes a top-level frame for sending it over to the wire. It is separated from the channel
 * processing.</p>
 */
public class FrameEncoder {
	static private final Logger log = LoggerFactory.getLogger("FrameEncoder");

	/**
	 * <p>Encodes a frame for sending it over the wire. The frame's version is set to 3000 and the
	 * frame is transformed to a {@link java.nio.ByteBuffer} and returned. </p>
	 * 
	 * @param frame Frame to encode.
	 * @return Serialized frame as byte buffer.
	 * @throws FrameEncodeException If the frame lacks a required field.
	 */
	public static ByteBuffer encode(final Frame frame) throws FrameEncodeException {
		// Overwrites any version the caller set, which mutates the caller's frame.
		frame.setVersion(3000);
		validateFrame(frame);

		// A null payload is encoded as length 0. Session data needs no null check because
		// validateFrame rejects null or empty.
		int payloadLength = frame.getPayload() != null ? frame.getPayload().length : 0;
		int sessionDataLength = frame.getSessionData().length;
		// The 22-byte header plus both bodies. For example, 30 bytes of session data and no
		// payload give 52.
		ByteBuffer res = ByteBuffer.allocate(22 + sessionDataLength + payloadLength);

		// This field order must match FrameDecoder.decode and the offsets in
		// Frame.readFrameLength.
		res.putInt(frame.getVersion());
		res.putShort(frame.getCode().getCode());
		res.putShort(frame.getSessionCode().getCode());
		res.putInt(sessionDataLength);
		res.putInt(payloadLength);
		res.putShort(frame.getPayloadType().getCode());
		res.putInt(frame.getMessageCount());
		if (sessionDataLength > 0) {
			res.put(frame.getSessionData());
		}
		if (payloadLength > 0) {
			res.put(frame.getPayload());
		}
		((Buffer) res).rewind();
		return res;
	}

	/**
	 * The checks run in order and the first failure is thrown. Because empty session data is
	 * refused, every encoded frame carries session data.
	 */
	private static void validateFrame(final Frame frame) throws FrameEncodeException {
		if (frame.getCode() == null || frame.getCode() == ResponseCode.UNKNOWN) {
			throw new FrameEncodeException("Frame code cannot be null or UNKNOWN",
					frame.getVersionString(), frame.getCode());
		} else if (frame.getSessionCode() == null || frame.getSessionCode() == SessionCode.UNKNOWN) {
			throw new FrameEncodeException("Frame session code cannot be null or UNKNOWN",
					frame.getVersionString(), frame.getCode(), frame.getSessionCode());
		} else if (frame.getPayloadType() == null || frame.getPayloadType() == PayloadType.UNKNOWN) {
			throw new FrameEncodeException("Frame payload type cannot be null or UNKNOWN because payload has content",
					frame.getVersionString(), frame.getCode(), frame.getSessionCode(), frame.getPayloadType());
		} else if (frame.getSessionData() == null || frame.getSessionData().length == 0) {
			throw new FrameEncodeException("Frame session payload cannot be empty");
		}
	}

}
