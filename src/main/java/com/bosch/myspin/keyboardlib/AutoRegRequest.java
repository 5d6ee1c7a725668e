/*
 * Holds an AutoRegRequest message and converts it to and from Thrift. The message has a required
 * structInfo header that defaults to version 1.0, an optional requestInfo struct and an optional
 * map from SystemProperty to String. read and write look up a factory in SCHEMES by the protocol's
 * scheme class, then hand the object to either the field-tagged standard scheme or the compact
 * tuple scheme. A field counts as present exactly when its reference is non-null, and equals,
 * hashCode, compareFields and toString all check presence before comparing or printing values. The
 * standard scheme calls validate before writing and after reading, which rejects a missing
 * structInfo.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TMap;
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

public class AutoRegRequest extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Wire name and field descriptors: type code 12 is a Thrift struct and 13 a map. Ids 1 to 3
     * are what readStructure switches on, so they must stay in step with AutoRegRequestField and
     * with the peer's definition of the struct.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TAutoRegRequest");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte) 12, (short) 1);
    private static final TField REQUEST_INFO_FIELD_DESC = new TField("requestInfo", (byte) 12, (short) 2);
    private static final TField PROPERTIES_FIELD_DESC = new TField("properties", (byte) 13, (short) 3);
    /**
     * Filled by the first static block, before any instance can call read or write; it maps
     * StandardScheme and TupleScheme to their factories.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES;
    private static final AutoRegRequestField[] OPTIONALS;
    /**
     * Unmodifiable per-field metadata built in the second static block and registered with
     * FieldMetaData under this class.
     */
    public static final Map<AutoRegRequestField, FieldMetaData> metaDataMap;

    static {
        SCHEMES = new HashMap();
        SCHEMES.put(StandardScheme.class, new AutoRegRequestStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new AutoRegRequestTupleSchemeFactory());
    }

    /**
     * Required header; the constructor sets it to version 1.0, and validate throws if it is null.
     */
    public StructInformation structInfo;
    /**
     * Optional; null means it is absent and is not written.
     */
    public RequestInformation requestInfo;
    /**
     * Optional; each key goes on the wire as its i32 enum value and each value as a Thrift string.
     */
    public Map<SystemProperty, String> properties;

    /**
     * Casts to AutoRegRequest, so an object of any other type throws ClassCastException before
     * compareFields runs.
     */
    public int compareTo(Object obj) {
        return compareFields((AutoRegRequest) obj);
    }

    /**
     * Starts with only structInfo present, at major 1 and minor 0; requestInfo and properties stay
     * null and so count as unset.
     */
    public AutoRegRequest() {
        this.structInfo = new StructInformation();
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

    public boolean isSetRequestInfo() {
        return this.requestInfo != null;
    }

    public void setRequestInfoIsSet(boolean value) {
        if (!value) {
            this.requestInfo = null;
        }
    }

    /**
     * Returns this so calls can be chained, and passing null marks the map as unset. The caller's
     * map is stored as given, so the caller's later changes to it show up here.
     */
    public AutoRegRequest setProperties(Map<SystemProperty, String> properties) {
        this.properties = properties;
        return this;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public void setPropertiesIsSet(boolean value) {
        if (!value) {
            this.properties = null;
        }
    }

    public boolean equals(Object obj) {
        // Requires the other object to be an AutoRegRequest, then delegates to deepEquals.
        return obj != null && (obj instanceof AutoRegRequest) && deepEquals((AutoRegRequest) obj);
    }

    /**
     * A field matches when both sides lack it, or when both have it and the values are equal; a
     * field present on only one side makes the objects unequal.
     */
    public boolean deepEquals(AutoRegRequest that) {
        if (that == null) {
            return false;
        }
        boolean thisPresentStructInfo = isSetStructInfo();
        boolean thatPresentStructInfo = that.isSetStructInfo();
        if ((thisPresentStructInfo || thatPresentStructInfo) && (!thisPresentStructInfo || !thatPresentStructInfo || !this.structInfo.equals(that.structInfo))) {
            return false;
        }
        boolean thisPresentRequestInfo = isSetRequestInfo();
        boolean thatPresentRequestInfo = that.isSetRequestInfo();
        if ((thisPresentRequestInfo || thatPresentRequestInfo) && (!thisPresentRequestInfo || !thatPresentRequestInfo || !this.requestInfo.equals(that.requestInfo))) {
            return false;
        }
        boolean thisPresentProperties = isSetProperties();
        boolean thatPresentProperties = that.isSetProperties();
        if ((thisPresentProperties || thatPresentProperties) && (!thisPresentProperties || !thatPresentProperties || !this.properties.equals(that.properties))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hashes a list that holds one presence flag per field, each followed by the value when
        // present. For example, a request with only structInfo hashes [true, structInfo, false,
        // false], which keeps the result consistent with deepEquals.
        List<Object> list = new ArrayList();
        boolean present_structInfo = isSetStructInfo();
        list.add(Boolean.valueOf(present_structInfo));
        if (present_structInfo) {
            list.add(this.structInfo);
        }
        boolean present_requestInfo = isSetRequestInfo();
        list.add(Boolean.valueOf(present_requestInfo));
        if (present_requestInfo) {
            list.add(this.requestInfo);
        }
        boolean present_properties = isSetProperties();
        list.add(Boolean.valueOf(present_properties));
        if (present_properties) {
            list.add(this.properties);
        }
        return list.hashCode();
    }

    /**
     * Orders objects field by field in id order. For each field it compares the presence flags
     * first, where Boolean ordering puts an unset field before a set one, then compares the values
     * through TBaseHelper, and it returns the first non-zero result. Objects of different runtime
     * classes are ordered by class name instead.
     */
    public int compareFields(AutoRegRequest that) {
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
        lastComparison = Boolean.valueOf(isSetRequestInfo()).compareTo(Boolean.valueOf(that.isSetRequestInfo()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRequestInfo()) {
            lastComparison = TBaseHelper.compareTo(this.requestInfo, that.requestInfo);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetProperties()).compareTo(Boolean.valueOf(that.isSetProperties()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetProperties()) {
            lastComparison = TBaseHelper.compareTo(this.properties, that.properties);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public void read(TProtocol iprot) throws TException {
        // Lets the scheme that matches the protocol fill this object; the standard and tuple
        // layouts differ, so both ends must use the same protocol type.
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public String toString() {
        // structInfo is always printed, even when it is null, while the optional fields appear
        // only when present. With requestInfo null, for example, the output is
        // TAutoRegRequest(structInfo:..., properties:{...}).
        StringBuilder sb = new StringBuilder("TAutoRegRequest(");
        sb.append("structInfo:");
        if (this.structInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.structInfo);
        }
        if (isSetRequestInfo()) {
            sb.append(", ");
            sb.append("requestInfo:");
            if (this.requestInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.requestInfo);
            }
        }
        if (isSetProperties()) {
            sb.append(", ");
            sb.append("properties:");
            if (this.properties == null) {
                sb.append("null");
            } else {
                sb.append(this.properties);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks the one required field, then validates whichever nested structs are present; the
     * properties map itself is not checked.
     */
    public void validate() throws TException {
        if (this.structInfo == null) {
            throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + toString());
        }
        if (this.structInfo != null) {
            this.structInfo.validate();
        }
        if (this.requestInfo != null) {
            this.requestInfo.validate();
        }
    }

    static {
        // In the metadata, requirement code 1 marks structInfo as required and 2 marks the other
        // two as optional. The properties entry describes a map (13) with enum keys (16) and
        // string values (11).
        OPTIONALS = new AutoRegRequestField[]{AutoRegRequestField.REQUEST_INFO, AutoRegRequestField.PROPERTIES};
        byte b = (byte) 12;
        Map tmpMap = new EnumMap(AutoRegRequestField.class);
        tmpMap.put(AutoRegRequestField.STRUCT_INFO, new FieldMetaData("structInfo", (byte) 1, new StructMetaData(b, StructInformation.class)));
        tmpMap.put(AutoRegRequestField.REQUEST_INFO, new FieldMetaData("requestInfo", (byte) 2, new StructMetaData(b, RequestInformation.class)));
        tmpMap.put(AutoRegRequestField.PROPERTIES, new FieldMetaData("properties", (byte) 2, new MapMetaData((byte) 13, new EnumMetaData((byte) 16, SystemProperty.class), new FieldValueMetaData((byte) 11))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(AutoRegRequest.class, (Map) metaDataMap);
    }

    /**
     * Creates a new scheme object on each getScheme call.
     */
    private static class AutoRegRequestStandardSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return createScheme();
        }

        public AutoRegRequestStandardScheme createScheme() {
            return new AutoRegRequestStandardScheme();
        }
    }

    private static class AutoRegRequestStandardScheme extends StandardScheme {
        @Override
        public void write(TProtocol oprot, TBase struct) throws TException {
            writeStructure(oprot, (AutoRegRequest) struct);
        }

        @Override
        public void read(TProtocol iprot, TBase struct) throws TException {
            readStructure(iprot, (AutoRegRequest) struct);
        }

        /**
         * Reads field headers until a stop field (type 0) and dispatches on the field id. A known
         * id with an unexpected type is skipped, and so is an unknown id. validate runs only after
         * the whole struct has been consumed.
         */
        public void readStructure(TProtocol iprot, AutoRegRequest struct) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    break;
                }
                TMap propertyMap;
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // A fresh nested object is allocated for each read, replacing whatever the
                        // field held before.
                        struct.structInfo = new StructInformation();
                        struct.structInfo.read(iprot);
                        struct.setStructInfoIsSet(true);
                        break;
                    case (short) 2:
                        if (schemeField.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.requestInfo = new RequestInformation();
                        struct.requestInfo.read(iprot);
                        struct.setRequestInfoIsSet(true);
                        break;
                    case (short) 3:
                        if (schemeField.type != (byte) 13) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // The HashMap capacity hint is twice the entry count, so 3 entries give an
                        // initial capacity of 6. findByValue returns null for any code outside 1
                        // to 5, so such an entry is stored under a null key. If a key repeats, the
                        // last value read wins.
                        propertyMap = iprot.readMapBegin();
                        struct.properties = new HashMap(propertyMap.size * 2);
                        for (int index = 0; index < propertyMap.size; index++) {
                            SystemProperty key = SystemProperty.findByValue(iprot.readI32());
                            String value = iprot.readString();
                            struct.properties.put(key, value);
                        }
                        iprot.readMapEnd();
                        struct.setPropertiesIsSet(true);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            struct.validate();
        }

        /**
         * Validates first, so a message without structInfo is never started on the wire. Each
         * optional field is written only when non-null, and a stop field ends the struct. The map
         * header declares i32 keys (8), string values (11) and the entry count.
         */
        public void writeStructure(TProtocol oprot, AutoRegRequest struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(AutoRegRequest.STRUCT_DESC);
            if (struct.structInfo != null) {
                oprot.writeFieldBegin(AutoRegRequest.STRUCT_INFO_FIELD_DESC);
                struct.structInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.requestInfo != null && struct.isSetRequestInfo()) {
                oprot.writeFieldBegin(AutoRegRequest.REQUEST_INFO_FIELD_DESC);
                struct.requestInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if (struct.properties != null && struct.isSetProperties()) {
                oprot.writeFieldBegin(AutoRegRequest.PROPERTIES_FIELD_DESC);
                oprot.writeMapBegin(new TMap((byte) 8, (byte) 11, struct.properties.size()));
                for (Map.Entry<SystemProperty, String> entry : struct.properties.entrySet()) {
                    oprot.writeI32(entry.getKey().getValue());
                    oprot.writeString(entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class AutoRegRequestTupleSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return createScheme();
        }

        public AutoRegRequestTupleScheme createScheme() {
            return new AutoRegRequestTupleScheme();
        }
    }

    /**
     * Compact layout without field headers: structInfo first, then a 2-bit presence set (bit 0 for
     * requestInfo, bit 1 for properties), then only the present optionals, in that order. Reader
     * and writer must keep exactly this order.
     */
    private static class AutoRegRequestTupleScheme extends TupleScheme<AutoRegRequest> {
        @Override
        public void write(TProtocol prot, AutoRegRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            struct.structInfo.write(oprot);
            // With only properties set, the bit set is {1}, so the reader skips requestInfo and
            // goes straight to the map.
            BitSet optionals = new BitSet();
            if (struct.isSetRequestInfo()) {
                optionals.set(0);
            }
            if (struct.isSetProperties()) {
                optionals.set(1);
            }
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetRequestInfo()) {
                struct.requestInfo.write(oprot);
            }
            if (struct.isSetProperties()) {
                // The map is sent as a bare count followed by key/value pairs, with no map begin
                // or end markers.
                oprot.writeI32(struct.properties.size());
                for (Map.Entry<SystemProperty, String> entry : struct.properties.entrySet()) {
                    oprot.writeI32(entry.getKey().getValue());
                    oprot.writeString(entry.getValue());
                }
            }
        }

        @Override
        public void read(TProtocol prot, AutoRegRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // structInfo is read unconditionally because the writer always sends it first.
            struct.structInfo = new StructInformation();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.requestInfo = new RequestInformation();
                struct.requestInfo.read(iprot);
                struct.setRequestInfoIsSet(true);
            }
            if (incoming.get(1)) {
                // This TMap only carries the count read from the stream; its type codes are fixed
                // here rather than read.
                TMap propertyMap = new TMap((byte) 8, (byte) 11, iprot.readI32());
                struct.properties = new HashMap(propertyMap.size * 2);
                for (int index = 0; index < propertyMap.size; index++) {
                    SystemProperty key = SystemProperty.findByValue(iprot.readI32());
                    String value = iprot.readString();
                    struct.properties.put(key, value);
                }
                struct.setPropertiesIsSet(true);
            }
        }
    }

    /**
     * Field ids and names that match the field descriptors. BY_NAME indexes the constants by
     * fieldName and is filled once, when the enum class loads.
     */
    public enum AutoRegRequestField {
        STRUCT_INFO((short) 1, "structInfo"),
        REQUEST_INFO((short) 2, "requestInfo"),
        PROPERTIES((short) 3, "properties");

        private static final Map<String, AutoRegRequestField> BY_NAME;
        private final short thriftId;
        private final String fieldName;

        static {
            BY_NAME = new HashMap();
            for (AutoRegRequestField field : EnumSet.allOf(AutoRegRequestField.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        AutoRegRequestField(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }
}
