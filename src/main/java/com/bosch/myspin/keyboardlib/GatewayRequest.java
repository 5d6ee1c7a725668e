/*
 * Defines a Thrift message with a required version header (structInfo) and two optional parts, a
 * request payload and a routing key string, and serializes it through either of two registered
 * schemes. read and write look up a factory by the protocol's scheme class. The standard scheme
 * writes tagged fields and validates in both directions, while the tuple scheme writes structInfo
 * untagged, then a 2-bit presence set, then only the optional values that are present. A field
 * counts as present exactly when it is non-null, so the isSet methods, equals, hashCode,
 * compareToTyped and toString all rest on null checks. The no-argument constructor pre-fills
 * structInfo at version 1.0, so a fresh instance passes validate.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;

import org.apache.thrift.TBase;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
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

public class GatewayRequest extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Struct name passed to writeStructBegin by the standard scheme.
     */
    private static final TStruct STRUCT_DESC = new TStruct(
            "TGatewayRequest");
    /**
     * Wire type 12 is Thrift's STRUCT and 11 (routingKey) its STRING; ids 1 to 3 must match the
     * case labels in readStruct, or the reader skips the field.
     */
    private static final TField
            STRUCT_INFO_FIELD_DESC = new TField(
            "structInfo", (byte) 12, (short) 1);
    private static final TField
            REQUEST_INFO_FIELD_DESC = new TField(
            "requestInfo", (byte) 12, (short) 2);
    private static final TField
            ROUTING_KEY_FIELD_DESC = new TField(
            "routingKey", (byte) 11, (short) 3);
    /**
     * Maps the scheme class that TProtocol.getScheme returns to the factory that builds the
     * matching scheme; filled once in the static block and only read afterwards.
     */
    private static final
    Map<Class<? extends IScheme>, SchemeFactory>
            SCHEME_FACTORIES = new HashMap<>();
    private static final _Fields[] OPTIONAL_FIELDS;
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        SCHEME_FACTORIES.put(StandardScheme.class, new RequestStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new RequestTupleSchemeFactory());
        // Names the two fields that the metadata below marks optional.
        OPTIONAL_FIELDS = new _Fields[] { _Fields.REQUEST_INFO, _Fields.ROUTING_KEY };
        final Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        // Requirement byte 1 marks structInfo required and 2 marks the other two optional, per
        // Thrift's field requirement types; the inner metadata gives the wire type and, for
        // structs, the Java class.
        tmpMap.put(_Fields.STRUCT_INFO, new FieldMetaData(
                "structInfo", (byte) 1, new StructMetaData(
                (byte) 12, StructInformation.class)));
        tmpMap.put(_Fields.REQUEST_INFO, new FieldMetaData(
                "requestInfo", (byte) 2, new StructMetaData(
                (byte) 12, RequestInformation.class)));
        tmpMap.put(_Fields.ROUTING_KEY, new FieldMetaData(
                "routingKey", (byte) 2, new FieldValueMetaData(
                (byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the read-only map with Thrift's global metadata registry under
        // GatewayRequest.class when the class initializes.
        FieldMetaData.addStructMetaDataMap(GatewayRequest.class, (Map) metaDataMap);
    }

    /**
     * Required header; null means absent, and validate rejects the struct then.
     */
    public StructInformation structInfo;
    /**
     * Optional payload; null means absent, and then no bytes are written for it in either scheme.
     */
    public RequestInformation requestInfo;
    public String routingKey;

    /**
     * Pre-fills structInfo at version 1.0 so a new request validates without further setup;
     * requestInfo and routingKey start null, that is, absent.
     */
    public GatewayRequest() {
        this.structInfo = new StructInformation();
        this.structInfo.setMajorVersion(1);
        this.structInfo.setMinorVersion(0);
    }

    @Override
    public int compareTo(final Object other) {
        // The unchecked cast makes an argument of another type throw ClassCastException; a null
        // argument reaches compareToTyped and throws NullPointerException at other.getClass().
        return compareToTyped((GatewayRequest) other);
    }

    public boolean isSetStructInfo() {
        return structInfo != null;
    }

    /**
     * Only false has an effect, clearing the field; true changes nothing because presence is just
     * non-null, so the readers' calls with true act only as markers after assignment.
     */
    public void setStructInfoIsSet(final boolean value) {
        if (!value) this.structInfo = null;
    }

    public boolean isSetRequestInfo() {
        return requestInfo != null;
    }

    public void setRequestInfoIsSet(final boolean value) {
        if (!value) this.requestInfo = null;
    }

    /**
     * Returns this so calls can be chained; passing null marks the key absent.
     */
    public GatewayRequest setRoutingKey(final String routingKey) {
        this.routingKey = routingKey;
        return this;
    }

    public boolean isSetRoutingKey() {
        return routingKey != null;
    }

    public void setRoutingKeyIsSet(final boolean value) {
        if (!value) this.routingKey = null;
    }

    @Override
    public boolean equals(final Object that) {
        if (that == null) return false;
        // instanceof also admits subclasses; deepEquals then compares field by field.
        if (that instanceof GatewayRequest) return deepEquals((GatewayRequest) that);
        return false;
    }

    /**
     * Checks each field in id order: both absent counts as equal, exactly one present returns
     * false, and both present compare with equals, so the first mismatch ends the check.
     */
    public boolean deepEquals(final GatewayRequest that) {
        if (that == null) return false;
        final boolean this_present_structInfo = this.isSetStructInfo();
        final boolean that_present_structInfo = that.isSetStructInfo();
        if (!(this_present_structInfo || that_present_structInfo)) {
            // both false
        } else if (this_present_structInfo && that_present_structInfo) {
            if (!this.structInfo.equals(that.structInfo)) return false;
        } else {
            return false;
        }

        final boolean this_present_requestInfo = this.isSetRequestInfo();
        final boolean that_present_requestInfo = that.isSetRequestInfo();
        if (!(this_present_requestInfo || that_present_requestInfo)) {
            // both false
        } else if (this_present_requestInfo && that_present_requestInfo) {
            if (!this.requestInfo.equals(that.requestInfo)) return false;
        } else {
            return false;
        }

        final boolean this_present_routingKey = this.isSetRoutingKey();
        final boolean that_present_routingKey = that.isSetRoutingKey();
        if (!(this_present_routingKey || that_present_routingKey)) {
            // both false
        } else if (this_present_routingKey && that_present_routingKey) {
            if (!this.routingKey.equals(that.routingKey)) return false;
        } else {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field adds a presence flag and, only when present, its value. With only the default
        // structInfo set, the list is [true, structInfo, false, false], and List.hashCode combines
        // those four entries.
        final List<java.lang.Object> list = new ArrayList<>();

        final boolean present_structInfo = isSetStructInfo();
        list.add(present_structInfo);
        if (present_structInfo) list.add(structInfo);

        final boolean present_requestInfo = isSetRequestInfo();
        list.add(present_requestInfo);
        if (present_requestInfo) list.add(requestInfo);

        final boolean present_routingKey = isSetRoutingKey();
        list.add(present_routingKey);
        if (present_routingKey) list.add(routingKey);

        return list.hashCode();
    }

    public int compareToTyped(final GatewayRequest other) {
        int lastComparison;
        // Objects of different runtime classes are ordered by class name before any field is
        // looked at.
        if (!getClass().equals(other.getClass())) return getClass().getName().compareTo(other.getClass().getName());

        // Boolean.compareTo orders false before true, so a request missing a field sorts before
        // one that has it. Fields are compared in id order, and the first difference decides.
        // Example: with equal structInfo, if this lacks requestInfo and the other has it, the
        // result is negative.
        lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(other.isSetStructInfo());
        if (lastComparison != 0) return lastComparison;
        if (isSetStructInfo()) {
            lastComparison = TBaseHelper.compareTo(structInfo, other.structInfo);
            if (lastComparison != 0) return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetRequestInfo()).compareTo(other.isSetRequestInfo());
        if (lastComparison != 0) return lastComparison;
        if (isSetRequestInfo()) {
            lastComparison = TBaseHelper.compareTo(requestInfo, other.requestInfo);
            if (lastComparison != 0) return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetRoutingKey()).compareTo(other.isSetRoutingKey());
        if (lastComparison != 0) return lastComparison;
        if (isSetRoutingKey()) {
            // Delegates to the strings' natural ordering.
            lastComparison = TBaseHelper.compareTo(routingKey, other.routingKey);
            if (lastComparison != 0) return lastComparison;
        }
        return 0;
    }

    @Override
    public void read(final TProtocol iprot) throws TException {
        // The scheme is chosen by the key iprot returns. Only StandardScheme.class and TupleScheme.class are
        // registered, so any other key yields null and throws NullPointerException here.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        // The same lookup as read: the protocol's scheme class picks the standard or tuple
        // factory, which builds a new scheme object for each call.
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // structInfo is always printed, as "null" if absent; the optional fields appear only when
        // set, each after a comma. Example: with only structInfo set, the output is
        // TGatewayRequest(structInfo:…) holding structInfo's own toString.
        final StringBuilder builder = new StringBuilder("TGatewayRequest(");
        builder.append("structInfo:");
        if (structInfo == null) {
            builder.append("null");
        } else {
            builder.append(structInfo);
        }
        if (isSetRequestInfo()) {
            builder.append(", ");
            builder.append("requestInfo:");
            if (this.requestInfo == null) {
                builder.append("null");
            } else {
                builder.append(this.requestInfo);
            }
        }
        if (isSetRoutingKey()) {
            builder.append(", ");
            builder.append("routingKey:");
            if (this.routingKey == null) {
                builder.append("null");
            } else {
                builder.append(this.routingKey);
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * The standard scheme calls this on both read and write. It throws TProtocolException quoting
     * the whole struct when structInfo is null, then validates whichever nested structs are
     * present; routingKey gets no check.
     */
    public void validate() throws TException {
        // check for required fields
        if (structInfo == null) {
            throw new TProtocolException(
                    "Required field 'structInfo' was not present! Struct: " + toString());
        }
        if (structInfo != null) structInfo.validate();
        if (requestInfo != null) requestInfo.validate();
    }

    /**
     * Each getScheme call builds a new RequestStandardScheme, which keeps no state of its own.
     */
    private static class RequestStandardSchemeFactory
            implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return getStandardScheme();
        }

        public RequestStandardScheme getStandardScheme() {
            return new RequestStandardScheme();
        }
    }

    private static class RequestStandardScheme
            extends StandardScheme {
        @Override
        public void read(final TProtocol iprot, final TBase struct) throws
                TException {
            readStruct(iprot, (GatewayRequest) struct);
        }

        /**
         * Reads field headers until the STOP type (0). Each known id arriving with the expected
         * wire type is read into the struct; a wrong type or an unknown id is skipped, so extra
         * fields from a peer do not fail the read. Fields are not cleared first, so a value
         * already on the object, such as the constructor's 1.0 structInfo, survives when the
         * stream lacks that id.
         */
        public void readStruct(final TProtocol iprot, final GatewayRequest struct)
                throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) break;
                switch (schemeField.id) {
                    case 1: // STRUCT_INFO
                        if (schemeField.type == 12) {
                            // Replaces any existing structInfo with a new instance before filling
                            // it from the stream.
                            struct.structInfo = new StructInformation();
                            struct.structInfo.read(iprot);
                            struct.setStructInfoIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // REQUEST_INFO
                        if (schemeField.type == 12) {
                            struct.requestInfo = new RequestInformation();
                            struct.requestInfo.read(iprot);
                            struct.setRequestInfoIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // ROUTING_KEY
                        if (schemeField.type == 11) {
                            struct.routingKey = iprot.readString();
                            struct.setRoutingKeyIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Runs only after the whole struct is consumed, so a missing structInfo throws once
            // the stream is already past this struct.
            struct.validate();
        }

        @Override
        public void write(final TProtocol oprot, final TBase struct) throws
                TException {
            writeStruct(oprot, (GatewayRequest) struct);
        }

        public void writeStruct(final TProtocol oprot, final GatewayRequest struct)
                throws TException {
            // Validating first means a null structInfo throws before any bytes reach oprot.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.structInfo != null) {
                oprot.writeFieldBegin(STRUCT_INFO_FIELD_DESC);
                struct.structInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            // Optional fields are emitted only when non-null, so an absent field leaves no header
            // on the wire and reads back as null.
            if (struct.requestInfo != null) {
                if (struct.isSetRequestInfo()) {
                    oprot.writeFieldBegin(REQUEST_INFO_FIELD_DESC);
                    struct.requestInfo.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.routingKey != null) {
                if (struct.isSetRoutingKey()) {
                    oprot.writeFieldBegin(ROUTING_KEY_FIELD_DESC);
                    oprot.writeString(struct.routingKey);
                    oprot.writeFieldEnd();
                }
            }
            // The STOP marker ends the field list; readStruct's loop needs it to terminate.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class RequestTupleSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return getTupleScheme();
        }

        public RequestTupleScheme getTupleScheme() {
            return new RequestTupleScheme();
        }
    }

    /**
     * Compact encoding with no field headers, so both sides must agree on the order structInfo,
     * bit set, requestInfo, routingKey, and on the bit width 2.
     */
    private static class RequestTupleScheme extends TupleScheme<GatewayRequest> {
        @Override
        public void write(final TProtocol prot, final GatewayRequest struct) throws
                TException {
            final TTupleProtocol oprot
                    = (TTupleProtocol) prot;
            // structInfo is written without a presence bit and without a prior validate call, so
            // it must be non-null here.
            struct.structInfo.write(oprot);
            final BitSet optionals = new BitSet();
            if (struct.isSetRequestInfo()) optionals.set(0);
            if (struct.isSetRoutingKey()) optionals.set(1);
            // Bit 0 stands for requestInfo and bit 1 for routingKey. Example: with only routingKey
            // set, the bits are {1}, so the reader skips requestInfo and reads the string next.
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetRequestInfo()) struct.requestInfo.write(oprot);
            if (struct.isSetRoutingKey()) oprot.writeString(struct.routingKey);
        }

        @Override
        public void read(final TProtocol prot, final GatewayRequest struct) throws
                TException {
            final TTupleProtocol iprot
                    = (TTupleProtocol) prot;
            // structInfo is always read, matching the writer's unconditional write; unlike
            // readStruct, no validate call follows.
            struct.structInfo = new StructInformation();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
            // The width must equal the writer's, 2; the bits then decide which optional values
            // follow in the stream.
            final BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.requestInfo = new RequestInformation();
                struct.requestInfo.read(iprot);
                struct.setRequestInfoIsSet(true);
            }
            if (incoming.get(1)) {
                struct.routingKey = iprot.readString();
                struct.setRoutingKeyIsSet(true);
            }
        }
    }

    /**
     * The ids and names here match the TField descriptors and the metaDataMap keys.
     */
    public enum _Fields {
        STRUCT_INFO((short) 1, "structInfo"), REQUEST_INFO((short) 2, "requestInfo"),
        ROUTING_KEY((short) 3, "routingKey");

        /**
         * Name-to-constant index, filled once by the static block below.
         */
        private static final Map<String, _Fields> BY_NAME = new HashMap<>();

        static {
            for (final _Fields field : EnumSet.allOf(_Fields.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Thrift field id, 1 to 3, paired with the name that getFieldName returns.
         */
        private final short _thriftId;
        private final String _fieldName;

        _Fields(final short thriftId, final String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public java.lang.String getFieldName() {
            return _fieldName;
        }
    }
}
