/*
 * Holds a version pair, majorVersion and minorVersion, as a Thrift struct named TStructInformation
 * that can be read and written with either the standard or the tuple scheme. read and write look
 * up a scheme factory in SCHEMES by the protocol's scheme class and delegate to it. The standard
 * scheme writes tagged fields and, on read, sets each field's bit in isSetBitfield and rejects
 * data lacking either field, while the tuple scheme writes the two integers back to back. The
 * setters and both read paths keep the bits in step with the fields, and compareToTyped orders by
 * those bits before the values.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.TBase;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StructInformation extends ThriftStruct implements TBase, Serializable, Cloneable, Comparable {
    /**
     * Descriptors the standard scheme emits: the struct name, then fields with ids 1 and 2, each
     * tagged with wire type 8, the type the reader pairs with readI32.
     */
    private static final TStruct STRUCT_DESC;
    private static final TField MAJOR_VERSION_FIELD_DESC;
    private static final TField MINOR_VERSION_FIELD_DESC;

    /**
     * Maps a protocol's scheme class to the factory that builds the matching serializer; it is
     * filled once in the static block with a StandardScheme entry and a TupleScheme entry.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES;

    /**
     * Bit 0 records whether majorVersion has been set and bit 1 whether minorVersion has; after
     * setMajorVersion(3) the byte is 1, and after setMinorVersion as well it is 3.
     */
    private byte isSetBitfield = 0;

    /**
     * Public and writable directly; an assignment made that way leaves bit 0 untouched, unlike
     * setMajorVersion.
     */
    public int majorVersion;

    public int minorVersion;

    /**
     * Read-only per-field metadata keyed by Field, also registered for this class through
     * FieldMetaData.addStructMetaDataMap.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;

    static {
        STRUCT_DESC = new TStruct("TStructInformation");
        MAJOR_VERSION_FIELD_DESC = new TField("majorVersion", (byte) 8, (short) 1);
        MINOR_VERSION_FIELD_DESC = new TField("minorVersion", (byte) 8, (short) 2);

        SCHEMES = new HashMap<>();

        StructInformation.SCHEMES
                .put(StandardScheme.class,
                        new StructInformation.StructInformationStandardSchemeFactory());
        StructInformation.SCHEMES.put(TupleScheme.class,
                new StructInformation.StructInformationTupleSchemeFactory());

        // The EnumMap keeps entries in Field declaration order; both fields are described as
        // required 32-bit integers, matching the descriptors above.
        Map<Field, FieldMetaData> tmpMap = new EnumMap<>(
                StructInformation.Field.class);
        tmpMap.put(StructInformation.Field.MAJOR_VERSION, new FieldMetaData(
                "majorVersion", (byte) 1, new FieldValueMetaData((byte) 8)));
        tmpMap.put(StructInformation.Field.MINOR_VERSION, new FieldMetaData(
                "minorVersion", (byte) 1, new FieldValueMetaData((byte) 8)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(StructInformation.class, (Map) metaDataMap);
    }

    /**
     * Stores the value and sets bit 0 so isSetMajorVersion reports true; it returns this so calls
     * chain, e.g. s.setMajorVersion(2).setMinorVersion(1).
     */
    public StructInformation setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
        setMajorVersionIsSet(true);
        return this;
    }

    public boolean isSetMajorVersion() {
        return EncodingUtils.testBit(isSetBitfield, 0);
    }

    /**
     * Only changes the bit; the stored majorVersion is kept, so clearing the flag does not reset
     * the value to 0.
     */
    public void setMajorVersionIsSet(boolean value) {
        isSetBitfield = EncodingUtils.setBit(isSetBitfield, 0, value);
    }

    public StructInformation setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
        setMinorVersionIsSet(true);
        return this;
    }

    public boolean isSetMinorVersion() {
        return EncodingUtils.testBit(isSetBitfield, 1);
    }

    public void setMinorVersionIsSet(boolean value) {
        isSetBitfield = EncodingUtils.setBit(isSetBitfield, 1, value);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof StructInformation) {
            return equalsTo((StructInformation)that);
        }
        return false;
    }

    /**
     * Equality depends only on the two numbers; both presence flags are fixed at true, so the
     * isSet bits play no part.
     */
    public boolean equalsTo(StructInformation that) {
        if (that == null) { return false;
                          }
        boolean this_present_majorVersion = true;
        boolean that_present_majorVersion = true;
        if ( (this_present_majorVersion || that_present_majorVersion)
                && !(this_present_majorVersion && that_present_majorVersion)) { return false;
                                                                              }
        if ( (majorVersion != that.majorVersion)) { return false;
                                                  }
        boolean this_present_minorVersion = true;
        boolean that_present_minorVersion = true;
        if ( (this_present_minorVersion || that_present_minorVersion)
                && !(this_present_minorVersion && that_present_minorVersion)) { return false;
                                                                              }
        if ( (minorVersion != that.minorVersion)) { return false;
                                                  }
        return true;
    }

    /**
     * Hashes the list [true, majorVersion, true, minorVersion], e.g. versions 1 and 2 give the
     * hash of [true, 1, true, 2], so equal numbers give equal hashes just as equalsTo compares
     * numbers only.
     */
    @Override
    public int hashCode() {
        List list = new ArrayList();
        boolean present_majorVersion = true;
        list.add(Boolean.valueOf(present_majorVersion));
        if (present_majorVersion) { list.add(Integer.valueOf(majorVersion));
                                   
        }
        boolean present_minorVersion = true;
        list.add(Boolean.valueOf(present_minorVersion));
        if (present_minorVersion) { list.add(Integer.valueOf(minorVersion));
                                   
        }
        return list.hashCode();
    }

    /**
     * The cast throws ClassCastException when other is not a StructInformation.
     */
    public int compareTo(Object other) {
        return compareToTyped((StructInformation)other);
    }

    /**
     * Orders by class name when the runtime classes differ, then for each field by its isSet bit
     * (unset sorts first, since false is less than true) and then by value; with both fields set,
     * 1.5 sorts before 2.0 because the major comparison decides first.
     */
    public int compareToTyped(StructInformation other) {
        if (!getClass().equals(other.getClass())) { return getClass().getName().compareTo(other.getClass().getName());
                                                  }
        int lastComparison = 0;

        lastComparison = Boolean.valueOf(isSetMajorVersion() ).compareTo(Boolean.valueOf(other.isSetMajorVersion()));
        if (lastComparison != 0) { return lastComparison;
                                  }
        if (isSetMajorVersion()) { lastComparison = TBaseHelper.compareTo(majorVersion, other.majorVersion);
        if (lastComparison != 0) { return lastComparison;
                                  }
                                  }
        lastComparison = Boolean.valueOf(isSetMinorVersion() ).compareTo(Boolean.valueOf(other.isSetMinorVersion()));
        if (lastComparison != 0) { return lastComparison;
                                  }
        if (isSetMinorVersion()) { lastComparison = TBaseHelper.compareTo(minorVersion, other.minorVersion);
        if (lastComparison != 0) { return lastComparison;
                                  }
                                  }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // iprot.getScheme() selects the standard or tuple serializer, which fills this instance in
        // place.
        StructInformation.SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        StructInformation.SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        // Prints both values whether or not their bits are set, e.g.
        // TStructInformation(majorVersion:1, minorVersion:2).
        StringBuilder sb = new StringBuilder("TStructInformation(");
        boolean first = true;

        sb.append("majorVersion:");
        sb.append(majorVersion);
        first = false;
        if (!first) { sb.append(", ");
                    }
        sb.append("minorVersion:");
        sb.append(minorVersion);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks; required fields are enforced only by the standard scheme's read.
     */
    public void validate() throws TException {
    }

    /**
     * Names the two struct fields with the Thrift ids used in the field descriptors; BY_NAME maps
     * a field name to its constant, e.g. "minorVersion" to MINOR_VERSION.
     */
    public enum Field {
        MAJOR_VERSION((short) 1, "majorVersion"), MINOR_VERSION((short) 2, "minorVersion");

        private static final Map<String, Field> BY_NAME = new HashMap<String, Field>();
        static {
            for (Field field : EnumSet.allOf(Field.class)) {
                Field.BY_NAME.put(field.getFieldName(), field);
            }
        }

        private final short thriftId;

        private final String fieldName;

        private Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * Reads tagged fields until the stop marker, accepts ids 1 and 2 only with type 8, and skips
     * any other id or type, so extra fields in the data do not break reading.
     */
    private static class StructInformationStandardScheme extends StandardScheme<StructInformation> {
        @Override
        public void read(TProtocol iprot, StructInformation struct) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                // A field type of 0 is the stop marker that ends the struct.
                if (schemeField.type == 0) { break;
                                        }
                switch (schemeField.id) {
                case 1:
                    if (schemeField.type == 8) { struct.majorVersion = iprot.readI32();
                                              struct.setMajorVersionIsSet(true);
                    } else { TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2:
                    if (schemeField.type == 8) { struct.minorVersion = iprot.readI32();
                                              struct.setMinorVersionIsSet(true);
                    } else { TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // Both fields are required: data that lacked either, or sent it with another type so
            // it was skipped, raises TProtocolException after the whole struct has been consumed.
            if (!struct.isSetMajorVersion()) { throw new TProtocolException("Required field 'majorVersion' was not found in serialized data! Struct: "
                    + toString());
                                            }
            if (!struct.isSetMinorVersion()) { throw new TProtocolException("Required field 'minorVersion' was not found in serialized data! Struct: "
                    + toString());
                                            }
            struct.validate();
        }

        @Override
        public void write(TProtocol oprot, StructInformation struct) throws TException {
            // Writes field 1, field 2 and a stop marker, always including both values regardless
            // of their isSet bits.
            struct.validate();

            oprot.writeStructBegin( StructInformation.STRUCT_DESC);
            oprot.writeFieldBegin( StructInformation.MAJOR_VERSION_FIELD_DESC);
            oprot.writeI32(struct.majorVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin( StructInformation.MINOR_VERSION_FIELD_DESC);
            oprot.writeI32(struct.minorVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Each getScheme call builds a new, stateless serializer; the tuple factory below does the
     * same.
     */
    private static class StructInformationStandardSchemeFactory
            implements
            SchemeFactory {
        public StructInformationStandardScheme getScheme() {
            return new StructInformationStandardScheme();
        }
    }

    /**
     * The tuple form has no field headers or stop marker: write emits exactly two i32 values in
     * order and read consumes them in that same order, marking both set, so both ends must agree
     * on the layout.
     */
    private static class StructInformationTupleScheme extends TupleScheme<StructInformation> {
        @Override
        public void write(TProtocol prot, StructInformation struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.writeI32(struct.majorVersion);
            oprot.writeI32(struct.minorVersion);
        }

        @Override
        public void read(TProtocol prot, StructInformation struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            struct.majorVersion = iprot.readI32();
            struct.setMajorVersionIsSet(true);
            struct.minorVersion = iprot.readI32();
            struct.setMinorVersionIsSet(true);
        }
    }

    private static class StructInformationTupleSchemeFactory implements SchemeFactory {
        public StructInformationTupleScheme getScheme() {
            return new StructInformationTupleScheme();
        }
    }

}
