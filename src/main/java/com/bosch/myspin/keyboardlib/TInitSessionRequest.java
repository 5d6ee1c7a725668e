/*
 * Represents a session-setup request as a Thrift struct and converts it to and from a Thrift
 * protocol. The struct has one required field, structInfo, and four optional fields: requestInfo,
 * user, password and metaData. read and write look up the protocol's scheme class in SCHEMES and
 * hand the work to one of two codecs: the field-tagged standard scheme, which validates after
 * reading and before writing, or the positional tuple scheme. A field counts as set exactly when
 * it is non-null, so assigning null unsets it. equals, hashCode and compareFields all walk the
 * fields in id order and treat an unset field as different from a set one.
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
 * The constructor fills structInfo with version 1.0, so a new instance already passes the
 * required-field check in validate. Callers then add optional fields through the chaining setters
 * or the public fields.
 */
public class TInitSessionRequest extends ThriftStruct
    implements TBase, Serializable, Cloneable, Comparable
{
    /**
     * Holds one constant per wire field, each carrying its Thrift field id and field name. byName
     * indexes the constants by that name and is filled once, when the enum is initialised.
     */
    public static enum TInitSessionRequestField
    {
        STRUCT_INFO(((short) (1)), "structInfo"), REQUEST_INFO(((short) (2)), "requestInfo"), USER(((short) (3)), "user"), PASSWORD(((short) (4)), "password"), META_DATA(((short) (5)), "metaData");

        private static final Map<String, TInitSessionRequestField> byName = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        public final String getFieldName()
        {
            return fieldName;
        }

        static 
        {
            TInitSessionRequestField af_tinitsessionrequestfield[] = ((TInitSessionRequestField[]) (EnumSet.allOf(TInitSessionRequestField.class)).toArray(new TInitSessionRequestField[0]));
            int i = af_tinitsessionrequestfield.length;
            for(int j = 0; j < i; j++)
            {
                TInitSessionRequestField tinitsessionrequestfield = af_tinitsessionrequestfield[j];
                // The five field names are distinct, so each put adds a new entry and the map ends
                // with five entries.
                byName.put(tinitsessionrequestfield.getFieldName(), tinitsessionrequestfield);
            }

        }

        private TInitSessionRequestField(short thriftId, String fieldName)
        {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }
    }

    /**
     * Uses the field-tagged encoding, where each present field goes out with its id and type.
     * Because of these tags, a reader can skip ids it does not know and accept fields in any
     * order.
     */
    private static class TInitSessionRequestStandardScheme extends StandardScheme
    {

        @Override
        public void write(TProtocol tprotocol, TBase tbase)
            throws TException
        {
            writeFields(tprotocol, (TInitSessionRequest)tbase);
        }

        @Override
        public void read(TProtocol tprotocol, TBase tbase)
            throws TException
        {
            readFields(tprotocol, (TInitSessionRequest)tbase);
        }

        /**
         * Reads field headers until the stop marker, type 0. A known id is decoded only when its
         * wire type matches the declared one: 12 for a struct, 11 for a string. Any other value is
         * skipped, so a mismatched field is consumed and never misaligns the rest of the stream.
         */
        public void readFields(TProtocol tprotocol, TInitSessionRequest tinitsessionrequest)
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
                        // Unknown ids, for example 6, are consumed and discarded rather than
                        // causing an error.
                        TProtocolUtil.skip(tprotocol, tfield.type);
                        break;

                    case 1:
                        if(tfield.type == 12)
                        {
                            // A fresh StructInformation replaces the constructor default, so the
                            // version read from the wire wins. setStructInfoIsSet(true) acts only
                            // on false, so it leaves the new object in place.
                            tinitsessionrequest.structInfo = new StructInformation();
                            tinitsessionrequest.structInfo.read(tprotocol);
                            tinitsessionrequest.setStructInfoIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 2:
                        if(tfield.type == 12)
                        {
                            tinitsessionrequest.requestInfo = new RequestInformation();
                            tinitsessionrequest.requestInfo.read(tprotocol);
                            tinitsessionrequest.setRequestInfoIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 3:
                        if(tfield.type == 11)
                        {
                            tinitsessionrequest.user = tprotocol.readString();
                            tinitsessionrequest.setUserIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 4:
                        if(tfield.type == 11)
                        {
                            tinitsessionrequest.password = tprotocol.readString();
                            tinitsessionrequest.setPasswordIsSet(true);
                        } else
                        {
                            TProtocolUtil.skip(tprotocol, tfield.type);
                        }
                        break;

                    case 5:
                        if(tfield.type == 12)
                        {
                            tinitsessionrequest.metaData = new MetaData();
                            tinitsessionrequest.metaData.read(tprotocol);
                            tinitsessionrequest.setMetaDataIsSet(true);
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
                    // Validation runs only after the whole struct has been consumed. If field 1
                    // never arrives, an instance built by the constructor keeps its default 1.0
                    // structInfo, so this check fails only when structInfo was cleared beforehand.
                    tinitsessionrequest.validate();
                    return;
                }
            } while(true);
        }

        public void writeFields(TProtocol tprotocol, TInitSessionRequest tinitsessionrequest)
            throws TException
        {
            // Validating before anything is written means a missing structInfo throws without
            // leaving a partial struct in the output.
            tinitsessionrequest.validate();
            tprotocol.writeStructBegin(TInitSessionRequest.STRUCT_DESC);
            // After validate has passed, structInfo is always non-null and is written every time.
            // The optional fields below are written only when non-null, so unset fields take no
            // space on the wire.
            if(tinitsessionrequest.structInfo != null)
            {
                tprotocol.writeFieldBegin(TInitSessionRequest.STRUCT_INFO_FIELD_DESC);
                tinitsessionrequest.structInfo.write(tprotocol);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionrequest.requestInfo != null && tinitsessionrequest.isSetRequestInfo())
            {
                tprotocol.writeFieldBegin(TInitSessionRequest.REQUEST_INFO_FIELD_DESC);
                tinitsessionrequest.requestInfo.write(tprotocol);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionrequest.user != null && tinitsessionrequest.isSetUser())
            {
                tprotocol.writeFieldBegin(TInitSessionRequest.USER_FIELD_DESC);
                tprotocol.writeString(tinitsessionrequest.user);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionrequest.password != null && tinitsessionrequest.isSetPassword())
            {
                tprotocol.writeFieldBegin(TInitSessionRequest.PASSWORD_FIELD_DESC);
                tprotocol.writeString(tinitsessionrequest.password);
                tprotocol.writeFieldEnd();
            }
            if(tinitsessionrequest.metaData != null && tinitsessionrequest.isSetMetaData())
            {
                tprotocol.writeFieldBegin(TInitSessionRequest.META_DATA_FIELD_DESC);
                tinitsessionrequest.metaData.write(tprotocol);
                tprotocol.writeFieldEnd();
            }
            // The stop marker is what ends the loop in readFields.
            tprotocol.writeFieldStop();
            tprotocol.writeStructEnd();
        }

    }

    /**
     * Returns a new standard scheme on every getScheme call; the static block registers this
     * factory in SCHEMES under StandardScheme.class.
     */
    private static class TInitSessionRequestStandardSchemeFactory
        implements SchemeFactory
    {

        public TInitSessionRequestStandardScheme getStandardScheme()
        {
            return new TInitSessionRequestStandardScheme();
        }

        @Override
        public IScheme getScheme()
        {
            return getStandardScheme();
        }

    }

    /**
     * Uses a positional encoding with no field headers: structInfo first, then a 4-bit presence
     * mask, then each set optional field in id order. Nothing on the wire identifies a field, so
     * reader and writer must keep exactly this order and this bit assignment.
     */
    private static class TInitSessionRequestTupleScheme extends TupleScheme<TInitSessionRequest>
    {

        @Override
        public void write(TProtocol tprotocol, TInitSessionRequest tinitsessionrequest)
            throws TException
        {
            TTupleProtocol ttupleprotocol = (TTupleProtocol)tprotocol;
            // structInfo is written unconditionally because it is required and has no bit in the
            // mask.
            tinitsessionrequest.structInfo.write(ttupleprotocol);
            // One bit per optional field that follows
            BitSet bitset = new BitSet();
            if(tinitsessionrequest.isSetRequestInfo())
                bitset.set(0);
            if(tinitsessionrequest.isSetUser())
                bitset.set(1);
            if(tinitsessionrequest.isSetPassword())
                bitset.set(2);
            if(tinitsessionrequest.isSetMetaData())
                bitset.set(3);
            // For example, if requestInfo and password are set, bits 0 and 2 are on, and only
            // those two values follow, requestInfo before password.
            ttupleprotocol.writeBitSet(bitset, 4);
            if(tinitsessionrequest.isSetRequestInfo())
                tinitsessionrequest.requestInfo.write(ttupleprotocol);
            if(tinitsessionrequest.isSetUser())
                ttupleprotocol.writeString(tinitsessionrequest.user);
            if(tinitsessionrequest.isSetPassword())
                ttupleprotocol.writeString(tinitsessionrequest.password);
            if(tinitsessionrequest.isSetMetaData())
                tinitsessionrequest.metaData.write(ttupleprotocol);
        }

        @Override
        public void read(TProtocol tprotocol, TInitSessionRequest tinitsessionrequest)
            throws TException
        {
            TTupleProtocol ttupleprotocol = (TTupleProtocol)tprotocol;
            // The reader always reads structInfo first, matching the writer, which always puts it
            // first.
            tinitsessionrequest.structInfo = new StructInformation();
            tinitsessionrequest.structInfo.read(ttupleprotocol);
            tinitsessionrequest.setStructInfoIsSet(true);
            // The width 4 must match the writer's writeBitSet call; otherwise the mask and every
            // field after it would be misread.
            BitSet bitset = ttupleprotocol.readBitSet(4);
            if(bitset.get(0))
            {
                tinitsessionrequest.requestInfo = new RequestInformation();
                tinitsessionrequest.requestInfo.read(ttupleprotocol);
                tinitsessionrequest.setRequestInfoIsSet(true);
            }
            if(bitset.get(1))
            {
                tinitsessionrequest.user = ttupleprotocol.readString();
                tinitsessionrequest.setUserIsSet(true);
            }
            if(bitset.get(2))
            {
                tinitsessionrequest.password = ttupleprotocol.readString();
                tinitsessionrequest.setPasswordIsSet(true);
            }
            if(bitset.get(3))
            {
                tinitsessionrequest.metaData = new MetaData();
                tinitsessionrequest.metaData.read(ttupleprotocol);
                tinitsessionrequest.setMetaDataIsSet(true);
            }
        }

    }

    /**
     * Returns a new tuple scheme on every getScheme call; the static block registers this factory
     * in SCHEMES under TupleScheme.class.
     */
    private static class TInitSessionRequestTupleSchemeFactory
        implements SchemeFactory
    {

        public TInitSessionRequestTupleScheme getTupleScheme()
        {
            return new TInitSessionRequestTupleScheme();
        }

        @Override
        public IScheme getScheme()
        {
            return getTupleScheme();
        }

    }


    /**
     * Each descriptor holds a field's name, Thrift type code (12 for struct, 11 for string) and
     * field id. The ids must agree with the case labels in readFields and with the enum constants.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TInitSessionRequest");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo", (byte)12, (short)1);
    private static final TField REQUEST_INFO_FIELD_DESC = new TField("requestInfo", (byte)12, (short)2);
    private static final TField USER_FIELD_DESC = new TField("user", (byte)11, (short)3);
    private static final TField PASSWORD_FIELD_DESC = new TField("password", (byte)11, (short)4);
    private static final TField META_DATA_FIELD_DESC = new TField("metaData", (byte)12, (short)5);
    /**
     * Maps a protocol's scheme class to the factory that encodes this struct for it; the static
     * block fills it.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<>();
    /**
     * The public fields also serve as presence flags, with null meaning unset.
     */
    public StructInformation structInfo;
    public RequestInformation requestInfo;
    public String user;
    public String password;
    public MetaData metaData;
    /**
     * Lists the fields that the metadata marks optional, which is every field except structInfo.
     */
    private static final TInitSessionRequestField OPTIONAL_FIELDS[];
    /**
     * Holds per-field metadata keyed by enum constant; at class load it is made read-only and
     * registered with the Thrift library.
     */
    public static final Map<TInitSessionRequestField, FieldMetaData> metaDataMap;

    /**
     * The argument is cast, so comparing against anything that is not a TInitSessionRequest throws
     * ClassCastException.
     */
    public int compareTo(Object obj)
    {
        return compareFields((TInitSessionRequest)obj);
    }

    public TInitSessionRequest()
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
     * Passing false clears structInfo, while passing true does nothing, because presence is
     * derived from the field being non-null.
     */
    public void setStructInfoIsSet(boolean flag)
    {
        if(!flag)
            structInfo = null;
    }

    public boolean isSetRequestInfo()
    {
        return requestInfo != null;
    }

    public void setRequestInfoIsSet(boolean flag)
    {
        if(!flag)
            requestInfo = null;
    }

    /**
     * Returns this so calls can be chained; passing null unsets user.
     */
    public TInitSessionRequest setUser(String s)
    {
        user = s;
        return this;
    }

    public boolean isSetUser()
    {
        return user != null;
    }

    public void setUserIsSet(boolean flag)
    {
        if(!flag)
            user = null;
    }

    /**
     * Returns this for chaining; passing null unsets password, so write then leaves it out.
     */
    public TInitSessionRequest setPassword(String s)
    {
        password = s;
        return this;
    }

    public boolean isSetPassword()
    {
        return password != null;
    }

    public void setPasswordIsSet(boolean flag)
    {
        if(!flag)
            password = null;
    }

    /**
     * Returns this for chaining; passing null unsets metaData.
     */
    public TInitSessionRequest setMetaData(MetaData metadata)
    {
        metaData = metadata;
        return this;
    }

    public boolean isSetMetaData()
    {
        return metaData != null;
    }

    public void setMetaDataIsSet(boolean flag)
    {
        if(!flag)
            metaData = null;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(obj instanceof TInitSessionRequest)
            return deepEquals((TInitSessionRequest)obj);
        else
            return false;
    }

    /**
     * Compares field by field in id order and stops at the first difference. Two unset fields
     * match and one set with one unset do not; when both are set, the field's own comparison
     * decides.
     */
    public boolean deepEquals(TInitSessionRequest tinitsessionrequest)
    {
        if(tinitsessionrequest == null)
            return false;
        boolean flag = isSetStructInfo();
        boolean flag1 = tinitsessionrequest.isSetStructInfo();
        if(!flag && !flag1 || flag && flag1 && structInfo.equalsTo(tinitsessionrequest.structInfo))
        {
            boolean flag2 = isSetRequestInfo();
            boolean flag3 = tinitsessionrequest.isSetRequestInfo();
            if(!flag2 && !flag3 || flag2 && flag3 && requestInfo.deepEquals(tinitsessionrequest.requestInfo))
            {
                boolean flag4 = isSetUser();
                boolean flag5 = tinitsessionrequest.isSetUser();
                if(!flag4 && !flag5 || flag4 && flag5 && user.equals(tinitsessionrequest.user))
                {
                    boolean flag6 = isSetPassword();
                    boolean flag7 = tinitsessionrequest.isSetPassword();
                    if(!flag6 && !flag7 || flag6 && flag7 && password.equals(tinitsessionrequest.password))
                    {
                        boolean flag8 = isSetMetaData();
                        boolean flag9 = tinitsessionrequest.isSetMetaData();
                        return !flag8 && !flag9 || flag8 && flag9 && metaData.deepEquals(tinitsessionrequest.metaData);
                    } else
                    {
                        return false;
                    }
                } else
                {
                    return false;
                }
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
     * Adds a presence flag before each set value, so the list follows the same set/unset
     * distinction as deepEquals. For example, an unset user contributes only false, while user "a"
     * contributes true and then "a".
     */
    public int hashCode()
    {
        List list = new ArrayList();
        boolean flag = isSetStructInfo();
        list.add(Boolean.valueOf(flag));
        if(flag)
            list.add(structInfo);
        boolean flag1 = isSetRequestInfo();
        list.add(Boolean.valueOf(flag1));
        if(flag1)
            list.add(requestInfo);
        boolean flag2 = isSetUser();
        list.add(Boolean.valueOf(flag2));
        if(flag2)
            list.add(user);
        boolean flag3 = isSetPassword();
        list.add(Boolean.valueOf(flag3));
        if(flag3)
            list.add(password);
        boolean flag4 = isSetMetaData();
        list.add(Boolean.valueOf(flag4));
        if(flag4)
            list.add(metaData);
        return list.hashCode();
    }

    /**
     * For each field in id order, compares presence first and then value. Boolean ordering puts
     * false before true, so an instance without requestInfo sorts before one with it, whatever the
     * later fields hold.
     */
    public int compareFields(TInitSessionRequest tinitsessionrequest)
    {
        // When the runtime classes differ, such as with a subclass, the order comes from the class
        // names instead of the field values.
        if(!getClass().equals(tinitsessionrequest.getClass()))
            return getClass().getName().compareTo(tinitsessionrequest.getClass().getName());
        int i = Boolean.valueOf(isSetStructInfo()).compareTo(Boolean.valueOf(tinitsessionrequest.isSetStructInfo()));
        if(i != 0)
            return i;
        if(isSetStructInfo())
        {
            i = TBaseHelper.compareTo(structInfo, tinitsessionrequest.structInfo);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetRequestInfo()).compareTo(Boolean.valueOf(tinitsessionrequest.isSetRequestInfo()));
        if(i != 0)
            return i;
        if(isSetRequestInfo())
        {
            i = TBaseHelper.compareTo(requestInfo, tinitsessionrequest.requestInfo);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetUser()).compareTo(Boolean.valueOf(tinitsessionrequest.isSetUser()));
        if(i != 0)
            return i;
        if(isSetUser())
        {
            i = TBaseHelper.compareTo(user, tinitsessionrequest.user);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetPassword()).compareTo(Boolean.valueOf(tinitsessionrequest.isSetPassword()));
        if(i != 0)
            return i;
        if(isSetPassword())
        {
            i = TBaseHelper.compareTo(password, tinitsessionrequest.password);
            if(i != 0)
                return i;
        }
        i = Boolean.valueOf(isSetMetaData()).compareTo(Boolean.valueOf(tinitsessionrequest.isSetMetaData()));
        if(i != 0)
            return i;
        if(isSetMetaData())
        {
            i = TBaseHelper.compareTo(metaData, tinitsessionrequest.metaData);
            if(i != 0)
                return i;
        }
        return 0;
    }

    @Override
    public void read(TProtocol tprotocol)
        throws TException
    {
        // The protocol reports its scheme class, and only StandardScheme.class and
        // TupleScheme.class have entries in SCHEMES.
        SCHEMES.get(tprotocol.getScheme()).getScheme().read(tprotocol, this);
    }

    @Override
    public void write(TProtocol tprotocol)
        throws TException
    {
        SCHEMES.get(tprotocol.getScheme()).getScheme().write(tprotocol, this);
    }

    /**
     * structInfo is always printed, while each optional field is printed only when set. Since set
     * means non-null, the inner null checks for the optional fields always take the value branch.
     */
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("TInitSessionRequest(");
        stringbuilder.append("structInfo:");
        if(structInfo == null)
            stringbuilder.append("null");
        else
            stringbuilder.append(structInfo);
        if(isSetRequestInfo())
        {
            stringbuilder.append(", ");
            stringbuilder.append("requestInfo:");
            if(requestInfo == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(requestInfo);
        }
        if(isSetUser())
        {
            stringbuilder.append(", ");
            stringbuilder.append("user:");
            if(user == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(user);
        }
        if(isSetPassword())
        {
            stringbuilder.append(", ");
            stringbuilder.append("password:");
            if(password == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(password);
        }
        if(isSetMetaData())
        {
            stringbuilder.append(", ");
            stringbuilder.append("metaData:");
            if(metaData == null)
                stringbuilder.append("null");
            else
                stringbuilder.append(metaData);
        }
        stringbuilder.append(")");
        return stringbuilder.toString();
    }

    /**
     * Only structInfo is required. Nested structs that are present validate themselves, and the
     * string fields need no check.
     */
    public void validate()
        throws TException
    {
        if(structInfo == null)
            throw new TProtocolException((new StringBuilder("Required field 'structInfo' was not present! Struct: ")).append(toString()).toString());
        if(structInfo != null)
            structInfo.validate();
        if(requestInfo != null)
            requestInfo.validate();
        if(metaData != null)
            metaData.validate();
    }

    /**
     * Runs once at class load: it registers both scheme factories, then builds the metadata, where
     * requirement 1 marks structInfo as required and 2 marks the other fields optional.
     */
    static 
    {
        SCHEMES.put(StandardScheme.class, new TInitSessionRequestStandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new TInitSessionRequestTupleSchemeFactory());
        OPTIONAL_FIELDS = (new TInitSessionRequestField[] {
            TInitSessionRequestField.REQUEST_INFO, TInitSessionRequestField.USER, TInitSessionRequestField.PASSWORD, TInitSessionRequestField.META_DATA
        });
        Map map = new EnumMap(TInitSessionRequestField.class);
        map.put(TInitSessionRequestField.STRUCT_INFO, new FieldMetaData("structInfo", (byte)1, new StructMetaData((byte)12, StructInformation.class)));
        map.put(TInitSessionRequestField.REQUEST_INFO, new FieldMetaData("requestInfo", (byte)2, new StructMetaData((byte)12, RequestInformation.class)));
        map.put(TInitSessionRequestField.USER, new FieldMetaData("user", (byte)2, new FieldValueMetaData((byte)11)));
        map.put(TInitSessionRequestField.PASSWORD, new FieldMetaData("password", (byte)2, new FieldValueMetaData((byte)11)));
        map.put(TInitSessionRequestField.META_DATA, new FieldMetaData("metaData", (byte)2, new StructMetaData((byte)12, MetaData.class)));
        metaDataMap = Collections.unmodifiableMap(map);
        // Registers the map in the library's per-class metadata registry so Thrift code can look
        // up this struct's fields by class.
        FieldMetaData.addStructMetaDataMap(TInitSessionRequest.class, (Map) metaDataMap);
    }


}
