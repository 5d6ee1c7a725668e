/*
 * Holds the header fields and the session and payload bytes of one protocol frame, compares frames
 * by value, and works out from a frame's first bytes how many bytes the whole frame takes on the
 * wire. readFrameLength follows the header layout: a 4-byte version, a 2-byte code at offset 4,
 * and in full frames two 4-byte lengths at offsets 8 and 12 of a 22-byte header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public class Frame implements Serializable {

    /** 4 bytes, major: version / 1000, minor: version % 1000 */
    private int version;
    /** 2 bytes, request or response code */
    private ResponseCode code;
    /** 2 bytes, session state */
    private SessionCode sessionCode;
    /** serialized data that holds information about sessions */
    private byte[] sessionData;
    /** 2 bytes, type of payload */
    private PayloadType payloadType;
    /** 4 bytes, request id */
    private int messageCount;
    /** arbitrary length of bytes */
    private byte[] payload = new byte[0];

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Splits the number without zero padding, so 3012 prints as 3.12 and 3120 as 3.120.
     */
    public String getVersionString() {
        return (version / 1000) + "." + (version % 1000);
    }

    public ResponseCode getCode() {
        return code;
    }

    public void setCode(ResponseCode code) {
        this.code = code;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getSessionData() {
        return sessionData;
    }

    public void setSessionData(byte[] sessionData) {
        this.sessionData = sessionData;
    }

    public SessionCode getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(SessionCode sessionCode) {
        this.sessionCode = sessionCode;
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(PayloadType payloadType) {
        this.payloadType = payloadType;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[")
                .append("v: ").append(version).append(" | ")
                .append("mc: ").append(messageCount).append(" | ")
                .append("c: ").append(code).append(" | ")
                .append("sc: ").append(sessionCode).append("(").append(sessionData == null ? null : sessionData.length+" bytes").append(") | ")
                .append("pl: ").append(payloadType).append("(").append(payload != null ? payload.length+" bytes" : null).append(")")
                .append("]")
                .toString();
    }

    /**
     * Arrays are compared by content, so frames with distinct but equal byte arrays are equal;
     * enums are compared by identity.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        if (another == null || getClass() != another.getClass()) return false;
        Frame other = (Frame) another;
        return code == other.code &&
                messageCount == other.messageCount &&
                Arrays.equals(payload, other.payload) &&
                payloadType == other.payloadType &&
                sessionCode == other.sessionCode &&
                Arrays.equals(sessionData, other.sessionData) &&
                version == other.version;
    }

    @Override
    public int hashCode() {
        // Hashes the arrays by content, matching equals, so equal frames give equal hash codes.
        return Objects.hash(code, messageCount, Arrays.hashCode(payload), payloadType, sessionCode,
                Arrays.hashCode(sessionData), version);
    }

    public static int readFrameLength(byte[] initialBytes) {
            int result = Integer.MAX_VALUE; // marks a length that cannot be determined yet
            // Fewer than 6 bytes cannot hold the code, so the result stays unknown.
            if (initialBytes.length >= 6) {

                // Reads bytes 4 and 5 big-endian, the ByteBuffer default.
                ResponseCode code = ResponseCode.fromCode(ByteBuffer.wrap(initialBytes).getShort(4));

                // Version-error frames carry only the version and code, 6 bytes in all.
                if (code == ResponseCode.UNKNOWN_VERSION || code == ResponseCode.UNSUPPORTED_VERSION) {
                    result = 6;
                } else if (initialBytes.length >= 22) {
                    // This view starts at offset 8; its two reads take bytes 8 to 11 and 12 to 15.
                    ByteBuffer buffer = ByteBuffer.wrap(initialBytes, 8, 8);
                    int sessionLength = buffer.getInt();
                    int payloadLength = buffer.getInt();
                    if (sessionLength < 0 || payloadLength < 0) {
                        throw new IllegalArgumentException("Invalid frame length in header");
                    }
                    // Adds in long so huge lengths cannot overflow int, then caps at 10000000;
                    // e.g. session 40 and payload 100 give 162.
                    result = (int) Math.min((long) sessionLength + payloadLength + 22, 10000000L);
                }
            }
            return result;
    }
}
