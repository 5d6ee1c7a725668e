/*
 * Robolectric tests of the calendar app as it runs on the car screen. setUp installs an in-memory
 * calendar provider with instances, reminders and attendees tables, and a contacts provider, then
 * grants the read permissions. Each test first seeds rows and then calls start(), which launches
 * the activity, connects the car and puts the phone in service. The helpers layout, tap, tapRow
 * and withTag drive and read the views. SlowCalendarProvider holds one instances query on a latch,
 * so the race between a month's background load and leaving that month can be replayed step by
 * step.
 */
package com.bosch.myspin.virtualapps.calendar;

import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppsContactsProvider;
import com.bosch.myspin.keyboardlib.AppsTableProvider;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;
import com.bosch.myspin.virtualapps.common.ui.ViewSwiper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppsCalendarAppTest {

    /**
     * One hour in milliseconds, so events sit at fixed hours after midnight: today + 10 * HOUR is
     * 10:00 today.
     */
    private static final long HOUR = 3600000L;
    /**
     * Created anew in setUp and stopped in tearDown; its app is the application every provider,
     * preference and system service here belongs to.
     */
    private AppsCarSession car;

    @Before
    public void setUp() {
        car = new AppsCarSession().start();
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CalendarContract.AUTHORITY);
        // Column order that every "/instances" row below follows: event id, begin, end, all-day
        // flag, title, location, calendar id, rrule, description, organizer and two colours. For
        // example, row 1 is "Standup" from 10:00 to 11:00 in "Room 1".
        AppsTableProvider.table("/instances", "event_id", "begin", "end", "allDay", "title",
                "eventLocation", "calendar_id", "rrule", "description", "organizer", "calendar_color", "displayColor");
        // Rows here carry only minutes, so a row of 15 is what the details show as "15 minutes
        // before".
        AppsTableProvider.table("/reminders", CalendarContract.Reminders.MINUTES);
        // Attendee rows give name, email, status, type and relationship in this order.
        AppsTableProvider.table("/attendees", CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL, CalendarContract.Attendees.ATTENDEE_STATUS,
                CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.ATTENDEE_RELATIONSHIP);
        // Reading the calendar and contacts providers needs these runtime permissions on the
        // test's application.
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
        AppsContactsProvider.reset();
        Robolectric.setupContentProvider(AppsContactsProvider.class, ContactsContract.AUTHORITY);
        // each test is the app's first start in its session, which opens on today's agenda (the
        // preferences object outlives the test's application, and the pages kept from an earlier
        // start would show instead)
        UiPreferences.getInstance(car.app).setStartedApps(new HashSet<String>());
    }

    @After
    public void tearDown() {
        // Cleared again on the way out for the same reason as in setUp, since the preferences
        // outlive this application.
        UiPreferences.getInstance(car.app).setStartedApps(new HashSet<String>());
        car.stop();
    }

    /**
     * Starts the activity the intent resolves to, in the order set up, car connection, then phone
     * state. The assert fails the test early when no activity in the package handles the action.
     */
    private CalendarActivity start(Intent intent) {
        ResolveInfo target = car.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent.getAction(), target);
        // Makes the intent explicit for the resolved activity, so the same helper serves both the
        // virtual app intent and the details action.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        // Lets work posted during the activity's set-up run before the car connects.
        AppsCarSession.idle();
        car.connect();
        // the phone has its SIM ready and the network in service
        TelephonyManager tm = (TelephonyManager) car.app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        Shadows.shadowOf(tm).setServiceState(inService);
        AppsCarSession.idle();
        return activity;
    }

    /**
     * Midnight at the start of the current day in the default time zone: at 15:42 it returns that
     * day's 00:00:00.000.
     */
    private static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Lays the car screen out, so that lists have their rows. */
    private static void layout(CalendarActivity activity) {
        AppsCarSession.idle();
        View root = activity.getWindow().getDecorView();
        // Exact 800 by 1200 specs force a full pass; a ListView creates its row views only during
        // layout, so getChildAt returns null before this runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1200);
    }

    /** Taps the row of the list, as the list does for a touch on it. */
    private static void tapRow(CalendarActivity activity, int listId, int row) {
        layout(activity);
        ListView list = activity.findViewById(listId);
        // The row index serves as both child index and adapter position, which matches only while
        // the list is scrolled to its top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppsCarSession.idle();
    }

    private static void tap(CalendarActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppsCarSession.idle();
    }

    private static String title(CalendarActivity activity) {
        return plain(((TextView) activity.findViewById(R.id.title_text)).getText());
    }

    /** The view under root carrying the tag, or null. */
    private static View withTag(View root, Object tag) {
        // Depth-first search in child order that returns the first match; tag must not be null, as
        // equals is called on it.
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withTag(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Seeds one event today and one tomorrow, checks that the agenda lists only today's, then
     * opens tomorrow from the month grid and expects its agenda and date title.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void theAgendaListsTheDaysEventsAndADayPickedInTheMonthViewIsListed() throws Exception {
        long today = today();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today);
        // Adds a calendar day rather than 24 hours, so tomorrow stays at midnight across a
        // daylight-saving change and matches the tag of tomorrow's month cell.
        next.add(Calendar.DATE, 1);
        long tomorrow = next.getTimeInMillis();
        AppsTableProvider.row("/instances", 1, today + 10 * HOUR, today + 11 * HOUR, 0, "Standup", "Room 1",
                1, null, null, "a@b.c", 0, 0);
        AppsTableProvider.row("/instances", 2, tomorrow + 8 * HOUR, tomorrow + 9 * HOUR, 0, "Dentist", null,
                1, null, null, "a@b.c", 0, 0);
        CalendarActivity activity = start(car.virtualAppIntent("com.bosch.myspin.calendar"));
        // the agenda's title (the date) shows in full in the toolbar, between Month and Today
        TextView heading = activity.findViewById(R.id.title_text);
        // The toolbar title is shown whole only if it ends inside the toolbar and its width
        // without padding is at least the measured width of its text.
        assertTrue(!title(activity).isEmpty() && heading.getRight() <= activity.findViewById(R.id.calendar_toolbar).getWidth()
                && heading.getWidth() - heading.getTotalPaddingLeft() - heading.getTotalPaddingRight()
                >= heading.getPaint().measureText(title(activity)));
        // Renders the screen to an image; the NATIVE graphics mode above gives real drawing for
        // it.
        AppsCarSession.draw(activity, "calendar-agenda-car.png");

        ListView events = activity.findViewById(R.id.eventList);
        // Only today's event is listed; "Dentist" falls on the next day.
        assertEquals(1, events.getAdapter().getCount());
        assertEquals("Standup", ((CalendarEvent) events.getAdapter().getItem(0)).getTitle());
        layout(activity);
        assertEquals("Standup", plain(((TextView) events.getChildAt(0).findViewById(R.id.eventTitle)).getText()));

        tap(activity, R.id.title_view_switch);
        assertEquals(DateFormats.getMonthYearFormat().format(new Date(today)), title(activity));
        // the month view's today button sits at the end, clear of the back button
        assertTrue(activity.findViewById(R.id.title_today).getLeft() >= activity.findViewById(R.id.title_back).getRight());
        AppsCarSession.draw(activity, "calendar-month-car.png");
        // Month cells are tagged with their day's midnight as a Long, so tomorrow's value finds
        // its cell.
        withTag(activity.findViewById(R.id.monthSwiper), Long.valueOf(tomorrow)).performClick();
        AppsCarSession.idle();

        events = activity.findViewById(R.id.eventList);
        assertEquals(1, events.getAdapter().getCount());
        assertEquals("Dentist", ((CalendarEvent) events.getAdapter().getItem(0)).getTitle());
        // After a day is picked, the title switches from month and year to that full date.
        assertEquals(DateFormats.getLocalizedDateFormat().format(new Date(tomorrow)), title(activity));
    }

    /**
     * One event with two attendees, a reminder and notes; contact 4 shares an email with the
     * attendee "Anna", which links the two.
     */
    @Test
    public void anEventsDetailsShowItsAttendeesNotesAndReminderAndAnAttendeeCanBeCalled() throws Exception {
        long today = today();
        AppsTableProvider.row("/instances", 7, today + 10 * HOUR, today + 11 * HOUR, 0, "Review", "Room 1",
                1, null, "Bring the slides", "anna@example.com", 0, 0);
        // Same status and type for both; Anna's relationship value is 2 and Guest's is 1.
        AppsTableProvider.row("/attendees", "Anna", "anna@example.com", 1, 1, 2);
        AppsTableProvider.row("/attendees", "Guest", "guest@example.com", 1, 1, 1);
        AppsTableProvider.row("/reminders", 15);
        // Contact 4 has email and phone data, so the attendee row can open the contact and call
        // the phone number.
        AppsContactsProvider.contact(4, "Anna", "Berg");
        AppsContactsProvider.data(4, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "anna@example.com", 1);
        AppsContactsProvider.data(4, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 400", 2);
        CalendarActivity activity = start(car.virtualAppIntent("com.bosch.myspin.calendar"));

        // Tapping the agenda's first row opens the event's details, titled with the event's name.
        tapRow(activity, R.id.eventList, 0);
        assertEquals("Review", title(activity));
        TextView attendees = activity.findViewById(R.id.detailAttendees).findViewById(R.id.rowText);
        // The linked attendee is shown by the contact's full name, so "Anna" becomes "Anna Berg"
        // while "Guest" stays as listed.
        assertEquals("Anna Berg, Guest", plain(attendees.getText()));
        TextView reminder = activity.findViewById(R.id.detailReminder).findViewById(R.id.rowText);
        assertEquals("15 minutes before", plain(reminder.getText()));

        tap(activity, R.id.detailNotes);
        assertEquals("Bring the slides", plain(((TextView) activity.findViewById(R.id.notesText)).getText()).trim());
        // Back from the notes returns to the details, not to the agenda.
        tap(activity, R.id.title_back);
        assertEquals("Review", title(activity));

        tap(activity, R.id.detailAttendees);
        ListView guests = activity.findViewById(R.id.event_attendees);
        assertEquals(2, guests.getAdapter().getCount());
        // only the attendee found among the contacts can be opened
        assertTrue(guests.getAdapter().isEnabled(0));
        assertFalse(guests.getAdapter().isEnabled(1));
        tapRow(activity, R.id.event_attendees, 0);
        assertEquals("Anna Berg", title(activity));
        ListView details = activity.findViewById(R.id.detail_list);
        // Stays -1 unless some laid-out row shows a value starting "0711", the phone number seeded
        // above.
        int phone = -1;
        layout(activity);
        for (int i = 0; i < details.getChildCount(); i++) {
            TextView value = details.getChildAt(i).findViewById(R.id.detail_value);
            if (value != null && plain(value.getText()).startsWith("0711")) {
                phone = i;
            }
        }
        tapRow(activity, R.id.detail_list, phone);

        // The bundle the call sent through the car session carries the contact's name and the
        // number with its space removed: "0711 400" becomes "0711400".
        Bundle call = car.session.last(20);
        assertEquals("Anna Berg", call.getString("name"));
        assertEquals("0711400", call.getString("phonenumber"));
    }

    /**
     * The event comes in the intent's extra and nothing is added to the provider, so the details
     * are built from the extra alone.
     */
    @Test
    public void anEventOpenedFromTheWidgetShowsItsDetailsAndNavigatesToItsPlace() {
        long begin = System.currentTimeMillis() + HOUR;
        CalendarEvent event = new CalendarEvent(7, "Review", "Lindenplatz 1, Gerlingen", false,
                begin, begin + HOUR, 0xffcc0000);
        CalendarActivity activity = start(new Intent("com.bosch.myspin.ACTION_CALENDAR_DETAILS")
                .putExtra("com.bosch.myspin.CALENDAR_EVENT", event));

        TextView place = activity.findViewById(R.id.detailLocation).findViewById(R.id.rowText);
        assertEquals("Lindenplatz 1, Gerlingen", plain(place.getText()));
        activity.findViewById(R.id.detailLocation).performClick();
        AppsCarSession.idle();

        // Tapping the location row sends a navigation request whose destination street holds the
        // whole location text.
        Bundle address = car.session.last(16).getBundle("KEY_DEST_ADDRESS");
        assertEquals("Lindenplatz 1, Gerlingen",
                address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET"));
    }

    /** The calendar provider, holding the next instances query back until the test lets it go. */
    public static class SlowCalendarProvider extends AppsTableProvider {
        /**
         * Volatile because the test thread sets these latches and the query thread reads them.
         */
        static volatile CountDownLatch entered;
        static volatile CountDownLatch release;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Reads the field once and clears it, so only one query is held; later queries pass
            // straight through.
            CountDownLatch waitFor = release;
            if (waitFor != null && uri.getPath().startsWith("/instances")) {
                release = null;
                // Tells the waiting test that the query has reached the provider and is now
                // blocked.
                entered.countDown();
                boolean interrupted = false;
                // Keeps waiting through interrupts, so the query is held until release is counted
                // down; the interrupt flag is set again afterwards.
                while (waitFor.getCount() > 0) {
                    try {
                        waitFor.await();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Leaves the month view while its busy-day query is blocked, lets the query finish, and then
     * checks that no cell of the month shown next is marked busy.
     */
    @Test
    public void aMonthLeftWhileItsBusyDaysAreStillLoadingLeavesNoMarksOnTheMonthShownNext() throws Exception {
        // Registers the slow provider on the calendar authority in place of the one from setUp,
        // for this test only.
        Robolectric.setupContentProvider(SlowCalendarProvider.class, CalendarContract.AUTHORITY);
        // one event, on the 20th of next month: no cell of this month's grid holds that day
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(today());
        next.add(Calendar.MONTH, 1);
        // From 31 January, adding a month gives the last day of February, and setting day 20 gives
        // 20 February; that date is never inside the current month's grid.
        next.set(Calendar.DAY_OF_MONTH, 20);
        AppsTableProvider.row("/instances", 1, next.getTimeInMillis() + 10 * HOUR, next.getTimeInMillis() + 11 * HOUR,
                0, "Dentist", null, 1, null, null, "a@b.c", 0, 0);
        CalendarActivity activity = start(car.virtualAppIntent("com.bosch.myspin.calendar"));
        tap(activity, R.id.title_view_switch);
        // About 30 rounds of 10 ms let the month's first background load finish before the latches
        // are armed.
        for (int i = 0; i < 30; i++) {
            AppsCarSession.idle();
            Thread.sleep(10);
        }

        // next month, whose busy days are still being read when Today brings this month back
        SlowCalendarProvider.entered = new CountDownLatch(1);
        SlowCalendarProvider.release = new CountDownLatch(1);
        // Kept in a local because the provider clears the field as soon as its query is entered.
        CountDownLatch release = SlowCalendarProvider.release;
        tap(activity, R.id.monthNext);
        // Fails if the next month's instances query has not reached the provider within five
        // seconds.
        assertTrue(SlowCalendarProvider.entered.await(5, TimeUnit.SECONDS));
        tap(activity, R.id.title_today);
        // Released only after Today has brought back the current month, so the stale result
        // arrives late.
        release.countDown();
        for (int i = 0; i < 50; i++) {
            AppsCarSession.idle();
            Thread.sleep(10);
        }

        // each day of this month in its own colour: none marked busy
        ViewSwiper swiper = activity.findViewById(R.id.monthSwiper);
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(today());
        day.set(Calendar.DAY_OF_MONTH, 1);
        int checked = 0;
        // Walks from the first of the current month until the date leaves that month.
        for (; DateFormats.isSameMonth(day, now); day.add(Calendar.DAY_OF_YEAR, 1)) {
            TextView cell = (TextView) withTag(swiper.getCurrentView(), Long.valueOf(day.getTimeInMillis()));
            // Today's cell should have the today colour and every other cell the plain day colour;
            // any other colour fails the assert.
            int colour = DateFormats.isSameDay(day, now) ? R.color.todayText : R.color.dayText;
            assertEquals("day " + day.get(Calendar.DAY_OF_MONTH), activity.getResources().getColor(colour, null),
                    cell.getCurrentTextColor());
            checked++;
        }
        // Guards against a walk that checked no cell.
        assertTrue(checked > 0);
    }
}
