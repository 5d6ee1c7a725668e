/*
 * Prefixed request that uses its topic as the header and always reports the THRIFT_009 payload
 * type.
 */
package com.bosch.myspin.keyboardlib;

public class ThriftRequest extends PrefixedRequest {

    public ThriftRequest(byte[] body, String topic) {
        super(body, topic);
    }

    @Override
    public PayloadType getProtocol() {
        return PayloadType.THRIFT_009;
    }
}
