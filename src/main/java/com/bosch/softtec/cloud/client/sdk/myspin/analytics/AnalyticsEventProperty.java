/*
 * A persistent key/value pair belonging to an AnalyticsEvent, stored in the client_event_property
 * table and linked to its event only through the eventId column.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "client_event_property")
public class AnalyticsEventProperty {

    /**
     * Holds the owning event's generated id; it is 0 until setEventId is called.
     */
    @DatabaseField(canBeNull = false)
    private long eventId;

    @DatabaseField(generatedId = true)
    private long eventPropertyId;

    @DatabaseField
    private String key;

    @DatabaseField
    private String value;

    private AnalyticsEventProperty() {
        // for ORM
    }

    /**
     * The owning event id is not known at this point and is set later through setEventId.
     */
    public AnalyticsEventProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @param eventId the id of the owning event
     */
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

}
