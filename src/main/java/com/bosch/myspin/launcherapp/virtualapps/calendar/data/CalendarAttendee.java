package com.bosch.myspin.launcherapp.virtualapps.calendar.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the calendar attendee entity with its properties.
 *
 */
public class CalendarAttendee implements Parcelable {

    /**
     * Attendee ID.
     *
     * @uml.property name=attendeeId
     */
    private int attendeeId = -1;

    /**
     * Attendee name.
     *
     * @uml.property name=name
     */
    private String name;

    /**
     * Attendee email.
     *
     * @uml.property name=email
     */
    private String email = "";

    /**
     * @return the attendeeId
     *
     * @uml.property name=attendeeId
     */
    public int getAttendeeId() {
        return attendeeId;
    }

    /**
     * @param attendeeId
     *            the attendeeId to set
     *
     * @uml.property name=attendeeId
     */
    void setAttendeeId(final int attendeeId) {
        this.attendeeId = attendeeId;
    }

    /**
     * Returns the {@link CalendarAttendee}'s display name. Either attendee's name or email will be returned, depending on what is available and valid.
     * @return attendee's name or email
     */
    public String getDisplayName() {
        // The name is returned untrimmed when it has any non-blank character. A null or
        // whitespace-only name falls back to the email, which starts as an empty string.
        if (name != null && !name.trim().isEmpty()) {
            return name;
        } else {
            return email;
        }
    }

    /**
     * @param name the name to set
     *
     * @uml.property name=name
     */
    void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the email
     *
     * @uml.property name=email
     */
    String getEmail() {
        return email;
    }

    /**
     * @param email
     *            the email to set
     *
     * @uml.property name=email
     */
    void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Anything that renders this object through toString shows the display name rather than the
     * field values.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    CalendarAttendee() {
        // Package access constructor.
    }

    /**
     * Fields are read in the order writeToParcel writes them (id, name, email). Reordering or
     * adding a field on one side breaks the other.
     */
    protected CalendarAttendee(final Parcel in) {
        attendeeId = in.readInt();
        name = in.readString();
        email = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must stay in step with the Parcel constructor above.
        dest.writeInt(attendeeId);
        dest.writeString(name);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<CalendarAttendee> CREATOR = new Parcelable.Creator<CalendarAttendee>() {
        public CalendarAttendee createFromParcel(final Parcel in) {
            return new CalendarAttendee(in);
        }

        public CalendarAttendee[] newArray(final int size) {
            return new CalendarAttendee[size];
        }
    };

}
