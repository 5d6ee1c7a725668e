/*
 * Holds a long timestamp and an int offset as a Thrift struct. A BitSet records which of them was
 * given, because the primitive fields cannot be null. The setters and read mark bits 1 and 2, the
 * same numbers as the field ids, and write emits only marked fields. validate checks nothing, so
 * both fields are optional. Equality, hashing and ordering compare the toString form, which prints
 * the raw values and not the set bits.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TZonedTime of the cloud protocol: a point in time with the UTC offset of its zone.
 */
public class TZonedTime extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TZonedTime");
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 1);
    private static final TField OFFSET_FIELD_DESC = new TField("offset", TType.I32, (short) 2);

    public long timestamp;
    public int offset;
    /**
     * The bit index equals the field id. Assigning the public fields directly leaves the bits
     * clear, so write then omits those fields.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    public TZonedTime() {
    }

    /**
     * Only field 1 is marked, so write leaves the offset out.
     */
    public TZonedTime(long timestamp) {
        setTimestamp(timestamp);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public TZonedTime(TZonedTime other) {
        // The round trip keeps the set bits: only marked fields are written, and read marks each
        // field as it arrives.
        try {
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TZonedTime setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        isSet.set(1);
        return this;
    }

    public boolean isSetTimestamp() {
        return isSet.get(1);
    }

    public int getOffset() {
        return offset;
    }

    public TZonedTime setOffset(int offset) {
        this.offset = offset;
        isSet.set(2);
        return this;
    }

    public boolean isSetOffset() {
        return isSet.get(2);
    }

    public void validate() throws TException {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A wrong wire type is skipped and the bit stays clear, so the field counts as
                    // unset.
                    if (field.type == TType.I64) {
                        timestamp = iprot.readI64();
                        isSet.set(1);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        offset = iprot.readI32();
                        isSet.set(2);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // The set bit decides this, not the value: a timestamp of 0 set through setTimestamp is
        // written, while an unmarked timestamp is not.
        if (isSetTimestamp()) {
            oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oprot.writeI64(timestamp);
            oprot.writeFieldEnd();
        }
        if (isSetOffset()) {
            oprot.writeFieldBegin(OFFSET_FIELD_DESC);
            oprot.writeI32(offset);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // The set bits are not compared. An instance with the offset unset and one with the offset
        // set to 0 print alike and are equal.
        return that instanceof TZonedTime && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Ordering is on the printed strings, character by character. For example, "timestamp:10"
        // sorts before "timestamp:9".
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TZonedTime(" + "timestamp:" + timestamp + ", " + "offset:" + offset + ")";
    }
}
