/*
 * Thrift struct with four optional string fields describing a web app's address, its login and a
 * native id. read fills the fields from a TProtocol and skips anything unknown or of the wrong
 * type. write emits only the non-null fields and ends with STOP. Both call validate, which checks
 * nothing here. Equality, hashing and ordering all compare the toString text, so they agree with
 * one another.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TWebAppProperties of the cloud protocol: where a web app is loaded from and how it logs in.
 */
public class WebAppProperties extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TWebAppProperties");
    /**
     * Field ids 1 to 4 here must match the cases in read and the ids the other end uses.
     */
    private static final TField APP_URL_FIELD_DESC = new TField("appUrl", TType.STRING, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short) 3);
    private static final TField NATIVE_ID_FIELD_DESC = new TField("nativeId", TType.STRING, (short) 4);

    /**
     * A null field counts as unset and is left out of write.
     */
    public String appUrl;
    public String username;
    public String password;
    public String nativeId;

    public WebAppProperties() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public WebAppProperties(WebAppProperties other) {
        try {
            // Both sides use the serializer's default protocol, so the bytes round-trip. Because
            // validate checks nothing, any instance copies, and a TException is rethrown as
            // IllegalArgumentException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAppUrl() {
        return appUrl;
    }

    /**
     * Setters return this so calls can be chained; passing null unsets the field.
     */
    public WebAppProperties setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public boolean isSetAppUrl() {
        return appUrl != null;
    }

    public String getUsername() {
        return username;
    }

    public WebAppProperties setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isSetUsername() {
        return username != null;
    }

    public String getPassword() {
        return password;
    }

    public WebAppProperties setPassword(String password) {
        this.password = password;
        return this;
    }

    public boolean isSetPassword() {
        return password != null;
    }

    public String getNativeId() {
        return nativeId;
    }

    public WebAppProperties setNativeId(String nativeId) {
        this.nativeId = nativeId;
        return this;
    }

    public boolean isSetNativeId() {
        return nativeId != null;
    }

    /**
     * No field is required, so this accepts every state; read and write still call it.
     */
    public void validate() throws TException {
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Reads field headers until the STOP marker that write ends with.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field with the right id but another type is skipped, and the member keeps
                    // its previous value.
                    if (field.type == TType.STRING) {
                        appUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        password = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        nativeId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so data from a sender with extra fields still
                    // reads.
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
        // Only set fields are written; for example, with just appUrl set the struct is appUrl
        // followed by STOP.
        if (isSetAppUrl()) {
            oprot.writeFieldBegin(APP_URL_FIELD_DESC);
            oprot.writeString(appUrl);
            oprot.writeFieldEnd();
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(username);
            oprot.writeFieldEnd();
        }
        if (isSetPassword()) {
            oprot.writeFieldBegin(PASSWORD_FIELD_DESC);
            oprot.writeString(password);
            oprot.writeFieldEnd();
        }
        if (isSetNativeId()) {
            oprot.writeFieldBegin(NATIVE_ID_FIELD_DESC);
            oprot.writeString(nativeId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Compares the toString text, which covers all four fields, so equals, hashCode and
        // compareTo stay consistent.
        return that instanceof WebAppProperties && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // Orders by that text; String.valueOf turns a null argument into "null" instead of
        // throwing.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        // Any change to this format changes equals, hashCode and compareTo.
        return "TWebAppProperties(" + "appUrl:" + appUrl + ", " + "username:" + username + ", " + "password:" + password + ", " + "nativeId:" + nativeId + ")";
    }
}
