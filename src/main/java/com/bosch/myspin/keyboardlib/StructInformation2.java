package com.bosch.myspin.keyboardlib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-integer version record that is written and read through the schemes registered in SCHEMES.
 * The standard reader requires both fields.
 */
public class StructInformation2 implements SerializableMessage, Serializable, Cloneable, Comparable
{
    private static final TStruct STRUCT_DESC = new TStruct("TStructInformation");
    private static final TField MAJOR_VERSION_FIELD_DESC = new TField("majorVersion", (byte)8, (short)1);
    private static final TField MINOR_VERSION_FIELD_DESC = new TField("minorVersion", (byte)8, (short)2);
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    /**
     * Bit 0 records that majorVersion was set and bit 1 that minorVersion was set. A freshly built
     * instance has both bits clear and both values 0.
     */
    private byte issetBitfield = 0;
    public int majorVersion;
    public int minorVersion;
    public static final Map<Field, FieldMetaData> metaDataMap;

    @Override
    public int compareTo(Object other)
    {
        // Throws ClassCastException for any argument that is not a StructInformation2.
        return this.compareToTyped((StructInformation2)other);
    }

    public StructInformation2()
    {
    }

    public StructInformation2(StructInformation2 original)
    {
        // The set flags are copied along with the values, so the copy reports the same presence as
        // the original.
        this.issetBitfield = original.issetBitfield;
        this.majorVersion = original.majorVersion;
        this.minorVersion = original.minorVersion;
    }

    public StructInformation2(int majorVersion, int minorVersion)
    {
        // Both flags end up set, so this instance passes the required-field check that the
        // standard reader applies.
        this();
        this.majorVersion = majorVersion;
        this.setMajorVersionIsSet(true);
        this.minorVersion = minorVersion;
        this.setMinorVersionIsSet(true);
    }

    public StructInformation2 setMajorVersion(int majorVersion)
    {
        this.majorVersion = majorVersion;
        this.setMajorVersionIsSet(true);
        return this;
    }

    public boolean isSetMajorVersion()
    {
        return TBitHelper.testBit(this.issetBitfield, 0);
    }

    public void setMajorVersionIsSet(boolean set)
    {
        this.issetBitfield = TBitHelper.setBit(this.issetBitfield, 0, set);
    }

    public StructInformation2 setMinorVersion(int minorVersion)
    {
        this.minorVersion = minorVersion;
        this.setMinorVersionIsSet(true);
        return this;
    }

    public boolean isSetMinorVersion()
    {
        return TBitHelper.testBit(this.issetBitfield, 1);
    }

    public void setMinorVersionIsSet(boolean set)
    {
        this.issetBitfield = TBitHelper.setBit(this.issetBitfield, 1, set);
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
     * Only the two values are compared and the set flags are ignored. A default instance therefore
     * equals one explicitly set to 0 and 0.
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
        // Hashes the list [true, majorVersion, true, minorVersion]. Like isEqualTo it ignores the
        // set flags, so equal instances hash alike.
        List<Object> list = new ArrayList<Object>();
        list.add(true);
        list.add(this.majorVersion);
        list.add(true);
        list.add(this.minorVersion);
        return list.hashCode();
    }

