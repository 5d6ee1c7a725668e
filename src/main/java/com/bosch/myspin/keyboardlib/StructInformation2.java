/*
 * Holds a major and a minor version number as two required 32-bit integers and moves them to and
 * from Apache Thrift protocols. Presence of each number is tracked in bits 0 and 1 of
 * issetBitfield rather than by null, since the values are primitives. read and write pick the
 * standard or tuple scheme from SCHEMES; the standard reader rejects data missing either number,
 * while both writers emit both values whatever the flags say. equals and hashCode look only at the
 * numbers, while compareToTyped also orders on the flags.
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

public class StructInformation2 extends ThriftStruct implements SerializableMessage, Serializable, Cloneable, Comparable
{
    private static final TStruct STRUCT_DESC = new TStruct("TStructInformation");
    private static final TField MAJOR_VERSION_FIELD_DESC = new TField("majorVersion", (byte)8, (short)1);
    private static final TField MINOR_VERSION_FIELD_DESC = new TField("minorVersion", (byte)8, (short)2);
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    /**
     * Bit 0 records whether majorVersion was set and bit 1 minorVersion; with both set the byte is
     * 3. Setters and readers set these bits, so assigning the public fields directly leaves the
     * flags unchanged.
     */
    private byte issetBitfield = 0;
    public int majorVersion;
    public int minorVersion;
    public static final Map<Field, FieldMetaData> metaDataMap;

    @Override
    public int compareTo(Object other)
    {
        return this.compareToTyped((StructInformation2)other);
    }

    public StructInformation2()
    {
    }

    /**
     * Copies the flags as well as the values, so the copy reports the same presence; original must
     * be non-null.
     */
    public StructInformation2(StructInformation2 original)
    {
        this.issetBitfield = original.issetBitfield;
        this.majorVersion = original.majorVersion;
        this.minorVersion = original.minorVersion;
    }

    /**
     * Marks both values as set, the same state the readers leave behind.
     */
    public StructInformation2(int majorVersion, int minorVersion)
    {
        this();
        this.majorVersion = majorVersion;
        this.setMajorVersionIsSet(true);
        this.minorVersion = minorVersion;
        this.setMinorVersionIsSet(true);
    }

    /**
     * Returns this so calls chain, as FileRequest's constructor does with
     * setMinorVersion(8).setMajorVersion(1).
     */
    public StructInformation2 setMajorVersion(int majorVersion)
    {
        this.majorVersion = majorVersion;
        this.setMajorVersionIsSet(true);
        return this;
    }

    public boolean isSetMajorVersion()
    {
        return EncodingUtils.testBit(this.issetBitfield, 0);
    }

    public void setMajorVersionIsSet(boolean set)
    {
        // EncodingUtils.setBit returns the updated byte, so the result must be assigned back to
        // the field.
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield, 0, set);
    }

    public StructInformation2 setMinorVersion(int minorVersion)
    {
        this.minorVersion = minorVersion;
        this.setMinorVersionIsSet(true);
        return this;
    }

    public boolean isSetMinorVersion()
    {
        return EncodingUtils.testBit(this.issetBitfield, 1);
    }

    public void setMinorVersionIsSet(boolean set)
    {
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield, 1, set);
    }

    @Override
    public boolean equals(Object _that)
    {
        if ((_that == null) || (!(_that instanceof StructInformation2)))
        {
            return false;
        }
        else
        {
            StructInformation2 that = (StructInformation2) _that;
            return this.isEqualTo(that);
        }
    }

    /**
     * Compares only the two numbers and ignores the flags, so an instance with both flags clear
     * and values 0 equals one built with StructInformation2(0, 0). Returns false for null.
     */
    public boolean isEqualTo(StructInformation2 _that)
    {
        return (_that != null)
            && (this.majorVersion == _that.majorVersion)
            && (this.minorVersion == _that.minorVersion);
    }

    @Override
    public int hashCode()
    {
        // The true entries are constant, so only the two numbers affect the hash, matching
        // isEqualTo, which also ignores the flags.
        List<Object> list = new ArrayList<Object>();
        list.add(true);
        list.add(this.majorVersion);
        list.add(true);
        list.add(this.minorVersion);
        return list.hashCode();
    }

    /**
     * Orders by majorVersion, then minorVersion; at each step an unset value sorts before a set
     * one, and TBaseHelper compares the numbers only when both are set. For example, 1.8 sorts
     * before 2.0 at the first step, and after 1.3 at the second.
     */
    public int compareToTyped(StructInformation2 other)
    {
        int lastComparison = 0;
        if (!this.getClass().equals(other.getClass()))
        {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        else
        {
            lastComparison = Boolean.valueOf(this.isSetMajorVersion()).compareTo(Boolean.valueOf(other.isSetMajorVersion()));
            if (lastComparison == 0)
            {
                if (this.isSetMajorVersion())
                {
                    lastComparison = TBaseHelper.compareTo(this.majorVersion, other.majorVersion);
                    if (lastComparison != 0)
                    {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetMinorVersion()).compareTo(Boolean.valueOf(other.isSetMinorVersion()));
                if (lastComparison == 0)
                {
                    if (this.isSetMinorVersion())
                    {
                        lastComparison = TBaseHelper.compareTo(this.minorVersion, other.minorVersion);
                        if (lastComparison != 0)
                        {
                            return lastComparison;
                        }
                    }
                    return 0;
                }
                else
                {
                    return lastComparison;
                }
            }
            else
            {
                return lastComparison;
            }
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException
    {
        // The scheme is chosen by the key iprot.getScheme() returns. A key with no entry in SCHEMES gives
        // a null factory and a NullPointerException.
        SCHEMES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException
    {
        SCHEMES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    @Override
    public String toString()
    {
        // Prints both numbers whether or not their flags are set; an unset number shows its
        // current value, 0 on a new instance.
        StringBuilder sb = new StringBuilder("TStructInformation(");
        sb.append("majorVersion:");
        sb.append(this.majorVersion);
        sb.append(", ");
        sb.append("minorVersion:");
        sb.append(this.minorVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Empty: the required-field checks live in the standard reader, which tests the set flags
     * after its field loop.
     */
    public void validate() throws TException
    {
    }

    /**
     * Names each field with its Thrift id; byName indexes the constants by name once the enum
     * class loads.
     */
    public static enum Field
{
        MAJOR_VERSION((short)1, "majorVersion"),
        MINOR_VERSION((short)2, "minorVersion");

        private static final Map<String, Field> byName = new HashMap<String, Field>();
        private final short thriftId;
        private final String fieldName;

        static
        {
            EnumSet<Field> set = EnumSet.allOf(Field.class);
            for (Field field : set)
            {
                byName.put(field.getFieldName(), field);
            }
        }

        private Field(short thriftId, String fieldName)
        {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public String getFieldName()
        {
            return this.fieldName;
        }

    }

    /**
     * Registers the scheme factories and metadata; both fields carry requirement byte 1, the value
     * FileRequest gives its one required field, and value type 8, the code the standard reader
     * pairs with readI32.
     */
    static
    {
        SCHEMES.put(StandardScheme.class, new StandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new TupleSchemeFactory());
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(Field.MAJOR_VERSION, new FieldMetaData("majorVersion", (byte)1, new FieldValueMetaData((byte)8)));
        tmpMap.put(Field.MINOR_VERSION, new FieldMetaData("minorVersion", (byte)1, new FieldValueMetaData((byte)8)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(StructInformation2.class, (Map) metaDataMap);
    }

    /**
     * Writes the two numbers back to back with no ids, types or presence bits, so the reader must
     * take them in the same order; the flags are not consulted, and an unset number goes out as
     * its current value.
     */
    private static class StructInformationTupleScheme extends TupleScheme<StructInformation2>
    {
        @Override
        public void write(TProtocol prot, StructInformation2 struct) throws TException
        {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.writeI32(struct.majorVersion);
            oprot.writeI32(struct.minorVersion);
        }

        @Override
        public void read(TProtocol prot, StructInformation2 struct) throws TException
        {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            struct.majorVersion = iprot.readI32();
            // Every value read here is marked set, since the tuple form always carries both
            // numbers.
            struct.setMajorVersionIsSet(true);
            struct.minorVersion = iprot.readI32();
            struct.setMinorVersionIsSet(true);
        }
    }

    private static class TupleSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme getScheme()
        {
            return newScheme();
        }

        public StructInformationTupleScheme newScheme()
        {
            return new StructInformationTupleScheme();
        }
    }

    private static class StructInformationStandardScheme extends StandardScheme<StructInformation2>
    {

        public void read(TProtocol iprot, StructInformation2 struct) throws TException
        {
            iprot.readStructBegin();

            while (true)
            {
                TField schemeField = iprot.readFieldBegin();
                // A schemeField.type of 0 ends the field loop.
                if (schemeField.type == 0)
                {
                    break;
                }
                // Id 1 is majorVersion and id 2 minorVersion; any other id, or a known id with a
                // type other than 8, is skipped and leaves the flags untouched.
                switch (schemeField.id)
                {
                    case 1:
                        if (schemeField.type == 8)
                        {
                            struct.majorVersion = iprot.readI32();
                            struct.setMajorVersionIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 8)
                        {
                            struct.minorVersion = iprot.readI32();
                            struct.setMinorVersionIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // A stream lacking either number is rejected here; majorVersion is checked first, so
            // data missing both reports majorVersion. Flags persist across reads, so these checks
            // rely on the instance starting with them clear; FileRequest's readers create a fresh
            // instance before reading.
            if (!struct.isSetMajorVersion())
            {
                throw new TProtocolException("Required field 'majorVersion' was not found in serialized data! Struct: " + this.toString());
            }
            else if (!struct.isSetMinorVersion())
            {
                throw new TProtocolException("Required field 'minorVersion' was not found in serialized data! Struct: " + this.toString());
            }
            else
            {
                struct.validate();
            }
        }

        public void write(TProtocol oprot, StructInformation2 struct) throws TException
        {
            // Both fields are written unconditionally with their descriptors, followed by the stop
            // marker that ends the reader's loop.
            struct.validate();
            oprot.writeStructBegin(StructInformation2.STRUCT_DESC);
            oprot.writeFieldBegin(StructInformation2.MAJOR_VERSION_FIELD_DESC);
            oprot.writeI32(struct.majorVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(StructInformation2.MINOR_VERSION_FIELD_DESC);
            oprot.writeI32(struct.minorVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Returns a new scheme on each call, as TupleSchemeFactory does.
     */
    private static class StandardSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme getScheme()
        {
            return newScheme();
        }

        public StructInformationStandardScheme newScheme()
        {
            return new StructInformationStandardScheme();
        }
    }
}
