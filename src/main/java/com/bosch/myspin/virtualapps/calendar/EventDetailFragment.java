/*
 * Shows one calendar event as a scrollable column of five rows: date and time, location,
 * attendees, reminder and notes. The event is read from the fragment arguments on the first view
 * creation and kept afterward because the instance is retained. Attendee and reminder data are
 * loaded into the event through CalendarQuery while their rows are bound. Each row whose content
 * passes its checks is enabled and sends clicks to onClick, which dispatches on the row id to
 * address navigation or to the host's action callback. The notes click is ignored while vehicle
 * data reports the GUI as blocked.
 */
package com.bosch.myspin.virtualapps.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableScrollView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.CalendarQuery;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;

import java.util.Calendar;
import java.util.Date;

/**
 * This Fragment shows more detailed informations of a specific event
 */
public class EventDetailFragment extends BaseCalendarFragment implements View.OnClickListener {

    /**
     * Every bind method and onClick read this, so it must be non-null before binding starts.
     */
    private CalendarEvent event;

    public EventDetailFragment() {
        /*
         * Mandatory empty constructor for the fragment manager to instantiate
         * the fragment (e.g. upon screen orientation changes).
         */
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps event across configuration changes, which lets onCreateView
        // skip reading the arguments again.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.event_detail, container, false);
        if (event == null) { // Fragment has not yet been created and doesn't have it's arguments set
            // Requires arguments that hold the event under this key; if getArguments() returns
            // null, this line throws.
            event = getArguments().getParcelable("com.bosch.myspin.calendar.EVENT");
        }
        // Each bind method looks up its own child views, fills them and decides whether its row is
        // clickable.
        bindDateTime(root.findViewById(R.id.detailDateTime));
        bindLocation(root.findViewById(R.id.detailLocation));
        bindAttendees(root.findViewById(R.id.detailAttendees));
        bindReminder(root.findViewById(R.id.detailReminder));
        bindNotes(root.findViewById(R.id.detailNotes));

        // Apply row heights
        float rowHeight = ScreenHelper.getRowHeight();
        // All five rows get the screen helper's row height before root is returned, so the first
        // layout already uses it.
        setRowHeight(root.findViewById(R.id.detailDateTime), rowHeight);
        setRowHeight(root.findViewById(R.id.detailLocation), rowHeight);
        setRowHeight(root.findViewById(R.id.detailReminder), rowHeight);
        setRowHeight(root.findViewById(R.id.detailAttendees), rowHeight);
        setRowHeight(root.findViewById(R.id.detailNotes), rowHeight);

        // Scrollbar
        MySpinScrollableScrollView scrollView = (MySpinScrollableScrollView) root.findViewById(R.id.detailScrollView);
        ScrollBar scrollBar = (ScrollBar) root.findViewById(R.id.detailScrollBar);
        // Links the custom scroll bar to the scroll view so the bar follows its position.
        scrollBar.setScrollable(scrollView);

        return root;
    }

    private void bindDateTime(View target) {
        TextView firstRow = (TextView) target.findViewById(R.id.rowPrimaryText);
        TextView secondRow = (TextView) target.findViewById(R.id.rowSecondaryText);
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTimeInMillis(event.getBegin());
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(event.getEnd());

        // An event that ends on a different calendar day than it starts is shown as a range of
        // full dates.
        boolean multiDayEvent = !DateFormats.isSameDay(beginCal, endCal);
        Activity activity = getActivity();
        // Falls back to 24-hour format when the fragment is detached from an activity.
        boolean is24Hour = activity == null || DateFormat.is24HourFormat(activity);

        // There are four layouts: a timed single-day event shows start and end times plus its
        // date; a timed multi-day event shows a full date-time range and hides the second row; an
        // all-day event shows the all-day label plus one date or a date range.
        if (!event.isAllDay()) {
            if (multiDayEvent) {
                // Event from-to
                firstRow.setText(DateFormats.getDateTimeFormat(is24Hour).format(new Date(event.getBegin())) + " - "
                        + DateFormats.getDateTimeFormat(is24Hour).format(new Date(event.getEnd())));

                secondRow.setVisibility(View.GONE);
            } else {
                // Event date
                secondRow.setText(BidiFormatter.getInstance().unicodeWrap(DateFormats.getDayMonthYearFormat().format(new Date(event.getBegin()))));

                // Event from-to time
                firstRow.setText(DateFormats.getTimeFormat(is24Hour).format(new Date(event.getBegin())) + " - "
                        + DateFormats.getTimeFormat(is24Hour).format(new Date(event.getEnd())));
            }
        } else {
            // Event "All Day"
            firstRow.setText(R.string.allDay);

            if (multiDayEvent) {
                // Event from - to date
                secondRow.setText(BidiFormatter.getInstance().unicodeWrap(DateFormats.getDayMonthYearFormat().format(new Date(event.getBegin())) + " - "
                        + DateFormats.getDayMonthYearFormat().format(new Date(event.getEnd()))));
            } else {
                // Event date
                secondRow.setText(BidiFormatter.getInstance().unicodeWrap(DateFormats.getDayMonthYearFormat().format(new Date(event.getBegin()))));
            }
        }
    }

