/*
 * Holds one app's event batch (app id, app version, SDK version and a list of ClientEvent structs)
 * and moves it to and from any Thrift protocol. read walks the fields until the stop marker,
 * dispatching on field id and skipping unknown ids or wrong wire types, then validates. write
 * validates first and emits only the fields that are non-null. The copy constructor is a write
 * followed by a read, so it obeys the same rules as both. equals, hashCode and compareTo all work
 * on the toString text rather than on the fields.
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
 * Thrift struct TClientEvents of the cloud protocol: the events of one app version.
 */
public class ClientEvents extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TClientEvents");
    private static final TField APP_ID_FIELD_DESC = new TField("appID", TType.STRING, (short) 1);
    private static final TField APP_VERSION_FIELD_DESC = new TField("appVersion", TType.STRING, (short) 2);
    private static final TField SDK_VERSION_FIELD_DESC = new TField("sdkVersion", TType.STRING, (short) 3);
    private static final TField EVENTS_FIELD_DESC = new TField("events", TType.LIST, (short) 4);

    public String appID;
    public String appVersion;
    public String sdkVersion;
    public List<ClientEvent> events;

    public ClientEvents() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public ClientEvents(ClientEvents other) {
        try {
            // TSerializer calls other.write, which validates first, so copying a struct without
            // appID throws TException, rethrown here as IllegalArgumentException.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAppID() {
        return appID;
    }

    public ClientEvents setAppID(String appID) {
        this.appID = appID;
        return this;
    }

    public boolean isSetAppID() {
        return appID != null;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ClientEvents setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public boolean isSetAppVersion() {
        return appVersion != null;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ClientEvents setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public boolean isSetSdkVersion() {
        return sdkVersion != null;
    }

    public List<ClientEvent> getEvents() {
        return events;
    }

    public ClientEvents setEvents(List<ClientEvent> events) {
        this.events = events;
        return this;
    }

    public int getEventsSize() {
        // A null list counts as zero elements, so this never throws where getEvents().size()
        // would.
        return events == null ? 0 : events.size();
    }

    public boolean isSetEvents() {
        return events != null;
    }

    public void validate() throws TException {
        // Only appID is required; the other three fields may be missing on either side of the
        // wire.
        if (appID == null) {
            throw new TProtocolException("Required field 'appID' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP marker that write puts last ends the field loop; fields before it may
            // arrive in any order.
            if (field.type == TType.STOP) {
                break;
            }
            // An id this struct does not know is consumed with skip, so the fields after it stay
            // aligned and still get read.
            switch (field.id) {
                case 1:
                    // A known id with an unexpected wire type is skipped the same way instead of
                    // failing, and the field keeps its earlier value.
                    if (field.type == TType.STRING) {
                        appID = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        appVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        sdkVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.LIST) {
                        TList coll = iprot.readListBegin();
                        // Each list field replaces any earlier list, sized up front from the count
                        // in the list header.
                        events = new ArrayList<>(coll.size);
                        for (int i = 0; i < coll.size; i++) {
                            ClientEvent element = new ClientEvent();
                            // Each element reads its own nested struct from the same protocol,
                            // leaving the stream positioned at the next element.
                            element.read(iprot);
                            events.add(element);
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
        // Validation comes after the whole struct was consumed, so a missing appID fails the read
        // with TProtocolException while the protocol already sits past this struct.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Checking before writeStructBegin means a struct without appID writes nothing at all.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetAppID()) {
            oprot.writeFieldBegin(APP_ID_FIELD_DESC);
            oprot.writeString(appID);
            oprot.writeFieldEnd();
        }
        if (isSetAppVersion()) {
            oprot.writeFieldBegin(APP_VERSION_FIELD_DESC);
            oprot.writeString(appVersion);
            oprot.writeFieldEnd();
        }
        if (isSetSdkVersion()) {
            oprot.writeFieldBegin(SDK_VERSION_FIELD_DESC);
            oprot.writeString(sdkVersion);
            oprot.writeFieldEnd();
        }
        if (isSetEvents()) {
            oprot.writeFieldBegin(EVENTS_FIELD_DESC);
            // The list header records STRUCT elements and the size taken at this moment; each
            // element then writes its own struct.
            oprot.writeListBegin(new TList(TType.STRUCT, events.size()));
            for (ClientEvent element : events) {
                element.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // This stop marker is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Two structs are equal when their text matches, which depends on how the events list and
        // each ClientEvent render as text.
        return that instanceof ClientEvents && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // String.valueOf turns a null argument into the text "null" instead of throwing, and the
        // order is plain text order, led by the appID text.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        return "TClientEvents(" + "appID:" + appID + ", " + "appVersion:" + appVersion + ", " + "sdkVersion:" + sdkVersion + ", " + "events:" + events + ")";
    }
}
