/*
 * Holds a required region code and an optional list of integer app ids, read and written
 * field-tagged on a Thrift protocol. Read fills the fields in place and validates at the end;
 * write validates first, then emits only the fields that are non-null. Equality, hashing and
 * ordering all work on the text from toString, so two structs are equal exactly when their code
 * and list print alike.
 */
package com.bosch.myspin.keyboardlib;

import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TRegionList of the cloud protocol: the apps whitelisted in one region.
 */
public class TRegionList extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TRegionList");
    private static final TField CODE_FIELD_DESC = new TField("code", TType.STRING, (short) 1);
    private static final TField APPS_FIELD_DESC = new TField("apps", TType.LIST, (short) 2);

    public String code;
    /**
     * Null means absent; an empty list counts as present and is written as a zero-length list.
     */
    public List<Integer> apps;

    public TRegionList() {
    }

    public TRegionList(String code) {
        setCode(code);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public TRegionList(TRegionList other) {
        try {
            // The serializer calls other's write, which validates first, so copying a struct with
            // a null code throws IllegalArgumentException wrapping the TException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public TRegionList setCode(String code) {
        this.code = code;
        return this;
    }

    public boolean isSetCode() {
        return code != null;
    }

    public List<Integer> getApps() {
        return apps;
    }

    public TRegionList setApps(List<Integer> apps) {
        this.apps = apps;
        return this;
    }

    public int getAppsSize() {
        // A null list counts as size 0, so callers need no null check. Example: apps null gives 0,
        // and apps [5, 7] gives 2.
        return apps == null ? 0 : apps.size();
    }

    public boolean isSetApps() {
        return apps != null;
    }

    public void validate() throws TException {
        if (code == null) {
            throw new TProtocolException("Required field 'code' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // A field missing from the input is not reset, so a reused instance keeps its old code or
        // apps.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        code = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.LIST) {
                        TList coll = iprot.readListBegin();
                        // Each read replaces apps with a new list sized from the header, so
                        // elements are never appended to an earlier list.
                        apps = new ArrayList<>(coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            apps.add(iprot.readI32());
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // Always true after validate, so code is always written.
        if (isSetCode()) {
            oprot.writeFieldBegin(CODE_FIELD_DESC);
            oprot.writeString(code);
            oprot.writeFieldEnd();
        }
        if (isSetApps()) {
            oprot.writeFieldBegin(APPS_FIELD_DESC);
            // The element count in the header comes from apps.size(), and each element is then
            // written as an i32.
            oprot.writeListBegin(new TList(TType.I32, apps.size()));
            // Unboxing throws NullPointerException if the list holds a null element.
            for (int element : apps) {
                oprot.writeI32(element);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Example: two structs with code "X" whose lists both print as [1, 2] both print
        // "TRegionList(code:X, apps:[1, 2])" and so are equal, whatever List class backs each of
        // them.
        return that instanceof TRegionList && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TRegionList(" + "code:" + code + ", " + "apps:" + apps + ")";
    }
}
