package com.bosch.myspin.virtualapps.calendar;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableListView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.calendar.data.CalendarAttendee;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;
import com.bosch.myspin.virtualapps.common.photo.ContactPhotoTask;

import java.util.ArrayList;

/**
 * This fragment displays the list of event attendees.
 */
public class AttendeeListFragment extends BaseCalendarFragment implements AdapterView.OnItemClickListener {

    /** View to show the attendee list. */
    private MySpinScrollableListView attendeeList;

    /** Stores the first visible position of the attendee list of the event. */
    private static int savedFirstPosition = 0;
    /** Stores the top view of the first visible position. Used for saving and restoring scroll positions. */
    private static int savedTopOffset = 0;

    /** Adapter managing the attendee list-view. */
    private AttendeeAdapter attendeeAdapter;

    /** Constructor. Fragments need a public parameter-less constructor. */
    public AttendeeListFragment() {
        super();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instance through orientation changes --> avoid fragment duplication
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_event_attendee_list, container, false);

        attendeeList = (MySpinScrollableListView) view.findViewById(R.id.event_attendees);

        // Because the instance is retained, the adapter survives view recreation and is built from
        // the arguments only once.
        if (attendeeAdapter == null) {
            ArrayList<CalendarAttendee> attendees = getArguments().getParcelableArrayList("com.bosch.myspin.calendar.ATTENDEES");
            attendeeAdapter = new AttendeeAdapter(getActivity(), attendees);
        }
        attendeeList.setAdapter(attendeeAdapter);
        // only attendees linked to a contact respond to clicks
        attendeeList.setOnItemClickListener(this);


        attendeeList.setSmoothScrollbarEnabled(true);

        ScrollBar scrollbar = (ScrollBar) view.findViewById(R.id.event_attendees_bar);
        scrollbar.setScrollable(attendeeList);

        return view;
    }

    @Override
    public void onResume() {
        // Position and offset are static, shared by all instances, and reset by CalendarActivity
        // when a session starts or when back leaves the page.
        super.onResume();

        //restore last scroll position
        attendeeList.setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }

    @Override
    public void onPause() {
        //Remember scroll position
        savedFirstPosition = attendeeList.getFirstVisiblePosition();
        // The offset is the pixel top of the first visible row, restored together with the
        // position by setSelectionFromTop in onResume.
        if (attendeeList.getChildCount() > 0) {
            savedTopOffset = attendeeList.getChildAt(0).getTop();
        } else {
            // Just initialize it,
            // so that the page isn't scrolled when first shown (when the list is actually empty).
            savedTopOffset = 0;
        }

        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarAttendee attendee = attendeeAdapter.getItem(position);
        // we only respond if this attendee has a contact id
        int contactId = (attendee == null ? 0 : attendee.getContactId());

        // A missing attendee counts as contact id 0 and is ignored. The contact id goes in as
        // position, and top false lets back return to this list.
        if (contactId > 0 && actionCallback != null) {
            actionCallback.onItemChanged(contactId, false);
        }
    }

    /** Clears last save scroll state. */
    static void clearSavedPosition() {
        savedFirstPosition = 0;
        savedTopOffset = 0;
    }

    /**
     * ArrayAdapter for displaying the attendees of an event.
     */
    private static class AttendeeAdapter extends ArrayAdapter<CalendarAttendee> {

        /**
         * Creates a new AttendeeAdapter which is then ready to display the contained items.
         * @param context Android context this Adapter should be attached to (normally the Activity).
         * @param list An ArrayList of attendees
         */
        private AttendeeAdapter(Context context, ArrayList<CalendarAttendee> list) {
            super(context, R.layout.calendar_event_attendee_item, R.id.attendee_name, list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);

            TextView title = (TextView) row.findViewById(R.id.attendee_name);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_large));

            ImageView icon = (ImageView) row.findViewById(R.id.attendee_status_icon);

            CalendarAttendee attendee = getItem(position);
            if (attendee != null) {
                int contactId = attendee.getContactId();

                // load the contact photo in the background
                new ContactPhotoTask(getContext(), icon, contactId).executeOnExecutor(ContactPhotoTask.THREAD_POOL_EXECUTOR);
            }

            // size the icon relative to the row height
            float rowHeight = ScreenHelper.getRowHeight();
            // Example: a row height of 100 px gives a 90 px square icon with a 5 px left margin.
            int size = (int) (rowHeight * 0.9);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconParams.height = size;
            iconParams.width = size;
            icon.setMaxWidth(size);

            iconParams.setMargins((int) (rowHeight * 0.05), 0, 0, 0);
            // disable text if there is no contact
            title.setEnabled(isEnabled(position));

            // apply the common row height
            DateFormats.setViewHeight(row);

            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows without a contact id are disabled, which also greys out their name in getView.
            CalendarAttendee attendee = getItem(position);
            return (attendee != null && attendee.getContactId() > 0);
        }
    }
}
