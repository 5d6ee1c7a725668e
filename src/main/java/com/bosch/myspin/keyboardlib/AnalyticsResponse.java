/*
 * Holds the two optional sub-structs of an analytics upload answer and moves them over a Thrift
 * protocol. read loops over fields until STOP, keeping ids 1 and 2 and skipping everything else,
 * and write emits only the non-null fields. Equality, hashing and ordering all go through
 * toString, so two responses are equal exactly when their printed forms match.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TAnalyticsResponse of the cloud protocol: the answer to an analytics upload.
 */
public class AnalyticsResponse extends ThriftStruct implements Comparable {
    /**
     * Field ids 1 and 2 and their wire types must match the peer's definition; read switches on
     * the same ids.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TAnalyticsResponse");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", TType.STRUCT, (short) 1);
    private static final TField RESPONSE_INFO_FIELD_DESC = new TField("responseInfo", TType.STRUCT, (short) 2);

    /**
     * Null means the field is absent; struct fields need no separate presence bit.
     */
    public StructInformation2 structInfo;
    public ResponseInformation responseInfo;

    public AnalyticsResponse() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public AnalyticsResponse(AnalyticsResponse other) {
        try {
            // Serializing other and deserializing into this gives a copy that shares no
            // sub-structs; a TException from either step becomes IllegalArgumentException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public StructInformation2 getStructInfo() {
        return structInfo;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public AnalyticsResponse setStructInfo(StructInformation2 structInfo) {
        this.structInfo = structInfo;
        return this;
    }

    public boolean isSetStructInfo() {
        return structInfo != null;
    }

    public ResponseInformation getResponseInfo() {
        return responseInfo;
    }

    public AnalyticsResponse setResponseInfo(ResponseInformation responseInfo) {
        this.responseInfo = responseInfo;
        return this;
    }

    public boolean isSetResponseInfo() {
        return responseInfo != null;
    }

    /**
     * No field is required, so validation never fails and a response with both fields null is
     * accepted.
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
                    // A field with the right id but the wrong wire type is skipped instead of
                    // failing, leaving the member unchanged.
                    if (field.type == TType.STRUCT) {
                        structInfo = new StructInformation2();
                        structInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        responseInfo = new ResponseInformation();
                        responseInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids this struct doesn't know are skipped by type, so extra fields don't
                    // break reading.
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
        if (isSetStructInfo()) {
            oprot.writeFieldBegin(STRUCT_INFO_FIELD_DESC);
            structInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetResponseInfo()) {
            oprot.writeFieldBegin(RESPONSE_INFO_FIELD_DESC);
            responseInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the field list; read needs it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // The result depends on the sub-structs' toString showing all of their data.
        return that instanceof AnalyticsResponse && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Orders by the printed form; String.valueOf makes a null other compare as "null" instead
        // of throwing.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TAnalyticsResponse(" + "structInfo:" + structInfo + ", " + "responseInfo:" + responseInfo + ")";
    }
}
