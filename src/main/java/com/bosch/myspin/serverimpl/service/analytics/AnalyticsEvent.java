/*
 * Group, action and SDK version are fixed in the constructor, while app id, app version, the group
 * ids and the creation time stay settable for the rules. isSameEventGroup and isChildOf compare
 * events for grouping. writeToParcel and CREATOR serialise every field in one fixed order and keep
 * nulls.
 */
package com.bosch.myspin.serverimpl.service.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Analytics event of the service, handed to the analytics event service through a Binder.
 * A new event is created now, with no group id and no parent; the rules set both.
 */
public class AnalyticsEvent implements Parcelable {

    private final EventGroup eventGroup;
    private final EventAction action;
    private final String sdkVersion;
    private String appId;
    private String appVersion;
    private String groupId;
    private String parentGroupId;
    private Date created;

    public AnalyticsEvent(EventGroup eventGroup, EventAction action, String sdkVersion) {
        this.eventGroup = eventGroup;
        this.action = action;
        this.sdkVersion = sdkVersion;
        // Set to the construction time by default; CREATOR overwrites it with the parcelled value.
        this.created = new Date();
    }

    public EventGroup getEventGroup() {
        return eventGroup;
    }

    public EventAction getAction() {
        return action;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * True if the other event belongs to the same group of the same app (events without an app,
     * such as the protocol connection, match each other).
     */
    public boolean isSameEventGroup(AnalyticsEvent other) {
        // The group is compared by identity, which is exact for enum constants, and appId is
        // compared with null counting as equal to null. For example, two APP_VISIBILITY events of
        // the same package match, while an APP_VISIBILITY and an APP_REGISTRATION event of that
        // package do not.
        return other != null && eventGroup == other.eventGroup
                && (appId == null ? other.appId == null : appId.equals(other.appId));
    }

    /**
     * True if this event's parent is the group of the other event.
     */
    public boolean isChildOf(AnalyticsEvent other) {
        // Compares this parentGroupId with the other's groupId, in that direction only; a null
        // parent never matches, even against an event whose groupId is also null.
        return other != null && parentGroupId != null && parentGroupId.equals(other.groupId);
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{" + eventGroup + "/" + action + ", appId=" + appId + ", appVersion=" + appVersion
                + ", sdkVersion=" + sdkVersion + ", groupId=" + groupId + ", parentGroupId=" + parentGroupId
                + ", created=" + created + "}";
    }

    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            // Reads follow writeToParcel exactly: group, action, SDK version, app id, app version,
            // group id, parent group id, then the time.
            String group = in.readString();
            String action = in.readString();
            // Names written with name() come back through valueOf; a name this side's enum does
            // not know throws IllegalArgumentException, and null stays null.
            AnalyticsEvent event = new AnalyticsEvent(group != null ? EventGroup.valueOf(group) : null,
                    action != null ? EventAction.valueOf(action) : null, in.readString());
            event.appId = in.readString();
            event.appVersion = in.readString();
            event.groupId = in.readString();
            event.parentGroupId = in.readString();
            // created is assigned after construction and replaces the time the constructor set.
            long created = in.readLong();
            // -1 is the marker for null; any value from 0 up becomes a Date.
            event.created = created >= 0 ? new Date(created) : null;
            return event;
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Fields are read back by CREATOR in this order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums go out as names, not ordinals, so both sides only need to agree on the constant
        // names; the date goes out as milliseconds, or -1 for null.
        dest.writeString(eventGroup != null ? eventGroup.name() : null);
        dest.writeString(action != null ? action.name() : null);
        dest.writeString(sdkVersion);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(groupId);
        dest.writeString(parentGroupId);
        dest.writeLong(created != null ? created.getTime() : -1);
    }
}
