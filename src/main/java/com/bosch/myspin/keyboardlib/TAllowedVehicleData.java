/*
 * Holds a key and an urgent flag with a presence bit for each, and reads and writes them as Thrift
 * fields 1 and 2, sending only the fields that were set. Setters, the two-argument constructor and
 * read set the bits. equals, hashCode and compareTo all go through toString, so they see the
 * values but not their presence.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TAllowedVehicleData of the cloud protocol: a vehicle data key an app may receive.
 */
public class TAllowedVehicleData extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TAllowedVehicleData");
    private static final TField KEY_FIELD_DESC = new TField("key", TType.I64, (short) 1);
    private static final TField URGENT_FIELD_DESC = new TField("urgent", TType.BOOL, (short) 2);

    public long key;
    public boolean urgent;
    /**
     * Bits 1 and 2 follow the field ids of key and urgent; bit 0 is never used.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    /**
     * Leaves both fields unset, so write emits an empty struct until a setter is called.
     */
    public TAllowedVehicleData() {
    }

    public TAllowedVehicleData(long key, boolean urgent) {
        setKey(key);
        setUrgent(urgent);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public TAllowedVehicleData(TAllowedVehicleData other) {
        try {
            // The serialized form carries only set fields, and read marks what it reads as set, so
            // the copy has the same presence bits as other.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public long getKey() {
        return key;
    }

    public TAllowedVehicleData setKey(long key) {
        this.key = key;
        isSet.set(1);
        return this;
    }

    public boolean isSetKey() {
        return isSet.get(1);
    }

    public boolean isUrgent() {
        return urgent;
    }

    public TAllowedVehicleData setUrgent(boolean urgent) {
        this.urgent = urgent;
        isSet.set(2);
        return this;
    }

    public boolean isSetUrgent() {
        return isSet.get(2);
    }

    /**
     * No field is required, so any combination of set fields passes.
     */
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
                    // A field with the right id but another type is skipped and stays unset.
                    if (field.type == TType.I64) {
                        key = iprot.readI64();
                        isSet.set(1);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        urgent = iprot.readBool();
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
        if (isSetKey()) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeI64(key);
            oprot.writeFieldEnd();
        }
        if (isSetUrgent()) {
            oprot.writeFieldBegin(URGENT_FIELD_DESC);
            oprot.writeBool(urgent);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Two instances that differ only in presence compare equal, since toString prints key and
        // urgent whether set or not. A new instance and one given setKey(0) both print key:0.
        return that instanceof TAllowedVehicleData && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // This is string order, not numeric order: key 10 sorts before key 9 because the character
        // 1 precedes 9.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TAllowedVehicleData(" + "key:" + key + ", " + "urgent:" + urgent + ")";
    }
}
