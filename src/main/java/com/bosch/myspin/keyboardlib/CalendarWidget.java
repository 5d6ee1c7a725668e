/*
 * Shows today's date and up to two calendar events from now to the end of today, or a message when
 * the calendar permission is missing or no events come back. createContent builds the views and
 * checks the permission once. onStart loads the events through updateEvents, which rebuilds the
 * event row and then switches between the row and the message area. Between onResume and onPause,
 * a calendar content observer and a minute tick receiver can call updateEvents again. The tick
 * receiver also refreshes the date, and it reloads events once the earliest shown event has
 * started, using nextUpdateTime.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.support.v4.text.BidiFormatter;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.widgetbase.WidgetFragment;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.CalendarQuery;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar Widget. Contains a container for two events.
 */
public class CalendarWidget extends WidgetFragment {
    private final static String TAG = "MySpin:CalendarWidget";

    private TextView dateView;
    private View permissionView;
    private ImageView permissionIcon;
    private TextView messageView;
    private LinearLayout eventsContainer;
    /**
     * One listener is shared by every event view; it finds the clicked event through the view's
     * tag.
     */
    private EventClickListener eventClickListener = new EventClickListener();
    /**
     * Assigned only in createContent, and both onResume and onPause test it, so registering and
     * unregistering the observer stay paired.
     */
    private boolean hasPermission;
    private boolean hasEvents;
    /**
     * Assigned only by loadEvents, and only when the permission is held, so updateEvents and
     * computeNextUpdateTime expect to run only with the permission.
     */
    private List<CalendarEvent> events;
    private CalendarObserver calendarObserver;
    /**
     * Next time to update if there are events.
     */
    private long nextUpdateTime;

