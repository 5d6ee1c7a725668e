/*
 * Thrift struct pairing a required AppInfo with an optional 64-bit availableSince value. read and
 * write go through a TProtocol: read ends with validate and write starts with it, and validate
 * rejects a missing appInfo. A BitSet records whether the primitive field was set. Equality,
 * hashing and ordering compare the toString text.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TWhitelistApp of the cloud protocol: an app of the whitelist and since when it is in it.
 */
public class WhitelistApp extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TWhitelistApp");
    private static final TField APP_INFO_FIELD_DESC = new TField("appInfo", TType.STRUCT, (short) 1);
    private static final TField AVAILABLE_SINCE_FIELD_DESC = new TField("availableSince", TType.I64, (short) 2);

    public AppInfo appInfo;
    public long availableSince;
    /**
     * availableSince is a primitive and cannot be null, so bit 2, its field id, marks it as set.
     */
    private final java.util.BitSet isSet = new java.util.BitSet();

    public WhitelistApp() {
    }

    /**
     * Fills the required field, so the result passes validate.
     */
    public WhitelistApp(AppInfo appInfo) {
        setAppInfo(appInfo);
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public WhitelistApp(WhitelistApp other) {
        try {
            // Serializing runs validate, so copying an instance without appInfo fails with a
            // TProtocolException, which is rethrown here as IllegalArgumentException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public WhitelistApp setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public boolean isSetAppInfo() {
        return appInfo != null;
    }

    public long getAvailableSince() {
        return availableSince;
    }

    public WhitelistApp setAvailableSince(long availableSince) {
        this.availableSince = availableSince;
        // Setting any value, 0 included, marks the field so that write sends it.
        isSet.set(2);
        return this;
    }

    public boolean isSetAvailableSince() {
        return isSet.get(2);
    }

    public void validate() throws TException {
        // Runs after read and before write, so a struct lacking appInfo can be neither decoded nor
        // encoded.
        if (appInfo == null) {
            throw new TProtocolException("Required field 'appInfo' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A fresh AppInfo is built on every read, so one held earlier is not
                        // changed.
                        appInfo = new AppInfo();
                        appInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        availableSince = iprot.readI64();
                        // Only a field of type I64 marks the value as set; a field of another type
                        // is skipped.
                        isSet.set(2);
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
        if (isSetAppInfo()) {
            oprot.writeFieldBegin(APP_INFO_FIELD_DESC);
            appInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        // The default 0 is not written unless it was set; an explicit 0 is written.
        if (isSetAvailableSince()) {
            oprot.writeFieldBegin(AVAILABLE_SINCE_FIELD_DESC);
            oprot.writeI64(availableSince);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // The set bit is not part of toString, so an instance with availableSince unset equals one
        // with it set to 0.
        return that instanceof WhitelistApp && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Orders by the toString text, and a null argument is compared as "null".
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TWhitelistApp(" + "appInfo:" + appInfo + ", " + "availableSince:" + availableSince + ")";
    }
}
