/*
 * Converts Thrift objects to and from byte arrays with the binary protocol and creates a new
 * serializer or deserializer on each call; deserialize fills the given object in place, and Thrift
 * errors surface as TException.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

import org.apache.thrift.TException;

public class ThriftSerializer {

    public static void deserialize(byte[] data, TBase<?, ?> msg) throws TException {
        TDeserializer decoder = new TDeserializer(new TBinaryProtocol.Factory());
        decoder.deserialize(msg, data);
    }

    public static byte[] serialize(TBase<?, ?> msg) throws TException {
        TSerializer encoder = new TSerializer(new TBinaryProtocol.Factory());
        return encoder.serialize(msg);
    }
}
