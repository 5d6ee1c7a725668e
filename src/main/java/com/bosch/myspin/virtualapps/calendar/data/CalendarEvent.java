/*
 * Holds one calendar event instance and formats its begin time for display. Fields set at
 * construction are final. Location, description, recurrence rule, organizer, attendees and
 * reminder stay mutable behind package-private setters, so only code in this package can complete
 * them later. The whole object, including the nested organizer, attendees and Reminder, goes
 * through a Parcel as twelve values that the Parcel constructor reads in exactly the order
 * writeToParcel writes them.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One event instance read from the calendar provider: the columns CalendarQuery reads, plus the
 * organizer, attendees and reminder filled in later for the detail view.
 */
public class CalendarEvent implements Parcelable {

    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    private final int eventId;
    private final String title;
    private String location;
    private final boolean allDay;
    private final long begin;
    private final long end;
    private final int color;
    private String description;
    private String recurrenceRule;
    private CalendarAttendee organizer;
    private ArrayList<CalendarAttendee> attendees;
    private Reminder reminder;

    public CalendarEvent(int eventId, String title, String location, boolean allDay, long begin,
                         long end, int color) {
        this.eventId = eventId;
        this.title = title;
        this.location = location;
        this.allDay = allDay;
        this.begin = begin;
        this.end = end;
        this.color = color;
    }

    protected CalendarEvent(Parcel in) {
        eventId = in.readInt();
        title = in.readString();
        location = in.readString();
        // Reads back the 1 or 0 written for allDay; any other value would read as false.
        allDay = in.readInt() == 1;
        begin = in.readLong();
        end = in.readLong();
        color = in.readInt();
        description = in.readString();
        recurrenceRule = in.readString();
        // writeParcelable stores the class name with the object and writes a null organizer or
        // reminder as a null marker that reads back as null. This lets events without detail data
        // survive the round trip.
        organizer = in.readParcelable(CalendarAttendee.class.getClassLoader());
        // writeTypedList writes a count of -1 for a null list, and createTypedArrayList turns that
        // back into null rather than an empty list.
        attendees = in.createTypedArrayList(CalendarAttendee.CREATOR);
        reminder = in.readParcelable(Reminder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeInt(allDay ? 1 : 0);
        dest.writeLong(begin);
        dest.writeLong(end);
        dest.writeInt(color);
        dest.writeString(description);
        dest.writeString(recurrenceRule);
        dest.writeParcelable(organizer, flags);
        dest.writeTypedList(attendees);
        dest.writeParcelable(reminder, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * @return the title, "" when the event has none
     */
    public String getTitle() {
        // The other string getters return null as stored; only the title is replaced by "".
        return title == null ? "" : title;
    }

    public String getLocation() {
        return location;
    }

    void setLocation(String location) {
        this.location = location;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public long getBegin() {
        return begin;
    }

    /**
     * getBegin, getBeginTime and getStartTime all return the same begin value, in milliseconds as
     * used by Date.
     */
    public long getBeginTime() {
        return begin;
    }

    public long getStartTime() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setRecurrenceRule(String recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    public CalendarAttendee getOrganizer() {
        return organizer;
    }

    void setOrganizer(CalendarAttendee organizer) {
        this.organizer = organizer;
    }

    public ArrayList<CalendarAttendee> getAttendees() {
        return attendees;
    }

    void setAttendees(ArrayList<CalendarAttendee> attendees) {
        this.attendees = attendees;
    }

    public Reminder getReminder() {
        return reminder;
    }

    void setReminder(Reminder reminder) {
        this.reminder = reminder;
    }

    /**
     * @return the begin's date, as the medium date of the default locale
     */
    public String getDate() {
        // Uses the default locale and the default time zone, unlike getTimeText, which uses the
        // time zone of the calendar passed in. Near midnight the two can therefore fall on
        // different days.
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new Date(begin));
    }

    /**
     * @return "" for an all-day event (callers show their all-day label for it), else the begin
     * time in the time zone of the given calendar
     */
    public String getTimeText(Calendar calendar, boolean is24Hour) {
        if (allDay) {
            return "";
        }
        // A new format is made on each call, so no format object is shared between callers. With
        // begin at 14:05 in the calendar's zone, the result is "14:05" in 24-hour mode and "02:05
        // PM" otherwise, with the AM/PM marker following the default locale.
        java.text.DateFormat format = is24Hour ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a", Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(new Date(begin));
    }

    /**
     * A reminder of the event: the minutes before its begin and the text that shows them.
     */
    public static class Reminder implements Parcelable {

        public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
            @Override
            public Reminder createFromParcel(Parcel in) {
                // Reads minutes, then label, the order writeToParcel writes them. It uses the
                // package-private constructor because Reminder has no Parcel constructor.
                return new Reminder(in.readInt(), in.readString());
            }

            @Override
            public Reminder[] newArray(int size) {
                return new Reminder[size];
            }
        };

        private final int minutes;
        private final String label;

        Reminder(int minutes, String label) {
            this.minutes = minutes;
            this.label = label;
        }

        public int getMinutes() {
            return minutes;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(minutes);
            dest.writeString(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
