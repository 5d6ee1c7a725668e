/*
 * Holds an AutoRegResponse message and converts it to and from Thrift. The message has a required
 * structInfo header that defaults to version 1.0, plus an optional ResponseInformation struct and
 * an optional TCredentials struct. read and write pick the field-tagged standard scheme or the
 * compact tuple scheme from SCHEMES by the protocol's scheme class. A field counts as present
 * exactly when its reference is non-null, and equals, hashCode, compareFields and toString compare
 * presence before values. The standard scheme validates before writing and after reading, which
 * rejects a missing structInfo and validates each nested struct that is present.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRegResponse extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Wire name and field descriptors: all three fields have type code 12 (struct), and ids 1 to 3
     * must match both AutoRegResponseField and the cases in readStructure.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TAutoRegResponse");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte) 12, (short) 1);
    private static final TField RESPONSE_INFO_FIELD_DESC = new TField("responseInfo", (byte) 12, (short) 2);
    private static final TField CREDENTIALS_FIELD_DESC = new TField("credentials", (byte) 12, (short) 3);
    /**
     * Filled by the first static block, before any instance can call read or write; it maps
     * StandardScheme and TupleScheme to their factories.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES;
    private static final AutoRegResponseField[] OPTIONALS;
    /**
     * Unmodifiable per-field metadata built in the second static block and registered with
     * FieldMetaData under this class.
     */
    public static final Map<AutoRegResponseField, FieldMetaData> metaDataMap;

    static {
        SCHEMES = new HashMap();
        SCHEMES.put(StandardScheme.class, new AutoRegResponseStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new AutoRegResponseTupleSchemeFactory());
    }

    /**
     * Created by the field initializer before the constructor body sets version 1.0, so a new
     * response always starts with structInfo present.
     */
    public StructInformation structInfo = new StructInformation();
    /**
     * Optional; null means it is absent and is not written.
     */
    public ResponseInformation responseInfo;
    /**
     * Optional; null means no credentials were set or read.
     */
    public TCredentials credentials;

    /**
     * Casts to AutoRegResponse, so an object of any other type throws ClassCastException before
     * compareFields runs.
     */
    public int compareTo(Object obj) {
        return compareFields((AutoRegResponse) obj);
    }

    public AutoRegResponse() {
        this.structInfo.setMajorVersion(1);
        this.structInfo.setMinorVersion(0);
    }

    public boolean isSetStructInfo() {
        return this.structInfo != null;
    }

    /**
     * Only false has an effect, and it clears the field; true does nothing because presence is
     * just a non-null reference.
     */
    public void setStructInfoIsSet(boolean value) {
        if (!value) {
            this.structInfo = null;
        }
    }

    public boolean isSetResponseInfo() {
        return this.responseInfo != null;
    }

    public void setResponseInfoIsSet(boolean value) {
        if (!value) {
            this.responseInfo = null;
        }
    }

    /**
     * Returns null when the credentials field is absent.
     */
    public TCredentials getCredentials() {
        return this.credentials;
    }

    public boolean isSetCredentials() {
        return this.credentials != null;
    }

    public void setCredentialsIsSet(boolean value) {
        if (!value) {
            this.credentials = null;
        }
    }

    /**
     * Requires the other object to be an AutoRegResponse, then delegates to deepEquals.
     */
    public boolean equals(Object obj) {
        return obj != null && (obj instanceof AutoRegResponse) && deepEquals((AutoRegResponse) obj);
    }

    /**
     * A field matches when both sides lack it, or when both have it and the values are equal; a
     * field present on only one side makes the objects unequal.
     */
    public boolean deepEquals(AutoRegResponse that) {
        if (that == null) {
            return false;
        }
        boolean thisPresentStructInfo = isSetStructInfo();
        boolean thatPresentStructInfo = that.isSetStructInfo();
        if ((thisPresentStructInfo || thatPresentStructInfo) && (!thisPresentStructInfo || !thatPresentStructInfo || !this.structInfo.equals(that.structInfo))) {
            return false;
        }
        boolean thisPresentResponseInfo = isSetResponseInfo();
        boolean thatPresentResponseInfo = that.isSetResponseInfo();
        if ((thisPresentResponseInfo || thatPresentResponseInfo) && (!thisPresentResponseInfo || !thatPresentResponseInfo || !this.responseInfo.equals(that.responseInfo))) {
            return false;
        }
        boolean thisPresentcredentials = isSetCredentials();
        boolean thatPresentcredentials = that.isSetCredentials();
        if ((thisPresentcredentials || thatPresentcredentials) && (!thisPresentcredentials || !thatPresentcredentials || !this.credentials.equals(that.credentials))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hashes a list that holds one presence flag per field, each followed by the value when
        // present. For example, a response with structInfo and credentials hashes [true,
        // structInfo, false, true, credentials], which keeps the result consistent with
        // deepEquals.
        List<Object> list = new ArrayList();
        boolean present_structInfo = isSetStructInfo();
        list.add(Boolean.valueOf(present_structInfo));
        if (present_structInfo) {
            list.add(this.structInfo);
        }
        boolean present_responseInfo = isSetResponseInfo();
        list.add(Boolean.valueOf(present_responseInfo));
        if (present_responseInfo) {
            list.add(this.responseInfo);
        }
        boolean present_credentials = isSetCredentials();
        list.add(Boolean.valueOf(present_credentials));
        if (present_credentials) {
            list.add(this.credentials);
        }
        return list.hashCode();
    }

    /**
     * Orders objects field by field in id order. For each field it compares the presence flags
     * first, where an unset field sorts before a set one, then compares the values through
     * TBaseHelper, and it returns the first non-zero result. Objects of different runtime classes
     * are ordered by class name instead.
     */
    public int compareFields(AutoRegResponse that) {
        if (!getClass().equals(that.getClass())) {
            return getClass().getName().compareTo(that.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(Boolean.valueOf(that.isSetStructInfo()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStructInfo()) {
            lastComparison = TBaseHelper.compareTo(this.structInfo, that.structInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetResponseInfo()).compareTo(Boolean.valueOf(that.isSetResponseInfo()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResponseInfo()) {
            lastComparison = TBaseHelper.compareTo(this.responseInfo, that.responseInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCredentials()).compareTo(Boolean.valueOf(that.isSetCredentials()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCredentials()) {
            lastComparison = TBaseHelper.compareTo(this.credentials, that.credentials);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public void read(TProtocol iprot) throws TException {
        // Lets the scheme that matches the protocol fill this object; both ends must use the same
        // protocol type because the two layouts differ.
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public String toString() {
        // structInfo is always printed, even when it is null, while responseInfo and credentials
        // appear only when present.
        StringBuilder sb = new StringBuilder("TAutoRegResponse(");
        sb.append("structInfo:");
        if (this.structInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.structInfo);
        }
        if (isSetResponseInfo()) {
            sb.append(", ");
            sb.append("responseInfo:");
            if (this.responseInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.responseInfo);
            }
        }
        if (isSetCredentials()) {
            sb.append(", ");
            sb.append("credentials:");
            if (this.credentials == null) {
                sb.append("null");
            } else {
                sb.append(this.credentials);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks the required header, then validates each nested struct that is present, including
     * credentials.
     */
    public void validate() throws TException {
        if (this.structInfo == null) {
            throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
        }
        if (this.structInfo != null) {
            this.structInfo.validate();
        }
        if (this.responseInfo != null) {
            this.responseInfo.validate();
        }
        if (this.credentials != null) {
            this.credentials.validate();
        }
    }

    static {
        // In the metadata, requirement code 1 marks structInfo as required and 2 marks
        // responseInfo and credentials as optional; all three are described as structs.
        OPTIONALS = new AutoRegResponseField[]{AutoRegResponseField.RESPONSE_INFO, AutoRegResponseField.CREDENTIALS};
        byte b = (byte) 12;
        Map tmpMap = new EnumMap(AutoRegResponseField.class);
        tmpMap.put(AutoRegResponseField.STRUCT_INFO, new FieldMetaData("structInfo", (byte) 1, new StructMetaData(b, StructInformation.class)));
        tmpMap.put(AutoRegResponseField.RESPONSE_INFO, new FieldMetaData("responseInfo", (byte) 2, new StructMetaData(b, ResponseInformation.class)));
        tmpMap.put(AutoRegResponseField.CREDENTIALS, new FieldMetaData("credentials", (byte) 2, new StructMetaData(b, TCredentials.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(AutoRegResponse.class, (Map) metaDataMap);
    }

    /**
     * Creates a new scheme object on each getScheme call.
     */
    private static class AutoRegResponseStandardSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return createScheme();
        }

        public AutoRegResponseStandardScheme createScheme() {
            return new AutoRegResponseStandardScheme();
        }
    }

    private static class AutoRegResponseStandardScheme extends StandardScheme {
        @Override
        public void write(TProtocol oprot, TBase struct) throws TException {
            writeStructure(oprot, (AutoRegResponse) struct);
        }

        @Override
        public void read(TProtocol iprot, TBase struct) throws TException {
            readStructure(iprot, (AutoRegResponse) struct);
        }

        /**
         * The stop field (type 0) is handled inside the loop: readStructEnd and validate run there
         * and the method returns, so readFieldEnd is not called for the stop marker.
         */
        public void readStructure(TProtocol iprot, AutoRegResponse struct) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    struct.validate();
                    return;
                }
                // Each known id with the expected struct type replaces its field with a freshly
                // read object. A wrong type for a known id is skipped, and so is an unknown id.
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.structInfo = new StructInformation();
                        struct.structInfo.read(iprot);
                        struct.setStructInfoIsSet(true);
                        break;
                    case (short) 2:
                        if (schemeField.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.responseInfo = new ResponseInformation();
                        struct.responseInfo.read(iprot);
                        struct.setResponseInfoIsSet(true);
                        break;
                    case (short) 3:
                        if (schemeField.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.credentials = new TCredentials();
                        struct.credentials.read(iprot);
                        struct.setCredentialsIsSet(true);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Validates first, so a response without structInfo is never started on the wire. Each
         * optional struct is written only when non-null, and a stop field closes the struct.
         */
        public void writeStructure(TProtocol oprot, AutoRegResponse struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(AutoRegResponse.STRUCT_DESC);
            if (struct.structInfo != null) {
                oprot.writeFieldBegin(AutoRegResponse.STRUCT_INFO_FIELD_DESC);
                struct.structInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.responseInfo != null && struct.isSetResponseInfo()) {
                oprot.writeFieldBegin(AutoRegResponse.RESPONSE_INFO_FIELD_DESC);
                struct.responseInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.credentials != null && struct.isSetCredentials()) {
                oprot.writeFieldBegin(AutoRegResponse.CREDENTIALS_FIELD_DESC);
                struct.credentials.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class AutoRegResponseTupleSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return createScheme();
        }

        public AutoRegResponseTupleScheme createScheme() {
            return new AutoRegResponseTupleScheme();
        }
    }

    /**
     * Compact layout without field headers: structInfo first, then a 2-bit presence set (bit 0 for
     * responseInfo, bit 1 for credentials), then only the present optionals, in that order. Reader
     * and writer must keep exactly this order.
     */
    private static class AutoRegResponseTupleScheme extends TupleScheme<AutoRegResponse> {
        @Override
        public void write(TProtocol prot, AutoRegResponse struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            struct.structInfo.write(oprot);
            // With both optionals set, the bit set is {0, 1} and both structs follow; with only
            // credentials set, it is {1} and the reader skips responseInfo.
            BitSet optionals = new BitSet();
            if (struct.isSetResponseInfo()) {
                optionals.set(0);
            }
            if (struct.isSetCredentials()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetResponseInfo()) {
                struct.responseInfo.write(oprot);
            }
            if (struct.isSetCredentials()) {
                struct.credentials.write(oprot);
            }
        }

        @Override
        public void read(TProtocol prot, AutoRegResponse struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // structInfo is read unconditionally because the writer always sends it first.
            struct.structInfo = new StructInformation();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.responseInfo = new ResponseInformation();
                struct.responseInfo.read(iprot);
                struct.setResponseInfoIsSet(true);
            }
            if (incoming.get(1)) {
                struct.credentials = new TCredentials();
                struct.credentials.read(iprot);
                struct.setCredentialsIsSet(true);
            }
        }
    }

    /**
     * Field ids and names that match the field descriptors. BY_NAME indexes the constants by
     * fieldName and is filled once, when the enum class loads.
     */
    public enum AutoRegResponseField {
        STRUCT_INFO((short) 1, "structInfo"),
        RESPONSE_INFO((short) 2, "responseInfo"),
        CREDENTIALS((short) 3, "credentials");

        private static final Map<String, AutoRegResponseField> BY_NAME;
        private final short thriftId;
        private final String fieldName;

        static {
            BY_NAME = new HashMap();
            for (AutoRegResponseField field : EnumSet.allOf(AutoRegResponseField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        AutoRegResponseField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }
}
