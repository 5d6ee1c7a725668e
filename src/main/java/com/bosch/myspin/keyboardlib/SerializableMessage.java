package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;

/**
 * A Thrift message of the cloud protocol: a {@link TBase} that the codecs read and write.
 */
public interface SerializableMessage<T, F> extends TBase {
}
