/*
 * Thrift struct naming the whitelist wanted, with request information and the time of the last
 * update the caller holds; all three fields are optional. read decodes fields by id from a
 * TProtocol, skipping unknown ids and mismatched types. write sends only the fields that are set
 * and ends with STOP. validate checks nothing, so any combination of fields encodes. Equality,
 * hashing and ordering compare the toString text.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TWhitelistRequest of the cloud protocol: the whitelist wanted and the time of the copy held.
 */
public class WhitelistRequest extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TWhitelistRequest");
    /**
     * Ids 1 to 3 must match the cases in read and the other end's schema.
     */
    private static final TField REQUEST_INFO_FIELD_DESC = new TField("requestInfo", TType.STRUCT, (short) 1);
    private static final TField WHITELIST_NAME_FIELD_DESC = new TField("whitelistName", TType.STRING, (short) 2);
    private static final TField LAST_UPDATED_FIELD_DESC = new TField("lastUpdated", TType.I64, (short) 3);

    public RequestInformation2 requestInfo;
    public String whitelistName;
    public long lastUpdated;
    /**
     * Tracks whether the primitive lastUpdated was set, using bit 3, the field's id.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    public WhitelistRequest() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public WhitelistRequest(WhitelistRequest other) {
        try {
            // With no required fields, the write in this copy never fails validation; a TException
            // from the protocol still becomes an IllegalArgumentException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public RequestInformation2 getRequestInfo() {
        return requestInfo;
    }

    /**
     * A null requestInfo counts as unset and is left out by write.
     */
    public WhitelistRequest setRequestInfo(RequestInformation2 requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public boolean isSetRequestInfo() {
        return requestInfo != null;
    }

    public String getWhitelistName() {
        return whitelistName;
    }

    public WhitelistRequest setWhitelistName(String whitelistName) {
        this.whitelistName = whitelistName;
        return this;
    }

    public boolean isSetWhitelistName() {
        return whitelistName != null;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public WhitelistRequest setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
        // Marks the field even for 0, so an explicit 0 is sent while the unset default is not.
        isSet.set(3);
        return this;
    }

    public boolean isSetLastUpdated() {
        return isSet.get(3);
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
                    if (field.type == TType.STRUCT) {
                        // Builds a new RequestInformation2 every time and lets it read the nested
                        // struct.
                        requestInfo = new RequestInformation2();
                        requestInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        whitelistName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        // Marks the field as set only when the type is I64; a field of another
                        // type is skipped and leaves the value as it was.
                        lastUpdated = iprot.readI64();
                        isSet.set(3);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Skipping unknown ids lets the struct read data from senders with more
                    // fields.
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
        // For example, with only whitelistName set, write emits field 2 and then STOP.
        if (isSetRequestInfo()) {
            oprot.writeFieldBegin(REQUEST_INFO_FIELD_DESC);
            requestInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetWhitelistName()) {
            oprot.writeFieldBegin(WHITELIST_NAME_FIELD_DESC);
            oprot.writeString(whitelistName);
            oprot.writeFieldEnd();
        }
        if (isSetLastUpdated()) {
            oprot.writeFieldBegin(LAST_UPDATED_FIELD_DESC);
            oprot.writeI64(lastUpdated);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // toString leaves out the set bit, so an unset lastUpdated and a lastUpdated set to 0
        // compare equal.
        return that instanceof WhitelistRequest && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Orders by the toString text; String.valueOf makes a null argument compare as "null".
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TWhitelistRequest(" + "requestInfo:" + requestInfo + ", " + "whitelistName:" + whitelistName + ", " + "lastUpdated:" + lastUpdated + ")";
    }
}
