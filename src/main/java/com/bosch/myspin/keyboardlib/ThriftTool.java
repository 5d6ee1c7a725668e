/*
 * Gathers static shortcuts for the whitelist code. Each hands its work straight to
 * ThriftSerializer or ObjectCodec and keeps no state. The binary methods fill a message the caller
 * passes in, or return bytes. Thrift errors reach the caller as TException.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;

/**
 * Conversions of the whitelist's Thrift messages: binary for the wire, simple JSON for the
 * stored whitelist files (read back by {@link WhitelistParser}).
 */
public class ThriftTool {

    /**
     * The message is filled in place, so the caller creates the empty instance first.
     */
    public static void deserialize(final byte[] data, final TBase<?, ?> message) throws TException {
        ThriftSerializer.deserialize(data, message);
    }

    public static void deserializeResponse(final byte[] data, final TFileResponse response) throws TException {
        ThriftSerializer.deserialize(data, response);
    }

    public static byte[] fetchBytes(final TBase<?, ?> request) throws TException {
        return ThriftSerializer.serialize(request);
    }

    /**
     * Yields text rather than bytes, for storing the whitelist as a file.
     */
    public static String serializeWhitelist(final WhitelistResponse whitelist) throws TException {
        return ObjectCodec.serializeToString(whitelist);
    }
}
