/*
 * Holds one event participant (organizer or guest) with an optional name, an email and a contact
 * id, and carries it between Android components as a Parcelable. CalendarQuery creates these from
 * the calendar provider and may later overwrite name and contact id from contacts.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CalendarAttendee implements Parcelable {

    public static final Creator<CalendarAttendee> CREATOR = new Creator<CalendarAttendee>() {
        @Override
        public CalendarAttendee createFromParcel(Parcel in) {
            return new CalendarAttendee(in);
        }

        @Override
        public CalendarAttendee[] newArray(int size) {
            return new CalendarAttendee[size];
        }
    };
    private String name;
    private String email;
    /**
     * Stays -1 until a contacts lookup assigns an id.
     */
    private int contactId = -1;

    CalendarAttendee() {
        this.email = "";
    }

    /**
     * Reads contactId, name, email in exactly the order writeToParcel writes them; changing one
     * side alone misreads the data.
     */
    protected CalendarAttendee(Parcel in) {
        contactId = in.readInt();
        name = in.readString();
        email = in.readString();
    }

    /**
     * @return the contactId
     */
    public int getContactId() {
        return contactId;
    }

    /**
     * @param contactId the contactId to set
     */
    void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * @return the name, or the email if no name is set
     */
    public String getDisplayName() {
        return (name == null || name.trim().isEmpty()) ? getEmail() : name;
    }

    /**
     * @param name the name to set
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * @return the email
     */
    String getEmail() {
        // A null email, from setEmail(null) or a parcel, is replaced by "" here, so callers never
        // receive null.
        if (this.email == null) {
            this.email = "";
        }
        return this.email;
    }

    /**
     * @param email the email to set
     */
    void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contactId);
        dest.writeString(name);
        dest.writeString(email);
    }
}
