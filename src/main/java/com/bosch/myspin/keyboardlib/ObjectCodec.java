package com.bosch.myspin.keyboardlib;

/**
 * Contains static methods for serializing and deserializing objects.
 */
public class ObjectCodec {

    /**
     * Deserialize some data and write the results to a POJO.
     *
     * @param data A serialized object.
     * @param obj  The POJO to deserialize to.
     * @throws SerializationException If the data cannot be parsed or cannot be assigned to obj.
     */
    public static void deserialize(final byte[] data, final SerializableMessage<?, ?> obj)
            throws SerializationException {

        // Fresh options and decoder on each call, so calls share no state. The decoded data is
        // written into obj in place.
        ProtocolOptions.Factory options = new ProtocolOptions.Factory();
        Decoder decoder = new Decoder(options);
        decoder.deserialize(obj, data);
    }

    /**
     * Serialize some object to a byte array.
     *
     * @param obj The object to serialize.
     * @return {@code obj} serialized.
     * @throws SerializationException If the object could not be serialized.
     */
    public static byte[] serialize(final SerializableMessage<?, ?> obj)
            throws SerializationException {
        // Uses ProtocolOptions, while serializeToString uses FormatOptions.
        ProtocolOptions.Factory options = new ProtocolOptions.Factory();
        return new Encoder(options).serialize(obj);
    }

    /**
     * Serialize some object and returns the result as String.
     *
     * @param obj The object to serialize.
     * @return {@code obj} serialized to a String.
     * @throws SerializationException If the object could not be serialized.
     */
    public static String serializeToString(final SerializableMessage<?, ?> obj)
            throws SerializationException {
        FormatOptions.Factory options = new FormatOptions.Factory();
        return new Encoder(options).serializeToString(obj);
    }

}