    @Override protected View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_calendar, parent, false);
        eventsContainer = (LinearLayout) view.findViewById(R.id.events_row);
        // A weight sum of 2 matches the two slots: each placeholder from addEmptyPlaceholders has
        // weight 1, which is half the row.
        eventsContainer.setWeightSum(2);
        dateView = (TextView) view.findViewById(R.id.current_date);
        // The date row is half the row height, e.g. a rowHeight of 121 gives 60 after the int cast
        // truncates 60.5.
        dateView.getLayoutParams().height = (int) (rowHeight / 2f);
        dateView.setOnClickListener(this);
        permissionView = view.findViewById(R.id.permission_container);
        messageView = (TextView) view.findViewById(R.id.no_events_info);
        permissionIcon = (ImageView) view.findViewById(R.id.permission_logo);
        permissionIcon.getLayoutParams().height = (int) (rowHeight * 2f);
        // This is the only place the permission is read, so a grant made later takes effect only
        // when the content is created again.
        hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        hasEvents = false;
        // hasEvents starts false, so the message area shows first, with the permission text or the
        // no-events text, until updateEvents runs.
        updatePermissionViews();

        // The Handler is tied to the thread that runs createContent, so onChange and the view
        // updates it triggers run on that thread.
        calendarObserver = new CalendarObserver(new Handler());

        updateDate();

        return view;
    }

    private void updatePermissionViews() {
        // The event row shows only when both flags hold; the click listener is removed so the
        // hidden permission area doesn't react.
        if (hasPermission && hasEvents) {
            permissionView.setOnClickListener(null);
            eventsContainer.setVisibility(View.VISIBLE);
            permissionView.setVisibility(View.GONE);
            permissionIcon.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        } else {
            eventsContainer.setVisibility(View.GONE);
            permissionView.setVisibility(View.VISIBLE);
            permissionIcon.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            // A tap on the message area goes to onClick, which opens the calendar at the current
            // time.
            permissionView.setOnClickListener(this);
            // The permission text takes precedence; the no-events text appears only when the
            // permission is held.
            if (!hasPermission) {
                messageView.setText(R.string.calendar_permission_missing);
            } else if (!hasEvents) {
                messageView.setText(R.string.calendar_no_events);
            }
        }
    }

    /**
     * Add an event.
     *
     * @param CalendarEvent the event to display
     * @return returns the time text view of the added event
     */
    private TextView addEventView(CalendarEvent CalendarEvent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_event, eventsContainer, false);
        TextView title = (TextView) view.findViewById(R.id.event_header);
        TextView date = (TextView) view.findViewById(R.id.event_date);
        TextView time = (TextView) view.findViewById(R.id.event_time);
        BidiFormatter formatter = BidiFormatter.getInstance();

        // The title is wrapped for correct display in mixed-direction text; a null or empty result
        // falls back to the no-title string.
        String titleText = formatter.unicodeWrap(CalendarEvent.getTitle());
        if (titleText == null || titleText.isEmpty()) {
            title.setText(R.string.calendar_no_title);
        } else {
            title.setText(titleText);
        }
        date.setText(formatter.unicodeWrap(CalendarEvent.getDate()));
        if (CalendarEvent.isAllDay()) {
            time.setText(getContext().getResources().getString(R.string.calendar_all_day));
        } else {
            boolean is24hFormat = DateFormat.is24HourFormat(getContext());
            // The time text is built relative to now and uses 12- or 24-hour format per the device
            // setting.
            time.setText(CalendarEvent.getTimeText(Calendar.getInstance(), is24hFormat));
        }

        // set ClickListener to this event
        view.setTag(CalendarEvent);
        // The tag set just above carries the event to EventClickListener.
        view.setOnClickListener(eventClickListener);

        // add event view to the container
        eventsContainer.addView(view);

        // The time view is returned so updateEvents can measure it and give all time views the
        // same minimum width.
        return time;
    }

    /**
     * Add a space between the events.
     */
    private void addSpacer() {
        int spacerWidth = (int) getResources().getDimension(R.dimen.calendar_widget_event_spacer);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, spacerWidth);

        Space spacer = new Space(getContext());
        eventsContainer.addView(spacer, spacerParams);
    }

    /**
     * Add empty placeholders if there are not enough events.
     */
    private void addEmptyPlaceholders() {
        // With 0 events this adds two placeholders with one spacer between them; with 1 event it
        // adds one placeholder and no spacer; with 2 the loop doesn't run.
        int emptyPlaces = 2 - events.size();
        for (int i = 0; i < emptyPlaces; i++) {
            LinearLayout.LayoutParams emptyPlaceParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyPlaceParams.weight = 1;
            Space emptyPlace = new Space(getContext());
            eventsContainer.addView(emptyPlace, emptyPlaceParams);

            //-- Add spacer between the placeholders
            if (i < (emptyPlaces - 1)) {
                // Spacers go only between placeholders, never after the last one.
                addSpacer();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The permission area uses this listener too. The current time is passed in milliseconds.
        Intent launchIntent = new Intent("com.bosch.myspin.ACTION_CALENDAR_DATE");
        launchIntent.putExtra("com.bosch.myspin.CALENDAR_DATE", Calendar.getInstance().getTimeInMillis());
        getContext().startActivity(launchIntent);
    }

    private class EventClickListener implements View.OnClickListener {
        @Override
        public void onClick(View eventView) {
            // The instanceof test is also false for a null tag; only views from addEventView carry
            // an event.
            if (eventView.getTag() != null && eventView.getTag() instanceof CalendarEvent) {
                CalendarEvent CalendarEvent = (CalendarEvent) eventView.getTag();
                Intent launchIntent = new Intent("com.bosch.myspin.ACTION_CALENDAR_DETAILS");
                launchIntent.putExtra("com.bosch.myspin.CALENDAR_EVENT", CalendarEvent);
                getContext().startActivity(launchIntent);
            }
        }
    }

    /**
     * Update the events.
     */
    public void updateEvents() {
        // At most two events are requested, matching the two slots of the row.
        loadEvents(2);
        hasEvents = !events.isEmpty();
        // The row is rebuilt from scratch on every call, so the old event, spacer and placeholder
        // views are removed first.
        eventsContainer.removeAllViews();
        int maxWidth = 0;
        List<TextView> eventViews = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            TextView timeTextView = addEventView(events.get(i));
            eventViews.add(timeTextView);
            Paint textPaint = timeTextView.getPaint();
            float width = textPaint.measureText(String.valueOf(timeTextView.getText()));
            if (width > maxWidth) {
                // maxWidth is an int, so fractional widths truncate, e.g. 84.9 becomes 84.
                maxWidth = (int) width;
            }
            //-- Add spacer if there will be two events displayed
            if (i < (events.size() - 1)) {
                addSpacer();
            }
        }
        // The time column is at least 0.9 row heights wide: with rowHeight 100 and measured widths
        // 70.4 and 84.9, maxWidth becomes 84 and is then raised to 90.
        int adjustedWidth = (int) (rowHeight * 0.9);
        if (maxWidth < adjustedWidth) {
            maxWidth = adjustedWidth;
        }
        for (TextView timeTextView : eventViews) {
            // Giving every time view the same minimum width lines up the two events' time columns.
            timeTextView.setMinimumWidth(maxWidth);
        }
        if (events.size() < 2) {
            addEmptyPlaceholders();
        }
        updatePermissionViews();
        if (hasEvents) {
            // nextUpdateTime is recomputed only when events exist; the tick receiver reads it only
            // while hasEvents is true.
            computeNextUpdateTime();
        }
    }

    /**
     * Load the events.
     *
     * @param max the maximum number of events to display
     */
    void loadEvents(int max) {
        if (hasPermission) {
            Calendar cal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            // Setting each field to its maximum moves endCal to 23:59:59.999 of today, so the
            // query window ends at the last millisecond of the day.
            endCal.set(Calendar.HOUR_OF_DAY, endCal.getMaximum(Calendar.HOUR_OF_DAY));
            endCal.set(Calendar.MINUTE, endCal.getMaximum(Calendar.MINUTE));
            endCal.set(Calendar.SECOND, endCal.getMaximum(Calendar.SECOND));
            endCal.set(Calendar.MILLISECOND, endCal.getMaximum(Calendar.MILLISECOND));

            // This is the zone's offset at this instant, including daylight saving, e.g. 7,200,000
            // ms for a zone two hours ahead of UTC.
            int timeZoneOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
            events = CalendarQuery.getEventsWithLimit(getContext(), cal.getTimeInMillis(),
                    endCal.getTimeInMillis(), timeZoneOffset, max);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //-- register content observer for calendar change notification
        if (hasPermission) {
            // Passing false limits notifications to changes on exactly this URI.
            getContext().getContentResolver().registerContentObserver(CalendarContract.Instances.CONTENT_URI, false, calendarObserver);
        }
        IntentFilter widgetFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is sent once a minute and must be registered at runtime; here it is
        // active only between onResume and onPause.
        getContext().registerReceiver(timeTickReceiver, widgetFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasPermission) {
            // Events load on start, before onResume registers the observer and the tick receiver.
            updateEvents();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //-- unregister content observer for calendar change notification
        if (hasPermission) {
            getContext().getContentResolver().unregisterContentObserver(calendarObserver);
        }
        // This runs without a condition because onResume always registers the receiver.
        getContext().unregisterReceiver(timeTickReceiver);
    }

    private class CalendarObserver extends ContentObserver {

        public CalendarObserver(Handler handler) {
            super(handler);
        }

        @Override public boolean deliverSelfNotifications() {
            // Returning false means the widget's own changes are not delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // ignore self changes or if no context is available
            if (getContext() != null && !selfChange) {
                Log.d(TAG, "Calendar Content Changed -> Update Calendar Events");
                updateEvents();
            }
        }
    }

    private void computeNextUpdateTime() {
        // Starting at Long.MAX_VALUE lets any real start time replace it.
        long next = Long.MAX_VALUE;
        for (int index = 0; index < events.size(); index++) {
            CalendarEvent CalendarEvent = events.get(index);
            long dtstart = CalendarEvent.getStartTime();
            if (dtstart < next) {
                next = dtstart;
            }
        }
        // For events starting at 14:00 and 16:30 this stores 14:00, so the first tick at or after
        // 14:00 reloads the list.
        nextUpdateTime = next;
    }

    private void updateDate() {
        Calendar cal = Calendar.getInstance();
        //User's time zone
        dateView.setText(DateFormats.getDayMonthFormat().format(cal.getTime()));
    }

    /**
     * BroadcastReceiver for displaying the current date.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A null context means the fragment is detached, and with no events nextUpdateTime was
            // not computed.
            if (getContext() != null && hasEvents) {
                // The reload happens once the earliest shown event has started; later ticks also
                // reload while that time stays in the past.
                if (nextUpdateTime <= Calendar.getInstance().getTimeInMillis()) {
                    updateEvents();
                }
            }
            //-- Only update the date
            updateDate();
        }
    };
}
