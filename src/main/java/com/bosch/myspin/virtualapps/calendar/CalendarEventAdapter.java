/*
 * Lists one day's calendar events, one row per event showing time, title and an optional location.
 * The adapter starts empty, and setDay fills it: it moves the stored calendar to midnight, reloads
 * that day's events through CalendarQuery, sorts them with the comparator and measures the widest
 * time label. getView then binds each event and gives every time column that measured width so the
 * titles line up. Sorting, measuring and binding all format time text against the same stored
 * calendar.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.CalendarQuery;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

class CalendarEventAdapter extends ArrayAdapter<CalendarEvent> {

    /**
     * Day whose events are listed; event time text is formatted relative to it, and setDay resets
     * it to midnight.
     */
    private Calendar calendar;
    private Context context;
    private boolean is24Hour = true;
    /**
     * Widest measured time label in pixels, or 0 when no events were measured, in which case
     * getView leaves the label widths alone.
     */
    private int columnWidth;

    /**
     * Orders equal time texts by title, puts an event with empty time text (all-day) before a
     * timed one, and otherwise orders by begin time. For example, a left all-day event against a
     * right one at 09:00 keeps result at -1, so left sorts first; a left event beginning after the
     * right one gives 1.
     */
    private Comparator<CalendarEvent> eventComparator = new Comparator<CalendarEvent>() {
        @Override public int compare(CalendarEvent left, CalendarEvent right) {
            /*
             * Sort Priorities:
             * 1) Depending on time
             * 2) If same time: by title
             */
            int result = -1;
            String leftTime = left.getTimeText(calendar, is24Hour);
            String rightTime = right.getTimeText(calendar, is24Hour);

            if (leftTime.equals(rightTime)) {
                result = left.getTitle().compareTo(right.getTitle());
            } else if (!leftTime.isEmpty()) {
                // All Day events should appear on top
                if (rightTime.isEmpty()) {
                    result = 1;
                } else {
                    result = left.getBegin() >= right.getBegin() ? 1 : -1;
                }
            }
            return result;
        }
    };

    CalendarEventAdapter(Context context) {
        super(context, R.layout.event_list_item, R.id.eventTitle, new ArrayList<CalendarEvent>());
        calendar = Calendar.getInstance();
        is24Hour = DateFormat.is24HourFormat(context);
        this.context = context;
    }

    /**
     * Stores the given Calendar itself, so the caller's object is moved to midnight too; with
     * null, the previous day (initially the current date) is reused.
     */
    void setDay(Calendar day) {
        if (day != null) {
            calendar = day;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long dayStart = calendar.getTimeInMillis();
        // The zone offset at midnight of the chosen day, including any daylight saving shift, is
        // passed to the query along with the range.
        int daylightTimeOffsetMs = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        clear();
        // The inclusive range spans a fixed 24 hours minus one millisecond, e.g. 00:00:00.000
        // through 23:59:59.999 on a normal day.
        addAll(CalendarQuery.getEventsInRange(context, dayStart, dayStart + DateUtils.DAY_IN_MILLIS - 1, daylightTimeOffsetMs));
        sort(eventComparator);

        // Calculate expected column width
        columnWidth = 0;
        ScreenHelper.getRowCount();
        // Inflates a throwaway row for each event and measures its time label without constraints,
        // keeping the widest, so every row can share one time column width.
        for (int i = 0; i < getCount(); ++i) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View tempItem = inflater.inflate(R.layout.event_list_item, null, false);
            TextView tempTime = (TextView) tempItem.findViewById(R.id.eventTime);
            CalendarEvent event = getItem(i);
            if (event != null) {
                String time = event.getTimeText(calendar, is24Hour);
                // Uses the same all-day substitution as getView, so the measured width matches the
                // text that is actually shown.
                if (time.isEmpty()) time = getContext().getResources().getString(R.string.allDay);
                tempTime.setText(time);
            }
            tempTime.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            columnWidth = Math.max(columnWidth, tempTime.getMeasuredWidth());
        }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
            // Row height is applied only to freshly inflated views; recycled views already carry
            // it.
            DateFormats.setViewHeight(convertView);
        }

        TextView firstColumn = (TextView)convertView.findViewById(R.id.eventTime);
        TextView secondColumn = (TextView)convertView.findViewById(R.id.eventTitle);
        TextView thirdColumn = (TextView)convertView.findViewById(R.id.eventLocation);

        CalendarEvent item = getItem(position);

        if (item != null) {
            String time = item.getTimeText(calendar, is24Hour);
            firstColumn.setText(time.isEmpty() ? getContext().getResources().getString(R.string.allDay) : time);
            // Without a measured width, the label keeps its layout width.
            if (columnWidth > 0) {
                firstColumn.setWidth(columnWidth);
            }

            BidiFormatter formatter = BidiFormatter.getInstance();
            String title = formatter.unicodeWrap(item.getTitle());
            // The title is wrapped for bidirectional text; an empty result falls back to the
            // no-title string.
            if (title != null && !title.isEmpty()) {
                secondColumn.setText(title);
            } else {
                secondColumn.setText(R.string.noTitle);
            }

            // Both branches set visibility because recycled rows may still carry the previous
            // event's state; GONE removes the empty location line from the layout.
            if (item.getLocation() != null && !item.getLocation().equals("")) {
                thirdColumn.setVisibility(View.VISIBLE);
                String location = formatter.unicodeWrap(item.getLocation());
                thirdColumn.setText(location);
            } else {
                thirdColumn.setVisibility(View.GONE);
            }

            firstColumn.setTextColor(ContextCompat.getColor(context, R.color.eventText));
            secondColumn.setTextColor(ContextCompat.getColorStateList(context, R.color.eventTitleText));
            thirdColumn.setTextColor(ContextCompat.getColorStateList(context, R.color.eventText));
        }

        return convertView;
    }
}
