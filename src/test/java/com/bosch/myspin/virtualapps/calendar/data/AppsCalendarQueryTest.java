/*
 * Checks CalendarQuery.getEventsInRange and fillReminder against an AppsTableProvider installed
 * under the calendar authority. A fixed day start keeps the expected times independent of the
 * current date. setUp resets and installs the provider, declares the instances and reminders
 * tables, and grants calendar read permission. Each test adds rows in the declared column order
 * and queries a single day, whose range ends one millisecond before the next day starts.
 */
package com.bosch.myspin.virtualapps.calendar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.provider.CalendarContract;

import com.bosch.myspin.keyboardlib.AppsTableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsCalendarQueryTest {

    private static final long HOUR = 3600000L;
    private static final long DAY_START = 1767225600000L; // 2026-01-01 00:00 UTC
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CalendarContract.AUTHORITY);
        // No color columns here, so rows in this file give ten values.
        AppsTableProvider.table("/instances", "event_id", "begin", "end", "allDay", "title",
                "eventLocation", "calendar_id", "rrule", "description", "organizer");
        AppsTableProvider.table("/reminders", CalendarContract.Reminders.MINUTES);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    @Test
    public void aDayListsEachOverlappingEventOnceAndLeavesOutTheOthers() {
        long from = DAY_START;
        // The last millisecond of the day: DAY_START + 86,400,000 - 1.
        long until = DAY_START + 24 * HOUR - 1;
        // Starts two hours before the day and ends one hour into it, so it overlaps and is kept.
        AppsTableProvider.row("/instances", 1, from - 2 * HOUR, from + HOUR, 0, "Overnight", "Home", 1, null, null, "a@b.c");
        // Two instances of event 2, at 9 and 11 hours; the result lists the event once, with the
        // 9-hour instance's begin.
        AppsTableProvider.row("/instances", 2, from + 9 * HOUR, from + 10 * HOUR, 0, "Meeting", "Room 1", 1, "FREQ=DAILY", "Agenda", "a@b.c");
        AppsTableProvider.row("/instances", 2, from + 11 * HOUR, from + 12 * HOUR, 0, "Meeting", "Room 1", 1, "FREQ=DAILY", "Agenda", "a@b.c");
        // Ends exactly at the day's first millisecond and is left out, so an event must end after
        // the range start to count.
        AppsTableProvider.row("/instances", 3, from - 3 * HOUR, from, 0, "Ended at midnight", null, 1, null, null, "a@b.c");
        // Begins one millisecond after until and is left out.
        AppsTableProvider.row("/instances", 4, until + 1, until + HOUR, 0, "Tomorrow", null, 1, null, null, "a@b.c");

        ArrayList<CalendarEvent> events = CalendarQuery.getEventsInRange(app, from, until, 0);

        // Of five rows, two remain: the overnight event first, then the meeting, whose description
        // and organizer email come from their columns.
        assertEquals(2, events.size());
        assertEquals("Overnight", events.get(0).getTitle());
        assertEquals("Meeting", events.get(1).getTitle());
        assertEquals(from + 9 * HOUR, events.get(1).getBegin());
        assertEquals("Agenda", events.get(1).getDescription());
        assertEquals("a@b.c", events.get(1).getOrganizer().getEmail());
    }

    @Test
    public void allDayEventsAreShiftedByTheOffsetBeforeTheRangeCheck() {
        // Two hours in milliseconds as an int: 7,200,000, well inside the int range.
        int offset = 2 * (int) HOUR;
        // An all-day row starting two hours after DAY_START; with the offset subtracted, it begins
        // at DAY_START.
        AppsTableProvider.row("/instances", 7, DAY_START + offset, DAY_START + 24 * HOUR + offset, 1, "Holiday", null, 1, null, null, "a@b.c");

        ArrayList<CalendarEvent> events = CalendarQuery.getEventsInRange(app, DAY_START, DAY_START + 24 * HOUR - 1, offset);

        assertEquals(1, events.size());
        // The returned begin is the shifted one: DAY_START + 7,200,000 - 7,200,000 = DAY_START.
        assertEquals(DAY_START, events.get(0).getBegin());
        assertEquals("", events.get(0).getTimeText(java.util.Calendar.getInstance(), true));
    }

    @Test
    public void withoutCalendarPermissionNothingIsRead() {
        // Withdraws the permission that setUp granted, before the query runs.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        AppsTableProvider.row("/instances", 1, DAY_START, DAY_START + HOUR, 0, "Hidden", null, 1, null, null, "a@b.c");

        // The row exists, yet the query returns an empty list instead of throwing.
        assertEquals(0, CalendarQuery.getEventsInRange(app, DAY_START, DAY_START + 24 * HOUR, 0).size());
        CalendarEvent event = new CalendarEvent(1, "Hidden", null, false, DAY_START, DAY_START + HOUR, 0);
        CalendarQuery.fillReminder(app, event);
        assertNull(event.getReminder());
    }
}
