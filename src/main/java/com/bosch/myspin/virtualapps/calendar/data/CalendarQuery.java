/*
 * Reads event instances, reminders and participants from the Android calendar provider and
 * resolves participant names through the contacts provider. Each public entry point checks the
 * runtime permission first and returns early or empty without it. markBusyDays recolors month-grid
 * cells by walking one cursor with isEventInRange, the getEvents methods turn instance rows into
 * CalendarEvent objects, and fillAttendees and fillReminder enrich an already-loaded event. Cursor
 * values are read by fixed column position.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.UiPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarQuery {

    /**
     * Column positions are relied on by index: 0 event id, 1 begin, 2 end, 3 all-day flag, 4
     * title, 5 location, 6 calendar id, 7 recurrence rule, 8 description, 9 organizer email.
     */
    private static final String[] FULL_PROJECTION = new String[]{
            "event_id",
            "begin",
            "end",
            "allDay",
            "title",
            "eventLocation",
            "calendar_id",
            "rrule",
            "description",
            "organizer"
    };

    /**
     * Keeps the first four columns at the same positions as FULL_PROJECTION, so isEventInRange
     * reads begin, end and all-day at indexes 1 to 3.
     */
    private static final String[] TIME_PROJECTION = new String[]{
            "event_id",
            "begin",
            "end",
            "allDay"
    };

    /**
     * Entries of month hold color resource ids for consecutive days from firstOfTheMonth; a cell
     * becomes busyDay when an instance touches its day, while inactiveDay and highlightedDay cells
     * stay. firstOfTheMonth is advanced in place and lies month.length days later afterwards.
     */
    public static void markBusyDays(int[] month, Calendar firstOfTheMonth, final Context context) {
        Calendar endDate = (Calendar) firstOfTheMonth.clone();
        endDate.add(Calendar.DAY_OF_YEAR, month.length);
        // The query end is the last millisecond of the last cell: for 35 cells, firstOfTheMonth
        // plus 35 days minus 1 ms.
        endDate.add(Calendar.MILLISECOND, -1);
        if (context == null || !hasCalendarPermission(context)) {
            return;
        }
        Cursor cursor = CalendarContract.Instances.query(context.getContentResolver(),
                TIME_PROJECTION, firstOfTheMonth.getTimeInMillis(), endDate.getTimeInMillis());
        if (cursor != null) {
            // Taken once: with no rows at all it stays false and no cell is marked.
            boolean cursormove = cursor.moveToFirst();
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Moves endDate back to the last millisecond of the first day: (first + 35 d - 1 ms) +
            // (1 - 35) d = first + 1 d - 1 ms; the loop then shifts both bounds by one day per
            // cell.
            endDate.add(Calendar.DAY_OF_YEAR, 1 - month.length);
            for (int j = 0; j < month.length; j++) {
                // One cursor serves all days and isEventInRange only moves it forward, so days are
                // checked in ascending order; skipped cells consume no rows.
                if (month[j] != R.color.inactiveDay
                        && month[j] != R.color.highlightedDay
                        && cursormove
                        && isEventInRange(cursor, firstOfTheMonth.getTimeInMillis(),
                        endDate.getTimeInMillis())) {
                    month[j] = R.color.busyDay;
                }
                firstOfTheMonth.add(Calendar.DAY_OF_YEAR, 1);
                endDate.add(Calendar.DAY_OF_YEAR, 1);
            }
            cursor.close();
        }
    }

    /**
     * Returns one CalendarEvent per distinct event id among instances overlapping the window, with
     * description, location, recurrence rule and organizer email filled; empty without permission
     * or cursor.
     */
    public static ArrayList<CalendarEvent> getEventsInRange(final Context context, long from,
                                                            long until, int dstOffset) {
        ArrayList<CalendarEvent> events = new ArrayList<>();
        if (context == null || !hasCalendarPermission(context)) {
            return events;
        }
        Cursor cursor = CalendarContract.Instances.query(context.getContentResolver(),
                FULL_PROJECTION, from, until);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                boolean allDay = (cursor.getInt(3) == 1);
                long start = cursor.getLong(1) - (allDay ? dstOffset : 0);
                long end = cursor.getLong(2) - (allDay ? dstOffset : 0);
                int calendarColor = getCalendarColor(context, cursor.getInt(6));
                CalendarEvent calendarEvent = new CalendarEvent(cursor.getInt(0),
                        cursor.getString(4), cursor.getString(5), allDay, start, end, calendarColor);
                // Keeps instances that cover from, cover until, or lie wholly inside: with
                // from=100 and until=200, rows 50–150, 150–250, 120–180 and 50–250 pass, while
                // 50–100 and 200–300 only touch an edge and are dropped.
                boolean startIsInRange = (start <= from && end > from)
                        || (start < until && end >= until)
                        || (start >= from && end <= until);
                if (!startIsInRange) {
                    cursor.moveToNext();
                    continue;
                }
                // Recurring events yield several instances with one event id; only the first kept
                // instance is added.
                if (!containsEventId(events, calendarEvent.getEventId())) {
                    calendarEvent.setDescription(cursor.getString(8));
                    calendarEvent.setLocation(cursor.getString(5));
                    calendarEvent.setRecurrenceRule(cursor.getString(7));
                    CalendarAttendee organizer = new CalendarAttendee();
                    organizer.setEmail(cursor.getString(9));
                    calendarEvent.setOrganizer(organizer);
                    events.add(calendarEvent);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return events;
    }

    /**
     * Unlike getEventsInRange, keeps every returned row, with no overlap test and no event-id
     * deduplication, so a recurring event can appear once per occurrence, up to limit rows. The
     * limit travels inside the sort-order text because the query call has no separate limit
     * argument.
     */
    public static ArrayList<CalendarEvent> getEventsWithLimit(final Context context, long from,
                                                              long until, int dstOffset,
                                                              int limit) {
        ArrayList<CalendarEvent> events = new ArrayList<>();
        if (context == null || !hasCalendarPermission(context)) {
            return events;
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, from);
        ContentUris.appendId(builder, until);
        Uri uri = builder.build();
        Cursor cursor = context.getContentResolver().query(uri, FULL_PROJECTION,
                CalendarContract.Instances.VISIBLE + " = 1", null, "begin ASC LIMIT " + limit);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                boolean allDay = (cursor.getInt(3) == 1);
                long start = cursor.getLong(1) - (allDay ? dstOffset : 0);
                long end = cursor.getLong(2) - (allDay ? dstOffset : 0);
                int calendarColor = getCalendarColor(context, cursor.getInt(6));
                CalendarEvent calendarEvent = new CalendarEvent(cursor.getInt(0),
                        cursor.getString(4), cursor.getString(5), allDay, start, end, calendarColor);
                calendarEvent.setDescription(cursor.getString(8));
                calendarEvent.setLocation(cursor.getString(5));
                calendarEvent.setRecurrenceRule(cursor.getString(7));
                CalendarAttendee organizer = new CalendarAttendee();
                organizer.setEmail(cursor.getString(9));
                calendarEvent.setOrganizer(organizer);
                events.add(calendarEvent);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return events;
    }

    private static boolean containsEventId(ArrayList<CalendarEvent> events, int eventID) {
        boolean found = false;
        for (int i = 0; i < events.size(); i++) {
            if (eventID == events.get(i).getEventId()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks up one calendar's color by id; returns 0 when permission, row or a parsable value is
     * missing.
     */
    private static int getCalendarColor(final Context context, int calendarId) {
        if (context == null || !hasCalendarPermission(context)) {
            return 0;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.android" +
                ".calendar/calendars"), new String[]{"calendar_color"}, "_id = " + calendarId,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String str = cursor.getString(0);
            cursor.close();
            try {
                // The column is read as decimal text and rewritten as a hex color: -65536 becomes
                // "#ffff0000". Hex with neither six nor eight digits, or non-numeric text
                // (NumberFormatException is an IllegalArgumentException), lands in the catch and
                // yields 0.
                return Color.parseColor("#" + Integer.toHexString(Integer.parseInt(str)));
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Tells whether the current or a later row falls in one day [from, until), moving past rows
     * that end before the day. A row that starts inside or after the day is not consumed, so it
     * can still mark the next days it spans.
     */
    private static boolean isEventInRange(Cursor cursor, long from, long until) {
        int offset = Calendar.getInstance().getTimeZone().getOffset(until);
        while (cursor != null && !cursor.isAfterLast()) {
            boolean allDay = cursor.getInt(3) == 1;
            int dstOffset = allDay ? offset : 0;
            long start = cursor.getLong(1) - dstOffset;
            long end = cursor.getLong(2) - dstOffset;
            // A row starting at or after from settles the result without moving the cursor: with a
            // day of 0 to 86,400,000 ms, a row beginning at 90,000,000 gives false and stays for
            // the next day.
            if (start >= from) {
                return start < until;
            }
            if (end < from) {
                cursor.moveToNext();
                continue;
            }
            // An all-day row that began before this day and ends inside it is skipped, so it does
            // not mark its end day; a timed row overlapping the day's start reaches the final
            // true.
            if (end < until && allDay) {
                cursor.moveToNext();
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Names the organizer, whose email is read through getDisplayName while no name is set: first
     * from a matching attendee, else a fixed label for the group-calendar domain, else from
     * contacts, using the alternative display name when the sort preference is not by given name.
     */
    private static void resolveAttendeeName(final Context context, CalendarEvent event) {
        CalendarAttendee attendee = event.getOrganizer();
        if (attendee == null) {
            return;
        }
        ArrayList<CalendarAttendee> attendeeList = event.getAttendees();
        if (!copyAttendeeFrom(attendeeList, attendee)) {
            String email = attendee.getDisplayName();
            if (email.contains("group.calendar.google.com")) {
                attendee.setName("Google Calendar");
            } else if (context != null && hasContactsPermission(context)) {
                String[] projection = {
                        "contact_id"
                };
                String selection = "data1 = ?";
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        projection, selection, new String[]{attendee.getEmail()}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // found contact email, prepare querying contact name
                    attendee.setContactId(cursor.getInt(0));
                    final boolean alt =
                            !UiPreferences.getInstance(context).isSortingByGivenName();
                    String nameProjection =
                            (alt) ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE :
                            ContactsContract.Contacts.DISPLAY_NAME;
                    projection = new String[]{
                            nameProjection
                    };
                    selection = "_id = " + attendee.getContactId();
                    cursor.close();

                    cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection,
                            selection, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        attendee.setName(cursor.getString(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies name and contact id from the first guest whose email equals the organizer's display
     * name exactly, case included, and returns true.
     */
    private static boolean copyAttendeeFrom(ArrayList<CalendarAttendee> attendeeList,
                                            CalendarAttendee organizer) {
        if (attendeeList == null || organizer == null) {
            return false;
        }
        for (CalendarAttendee guest : attendeeList) {
            if (organizer.getDisplayName().equals(guest.getEmail())) {
                organizer.setName(guest.getDisplayName());
                organizer.setContactId(guest.getContactId());
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive and first match only, so when two attendees share an address only the first
     * is updated; a null email matches nothing.
     */
    private static CalendarAttendee findAttendeeByEmail(ArrayList<CalendarAttendee> attendees,
                                                        String email) {
        for (CalendarAttendee attendee : attendees) {
            if (attendee.getEmail().equalsIgnoreCase(email)) {
                return attendee;
            }
        }
        return null;
    }

    /**
     * Replaces the event's attendee list with the provider's attendees, named from contacts where
     * possible, then names the organizer. The list is set before resolveAttendeeName because the
     * organizer is matched against it first; without calendar permission the event gets an empty
     * list but organizer naming still runs.
     */
    public static void fillAttendees(final Context context, CalendarEvent event) {
        ArrayList<CalendarAttendee> attendees = new ArrayList<>();
        if (context != null && hasCalendarPermission(context)) {
            ContentResolver resolver = context.getContentResolver();
            attendees = queryAttendees(event, resolver);
            if (!attendees.isEmpty()) {
                matchContacts(context, attendees, resolver);
            }
        }
        event.setAttendees(attendees);
        resolveAttendeeName(context, event);
    }

    /**
     * Sets the event's reminder from the calendar provider: the reminder nearest to the begin,
     * with its minutes as the label's text. An event without a reminder keeps none.
     */
    public static void fillReminder(final Context context, CalendarEvent event) {
        if (context == null || !hasCalendarPermission(context)) {
            return;
        }
        Cursor cursor = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES},
                CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[]{String.valueOf(event.getEventId())},
                CalendarContract.Reminders.MINUTES + " ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int minutes = cursor.getInt(0);
                event.setReminder(new CalendarEvent.Reminder(minutes,
                        context.getString(R.string.reminderMinutes, minutes)));
            }
            cursor.close();
        }
    }

    /**
     * Fetches the contact emails matching any attendee in one query and writes each hit's contact
     * id and name into that attendee; a null contact name makes getDisplayName fall back to the
     * email.
     */
    private static void matchContacts(final Context context,
                                      ArrayList<CalendarAttendee> events,
                                      ContentResolver resolver) {
        if (events == null || events.isEmpty() || resolver == null
                || !hasContactsPermission(context)) {
            return;
        }

        final boolean alt =
                !UiPreferences.getInstance(context).isSortingByGivenName();

        String nameProjection =
                (alt) ? ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE :
                ContactsContract.Contacts.DISPLAY_NAME;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                nameProjection,
        };

        StringBuilder selection = new StringBuilder("lower(")
                .append(ContactsContract.CommonDataKinds.Email.ADDRESS)
                .append(") IN (");
        ArrayList<String> selectionArgs = new ArrayList<>();
        for (CalendarAttendee a : events) {
            selection.append("lower(?), ");
            selectionArgs.add(a.getEmail());
        }
        // Cuts the trailing ", " and closes the list, so two attendees give lower(address) IN
        // (lower(?), lower(?)); Math.max keeps the index valid if no comma is found.
        int index = selection.lastIndexOf(",");
        index = Math.max(1, index);
        selection.delete(index, selection.length()).append(")");

        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, selection.toString(), selectionArgs.toArray(new String[0]), null);

        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                //find attendee by email
                CalendarAttendee downloadedAttendee = findAttendeeByEmail(
                        events,
                        cursor.getString(1));

                // When several contacts share an address, each row overwrites the previous one, so
                // the last row wins.
                if (downloadedAttendee != null) {
                    downloadedAttendee.setContactId(cursor.getInt(0));
                    downloadedAttendee.setName(cursor.getString(2));
                }

            }
            cursor.close();
        }
    }

    /**
     * Returns one attendee per Attendees row of the event's id, with name and email as stored;
     * empty when the event, resolver or cursor is null.
     */
    private static ArrayList<CalendarAttendee> queryAttendees(
            CalendarEvent event,
            ContentResolver resolver) {

        ArrayList<CalendarAttendee> calendarAttendees = new ArrayList<>();
        if (event == null || resolver == null) {
            return calendarAttendees;
        }
        String[] projection = new String[]{
                CalendarContract.Attendees.EVENT_ID,
                CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL
        };

        String selection = CalendarContract.Attendees.EVENT_ID + " = "
                + event.getEventId();
        Cursor cursor = resolver.query(CalendarContract.Attendees.CONTENT_URI,
                projection, selection, null, null);

        if (cursor != null) {
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                CalendarAttendee a = new CalendarAttendee();
                a.setEmail(cursor.getString(2));
                a.setName(cursor.getString(1));
                calendarAttendees.add(a);
            }
            cursor.close();
        }
        return calendarAttendees;
    }

    private static boolean hasCalendarPermission(final Context context) {

        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasContactsPermission(final Context context) {

        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
