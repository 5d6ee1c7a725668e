/*
 * Holds one analytics event and converts it to and from the Thrift wire form. read walks the
 * incoming fields by id until the stop marker, skipping any field whose type does not match and
 * any unknown id, then checks the result. write checks first, then emits only non-null fields in
 * id order. A null field means unset, and time is the only field that must be set. Equality, hash
 * code and ordering all come from toString, and every setter returns this so calls can be chained.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct TClientEvent of the cloud protocol: one analytics event.
 */
public class ClientEvent extends ThriftStruct implements Comparable {
    private static final TStruct STRUCT_DESC = new TStruct("TClientEvent");
    /**
     * The ids 1 to 12 and the types here are what read's switch expects; changing one without the
     * other makes read skip the field.
     */
    private static final TField TIME_FIELD_DESC = new TField("time", TType.STRUCT, (short) 1);
    private static final TField EVENT_TYPE_FIELD_DESC = new TField("eventType", TType.I32, (short) 2);
    private static final TField LAUNCH_MODE_FIELD_DESC = new TField("launchMode", TType.I32, (short) 3);
    private static final TField REGION_FIELD_DESC = new TField("region", TType.STRING, (short) 4);
    private static final TField LANGUAGE_FIELD_DESC = new TField("language", TType.STRING, (short) 5);
    private static final TField CLOUD_SDK_VERSION_FIELD_DESC = new TField("cloudSdkVersion", TType.STRING, (short) 6);
    private static final TField LAUNCHER_ID_FIELD_DESC = new TField("launcherId", TType.STRING, (short) 7);
    private static final TField LAUNCHER_VERSION_FIELD_DESC = new TField("launcherVersion", TType.STRING, (short) 8);
    private static final TField GROUP_ID_FIELD_DESC = new TField("groupId", TType.STRING, (short) 9);
    private static final TField PARENT_GROUP_ID_FIELD_DESC = new TField("parentGroupId", TType.STRING, (short) 10);
    private static final TField PAYLOAD_FIELD_DESC = new TField("payload", TType.STRING, (short) 11);
    private static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.MAP, (short) 12);

    /**
     * Public fields, so callers may set them directly; null marks a field as unset for isSet and
     * write.
     */
    public TZonedTime time;
    public AppEventType eventType;
    public LaunchMode launchMode;
    public String region;
    public String language;
    public String cloudSdkVersion;
    public String launcherId;
    public String launcherVersion;
    public String groupId;
    public String parentGroupId;
    public ByteBuffer payload;
    public Map<String, String> properties;

    /**
     * Leaves every field null, so write and validate fail until time is set.
     */
    public ClientEvent() {
    }

    /**
     * Deep copy, made by writing the other struct and reading it back.
     */
    public ClientEvent(ClientEvent other) {
        try {
            // Serializing other runs its write, which validates, so copying an event without time
            // fails; the bytes are then read back into this object, giving it its own nested time,
            // buffer and map.
            new org.apache.thrift.TDeserializer().deserialize(this, new org.apache.thrift.TSerializer().serialize(other));
        } catch (TException e) {
            // TException is checked, so it is wrapped in an unchecked exception for the
            // constructor.
            throw new IllegalArgumentException(e);
        }
    }

    public TZonedTime getTime() {
        return time;
    }

    public ClientEvent setTime(TZonedTime time) {
        this.time = time;
        return this;
    }

    public boolean isSetTime() {
        return time != null;
    }

    public AppEventType getEventType() {
        return eventType;
    }

    public ClientEvent setEventType(AppEventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public boolean isSetEventType() {
        return eventType != null;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public ClientEvent setLaunchMode(LaunchMode launchMode) {
        this.launchMode = launchMode;
        return this;
    }

    public boolean isSetLaunchMode() {
        return launchMode != null;
    }

    public String getRegion() {
        return region;
    }

    public ClientEvent setRegion(String region) {
        this.region = region;
        return this;
    }

    public boolean isSetRegion() {
        return region != null;
    }

    public String getLanguage() {
        return language;
    }

    public ClientEvent setLanguage(String language) {
        this.language = language;
        return this;
    }

    public boolean isSetLanguage() {
        return language != null;
    }

    public String getCloudSdkVersion() {
        return cloudSdkVersion;
    }

    public ClientEvent setCloudSdkVersion(String cloudSdkVersion) {
        this.cloudSdkVersion = cloudSdkVersion;
        return this;
    }

    public boolean isSetCloudSdkVersion() {
        return cloudSdkVersion != null;
    }

    public String getLauncherId() {
        return launcherId;
    }

    public ClientEvent setLauncherId(String launcherId) {
        this.launcherId = launcherId;
        return this;
    }

    public boolean isSetLauncherId() {
        return launcherId != null;
    }

    public String getLauncherVersion() {
        return launcherVersion;
    }

    public ClientEvent setLauncherVersion(String launcherVersion) {
        this.launcherVersion = launcherVersion;
        return this;
    }

    public boolean isSetLauncherVersion() {
        return launcherVersion != null;
    }

    public String getGroupId() {
        return groupId;
    }

    public ClientEvent setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public boolean isSetGroupId() {
        return groupId != null;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public ClientEvent setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
        return this;
    }

    public boolean isSetParentGroupId() {
        return parentGroupId != null;
    }

    public ClientEvent setPayload(byte[] payload) {
        // The array is cloned, so later changes to the caller's array do not reach the event; null
        // clears the payload.
        this.payload = payload == null ? null : ByteBuffer.wrap(payload.clone());
        return this;
    }

    public byte[] getPayload() {
        if (payload == null) {
            return null;
        }
        // Copies the buffer's remaining bytes through a duplicate, so the buffer's position never
        // moves and repeated calls return the same bytes; a buffer with position 2 and limit 7
        // yields 5 bytes.
        byte[] bytes = new byte[payload.remaining()];
        payload.duplicate().get(bytes);
        return bytes;
    }

    public boolean isSetPayload() {
        return payload != null;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public ClientEvent setProperties(Map<String, String> properties) {
        // The map is stored as given, not copied, so later changes by the caller show up in the
        // event.
        this.properties = properties;
        return this;
    }

    public boolean isSetProperties() {
        return properties != null;
    }

    /**
     * Only time is required; every other field may be null.
     */
    public void validate() throws TException {
        if (time == null) {
            throw new TProtocolException("Required field 'time' was not present! Struct: " + toString());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The stop marker ends the struct; write emits it after the last field.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A new TZonedTime is created for each occurrence and reads its own nested
                        // fields from the same protocol.
                        time = new TZonedTime();
                        time.read(iprot);
                    } else {
                        // Skipping a field of the wrong type consumes its bytes, so the stream
                        // stays aligned for the next field header; every branch below does the
                        // same.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        eventType = AppEventType.fromValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        launchMode = LaunchMode.fromValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        region = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        language = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        cloudSdkVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        launcherId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        launcherVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        groupId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRING) {
                        parentGroupId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRING) {
                        // The buffer from readBinary is kept as the payload; getPayload later
                        // copies from it.
                        payload = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // Sizing at twice the entry count avoids rehashing while filling: for 3
                        // entries the request is 6, HashMap rounds it to 8 and resizes only past 6
                        // entries.
                        properties = new HashMap<>(2 * map.size);
                        for (int i = 0; i < map.size; i++) {
                            // Each entry is a key, then a value, the order write uses; a repeated
                            // key keeps its last value.
                            String key = iprot.readString();
                            properties.put(key, iprot.readString());
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped, so data with newer fields can still be read.
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Called after every field, skipped or not, to match the field header read above.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // Because validation runs after the whole struct is read, a missing time throws only once
        // all its bytes are consumed.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation comes before any output, so an event without time writes nothing.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetTime()) {
            oprot.writeFieldBegin(TIME_FIELD_DESC);
            time.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetEventType()) {
            oprot.writeFieldBegin(EVENT_TYPE_FIELD_DESC);
            // Enums go on the wire as their int value; read maps it back with fromValue.
            oprot.writeI32(eventType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetLaunchMode()) {
            oprot.writeFieldBegin(LAUNCH_MODE_FIELD_DESC);
            oprot.writeI32(launchMode.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetRegion()) {
            oprot.writeFieldBegin(REGION_FIELD_DESC);
            oprot.writeString(region);
            oprot.writeFieldEnd();
        }
        if (isSetLanguage()) {
            oprot.writeFieldBegin(LANGUAGE_FIELD_DESC);
            oprot.writeString(language);
            oprot.writeFieldEnd();
        }
        if (isSetCloudSdkVersion()) {
            oprot.writeFieldBegin(CLOUD_SDK_VERSION_FIELD_DESC);
            oprot.writeString(cloudSdkVersion);
            oprot.writeFieldEnd();
        }
        if (isSetLauncherId()) {
            oprot.writeFieldBegin(LAUNCHER_ID_FIELD_DESC);
            oprot.writeString(launcherId);
            oprot.writeFieldEnd();
        }
        if (isSetLauncherVersion()) {
            oprot.writeFieldBegin(LAUNCHER_VERSION_FIELD_DESC);
            oprot.writeString(launcherVersion);
            oprot.writeFieldEnd();
        }
        if (isSetGroupId()) {
            oprot.writeFieldBegin(GROUP_ID_FIELD_DESC);
            oprot.writeString(groupId);
            oprot.writeFieldEnd();
        }
        if (isSetParentGroupId()) {
            oprot.writeFieldBegin(PARENT_GROUP_ID_FIELD_DESC);
            oprot.writeString(parentGroupId);
            oprot.writeFieldEnd();
        }
        if (isSetPayload()) {
            oprot.writeFieldBegin(PAYLOAD_FIELD_DESC);
            oprot.writeBinary(payload);
            oprot.writeFieldEnd();
        }
        if (isSetProperties()) {
            oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
            // The header declares string keys and values and the entry count, which must equal the
            // number of pairs written below.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, properties.size()));
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                oprot.writeString(entry.getKey());
                oprot.writeString(entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // Ends the field list, so read's loop stops.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        // Two events are equal when their texts match; the payload is printed by content, so equal
        // bytes in different buffers compare equal.
        return that instanceof ClientEvent && toString().equals(that.toString());
    }

    @Override
    public int hashCode() {
        // Hashing the same text keeps hashCode consistent with equals.
        return toString().hashCode();
    }

    @Override
    public int compareTo(Object other) {
        // String.valueOf turns a null argument into the text null instead of throwing; otherwise
        // the two texts are compared character by character, so the time text, printed first, is
        // compared first.
        return toString().compareTo(String.valueOf(other));
    }

    @Override
    public String toString() {
        // getPayload supplies a copy of the bytes, so printing never moves the payload buffer.
        return "TClientEvent(" + "time:" + time + ", " + "eventType:" + eventType + ", " + "launchMode:" + launchMode + ", " + "region:" + region + ", " + "language:" + language + ", " + "cloudSdkVersion:" + cloudSdkVersion + ", " + "launcherId:" + launcherId + ", " + "launcherVersion:" + launcherVersion + ", " + "groupId:" + groupId + ", " + "parentGroupId:" + parentGroupId + ", " + "payload:" + java.util.Arrays.toString(getPayload()) + ", " + "properties:" + properties + ")";
    }
}
