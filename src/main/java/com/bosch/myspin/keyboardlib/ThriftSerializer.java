package com.bosch.myspin.keyboardlib;

/**
 * Every call builds a new encoder or decoder from a new options builder; nothing is shared between
 * calls.
 */
public class ThriftSerializer {

    public static void deserialize(byte[] data, SerializableMessage<?, ?> msg) throws SerializationException {
        Decoder decoder = new Decoder(new ProtocolOptions.Builder());
        decoder.decode(msg, data);
    }

    public static byte[] serialize(SerializableMessage<?, ?> msg) throws SerializationException {
        Encoder encoder = new Encoder(new ProtocolOptions.Builder());
        return encoder.encode(msg);
    }
}
