/*
 * Holds a required address string and two integer fields, port and ttl, and reads and writes them
 * field-tagged on a Thrift protocol. Reading fills the fields in place and then calls validate;
 * writing calls validate before it emits anything. Equality and hashing use all three fields,
 * while ordering compares the text from toString.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TProvider: the provider host a gateway routes a client to, and how long (in
 * seconds) that answer stays valid.
 */
public class TProvider extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TProvider");
    private static final TField ADDRESS_FIELD_DESC = new TField("address", TType.STRING, (short) 1);
    private static final TField PORT_FIELD_DESC = new TField("port", TType.I32, (short) 2);
    private static final TField TTL_FIELD_DESC = new TField("ttl", TType.I32, (short) 3);

    /**
     * Only address can be null; port and ttl default to 0 and have no presence tracking.
     */
    public String address;
    public int port;
    public int ttl;

    public String getAddress() {
        return address;
    }

    /**
     * The setters return this so calls can be chained, as in new
     * TProvider().setAddress(a).setPort(p).
     */
    public TProvider setAddress(String address) {
        this.address = address;
        return this;
    }

    public int getPort() {
        return port;
    }

    public TProvider setPort(int port) {
        this.port = port;
        return this;
    }

    public int getTtl() {
        return ttl;
    }

    public TProvider setTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    /**
     * Two null addresses count as equal here, though validate rejects a null address on read and
     * write.
     */
    public boolean deepEquals(TProvider that) {
        return that != null && port == that.port && ttl == that.ttl
                && (address == null ? that.address == null : address.equals(that.address));
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof TProvider && deepEquals((TProvider) that);
    }

    @Override
    public int hashCode() {
        // Port and ttl are boxed into the array, so structs equal under deepEquals always hash
        // alike.
        return java.util.Arrays.hashCode(new Object[]{address, port, ttl});
    }

    @Override
    public int compareTo(Object other) {
        // String.valueOf turns a null argument into "null" instead of throwing.
        return toString().compareTo(String.valueOf(other));
    }

    public void validate() throws TException {
        if (address == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'address' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields missing from the input keep their previous values, so a reused instance can mix
        // an old port or ttl with new data.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field with the right id but the wrong wire type is skipped, and the old
                    // value stays.
                    if (field.type == TType.STRING) address = iprot.readString(); else TProtocolUtil.skip(iprot, field.type);
                    break;
                case 2:
                    if (field.type == TType.I32) port = iprot.readI32(); else TProtocolUtil.skip(iprot, field.type);
                    break;
                case 3:
                    if (field.type == TType.I32) ttl = iprot.readI32(); else TProtocolUtil.skip(iprot, field.type);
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
        oprot.writeFieldBegin(ADDRESS_FIELD_DESC);
        oprot.writeString(address);
        oprot.writeFieldEnd();
        // Port and ttl are always written, including a value of 0; only address is checked before
        // writing.
        oprot.writeFieldBegin(PORT_FIELD_DESC);
        oprot.writeI32(port);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(TTL_FIELD_DESC);
        oprot.writeI32(ttl);
        oprot.writeFieldEnd();
        // The stop marker is what ends the reader's loop on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "TProvider(address:" + address + ", port:" + port + ", ttl:" + ttl + ")";
    }
}
