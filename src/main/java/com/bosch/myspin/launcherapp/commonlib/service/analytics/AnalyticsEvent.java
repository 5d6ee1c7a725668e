/*
 * Makes the cloud SDK's analytics event parcelable, so it can be passed through Android binder
 * calls. writeToParcel flattens the fields in a fixed sequence, and readEvent reads them back in
 * exactly that sequence before rebuilding the event through the constructor and setters. The two
 * must be edited together: adding, removing or reordering a field on one side shifts every later
 * read. Enums travel as their names, language and region as ISO codes, properties as a string
 * Bundle, and the payload as a length followed by its bytes.
 */
package com.bosch.myspin.launcherapp.commonlib.service.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventProperty;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventType;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsEvent extends com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent
        implements Parcelable {

    /**
     * Leaves the group id null.
     */
    public AnalyticsEvent(String aAppId, String aAppVersion, AnalyticsEventType aEventType,
                          AnalyticsEventAction anAction, String aSdkVersion) {
        super(aAppId, aAppVersion, aEventType, anAction, aSdkVersion, null);
    }

    public AnalyticsEvent(String aAppId, String aAppVersion, AnalyticsEventType aEventType,
                          AnalyticsEventAction anAction, String aSdkVersion, String aGroupId) {
        super(aAppId, aAppVersion, aEventType, anAction, aSdkVersion, aGroupId);
    }

    /**
     * Values are read in the order writeToParcel writes them. sdkVersion comes near the end but
     * the constructor needs it, so every value is gathered before the event is built.
     */
    private static AnalyticsEvent readEvent(final Parcel aParcel) {
        final String eventAction = aParcel.readString();
        final String eventType = aParcel.readString();

        final String appId = aParcel.readString();
        final String appVersion = aParcel.readString();
        final String cloudSdkVersion = aParcel.readString();
        final int createdOffset = aParcel.readInt();
        final String groupId = aParcel.readString();
        final String languageIsoCode = aParcel.readString();
        final String launcherId = aParcel.readString();
        final String launcherVersion = aParcel.readString();
        final String parentGroupId = aParcel.readString();
        // A length of zero stands for both a null and an empty payload, so either one comes back
        // as null.
        final int sizePayload = aParcel.readInt();
        byte[] payload = null;
        if (sizePayload > 0) {
            payload = new byte[sizePayload];
            // readByteArray compares the length stored by writeByteArray with the array size, so
            // the array must be sized from the int read just before.
            aParcel.readByteArray(payload);
        }
        final Bundle propertiesBundle = aParcel.readBundle();
        final List<AnalyticsEventProperty> properties = new ArrayList<AnalyticsEventProperty>();
        // Keys come back in Bundle order, not in the order of the original property list.
        for(String key : propertiesBundle.keySet()) {
            AnalyticsEventProperty analyticsEventProperty = new AnalyticsEventProperty(key, propertiesBundle.getString(key));
            properties.add(analyticsEventProperty);
        }
        final String regionIsoCode = aParcel.readString();
        final String sdkVersion = aParcel.readString();
        final long timestamp = aParcel.readLong();

        // valueOf throws IllegalArgumentException if the sender used an enum constant that this
        // side does not have.
        AnalyticsEvent event = new AnalyticsEvent(appId, appVersion,
                (eventType != null) ? com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventType.valueOf(eventType) : null,
                (eventAction != null) ? com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventAction.valueOf(eventAction) : null,
                sdkVersion, groupId);
        event.setCloudSdkVersion(cloudSdkVersion);
        event.setCreatedOffset(createdOffset);
        event.setLanguage((languageIsoCode != null) ? new Language(languageIsoCode) : null);
        event.setLauncherId(launcherId);
        event.setLauncherVersion(launcherVersion);
        event.setParentGroupId(parentGroupId);
        event.setRegion((regionIsoCode != null) ? new Region(regionIsoCode) : null);
        event.setTimestamp(timestamp);
        // An empty list is restored as null, matching how null properties were written as an empty
        // Bundle.
        event.setProperties(properties.isEmpty() ? null : properties);
        event.setPayload(payload);

        return event;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel aDest, final int aFlags) {
        // Null enums, and below them a null language or region, are written as null strings and
        // read back as null.
        aDest.writeString(getEventAction() != null ? getEventAction().name() : null);
        aDest.writeString(getEventType() != null ? getEventType().name() : null);
        aDest.writeString(getAppId());
        aDest.writeString(getAppVersion());
        aDest.writeString(getCloudSdkVersion());
        aDest.writeInt(getCreatedOffset());
        aDest.writeString(getGroupId());
        aDest.writeString(getLanguage() != null ? getLanguage().getIsoCode() : null);
        aDest.writeString(getLauncherId());
        aDest.writeString(getLauncherVersion());
        aDest.writeString(getParentGroupId());
        // The length is written even for a null payload, so readEvent can tell whether a byte
        // array follows.
        aDest.writeInt(getPayload() == null ? 0 : getPayload().length);
        if (getPayload() != null && getPayload().length > 0) {
            aDest.writeByteArray(getPayload());
        }
        Bundle propertiesBundle = new Bundle();

        if (getProperties() != null) {
            for (AnalyticsEventProperty analyticsEventProperty : getProperties()) {
                // Properties that share a key collapse into one Bundle entry, and the last value
                // written wins.
                propertiesBundle.putString(analyticsEventProperty.getKey(), analyticsEventProperty.getValue());
            }
        }

        aDest.writeBundle(propertiesBundle);
        aDest.writeString(getRegion() != null ? getRegion().getIsoCode() : null);
        aDest.writeString(getSdkVersion());
        aDest.writeLong(getTimestamp());
    }

    /**
     * The Parcelable contract requires this field; Android uses it to recreate events on the
     * receiving side.
     */
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR
            = new Parcelable.Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(final Parcel aParcel) {
            return readEvent(aParcel);
        }

        @Override
        public AnalyticsEvent[] newArray(final int aSize) {
            return new AnalyticsEvent[aSize];
        }
    };
}
