/*
 * Gives the cloud protocol's Thrift structs a shared base that fills the reflective part of the
 * TBase contract with members that all throw UnsupportedOperationException. Subclasses supply
 * their own fields plus read and write. Callers must go through a protocol, TSerializer or
 * TDeserializer, and never through field ids, deepCopy or clear.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;

/**
 * Base of the hand-written Thrift structs of the cloud protocol. They are only read and written
 * through their schemes (TSerializer / TDeserializer); the reflective field access of
 * {@link TBase} is not offered by them.
 */
public abstract class ThriftStruct implements SerializableMessage {

    @Override
    public TFieldIdEnum fieldForId(int fieldId) {
        throw new UnsupportedOperationException("Field access by id is not offered by " + getClass().getSimpleName());
    }

    @Override
    public boolean isSet(TFieldIdEnum field) {
        throw new UnsupportedOperationException("Field access by id is not offered by " + getClass().getSimpleName());
    }

    @Override
    public Object getFieldValue(TFieldIdEnum field) {
        throw new UnsupportedOperationException("Field access by id is not offered by " + getClass().getSimpleName());
    }

    @Override
    public void setFieldValue(TFieldIdEnum field, Object value) {
        throw new UnsupportedOperationException("Field access by id is not offered by " + getClass().getSimpleName());
    }

    /**
     * Subclasses copy through their own copy constructors instead, as TTextI18n and TZonedTime do
     * with a serialize-and-read round trip.
     */
    @Override
    public TBase deepCopy() {
        throw new UnsupportedOperationException("deepCopy is not offered by " + getClass().getSimpleName());
    }

    /**
     * To start over, a caller creates a new instance, since clearing in place throws.
     */
    @Override
    public void clear() {
        throw new UnsupportedOperationException("clear is not offered by " + getClass().getSimpleName());
    }
}
