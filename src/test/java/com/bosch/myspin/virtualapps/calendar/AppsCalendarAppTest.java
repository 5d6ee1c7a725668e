package com.bosch.myspin.virtualapps.calendar;

import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppsTableProvider;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppsCalendarAppTest {

    private static final long HOUR = 3600000L;
    private AppsCarSession car;

    @Before
    public void setUp() {
        car = new AppsCarSession().start();
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CalendarContract.AUTHORITY);
        AppsTableProvider.table("/instances", "event_id", "begin", "end", "allDay", "title",
                "eventLocation", "calendar_id", "rrule", "description", "organizer", "calendar_color", "displayColor");
        AppsTableProvider.table("/reminders", CalendarContract.Reminders.MINUTES);
        AppsTableProvider.table("/attendees", CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL, CalendarContract.Attendees.ATTENDEE_STATUS,
                CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.ATTENDEE_RELATIONSHIP);
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        car.stop();
    }

    private CalendarActivity start(Intent intent) {
        ResolveInfo target = car.app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent.getAction(), target);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        AppsCarSession.idle();
        car.connect();
        return activity;
    }

    @Test
    public void anEventOpenedFromTheWidgetShowsItsDetailsAndNavigatesToItsPlace() {
        long begin = System.currentTimeMillis() + HOUR;
        CalendarEvent event = new CalendarEvent(7, "Review", "Robert-Bosch-Platz 1, Gerlingen", false,
                begin, begin + HOUR, 0xffcc0000);
        CalendarActivity activity = start(new Intent("com.bosch.myspin.ACTION_CALENDAR_DETAILS")
                .putExtra("com.bosch.myspin.CALENDAR_EVENT", event));

        TextView place = activity.findViewById(R.id.detailLocation).findViewById(R.id.rowText);
        assertEquals("Robert-Bosch-Platz 1, Gerlingen", plain(place.getText()));
        activity.findViewById(R.id.detailLocation).performClick();
        AppsCarSession.idle();

        Bundle address = car.session.last(16).getBundle("KEY_DEST_ADDRESS");
        assertEquals("Robert-Bosch-Platz 1, Gerlingen",
                address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET"));
    }
}
