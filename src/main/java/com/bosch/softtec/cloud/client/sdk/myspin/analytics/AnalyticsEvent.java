/*
 * A persistent record of one analytics event, mapped by ORMLite to the client_event table, with
 * its region and language stored as foreign rows. The constructors stamp the creation time and the
 * local UTC offset. Before saving, AnalyticsService fills in any launcher, cloud SDK, language and
 * region fields that are still null. Key/value properties are kept in a list that is not a column
 * of this table; each AnalyticsEventProperty carries the event id in its own table.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@DatabaseTable(tableName = "client_event")
public class AnalyticsEvent {

    @DatabaseField
    private String appId;

    @DatabaseField
    private String appVersion;

    /**
     * Stored as the enum constant's name rather than its ordinal, so reordering the EventType
     * constants does not change how saved rows are read.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private EventType eventType;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private EventAction eventAction;

    @DatabaseField
    private String sdkVersion;

    /**
     * Assigned by the database on insert; it stays 0 on an event that has not been saved.
     */
    @DatabaseField(generatedId = true)
    private long eventId;

    /**
     * Set by the constructors from Calendar.getTimeInMillis(), so it holds milliseconds since the
     * epoch.
     */
    @DatabaseField
    private long timestamp;

    /**
     * Zone offset plus daylight-saving offset in milliseconds at creation time, for example
     * 7200000 for a clock two hours ahead of UTC; together with timestamp it lets the local time
     * be rebuilt.
     */
    @DatabaseField
    private int createdOffset;

    @DatabaseField
    private String groupId;

    @DatabaseField
    private String parentGroupId;

    /**
     * Saved as a foreign key: ORMLite inserts the Region row if it has no id yet, and loads the
     * full object again when the event is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Region region;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Language language;

    @DatabaseField
    private String cloudSdkVersion;

    @DatabaseField
    private String launcherId;

    @DatabaseField
    private String launcherVersion;

    /**
     * Stored as raw bytes and left out of toString().
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] payload;

    /**
     * Not a column of this table. It is an empty list after the public constructors but null after
     * the ORM constructor, so setProperties must be called before addProperty on a loaded event.
     */
    private List<AnalyticsEventProperty> properties;

    /**
     * Reached by ORMLite through reflection; it leaves properties null.
     */
    private AnalyticsEvent() {
        // for ORM
    }

    /**
     * This constructor leaves cloudSdkVersion null, so the service fills it from the device id
     * when tracking. The time is captured here, not when the event is saved.
     */
    public AnalyticsEvent(String appId, String appVersion, EventType eventType, EventAction eventAction,
                          String sdkVersion,
                          String groupId) {
        this.properties = new ArrayList<>();
        this.appId = appId;
        this.appVersion = appVersion;
        this.eventType = eventType;
        this.eventAction = eventAction;
        this.sdkVersion = sdkVersion;
        this.groupId = groupId;
        setTimestamp(Calendar.getInstance());
    }

    /**
     * @param appId      package id of the app that generates this event
     * @param appVersion version of the application
     */
    public AnalyticsEvent(String appId, String appVersion, EventType eventType,
                          EventAction eventAction, String sdkVersion, String cloudSdkVersion, String groupId) {
        // Same as the six-argument constructor, but it also sets cloudSdkVersion, so the service
        // keeps the given value.
        this.properties = new ArrayList<>();
        this.appId = appId;
        this.appVersion = appVersion;
        this.eventType = eventType;
        this.eventAction = eventAction;
        this.sdkVersion = sdkVersion;
        this.groupId = groupId;
        this.cloudSdkVersion = cloudSdkVersion;
        setTimestamp(Calendar.getInstance());
    }

    /**
     * @return the eventId
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @return the appId of this event
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the sdkVersion
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @param sdkVersion the sdkVersion to set
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * @return the eventType
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * @return the eventAction
     */
    public EventAction getEventAction() {
        return eventAction;
    }

    /**
     * @param eventAction the eventAction to set
     */
    public void setEventAction(EventAction eventAction) {
        this.eventAction = eventAction;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the parentGroupId
     */
    public String getParentGroupId() {
        return parentGroupId;
    }

    /**
     * @param parentGroupId the parentGroupId to set
     */
    public void setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        // Does not touch createdOffset, so setting a raw timestamp keeps the offset recorded for
        // the earlier time.
        this.timestamp = timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(Calendar timestamp) {
        // Both offsets come from the given Calendar's own time zone. For example, ZONE_OFFSET
        // 3600000 plus DST_OFFSET 3600000 stores 7200000 next to the epoch milliseconds.
        setCreatedOffset(timestamp.get(Calendar.ZONE_OFFSET) + timestamp.get(Calendar.DST_OFFSET));
        this.setTimestamp(timestamp.getTimeInMillis());
    }

    public int getCreatedOffset() {
        return createdOffset;
    }

    public void setCreatedOffset(int createdOffset) {
        this.createdOffset = createdOffset;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getCloudSdkVersion() {
        return cloudSdkVersion;
    }

    public void setCloudSdkVersion(String cloudSdkVersion) {
        this.cloudSdkVersion = cloudSdkVersion;
    }

    public String getLauncherId() {
        return launcherId;
    }

    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    public String getLauncherVersion() {
        return launcherVersion;
    }

    public void setLauncherVersion(String launcherVersion) {
        this.launcherVersion = launcherVersion;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * @return the properties
     */
    public List<AnalyticsEventProperty> getProperties() {
        // Returns the live list, so changes made through it change this event.
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(List<AnalyticsEventProperty> properties) {
        this.properties = properties;
    }

    /**
     * Adds an event property.
     *
     * @param key   The key, i.e., the property name.
     * @param value The value of the property.
     */
    public void addProperty(String key, String value) {
        // Appends without checking for an existing key, so adding the same key twice keeps both
        // entries.
        properties.add(new AnalyticsEventProperty(key, value));
    }

    /**
     * @return a string representation of the event
     */
    @Override
    public String toString() {
        // A null region or language is printed as the text null instead of causing an exception.
        String regionCode = getRegion() != null ? getRegion().getIsoCode() : "null";
        String languageCode = getLanguage() != null ? getLanguage().getIsoCode() : "null";
        // appId is printed under the label "package eventId"; the database eventId, parentGroupId,
        // payload and properties are not included.
        return "Event [sdk version=" + sdkVersion + ", app version=" + appVersion + ", package eventId=" + appId
                + ", time=" + timestamp + ", offset=" + createdOffset
                + ", type=" + eventType + ", action=" + eventAction + ", groupId=" + groupId + ", region=" +
                regionCode + ", language=" + languageCode + ", cloud sdk version=" + cloudSdkVersion + ", " +
                "launcherId=" + launcherId + ", launcher version=" + launcherVersion + "]";
    }

}