    /**
     * Orders by presence first, then by value, with major before minor. An unset field sorts
     * before a set one (false before true), and values are compared only when both sides have the
     * field. A null argument throws NullPointerException from getClass.
     */
    public int compareToTyped(StructInformation2 other)
    {
        int lastComparison = 0;
        // Instances of different runtime classes are ordered by class name.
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
                    lastComparison = TBaseHelper.a(this.majorVersion, other.majorVersion);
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
                        lastComparison = TBaseHelper.a(this.minorVersion, other.minorVersion);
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
    public void read(TProtocol iprot) throws SerializationException
    {
        // The scheme is chosen by the key iprot.z() returns. A key with no entry in SCHEMES gives
        // a null factory and a NullPointerException.
        SCHEMES.get(iprot.z()).b().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws SerializationException
    {
        SCHEMES.get(oprot.z()).b().write(oprot, this);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("TStructInformation(");
        sb.append("majorVersion:");
        sb.append(this.majorVersion);
        sb.append(", ");
        sb.append("minorVersion:");
        sb.append(this.minorVersion);
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws SerializationException
    {
    }

    /**
     * The ids 1 and 2 must match MAJOR_VERSION_FIELD_DESC and MINOR_VERSION_FIELD_DESC.
     */
    public static enum Field
{
        MAJOR_VERSION((short)1, "majorVersion"),
        MINOR_VERSION((short)2, "minorVersion");

        private static final Map<String, Field> byName = new HashMap<String, Field>();
        private final short thriftId;
        private final String fieldName;

        /**
         * byName is filled here, after all constants exist, so every field name maps to its
         * constant.
         */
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

    static
    {
        // Registration happens during class initialisation, before any read or write can look up
        // SCHEMES.
        SCHEMES.put(StandardScheme.class, new StandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new TupleSchemeFactory());
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(Field.MAJOR_VERSION, new FieldMetaData("majorVersion", (byte)1, new FieldValueMetaData((byte)8)));
        tmpMap.put(Field.MINOR_VERSION, new FieldMetaData("minorVersion", (byte)1, new FieldValueMetaData((byte)8)));
        // Callers get a read-only view. The EnumMap keeps its entries in field-id order.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.a(StructInformation2.class, metaDataMap);
    }

    /**
     * This encoding carries no field ids or types. The two ints are written and read in a fixed
     * order, so write and read must change together.
     */
    private static class StructInformationTupleScheme extends TupleScheme<StructInformation2>
    {
        @Override
        public void write(TProtocol prot, StructInformation2 struct) throws SerializationException
        {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.a(struct.majorVersion);
            oprot.a(struct.minorVersion);
        }

        @Override
        public void read(TProtocol prot, StructInformation2 struct) throws SerializationException
        {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            // Both values are always present in this encoding, so both flags are set
            // unconditionally.
            struct.majorVersion = iprot.t();
            struct.setMajorVersionIsSet(true);
            struct.minorVersion = iprot.t();
            struct.setMinorVersionIsSet(true);
        }
    }

    private static class TupleSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme b()
        {
            return getScheme();
        }

        public StructInformationTupleScheme getScheme()
        {
            return new StructInformationTupleScheme();
        }
    }

    private static class StructInformationStandardScheme extends StandardScheme
    {
        @Override
        public void write(TProtocol prot, SerializableMessage message) throws SerializationException
        {
            write(prot, (StructInformation2) message);
        }

        @Override
        public void read(TProtocol prot, SerializableMessage message) throws SerializationException
        {
            read(prot, (StructInformation2) message);
        }

        /**
         * Fields may arrive in any order, and a repeated id overwrites the earlier value. Ids
         * other than 1 and 2 are passed to TProtocolUtil.a instead of being stored.
         */
        public void read(TProtocol iprot, StructInformation2 struct) throws SerializationException
        {
            iprot.g();

            while (true)
            {
                TField schemeField = iprot.i();
                // A schemeField.b of 0 ends the field loop.
                if (schemeField.b == 0)
                {
                    break;
                }
                switch (schemeField.c)
                {
                    case 1:
                        // Only type code 8, the code declared for both fields, is stored. Any
                        // other type is handed to TProtocolUtil.a and leaves the field unset.
                        if (schemeField.b == 8)
                        {
                            struct.majorVersion = iprot.t();
                            struct.setMajorVersionIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.a(iprot, schemeField.b);
                        }
                        break;
                    case 2:
                        if (schemeField.b == 8)
                        {
                            struct.minorVersion = iprot.t();
                            struct.setMinorVersionIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.a(iprot, schemeField.b);
                        }
                        break;
                    default:
                        TProtocolUtil.a(iprot, schemeField.b);
                }
                iprot.j();
            }
            iprot.h();
            // Reading fails unless both fields arrived. For example, a stream carrying only
            // majorVersion throws for minorVersion.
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

        public void write(TProtocol oprot, StructInformation2 struct) throws SerializationException
        {
            // Both fields are written whatever their set flags say. An unset field goes out as its
            // current value, which is 0 on a fresh instance.
            struct.validate();
            oprot.a(StructInformation2.STRUCT_DESC);
            oprot.a(StructInformation2.MAJOR_VERSION_FIELD_DESC);
            oprot.a(struct.majorVersion);
            oprot.b();
            oprot.a(StructInformation2.MINOR_VERSION_FIELD_DESC);
            oprot.a(struct.minorVersion);
            oprot.b();
            oprot.c();
            oprot.a();
        }
    }

    private static class StandardSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme b()
        {
            return getScheme();
        }

        public StructInformationStandardScheme getScheme()
        {
            return new StructInformationStandardScheme();
        }
    }
}
