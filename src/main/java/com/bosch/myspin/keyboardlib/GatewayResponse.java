/*
 * Defines a Thrift message with a required version header (structInfo) and two optional nested
 * structs, a response payload and a provider, and serializes it through either of two registered
 * schemes. read and write select a factory by the protocol's scheme class. The standard scheme
 * writes tagged fields and validates in both directions, while the tuple scheme writes structInfo
 * untagged, then a 2-bit presence set, then only the optional structs that are present. Presence
 * of each field means non-null, and the equality, hashing, ordering and toString methods all build
 * on those null checks. The no-argument constructor pre-fills structInfo at version 1.0, so a
 * fresh instance passes validate.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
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

public class GatewayResponse extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Struct name passed to writeStructBegin by the standard scheme.
     */
    private static final TStruct STRUCT_DESC = new TStruct(
            "TGatewayResponse");
    /**
     * Wire type 12 is Thrift's STRUCT, used by all three fields; ids 1 to 3 must match the case
     * labels in readStruct, or the reader skips the field.
     */
    private static final TField
            STRUCT_INFO_FIELD_DESC = new TField(
            "structInfo", (byte) 12, (short) 1);
    private static final TField
            RESPONSE_INFO_FIELD_DESC = new TField(
            "responseInfo", (byte) 12, (short) 2);
    private static final TField
            PROVIDER_FIELD_DESC = new TField(
            "provider", (byte) 12, (short) 3);
    /**
     * Maps the scheme class from TProtocol.getScheme to its factory; filled once in the static
     * block and only read afterwards.
     */
    private static final
    Map<Class<? extends IScheme>, SchemeFactory>
            SCHEME_FACTORIES = new HashMap<>();
    private static final _Fields[] OPTIONAL_FIELDS;
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        SCHEME_FACTORIES.put(StandardScheme.class, new ResponseStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new ResponseTupleSchemeFactory());
        // Names the two fields that the metadata below marks optional.
        OPTIONAL_FIELDS = new _Fields[] { _Fields.RESPONSE_INFO, _Fields.PROVIDER };
        final Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        // Requirement byte 1 marks structInfo required and 2 marks responseInfo and provider
        // optional, per Thrift's field requirement types; each entry also records the Java class
        // of the nested struct.
        tmpMap.put(_Fields.STRUCT_INFO, new FieldMetaData(
                "structInfo", (byte) 1, new StructMetaData(
                (byte) 12, StructInformation.class)));
        tmpMap.put(_Fields.RESPONSE_INFO, new FieldMetaData(
                "responseInfo", (byte) 2, new StructMetaData(
                (byte) 12, ResponseInformation.class)));
        tmpMap.put(_Fields.PROVIDER, new FieldMetaData(
                "provider", (byte) 2, new StructMetaData(
                (byte) 12, TProvider.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the read-only map with Thrift's global metadata registry under
        // GatewayResponse.class during class initialization.
        FieldMetaData.addStructMetaDataMap(GatewayResponse.class, (Map) metaDataMap);
    }

    /**
     * Required header; validate throws while it is null.
     */
    public StructInformation structInfo;
    public ResponseInformation responseInfo;
    /**
     * Optional; null means absent, and neither scheme writes anything for it then.
     */
    public TProvider provider;

    /**
     * Starts structInfo at version 1.0 so a new response validates as is; responseInfo and
     * provider start absent.
     */
    public GatewayResponse() {
        this.structInfo = new StructInformation();
        this.structInfo.setMajorVersion(1);
        this.structInfo.setMinorVersion(0);
    }

    @Override
    public int compareTo(final Object other) {
        // The unchecked cast throws ClassCastException for other types; a null argument reaches
        // compareToTyped and throws NullPointerException at other.getClass().
        return compareToTyped((GatewayResponse) other);
    }

    public boolean isSetStructInfo() {
        return structInfo != null;
    }

    /**
     * Passing false clears the field; true does nothing, since presence is defined only by
     * non-null.
     */
    public void setStructInfoIsSet(final boolean value) {
        if (!value) this.structInfo = null;
    }

    public boolean isSetResponseInfo() {
        return responseInfo != null;
    }

    public void setResponseInfoIsSet(final boolean value) {
        if (!value) this.responseInfo = null;
    }

    /**
     * Returns the field itself, or null when no provider is present.
     */
    public TProvider getProvider() {
        return this.provider;
    }

    public boolean isSetProvider() {
        return this.provider != null;
    }

    public void setProviderIsSet(final boolean value) {
        if (!value) this.provider = null;
    }

    @Override
    public boolean equals(final Object that) {
        if (that == null) return false;
        // instanceof also accepts subclasses; deepEquals then performs the per-field check.
        if (that instanceof GatewayResponse) return deepEquals((GatewayResponse) that);
        return false;
    }

    /**
     * For each field in id order: absent on both sides is equal, present on only one side returns
     * false, and present on both uses the nested struct's equals.
     */
    public boolean deepEquals(final GatewayResponse that) {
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

        final boolean this_present_responseInfo = this.isSetResponseInfo();
        final boolean that_present_responseInfo = that.isSetResponseInfo();
        if (!(this_present_responseInfo || that_present_responseInfo)) {
            // both false
        } else if (this_present_responseInfo && that_present_responseInfo) {
            if (!this.responseInfo.equals(that.responseInfo)) return false;
        } else {
            return false;
        }

        final boolean this_present_provider = this.isSetProvider();
        final boolean that_present_provider = that.isSetProvider();
        if (!(this_present_provider || that_present_provider)) {
            // both false
        } else if (this_present_provider && that_present_provider) {
            if (!this.provider.equals(that.provider)) return false;
        } else {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Presence flags and present values go into one list in id order. With only structInfo
        // set, the list is [true, structInfo, false, false], which List.hashCode folds into one
        // int.
        final List<java.lang.Object> list = new ArrayList<>();

        final boolean present_structInfo = isSetStructInfo();
        list.add(present_structInfo);
        if (present_structInfo) list.add(structInfo);

        final boolean present_responseInfo = isSetResponseInfo();
        list.add(present_responseInfo);
        if (present_responseInfo) list.add(responseInfo);

        final boolean present_provider = isSetProvider();
        list.add(present_provider);
        if (present_provider) list.add(provider);

        return list.hashCode();
    }

    public int compareToTyped(final GatewayResponse other) {
        int lastComparison;
        // Different runtime classes are ordered by class name, not by fields.
        if (!getClass().equals(other.getClass())) return getClass().getName().compareTo(other.getClass().getName());

        // false sorts before true, so a missing field places this response first. The fields are
        // compared in id order, and the first nonzero result is returned. Example: with equal
        // structInfo and responseInfo, if only the other has a provider, the result is negative.
        lastComparison = Boolean.valueOf(isSetStructInfo()).compareTo(other.isSetStructInfo());
        if (lastComparison != 0) return lastComparison;
        if (isSetStructInfo()) {
            lastComparison = TBaseHelper.compareTo(structInfo, other.structInfo);
            if (lastComparison != 0) return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetResponseInfo()).compareTo(other.isSetResponseInfo());
        if (lastComparison != 0) return lastComparison;
        if (isSetResponseInfo()) {
            lastComparison = TBaseHelper.compareTo(responseInfo, other.responseInfo);
            if (lastComparison != 0) return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetProvider()).compareTo(other.isSetProvider());
        if (lastComparison != 0) return lastComparison;
        if (isSetProvider()) {
            // Delegates to TBaseHelper, which applies the nested structs' natural ordering.
            lastComparison = TBaseHelper.compareTo(provider, other.provider);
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
        // Mirrors read: the scheme class of oprot picks the factory, and a new scheme object
        // serves this single call.
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // structInfo is always printed, as "null" when absent; responseInfo and provider appear
        // only when set, each preceded by a comma.
        final java.lang.StringBuilder builder = new java.lang.StringBuilder("TGatewayResponse(");
        builder.append("structInfo:");
        if (structInfo == null) {
            builder.append("null");
        } else {
            builder.append(structInfo);
        }
        if (isSetResponseInfo()) {
            builder.append(", ");
            builder.append("responseInfo:");
            if (this.responseInfo == null) {
                builder.append("null");
            } else {
                builder.append(this.responseInfo);
            }
        }
        if (isSetProvider()) {
            builder.append(", ");
            builder.append("provider:");
            if (provider == null) {
                builder.append("null");
            } else {
                builder.append(provider);
            }
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Called by the standard scheme on both read and write. It throws TProtocolException with the
     * struct's text when structInfo is null, then validates each nested struct that is present,
     * including provider.
     */
    public void validate() throws TException {
        // check for required fields
        if (structInfo == null) {
            throw new TProtocolException(
                    "Required field 'structInfo' was not present! Struct: " + toString());
        }
        if (structInfo != null) structInfo.validate();
        if (responseInfo != null) responseInfo.validate();
        if (provider != null) provider.validate();
    }

    /**
     * Builds a new stateless ResponseStandardScheme on each getScheme call.
     */
    private static class ResponseStandardSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return getStandardScheme();
        }

        public ResponseStandardScheme getStandardScheme() {
            return new ResponseStandardScheme();
        }
    }

    /**
     * Tagged encoding: each present field travels with a header naming its id and type.
     */
    private static class ResponseStandardScheme
            extends StandardScheme {
        @Override
        public void read(final TProtocol iprot, final TBase struct) throws
                TException {
            readStruct(iprot, (GatewayResponse) struct);
        }

        /**
         * Loops over field headers until STOP (type 0). A known id with wire type 12 is read into
         * a new nested object; any other type, or an unknown id, is skipped, so unexpected fields
         * do not abort the read. Existing values are not reset, so a field missing from the stream
         * keeps whatever the object held, such as the constructor's 1.0 structInfo.
         */
        public void readStruct(final TProtocol iprot, final GatewayResponse struct)
                throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) break;
                switch (schemeField.id) {
                    case 1: // STRUCT_INFO
                        if (schemeField.type == 12) {
                            struct.structInfo = new StructInformation();
                            struct.structInfo.read(iprot);
                            struct.setStructInfoIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // RESPONSE_INFO
                        if (schemeField.type == 12) {
                            struct.responseInfo = new ResponseInformation();
                            struct.responseInfo.read(iprot);
                            struct.setResponseInfoIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // PROVIDER
                        if (schemeField.type == 12) {
                            struct.provider = new TProvider();
                            struct.provider.read(iprot);
                            struct.setProviderIsSet(true);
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

            // Runs after the closing readStructEnd, so a missing required header is reported only
            // once the whole struct has been consumed.
            struct.validate();
        }

        @Override
        public void write(final TProtocol oprot, final TBase struct) throws
                TException {
            writeStruct(oprot, (GatewayResponse) struct);
        }

        public void writeStruct(final TProtocol oprot, final GatewayResponse struct)
                throws TException {
            // A null structInfo throws here, before anything is written to oprot.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.structInfo != null) {
                oprot.writeFieldBegin(STRUCT_INFO_FIELD_DESC);
                struct.structInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            // responseInfo and provider are emitted only when non-null; an absent one leaves no
            // bytes and reads back as null.
            if (struct.responseInfo != null) {
                if (struct.isSetResponseInfo()) {
                    oprot.writeFieldBegin(RESPONSE_INFO_FIELD_DESC);
                    struct.responseInfo.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.provider != null) {
                if (struct.isSetProvider()) {
                    oprot.writeFieldBegin(PROVIDER_FIELD_DESC);
                    struct.provider.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            // The STOP marker ends the field list; readStruct's loop needs it to stop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    private static class ResponseTupleSchemeFactory implements SchemeFactory {
        @Override
        public IScheme getScheme() {
            return getTupleScheme();
        }

        public ResponseTupleScheme getTupleScheme() {
            return new ResponseTupleScheme();
        }
    }

    /**
     * Header-free encoding, so reader and writer must agree on the order structInfo, bit set,
     * responseInfo, provider, and on the bit width 2.
     */
    private static class ResponseTupleScheme extends TupleScheme<GatewayResponse> {
        @Override
        public void write(final TProtocol prot, final GatewayResponse struct) throws
                TException {
            final TTupleProtocol oprot
                    = (TTupleProtocol) prot;
            // structInfo goes out with no presence bit and no validate call beforehand, so it must
            // be non-null at this point.
            struct.structInfo.write(oprot);
            final BitSet optionals = new BitSet();
            if (struct.isSetResponseInfo()) optionals.set(0);
            if (struct.isSetProvider()) optionals.set(1);
            // Bit 0 stands for responseInfo and bit 1 for provider. Example: with both set, the
            // bits are {0, 1}, and the two structs follow in that order.
            oprot.writeBitSet(optionals, 2);
            if (struct.isSetResponseInfo()) struct.responseInfo.write(oprot);
            if (struct.isSetProvider()) struct.provider.write(oprot);
        }

        @Override
        public void read(final TProtocol prot, final GatewayResponse struct) throws
                TException {
            final TTupleProtocol iprot
                    = (TTupleProtocol) prot;
            // The header is read unconditionally, matching the writer; no validate call follows in
            // this scheme.
            struct.structInfo = new StructInformation();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
            // The width must equal the writer's 2; set bits tell which nested structs come next.
            final BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.responseInfo = new ResponseInformation();
                struct.responseInfo.read(iprot);
                struct.setResponseInfoIsSet(true);
            }
            if (incoming.get(1)) {
                struct.provider = new TProvider();
                struct.provider.read(iprot);
                struct.setProviderIsSet(true);
            }
        }
    }

    /**
     * These ids and names match the TField descriptors and the metaDataMap keys.
     */
    public enum _Fields {
        STRUCT_INFO((short) 1, "structInfo"), RESPONSE_INFO((short) 2, "responseInfo"),
        PROVIDER((short) 3, "provider");

        /**
         * Lookup from field name to constant, built by the static block below.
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
