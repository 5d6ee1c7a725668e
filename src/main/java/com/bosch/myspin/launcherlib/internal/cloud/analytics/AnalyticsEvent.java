package com.bosch.myspin.launcherlib.internal.cloud.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventProperty;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable subclass of the cloud SDK event, so an event can be handed through a Binder; it adds
 * no state of its own.
 */
@SuppressWarnings("all")
public class AnalyticsEvent extends com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent implements Parcelable {
	/**
	 * Constructs a new cloud analytics event instance.
	 * @param appId Id of the application.
	 * @param appVersion Version of the application.
	 * @param eventType Type of the cloud analytics event.
	 * @param eventAction Action of the event ("start", "stop", "singular").
	 * @param sdkVersion Version of the myspin sdk which sent the event.
	 * @param groupId Group id of the event.
	 */
    public AnalyticsEvent(String appId, String appVersion, EventType eventType, EventAction eventAction, String sdkVersion, String groupId) {
        super(appId, appVersion, eventType, eventAction, sdkVersion, groupId);
    }
    
    /**
     * Constructs a new cloud analytics event instance.
     * @param appId Id of the application.
     * @param appVersion Version of the application.
     * @param eventType Type of the cloud analytics event.
     * @param eventAction Action of the event ("start", "stop", "singular").
     * @param sdkVersion Version of the myspin sdk which sent the event.
     * @param cloudSdkVersion Version of the cloud sdk which sent the event.
     * @param groupId Group id of the event.
     */
    public AnalyticsEvent(String appId, String appVersion, EventType eventType, EventAction eventAction, String sdkVersion, String cloudSdkVersion, String groupId) {
        super(appId, appVersion, eventType, eventAction, sdkVersion, cloudSdkVersion, groupId);
    }
    
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any added, removed or reordered
     * field must change both methods together, or every later field is read from the wrong
     * position.
     */
    private static AnalyticsEvent readFromParcel(Parcel in) {
        String eventAction = in.readString();
        String eventType = in.readString();
        String appId = in.readString();
        String appVersion = in.readString();
        String cloudSdkVersion = in.readString();
        int createdOffset = in.readInt();
        String groupId = in.readString();
        String languageIso = in.readString();
        String launcherId = in.readString();
        String launcherVersion = in.readString();
        String parentGroupId = in.readString();
        byte[] payload = null;
        // A length of 0 is written for both a null and an empty payload, so an empty payload is
        // restored as null.
        int payloadLength = in.readInt();
        if (payloadLength > 0) {
        	payload = new byte[payloadLength];
        	in.readByteArray(payload);
        }
        // Properties travel as a Bundle of string values keyed by property key. If two properties
        // share a key, only the last value survives.
        Bundle bundle = in.readBundle(Bundle.class.getClassLoader());
        List<AnalyticsEventProperty> properties = new ArrayList<AnalyticsEventProperty>();
        for (String propertyKey : bundle.keySet()) {
			AnalyticsEventProperty property = new AnalyticsEventProperty(propertyKey, bundle.getString(propertyKey));
			properties .add(property);
		}
        String regionIso = in.readString();
        String sdkVersion = in.readString();
        long timeStamp = in.readLong();
        // The enums are stored by name() and restored with valueOf, which throws
        // IllegalArgumentException for a name that matches no constant. The cloud SDK version is
        // set separately because this constructor does not take it.
        AnalyticsEvent cloudEvent = new AnalyticsEvent(appId, appVersion, eventType != null ? EventType.valueOf(eventType) : null,
        		eventAction != null? EventAction.valueOf(eventAction) : null, sdkVersion, groupId); 
        cloudEvent.setCloudSdkVersion(cloudSdkVersion);
        cloudEvent.setCreatedOffset(createdOffset);
        cloudEvent.setLanguage(languageIso != null ? new Language(languageIso) : null);
        cloudEvent.setLauncherId(launcherId);
        cloudEvent.setLauncherVersion(launcherVersion);
        cloudEvent.setParentGroupId(parentGroupId);
        cloudEvent.setRegion(regionIso != null ? new Region(regionIso) : null);
        cloudEvent.setTimestamp(timeStamp);
        // A null property list is written as an empty Bundle, so both null and empty lists come
        // back as null.
        cloudEvent.setProperties(properties.isEmpty() ? null : properties);
        cloudEvent.setPayload(payload);
        return cloudEvent;
    }
    
	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getEventAction() != null ? getEventAction().name() : null);
		dest.writeString(getEventType() != null ? getEventType().name() : null);
		dest.writeString(getAppId());
		dest.writeString(getAppVersion());
		dest.writeString(getCloudSdkVersion());
		dest.writeInt(getCreatedOffset());
		dest.writeString(getGroupId());
		dest.writeString(getLanguage() != null ? getLanguage().getIsoCode() : null);
		dest.writeString(getLauncherId());
		dest.writeString(getLauncherVersion());
		dest.writeString(getParentGroupId());
	    // The length comes before the bytes so that the reader knows whether to allocate and read
	    // a payload at all.
	    dest.writeInt(getPayload() == null? 0 : getPayload().length);
		if (getPayload() != null && getPayload().length > 0) {
			dest.writeByteArray(getPayload());
		}
		// Always written, even when empty, so the reader can read a Bundle unconditionally.
		Bundle bundle = new Bundle();
		if (getProperties() != null) {
			for (AnalyticsEventProperty property : getProperties()) {
				bundle.putString(property.getKey(), property.getValue());
			}
		}
		dest.writeBundle(bundle);
		dest.writeString(getRegion() != null ? getRegion().getIsoCode() : null);
		dest.writeString(getSdkVersion());
		dest.writeLong(getTimestamp());
	}

}
