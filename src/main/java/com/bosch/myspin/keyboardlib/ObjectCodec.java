package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TSimpleJSONProtocol;

import org.apache.thrift.TException;

/**
 * Contains static methods for serializing and deserializing objects.
 */
public class ObjectCodec {

    /**
     * Deserialize some data and write the results to a POJO.
     *
     * @param data A serialized object.
     * @param obj  The POJO to deserialize to.
     * @throws TException If the data cannot be parsed or cannot be assigned to obj.
     */
    public static void deserialize(final byte[] data, final SerializableMessage<?, ?> obj)
            throws TException {

        // Fresh options and decoder on each call, so calls share no state. The decoded data is
        // written into obj in place.
        TBinaryProtocol.Factory options = new TBinaryProtocol.Factory();
        TDeserializer decoder = new TDeserializer(options);
        decoder.deserialize(obj, data);
    }

    /**
     * Serialize some object to a byte array.
     *
     * @param obj The object to serialize.
     * @return {@code obj} serialized.
     * @throws TException If the object could not be serialized.
     */
    public static byte[] serialize(final SerializableMessage<?, ?> obj)
            throws TException {
        // Uses ProtocolOptions, while serializeToString uses FormatOptions.
        TBinaryProtocol.Factory options = new TBinaryProtocol.Factory();
        return new TSerializer(options).serialize(obj);
    }

    /**
     * Serialize some object and returns the result as String.
     *
     * @param obj The object to serialize.
     * @return {@code obj} serialized to a String.
     * @throws TException If the object could not be serialized.
     */
    public static String serializeToString(final SerializableMessage<?, ?> obj)
            throws TException {
        TSimpleJSONProtocol.Factory options = new TSimpleJSONProtocol.Factory();
        return new TSerializer(options).toString(obj);
    }

}