    private void bindLocation(View target) {
        ((ImageView)target.findViewById(R.id.rowIcon)).setImageResource(R.drawable.location_icon);
        TextView text = (TextView)target.findViewById(R.id.rowText);
        text.setText(BidiFormatter.getInstance().unicodeWrap(event.getLocation()));
        // Starting at MAX_VALUE means a failed SDK lookup leaves navigation unavailable and the
        // row disabled.
        int navigationCap = Integer.MAX_VALUE; // Only 0 enables the location row
        try {
            navigationCap = MySpinServerSdk.getInstance().getNavigationCapability();
        } catch (SdkException e) {
            Log.e("MySpin:Cal.BaseFrag.",
                    "Could not get navigation capability state from MySpinSdk!", e);
        }
        // Check for blank/empty location strings (i.e., spaces or tabs)
        if (event.getLocation() != null && !event.getLocation().trim().equals("") && navigationCap == 0) {
            text.setEnabled(true);
            target.setEnabled(true);
            target.setOnClickListener(this);
        } else {
            text.setEnabled(false);
        }
    }

    private void bindAttendees(View target) {
        ((ImageView)target.findViewById(R.id.rowIcon)).setImageResource(R.drawable.attendees_icon);
        TextView text = (TextView)target.findViewById(R.id.rowText);
        /*
         * Attendees are loaded with as separate query. Load them now we know
         * we are on the details page.
         */
        CalendarQuery.fillAttendees(getActivity(), event);
        String attendees = "";
        if (event.getAttendees() != null) {
            // Strip leading and trailing '[]' brackets from the list representation
            attendees = event.getAttendees().toString().replaceFirst("\\[", "");
            attendees = attendees.substring(0, attendees.lastIndexOf("]")).trim();
        }
        text.setText(BidiFormatter.getInstance().unicodeWrap(attendees));
        if (!attendees.isEmpty()) {
            text.setEnabled(true);
            target.setEnabled(true);
            target.setOnClickListener(this);
        }
    }

    private void bindReminder(View target) {
        ((ImageView)target.findViewById(R.id.rowIcon)).setImageResource(R.drawable.reminder_icon);
        // Loads the reminder into event first; with no reminder, the row keeps its layout text and
        // gets no click listener.
        CalendarQuery.fillReminder(getActivity(), event);
        TextView text = (TextView)target.findViewById(R.id.rowText);
        if (event.getReminder() != null) {
            if (event.getReminder().getMinutes() > 0) {
                // Make row clickable only if a reminder has been set. Store minutes in the text view tag.
                target.setEnabled(true);
                target.setOnClickListener(this);
                text.setTag(event.getReminder().getMinutes());
                text.setEnabled(true);
            } else {
                // Reminders may come with minutes = 0, so don't make them clickable.
                text.setEnabled(false);
            }
            text.setText(BidiFormatter.getInstance().unicodeWrap(event.getReminder().getLabel()));
        }
    }

    private void bindNotes(View target) {
        ((ImageView)target.findViewById(R.id.rowIcon)).setImageResource(R.drawable.notes_icon);
        TextView text = (TextView)target.findViewById(R.id.rowText);
        text.setText(BidiFormatter.getInstance().unicodeWrap(event.getDescription()));
        if (event.getDescription() != null && !event.getDescription().trim().equals("")) { // Check for blank/empty description strings (i.e., spaces or tabs)
            text.setEnabled(true);
            target.setEnabled(true);
            target.setOnClickListener(this);
        }
    }

    /**
     * Changes the existing layout params in place without requesting a layout, so it takes effect
     * only when called before the row's first layout.
     */
    private void setRowHeight(View row, float height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        params.height = (int) height;
    }

    @Override public void onClick(View v) {
        // Dispatches on the clicked row's id; only rows that a bind method enabled have this
        // listener.
        if (v.getId() == R.id.detailLocation) {
            // Check for blank/empty location strings (i.e., spaces or tabs)
            if (event.getLocation() != null && !event.getLocation().trim().equals("")) {
                // Only the free-text location is passed; all the other address arguments are null.
                CalendarActivity.navigateToAddress(null,null,event.getLocation(), null,null,null, null);
            }
        } else if (v.getId() == R.id.detailReminder) {
            if (event.getReminder() != null) {
                // The reminder's minutes are sent as the item value, with smooth scrolling.
                actionCallback.onItemChanged(event.getReminder().getMinutes(), true);
            }
        } else if (v.getId() == R.id.detailAttendees) {
            if (event.getAttendees() != null && actionCallback != null) {
                actionCallback.onTodayClicked();
            }
        } else if (v.getId() == R.id.detailNotes) {
            VehicleData isGuiBlockedVehicleData;
            boolean guiBlock = false;
            try {
                // A failed lookup is logged and the click is dropped.
                isGuiBlockedVehicleData = MySpinServerSdk.getInstance().getVehicleData(2L);
            } catch (SdkException e) {
                Log.e("MySpin:Cal.BaseFrag.",
                        "Could not get VehicleData from MySpinSdk!", e);
                return;
            }
            // The flag is read only when the data has a value entry and no status entry; otherwise
            // guiBlock stays false. The cast requires value to hold a Boolean.
            if (isGuiBlockedVehicleData != null && !isGuiBlockedVehicleData.containsKey("status")
                    && isGuiBlockedVehicleData.containsKey("value")) {
                guiBlock = ((boolean)isGuiBlockedVehicleData.get("value"));
            }
            // Advances only while the GUI is not blocked.
            if (actionCallback != null && !guiBlock) {
                actionCallback.onNextClicked();
            }
        }
    }
}
