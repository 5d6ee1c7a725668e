/*
 * Carries a uri string and an accept string, together with a version struct and a
 * request-information struct, and moves them to and from Apache Thrift protocols. read and write
 * look up a per-protocol serializer in SCHEMES: the standard scheme writes tagged fields ending in
 * a stop marker, while the tuple scheme writes structInfo, then a three-bit presence set, then the
 * present optional values. A field counts as present exactly when it is non-null, and equals,
 * hashCode, compareToTyped and toString all key on that presence. structInfo is required, and
 * validate enforces it before standard writes and after standard reads.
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
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileRequest extends ThriftStruct implements SerializableMessage, Serializable, Cloneable, Comparable
{
    /**
     * Descriptors used by the standard scheme's write; each TField pairs the wire name, the type
     * code the reader checks (12 for a nested struct read, 11 for a string read) and the id
     * matched in the read switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("TFileRequest");
    private static final TField STRUCT_INFO_FIELD_DESC = new TField("structInfo",
            (byte) 12, (short) 1);
    private static final TField REQUEST_INFO_FIELD_DESC = new TField("requestInfo",
            (byte) 12, (short) 2);
    private static final TField URI_FIELD_DESC = new TField("uri", (byte) 11, (short) 3);
    private static final TField ACCEPT_FIELD_DESC = new TField("accept", (byte) 11, (short) 4);
    /**
     * Maps a protocol's scheme class to the factory that builds the matching serializer; filled in
     * the static block at the end of the class, and read and write throw a NullPointerException
     * for a scheme class not registered there.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    /**
     * Public fields where null means absent: every isSet method here tests only for null.
     */
    public StructInformation2 structInfo;
    public RequestInformation2 requestInfo;
    public String uri;
    public String accept;
    private static final Field[] OPTIONALS =
        {
            Field.REQUEST_INFO, Field.URI, Field.ACCEPT
        };
    /**
     * Read-only field metadata keyed by Field, built and registered with Thrift's global metadata
     * registry in the static block.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;

    @Override
    public int compareTo(Object other)
    {
        // Throws ClassCastException when other is not a FileRequest.
        return this.compareToTyped((FileRequest)other);
    }

    public FileRequest()
    {
        // A new request starts with structInfo at major version 1, minor version 8, so it passes
        // validate without further setup.
        this.structInfo = (new StructInformation2()).setMinorVersion(8).setMajorVersion(1);
    }

    public boolean isSetStructInfo()
    {
        return this.structInfo != null;
    }

    /**
     * Passing true does nothing, because presence is just non-null; only false changes state, by
     * clearing the field. The same holds for the other setXIsSet methods.
     */
    public void setStructInfoIsSet(boolean value)
    {
        if (!value)
        {
            this.structInfo = null;
        }
    }

    /**
     * Returns this so setters can be chained; passing null makes the field absent.
     */
    public FileRequest setRequestInfo(RequestInformation2 requestInfo)
    {
        this.requestInfo = requestInfo;
        return this;
    }

    public boolean isSetRequestInfo()
    {
        return this.requestInfo != null;
    }

    public void setRequestInfoIsSet(boolean value)
    {
        if (!value)
        {
            this.requestInfo = null;
        }
    }

    public FileRequest setUri(String uri)
    {
        this.uri = uri;
        return this;
    }

    public boolean isSetUri()
    {
        return this.uri != null;
    }

    public void setUriIsSet(boolean value)
    {
        if (!value)
        {
            this.uri = null;
        }
    }

    public boolean isSetAccept()
    {
        return this.accept != null;
    }

    public void setAcceptIsSet(boolean value)
    {
        if (!value)
        {
            this.accept = null;
        }
    }

    @Override
    public boolean equals(Object _that)
    {
        if ((_that == null) || (!(_that instanceof FileRequest)))
        {
            return false;
        }
        else
        {
            FileRequest that = (FileRequest) _that;
            return this.isEqualTo(that);
        }
    }

    /**
     * Compares the four fields in order: both absent counts as equal, one absent as unequal, and
     * both present defers to the field's own equals. For example, two requests with the same
     * structInfo and uri, where only one has an accept, are unequal. Returns false for null.
     */
    public boolean isEqualTo(FileRequest _that)
    {
        if (_that == null)
        {
            return false;
        }
        else
        {
            boolean this_present_structInfo = this.isSetStructInfo();
            boolean that_present_structInfo = _that.isSetStructInfo();
            if ((!this_present_structInfo) && (!that_present_structInfo))
            {
                /* do nothing. */
            }
            else if ((this_present_structInfo) && (that_present_structInfo))
            {
                if (!this.structInfo.equals(_that.structInfo))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

            boolean this_present_requestInfo = this.isSetRequestInfo();
            boolean that_present_requestInfo = _that.isSetRequestInfo();
            if ((!this_present_requestInfo) && (!that_present_requestInfo))
            {
                /* do nothing. */
            }
            else if ((this_present_requestInfo) && (that_present_requestInfo))
            {
                if (!this.requestInfo.equals(_that.requestInfo))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

            boolean this_present_uri = this.isSetUri();
            boolean that_present_uri = _that.isSetUri();
            if ((!this_present_uri) && (!that_present_uri))
            {
                /* do nothing. */
            }
            else if ((this_present_uri) && (that_present_uri))
            {
                if (!this.uri.equals(_that.uri))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

            boolean this_present_accept = this.isSetAccept();
            boolean that_present_accept = _that.isSetAccept();
            if ((!this_present_accept) && (!that_present_accept))
            {
                /* do nothing. */
            }
            else if ((this_present_accept) && (that_present_accept))
            {
                if (!this.accept.equals(_that.accept))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode()
    {
        // Builds a list with a presence flag per field, each followed by the value when present,
        // and hashes that list; a request with only structInfo set hashes [true, structInfo,
        // false, false, false]. Absent fields contribute only false, matching equals, which treats
        // two absent fields as equal.
        List<Object> list = new ArrayList<Object>();
        boolean present_structInfo = this.isSetStructInfo();
        list.add(present_structInfo);
        if (present_structInfo)
        {
            list.add(this.structInfo);
        }

        boolean present_requestInfo = this.isSetRequestInfo();
        list.add(present_requestInfo);
        if (present_requestInfo)
        {
            list.add(this.requestInfo);
        }

        boolean present_uri = this.isSetUri();
        list.add(present_uri);
        if (present_uri)
        {
            list.add(this.uri);
        }

        boolean present_accept = this.isSetAccept();
        list.add(present_accept);
        if (present_accept)
        {
            list.add(this.accept);
        }

        return list.hashCode();
    }

    /**
     * Orders field by field in declaration order; for each field an absent value sorts before a
     * present one (Boolean false before true), and when both are present TBaseHelper compares the
     * values. The first nonzero result is returned. other must be non-null, since its class is
     * read first.
     */
    public int compareToTyped(FileRequest other)
    {
        int lastComparison = 0;
        if (!this.getClass().equals(other.getClass()))
        {
            // Differing runtime classes, which only subclasses can produce, are ordered by class
            // name.
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        else
        {
            lastComparison = Boolean.valueOf(this.isSetStructInfo()).compareTo(Boolean.valueOf(other.isSetStructInfo()));
            if (lastComparison == 0)
            {
                if (this.isSetStructInfo())
                {
                    lastComparison = TBaseHelper.compareTo(this.structInfo, other.structInfo);
                    if (lastComparison != 0)
                    {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetRequestInfo()).compareTo(Boolean.valueOf(other.isSetRequestInfo()));
                if (lastComparison == 0)
                {
                    if (this.isSetRequestInfo())
                    {
                        lastComparison = TBaseHelper.compareTo(this.requestInfo, other.requestInfo);
                        if (lastComparison != 0)
                        {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetUri()).compareTo(Boolean.valueOf(other.isSetUri()));
                    if (lastComparison == 0)
                    {
                        if (this.isSetUri())
                        {
                            lastComparison = TBaseHelper.compareTo(this.uri, other.uri);
                            if (lastComparison != 0)
                            {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetAccept()).compareTo(Boolean.valueOf(other.isSetAccept()));
                        if (lastComparison == 0)
                        {
                            if (this.isSetAccept())
                            {
                                lastComparison = TBaseHelper.compareTo(this.accept, other.accept);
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
        // Dispatches on the protocol's scheme class; the factory hands back a new scheme object on
        // every call.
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
        // structInfo is always printed, even as null; each optional field appears only when
        // present, so a request with just a uri prints as TFileRequest(structInfo:..., uri:...).
        StringBuilder sb = new StringBuilder("TFileRequest(");
        sb.append("structInfo:");
        if (this.structInfo == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(this.structInfo);
        }

        if (this.isSetRequestInfo())
        {
            sb.append(", ");
            sb.append("requestInfo:");
            if (this.requestInfo == null)
            {
                sb.append("null");
            }
            else
            {
                sb.append(this.requestInfo);
            }
        }

        if (this.isSetUri())
        {
            sb.append(", ");
            sb.append("uri:");
            if (this.uri == null)
            {
                sb.append("null");
            }
            else
            {
                sb.append(this.uri);
            }
        }

        if (this.isSetAccept())
        {
            sb.append(", ");
            sb.append("accept:");
            if (this.accept == null)
            {
                sb.append("null");
            }
            else
            {
                sb.append(this.accept);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * structInfo is the only required field: without it this throws TProtocolException. When
     * present, the nested structInfo and requestInfo are validated in turn; uri and accept have no
     * checks.
     */
    public void validate() throws TException
    {
        if (this.structInfo == null)
        {
            throw new TProtocolException("Required field 'structInfo' was not present! Struct: " + this.toString());
        }
        else
        {
            if (this.structInfo != null)
            {
                this.structInfo.validate();
            }

            if (this.requestInfo != null)
            {
                this.requestInfo.validate();
            }

        }
    }

    /**
     * Names each field with its Thrift id; byName indexes the constants by field name, filled once
     * when the enum class loads.
     */
    public static enum Field
{
        STRUCT_INFO((short) 1, "structInfo"),
        REQUEST_INFO((short) 2, "requestInfo"),
        URI((short) 3, "uri"),
        ACCEPT((short) 4, "accept");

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

        Field(short thriftId, String fieldName)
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
     * Registers both scheme factories and builds the metadata map. The requirement byte is 1 for
     * structInfo, the field validate demands, and 2 for the three fields the writers may omit; the
     * value types 12 and 11 match the codes the standard reader accepts for a nested struct and a
     * string.
     */
    static
    {
        SCHEMES.put(StandardScheme.class, new StandardSchemeFactory());
        SCHEMES.put(TupleScheme.class, new TupleSchemeFactory());
        Map<Field, FieldMetaData> tmpMap = new EnumMap<Field, FieldMetaData>(Field.class);
        tmpMap.put(Field.STRUCT_INFO, new FieldMetaData("structInfo", (byte) 1, new StructMetaData(
                (byte) 12, StructInformation2.class)));
        tmpMap.put(Field.REQUEST_INFO, new FieldMetaData("requestInfo", (byte) 2, new StructMetaData(
                (byte) 12, RequestInformation2.class)));
        tmpMap.put(Field.URI, new FieldMetaData("uri", (byte) 2, new FieldValueMetaData(
                (byte) 11)));
        tmpMap.put(Field.ACCEPT, new FieldMetaData("accept", (byte) 2, new FieldValueMetaData(
                (byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(FileRequest.class, (Map) metaDataMap);
    }

    /**
     * Compact encoding with no field ids or type codes: both sides must agree on the exact order
     * of structInfo, a three-bit presence set, then requestInfo, uri and accept for whichever bits
     * are set.
     */
    private static class FileRequestTupleScheme extends TupleScheme<FileRequest>
    {
        @Override
        public void write(TProtocol prot, FileRequest struct) throws TException
        {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // structInfo is written with no presence bit and no null check, so it must be non-null
            // here; unlike the standard scheme, this path does not call validate first.
            struct.structInfo.write(oprot);
            // Marks which optional fields follow.
            BitSet optionals = new BitSet();
            if (struct.isSetRequestInfo())
            {
                optionals.set(0);
            }
            if (struct.isSetUri())
            {
                optionals.set(1);
            }
            if (struct.isSetAccept())
            {
                optionals.set(2);
            }
            // Bit 0 is requestInfo, bit 1 uri, bit 2 accept; with only uri and accept present,
            // bits 1 and 2 are set and just those two strings follow.
            oprot.writeBitSet(optionals, 3);
            if (struct.isSetRequestInfo())
            {
                struct.requestInfo.write(oprot);
            }
            if (struct.isSetUri())
            {
                oprot.writeString(struct.uri);
            }
            if (struct.isSetAccept())
            {
                oprot.writeString(struct.accept);
            }
        }

        @Override
        public void read(TProtocol prot, FileRequest struct) throws TException
        {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // structInfo is always read first, matching the writer's unconditional write; a new
            // instance replaces any earlier value.
            struct.structInfo = new StructInformation2();
            struct.structInfo.read(iprot);
            struct.setStructInfoIsSet(true);
            // Must read the same three bits the writer sent, in the same order, or the values that
            // follow are read as the wrong fields.
            BitSet incoming = iprot.readBitSet(3);
            if (incoming.get(0))
            {
                struct.requestInfo = new RequestInformation2();
                struct.requestInfo.read(iprot);
                struct.setRequestInfoIsSet(true);
            }
            if (incoming.get(1))
            {
                struct.uri = iprot.readString();
                struct.setUriIsSet(true);
            }
            if (incoming.get(2))
            {
                struct.accept = iprot.readString();
                struct.setAcceptIsSet(true);
            }
        }
    }

    private static class TupleSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme getScheme()
        {
            return newScheme();
        }

        public FileRequestTupleScheme newScheme()
        {
            return new FileRequestTupleScheme();
        }
    }

    /**
     * Tagged encoding: each field carries its id and type code, so fields may arrive in any order
     * and unknown ones are skipped.
     */
    private static class FileRequestStandardScheme extends StandardScheme<FileRequest>
    {

        public void read(TProtocol iprot, FileRequest struct) throws TException
        {
            iprot.readStructBegin();

            while (true)
            {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0)
                {
                    break;
                }
                // Ids 1 to 4 match the TField descriptors above; a known id arriving with an
                // unexpected type code is skipped rather than rejected, leaving that field
                // unchanged.
                switch (schemeField.id)
                {
                    case 1:
                        if (schemeField.type == 12)
                        {
                            // A fresh StructInformation2 is created so its own reader starts with
                            // both version flags clear and can detect missing numbers.
                            struct.structInfo = new StructInformation2();
                            struct.structInfo.read(iprot);
                            struct.setStructInfoIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == 12)
                        {
                            struct.requestInfo = new RequestInformation2();
                            struct.requestInfo.read(iprot);
                            struct.setRequestInfoIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == 11)
                        {
                            struct.uri = iprot.readString();
                            struct.setUriIsSet(true);
                        }
                        else
                        {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == 11)
                        {
                            struct.accept = iprot.readString();
                            struct.setAcceptIsSet(true);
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
            // Fields missing from the stream keep whatever the object already held. On a freshly
            // constructed FileRequest, structInfo already holds version 1.8, so a stream without
            // field 1 still passes this check and keeps that default.
            struct.validate();
        }

        public void write(TProtocol oprot, FileRequest struct) throws TException
        {
            // Validating first means a null structInfo throws before any bytes reach the protocol.
            struct.validate();
            oprot.writeStructBegin(FileRequest.STRUCT_DESC);
            if (struct.structInfo != null)
            {
                oprot.writeFieldBegin(FileRequest.STRUCT_INFO_FIELD_DESC);
                struct.structInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            // Absent optional fields are left out entirely rather than written as null.
            if ((struct.requestInfo != null) && (struct.isSetRequestInfo()))
            {
                oprot.writeFieldBegin(FileRequest.REQUEST_INFO_FIELD_DESC);
                struct.requestInfo.write(oprot);
                oprot.writeFieldEnd();
            }
            if ((struct.uri != null) && (struct.isSetUri()))
            {
                oprot.writeFieldBegin(FileRequest.URI_FIELD_DESC);
                oprot.writeString(struct.uri);
                oprot.writeFieldEnd();
            }
            if ((struct.accept != null) && (struct.isSetAccept()))
            {
                oprot.writeFieldBegin(FileRequest.ACCEPT_FIELD_DESC);
                oprot.writeString(struct.accept);
                oprot.writeFieldEnd();
            }
            // The stop marker is what ends the reader's field loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Like TupleSchemeFactory, hands out a new scheme object per call; the schemes themselves hold
     * no fields.
     */
    private static class StandardSchemeFactory implements SchemeFactory
    {
        @Override
        public IScheme getScheme()
        {
            return newScheme();
        }

        public FileRequestStandardScheme newScheme()
        {
            return new FileRequestStandardScheme();
        }
    }
}
