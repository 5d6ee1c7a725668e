/*
 * Renders the calendar widget inside a bare fragment activity, against an in-memory provider
 * registered under the calendar authority. It then checks what the widget shows and which intents
 * its taps start. setUp declares the instances and calendars tables with their columns, so each
 * row call supplies values in that column order. showWidget adds the widget and idles the main
 * looper so loading and layout have finished before any assertion.
 */
package com.bosch.myspin.keyboardlib;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.connectedcommon.widgetbase.WidgetSize;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar widget of the car home screen: today's next events from the calendar provider; a tap
 * on an event opens its details in the calendar app, a tap on the widget the calendar's day.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCalendarWidgetTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is driven through static methods, so its tables are reset before each test
        // to start empty.
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CalendarContract.AUTHORITY);
        // This column order fixes the order of the values in every row call on /instances.
        AppsTableProvider.table("/instances", "event_id", "begin", "end", "allDay", "title",
                "eventLocation", "calendar_id", "rrule", "description", "organizer");
        AppsTableProvider.table("/calendars", "calendar_color");
    }

    private FragmentActivity showWidget() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WidgetFragment widget = new CalendarWidgetProvider().createWidget(new WidgetSize(1, 1), 4, 80f);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, widget).commitNow();
        // The widget's loading and drawing run as main-looper messages, so the looper is drained
        // before the host is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static String text(View view, int id) {
        // Removes the Unicode directional isolate, mark and embedding characters that bidi-aware
        // formatting can wrap around text, so plain strings compare equal.
        return ((TextView) view.findViewById(id)).getText().toString()
                .replaceAll("[\u2066-\u2069\u200e\u200f\u202a-\u202e]", "");
    }

    @Test
    public void widgetShowsTodaysEventsAndOpensTheCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        // Times are relative to now so both events fall today: Dentist began 30 minutes ago
        // (1800000 ms) and ends in 10 minutes, and Call Bob runs from 1 to 2 minutes from now.
        AppsTableProvider.row("/instances", 11, now - 1800000L, now + 600000L, 0, "Dentist", "Main St", 1, null, null, "a@b.c");
        AppsTableProvider.row("/instances", 12, now + 60000L, now + 120000L, 0, "Call Bob", null, 1, null, null, "a@b.c");
        // The colour is stored as the decimal string of the int; 0xFF3366CC is negative as an int,
        // so the string starts with a minus sign.
        AppsTableProvider.row("/calendars", String.valueOf(0xFF3366CC));
        FragmentActivity host = showWidget();

        LinearLayout events = (LinearLayout) host.findViewById(R.id.events_row);
        assertEquals(View.VISIBLE, events.getVisibility());
        View first = null;
        View second = null;
        // The row also holds children that are not events, so only children tagged with a
        // CalendarEvent count, taken in layout order.
        for (int i = 0; i < events.getChildCount(); i++) {
            if (events.getChildAt(i).getTag() instanceof CalendarEvent) {
                if (first == null) {
                    first = events.getChildAt(i);
                } else {
                    second = events.getChildAt(i);
                }
            }
        }
        assertEquals("Dentist", text(first, R.id.event_header));
        assertEquals("Call Bob", text(second, R.id.event_header));

        // Tapping an event starts the details action and carries the event itself as a parcelable
        // extra.
        first.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bosch.myspin.ACTION_CALENDAR_DETAILS", details.getAction());
        CalendarEvent event = details.getParcelableExtra("com.bosch.myspin.CALENDAR_EVENT");
        assertEquals("Dentist", event.getTitle());
        // the calendar app takes this action
        assertEquals("com.bosch.myspin.virtualapps.calendar.CalendarActivity",
                app.getPackageManager().resolveActivity(details, 0).activityInfo.name);
    }

    @Test
    public void withoutEventsOrPermissionATapOpensTheCalendarDay() {
        // With the permission denied, the no-events text shows the permission-missing string
        // instead of events.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        FragmentActivity host = showWidget();
        assertEquals(app.getString(R.string.calendar_permission_missing), text(host.getWindow().getDecorView(),
                R.id.no_events_info));
        host.findViewById(R.id.permission_container).performClick();
        Intent day = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bosch.myspin.ACTION_CALENDAR_DATE", day.getAction());
        // Only checks that the day is above the default of 0, not which day it is.
        assertTrue(day.getLongExtra("com.bosch.myspin.CALENDAR_DATE", 0) > 0);
    }
}
