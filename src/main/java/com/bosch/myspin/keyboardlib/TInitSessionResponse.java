/*
 * Represents a session-setup response as a Thrift struct and converts it to and from a Thrift
 * protocol. The struct has a required structInfo plus two optional fields, responseInfo and
 * sessionId. read and write choose a codec from SCHEMES by the protocol's scheme class: the
 * standard scheme tags each field and validates after reading and before writing, while the tuple
 * scheme writes fields by position behind a 2-bit presence mask. Each field is set exactly when
 * non-null, and equals, hashCode and compareFields all rely on that while walking fields in id
 * order.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.scheme.StandardScheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor preloads structInfo with version 1.0, so a new response passes the
 * required-field check in validate before anything else is assigned.
 */
public class TInitSessionResponse extends ThriftStruct
    implements TBase, Serializable, Cloneable, Comparable
{
    /**
     * Holds one constant per wire field, each with its Thrift id and name. byName indexes the
     * constants by name and is filled once, when the enum is initialised.
     */
    public static enum TInitSessionResponseField
    {
        STRUCT_INFO(((short) (1)), "structInfo"), RESPONSE_INFO(((short) (2)), "responseInfo"), SESSION_ID(((short) (3)), "sessionId");

        private static final Map<String, TInitSessionResponseField> byName = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        public final String getFieldName()
        {
            return fieldName;
        }

        static 
        {
            TInitSessionResponseField af_tinitsessionresponsefield[] = ((TInitSessionResponseField[]) (EnumSet.allOf(TInitSessionResponseField.class)).toArray(new TInitSessionResponseField[0]));
            int i = af_tinitsessionresponsefield.length;
            for(int j = 0; j < i; j++)
            {
                TInitSessionResponseField tinitsessionresponsefield = af_tinitsessionresponsefield[j];
                // The three names are distinct, so the map ends with three entries.
                byName.put(tinitsessionresponsefield.getFieldName(), tinitsessionresponsefield);
            }

        }

        private TInitSessionResponseField(short thriftId, String fieldName)
        {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }
    }

    /**
     * Uses the field-tagged encoding, where every field carries its id and type, so readers can
     * skip ids they do not know and accept fields in any order.
     */
    private static class TInitSessionResponseStandardScheme extends StandardScheme
    {

        @Override
        public void write(TProtocol tprotocol, TBase tbase)
            throws TException
        {
            writeFields(tprotocol, (TInitSessionResponse)tbase);
        }

        @Override
        public void read(TProtocol tprotocol, TBase tbase)
            throws TException
        {
            readFields(tprotocol, (TInitSessionResponse)tbase);
        }

        /**
         * Loops over field headers until the stop marker, type 0. An id is decoded only when its
         * wire type matches the declared one (12 for struct, 11 for string); otherwise the value
         * is skipped so the stream stays aligned.
         */
        public void readFields(TProtocol tprotocol, TInitSessionResponse tinitsessionresponse)
            throws TException
        {
            tprotocol.readStructBegin();
            do
            {
                TField tfield = tprotocol.readFieldBegin();
                if(tfield.type != 0)
                {
                    switch(tfield.id)
                    {
                    default:
                        // Ids other than 1 to 3 are consumed and ignored.
                        TProtocolUtil.skip(tprotocol, tfield.type);
                        break;

                    case 1:
                        if(tfield.type == 12)
                        {
                            // A fresh StructInformation replaces the constructor's default 1.0, so
                            // the wire version wins.
                            tinitsessionresponse.structInfo = new StructInformation();
                            tinitsessionresponse.structInfo.read(tprotocol);
                            tinitsessionresponse.setStructInfoIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 2:
                        if(tfield.type == 12)
                        {
                            tinitsessionresponse.responseInfo = new ResponseInformation();
                            tinitsessionresponse.responseInfo.read(tprotocol);
                            tinitsessionresponse.setResponseInfoIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 3:
                        if(tfield.type == 11)
                        {
                            tinitsessionresponse.sessionId = tprotocol.readString();
                            tinitsessionresponse.setSessionIdIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;
                    }
                    tprotocol.readFieldEnd();
                } else
                {
                    // A stop field ends the struct
                    tprotocol.readStructEnd();
                    // If field 1 was absent, an instance built by the constructor still holds its
                    // default structInfo, so this check fails only when structInfo had been
                    // cleared beforehand.
                    tinitsessionresponse.validate();
                    return;
                }
            } while(true);
        }

        public void writeFields(TProtocol tprotocol, TInitSessionResponse tinitsessionresponse)
            throws TException
        {
            // Validating first means a missing structInfo throws before any output is produced.
            tinitsessionresponse.validate();
            tprotocol.writeStructBegin(TInitSessionResponse.STRUCT_DESC);
            // Once validate has passed, structInfo is non-null and is always written. responseInfo
            // and sessionId are written only when non-null.
            if(tinitsessionresponse.structInfo != null)
            {
                tprotocol.writeFieldBegin(TInitSessionResponse.STRUCT_INFO_FIELD_DESC);
                tinitsessionresponse.structInfo.write(tprotocol);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionresponse.responseInfo != null && tinitsessionresponse.isSetResponseInfo())
            {
                tprotocol.writeFieldBegin(TInitSessionResponse.RESPONSE_INFO_FIELD_DESC);
                tinitsessionresponse.responseInfo.write(tprotocol);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionresponse.sessionId != null && tinitsessionresponse.isSetSessionId())
            {
                tprotocol.writeFieldBegin(TInitSessionResponse.SESSION_ID_FIELD_DESC);
                tprotocol.writeString(tinitsessionresponse.sessionId);
                tprotocol.writeFieldEnd();
            }
            // The stop marker ends the loop in readFields on the receiving side.
            tprotocol.writeFieldStop();
            tprotocol.writeStructEnd();
        }

    }

    /**
     * Builds a new standard scheme per getScheme call; it is registered under
     * StandardScheme.class.
     */
    private static class TInitSessionResponseStandardSchemeFactory
        implements SchemeFactory
    {

        public TInitSessionResponseStandardScheme getStandardScheme()
        {
            return new TInitSessionResponseStandardScheme();
        }

        @Override
        public IScheme getScheme()
        {
            return getStandardScheme();
        }

    }

    /**
     * Writes structInfo, then a 2-bit mask, then each set optional field in id order, with no
     * field headers. Writer and reader must agree on this order and on the bit numbers.
     */
    private static class TInitSessionResponseTupleScheme extends TupleScheme<TInitSessionResponse>
    {

        @Override
        public void write(TProtocol tprotocol, TInitSessionResponse tinitsessionresponse)
            throws TException
        {
            TTupleProtocol ttupleprotocol = (TTupleProtocol)tprotocol;
            // structInfo has no presence bit because it is required, so it is always written
            // first.
            tinitsessionresponse.structInfo.write(ttupleprotocol);
            // One bit per optional field that follows
            BitSet bitset = new BitSet();
            if(tinitsessionresponse.isSetResponseInfo())
                bitset.set(0);
            if(tinitsessionresponse.isSetSessionId())
                bitset.set(1);
            // For example, with only sessionId set, bit 1 is on and bit 0 is off, so just the
            // sessionId string follows the mask.
            ttupleprotocol.writeBitSet(bitset, 2);
            if(tinitsessionresponse.isSetResponseInfo())
                tinitsessionresponse.responseInfo.write(ttupleprotocol);
            if(tinitsessionresponse.isSetSessionId())
                ttupleprotocol.writeString(tinitsessionresponse.sessionId);
        }

        @Override
        public void read(TProtocol tprotocol, TInitSessionResponse tinitsessionresponse)
            throws TException
        {
            TTupleProtocol ttupleprotocol = (TTupleProtocol)tprotocol;
            // Mirrors the writer by reading structInfo before the mask.
            tinitsessionresponse.structInfo = new StructInformation();
            tinitsessionresponse.structInfo.read(ttupleprotocol);
            tinitsessionresponse.setStructInfoIsSet(true);
            // The width 2 must equal the width passed to writeBitSet in write.
            BitSet bitset = ttupleprotocol.readBitSet(2);
            if(bitset.get(0))
            {
                tinitsessionresponse.responseInfo = new ResponseInformation();
                tinitsessionresponse.responseInfo.read(ttupleprotocol);
                tinitsessionresponse.setResponseInfoIsSet(true);
            }
            if(bitset.get(1))
            {
                tinitsessionresponse.sessionId = ttupleprotocol.readString();
                tinitsessionresponse.setSessionIdIsSet(true);
            }
        }

    }

    /**
     * Builds a new tuple scheme per getScheme call; it is registered under TupleScheme.class.
     */
    private static class TInitSessionResponseTupleSchemeFactory
        implements SchemeFactory
    {

        public TInitSessionResponseTupleScheme getTupleScheme()
        {
            return new TInitSessionResponseTupleScheme();
        }

        @Override
        public IScheme getScheme()
        {
            return getTupleScheme();
        }

    }


    /**
     * Each descriptor holds a field's name, type code and id, and these must match the case labels
     * in readFields.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TInitSessionResponse");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte)12, (short)1);
    private static final TField RESPONSE_INFO_FIELD_DESC = new TField("responseInfo", (byte)12, (short)2);
    private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", (byte)11, (short)3);
    /**
     * Maps a protocol's scheme class to the factory for this struct; the static block fills it.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<>();
    /**
     * These public fields are also the presence flags: null means unset.
     */
    public StructInformation structInfo;
    public ResponseInformation responseInfo;
    public String sessionId;
    /**
     * Lists the fields the metadata marks optional, which are responseInfo and sessionId.
     */
    private static final TInitSessionResponseField OPTIONAL_FIELDS[];
    /**
     * Holds read-only per-field metadata keyed by enum constant, registered with the Thrift
     * library at class load.
     */
    public static final Map<TInitSessionResponseField, FieldMetaData> metaDataMap;

    /**
     * Casts its argument, so a non-TInitSessionResponse argument throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        return compareFields((TInitSessionResponse)obj);
    }

    public TInitSessionResponse()
    {
        structInfo = new StructInformation();
        structInfo.setMajorVersion(1);
        structInfo.setMinorVersion(0);
    }

    public boolean isSetStructInfo()
    {
        return structInfo != null;
    }

    /**
     * false clears structInfo and true is a no-op, because presence follows from non-null.
     */
    public void setStructInfoIsSet(boolean flag)
    {
        if(!flag)
            structInfo = null;
    }

    public boolean isSetResponseInfo()
    {
        return responseInfo != null;
    }

    public void setResponseInfoIsSet(boolean flag)
    {
        if(!flag)
            responseInfo = null;
    }

    /**
     * Returns null when the response carried no sessionId.
     */
    public String getSessionId()
    {
        return sessionId;
    }

    public boolean isSetSessionId()
    {
        return sessionId != null;
    }

    /**
     * false clears sessionId and true leaves it unchanged.
     */
    public void setSessionIdIsSet(boolean flag)
    {
        if(!flag)
            sessionId = null;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(obj instanceof TInitSessionResponse)
            return deepEquals((TInitSessionResponse)obj);
        else
            return false;
    }

    /**
     * Checks fields in id order and returns false at the first mismatch. Both unset counts as
     * equal, exactly one set counts as unequal, and both set defers to the value comparison.
     */
    public boolean deepEquals(TInitSessionResponse tinitsessionresponse)
    {
        if(tinitsessionresponse == null)
            return false;
        boolean flag = isSetStructInfo();
        boolean flag1 = tinitsessionresponse.isSetStructInfo();
        if(!flag && !flag1 || flag && flag1 && structInfo.equalsTo(tinitsessionresponse.structInfo))
        {
            boolean flag2 = isSetResponseInfo();
            boolean flag3 = tinitsessionresponse.isSetResponseInfo();
            if(!flag2 && !flag3 || flag2 && flag3 && responseInfo.deepEquals(tinitsessionresponse.responseInfo))
            {
                boolean flag4 = isSetSessionId();
                boolean flag5 = tinitsessionresponse.isSetSessionId();
                return !flag4 && !flag5 || flag4 && flag5 && sessionId.equals(tinitsessionresponse.sessionId);
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Puts a presence flag ahead of each set value. For example, sessionId "s" contributes true
     * and then "s", while an unset sessionId contributes only false.
     */
    public int hashCode()
    {
        List list = new ArrayList();
        boolean flag = isSetStructInfo();
        list.add(Boolean.valueOf(flag));
        if(flag)
            list.add(structInfo);
        boolean flag1 = isSetResponseInfo();
        list.add(Boolean.valueOf(flag1));
        if(flag1)
            list.add(responseInfo);
        boolean flag2 = isSetSessionId();
        list.add(Boolean.valueOf(flag2));
        if(flag2)
            list.add(sessionId);
        return list.hashCode();
    }

    /**
     * Compares presence, then value, for each field in id order. false sorts before true, so a
     * response without sessionId orders before one with it when the earlier fields are equal.
     */
    public int compareFields(TInitSessionResponse tinitsessionresponse)
    {
        // Instances of different runtime classes are ordered by class name.
        if(!getClass().equals(tinitsessionresponse.getClass()))
            return getClass().getName().compareTo(tinitsessionresponse.getClass().getName());
        int i = Boolean.valueOf(isSetStructInfo()).compareTo(Boolean.valueOf(tinitsessionresponse.isSetStructInfo()));
        if(i != 0)
            return i;
        if(isSetStructInfo())
        {
            i = TBaseHelper.compareTo(structInfo, tinitsessionresponse.structInfo);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetResponseInfo()).compareTo(Boolean.valueOf(tinitsessionresponse.isSetResponseInfo()));
        if(i != 0)
            return i;
        if(isSetResponseInfo())
        {
            i = TBaseHelper.compareTo(responseInfo, tinitsessionresponse.responseInfo);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetSessionId()).compareTo(Boolean.valueOf(tinitsessionresponse.isSetSessionId()));
        if(i != 0)
            return i;
        if(isSetSessionId())
        {
            i = TBaseHelper.compareTo(sessionId, tinitsessionresponse.sessionId);
            if(i != 0)
                return i;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tprotocol)
        throws TException
    {
        // Only StandardScheme.class and TupleScheme.class, the classes registered in the static
        // block, have entries in SCHEMES.
        SCHEMES.get(tprotocol.getScheme()).getScheme().read(tprotocol, this);
    }

    @Override
    public void write(TProtocol tprotocol)
        throws TException
    {
        SCHEMES.get(tprotocol.getScheme()).getScheme().write(tprotocol, this);
    }

    /**
     * Always prints structInfo, and prints the optional fields only when set. For a set field the
     * null branch is never taken.
     */
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("TInitSessionResponse(");
        stringbuilder.append("structInfo:");
        if(structInfo == null)
            stringbuilder.append("null");
        else
            stringbuilder.append(structInfo);
        if(isSetResponseInfo())
        {
            stringbuilder.append(", ");
            stringbuilder.append("responseInfo:");
            if(responseInfo == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(responseInfo);
        }
        if(isSetSessionId())
        {
            stringbuilder.append(", ");
            stringbuilder.append("sessionId:");
            if(sessionId == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(sessionId);
        }
        stringbuilder.append(")");
        return stringbuilder.toString();
    }

    /**
     * structInfo is the only required field. responseInfo validates itself when present, and
     * sessionId needs no check.
     */
    public void validate()
        throws TException
    {
        if(structInfo == null)
            throw new TProtocolException((new StringBuilder("Required field 'structInfo' was not present! Struct: ")).append(toString()).toString());
        if(structInfo != null)
            structInfo.validate();
        if(responseInfo != null)
            responseInfo.validate();
    }

    /**
     * Runs once at class load: it registers both codecs and builds the metadata, with requirement
     * 1 for structInfo (required) and 2 for the other two fields (optional).
     */
    static 
    {
        SCHEMES.put(StandardScheme.class, new TInitSessionResponseStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new TInitSessionResponseTupleSchemeFactory());
        OPTIONAL_FIELDS = (new TInitSessionResponseField[] {
            TInitSessionResponseField.RESPONSE_INFO, TInitSessionResponseField.SESSION_ID
        });
        Map map = new EnumMap(TInitSessionResponseField.class);
        map.put(TInitSessionResponseField.STRUCT_INFO, new FieldMetaData("structInfo", (byte)1, new StructMetaData((byte)12, StructInformation.class)));
        map.put(TInitSessionResponseField.RESPONSE_INFO, new FieldMetaData("responseInfo", (byte)2, new StructMetaData((byte)12, ResponseInformation.class)));
        map.put(TInitSessionResponseField.SESSION_ID, new FieldMetaData("sessionId", (byte)2, new FieldValueMetaData((byte)11)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Adds the map to the library's per-class metadata registry for lookup by class.
        FieldMetaData.addStructMetaDataMap(TInitSessionResponse.class, (Map) metaDataMap);
    }


}
