/*
 * Runs the calendar screen by swapping a single fragment in fragmentContainer to match a view
 * mode: day, agenda, event, attendees, notes, or primary or secondary contact details. The mode,
 * selected date and selected event sit in static fields, so a new instance picks up where the last
 * one stopped; resetSelection clears them when the vehicle disconnects. onResume reads a one-time
 * event or date extra from the intent, or otherwise restores the stored mode. Each fragment switch
 * calls updateTitle, which calls updateControls and then updateTitlePadding to refresh the header.
 * handleBack walks back through the modes. Without calendar permission, only a disabled layout is
 * shown.
 */
package com.bosch.myspin.launcherapp.virtualapps.calendar;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.common.MySpinSdk;
import com.bosch.myspin.common.ui.UiHelper;
import com.bosch.myspin.launcherapp.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.launcherapp.virtualapps.calendar.data.CalendarUtils;
import com.bosch.myspin.launcherapp.virtualapps.contacts.Contact;
import com.bosch.myspin.launcherapp.virtualapps.contacts.ContactsListener;
import com.bosch.myspin.launcherapp.virtualapps.contacts.ContactsManager;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import java.util.Calendar;

import unnamed.BaseActivity;
import unnamed.DialogCallbacks;
import unnamed.EventTextFormatter;
import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;
import unnamed.VehicleDataException;
import unnamed.VehicleDataListener;

public class CalendarActivity extends BaseActivity
        implements View.OnClickListener, View.OnLayoutChangeListener, CalendarNavigation, ContactsListener,
        DialogCallbacks {

    private static final String TAG = "MySpin:CalendarFragAct";
    private static final String PERMISSION_CALENDAR = "android.permission.READ_CALENDAR";
    private static final String KEY_CALENDAR_EVENT = "com.bosch.myspin.CALENDAR_EVENT";
    private static final String KEY_CALENDAR_DATE = "com.bosch.myspin.CALENDAR_DATE";
    private static final String BUNDLE_CALENDAR_DATE = "com.bosch.myspin.calendar.DATE";
    private static final String BUNDLE_CALENDAR_ATTENDEES = "com.bosch.myspin.calendar.ATTENDEES";
    private static final String BUNDLE_CALENDAR_EVENT = "com.bosch.myspin.calendar.EVENT";
    private static final String BUNDLE_CALENDAR_NOTES = "com.bosch.myspin.calendar.NOTES";
    private static final String KEY_CALENDAR_CONTACT_DETAILS = "com.bosch.myspin.calendar.KEY_CALENDAR_CONTACT_DETAILS";
    /**
     * The same identifier is requested from the SDK in onResume and used to register and filter
     * the listener callbacks.
     */
    private static final long VEHICLE_INSTRUMENT_CLUSTER_DATA_CHANGE = 2L;

    // View modes
    private static final int DAY_VIEW = 0;
    /**
     * The mode constants feed the switches in switchMode, updateTitle and handleBack; the viewMode
     * field starts at 0, which is DAY_VIEW.
     */
    private static final int AGENDA_VIEW = 1;
    private static final int EVENT_VIEW = 2;
    private static final int ATTENDEES_VIEW = 3;
    private static final int NOTE_VIEW = 4;
    private static final int CONTACT_DETAILS_VIEW_PRIMARY = 5;
    private static final int CONTACT_DETAILS_VIEW_SECONDARY = 6;

    private TextView listButton;
    private TextView todayButton;
    private ImageView backButton;

    /**
     * Static and shared by all instances. setSelectedTime changes this Calendar in place, while
     * other paths swap in a new instance.
     */
    private static volatile Calendar selectedDate = Calendar.getInstance();
    /**
     * Null means no event is selected; switchMode then forces any mode other than agenda back to
     * the day view.
     */
    private static CalendarEvent selectedEvent;

    /**
     * Created once per activity instance and reused on every day or agenda switch; only their
     * argument bundle is refreshed.
     */
    private DayFragment dayFragment = new DayFragment();
    private AgendaFragment agendaFragment = new AgendaFragment();

    private TextView titleView;
    private View eventColorBar;
    /**
     * Static, so onResume can bring back the last mode after the activity is recreated.
     */
    private static int viewMode = 0;
    private ContactsManager contactsManager;
    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        // When permission is missing, the view and manager fields stay null; onStart, onResume and
        // onStop check the same flag for this reason.
        if (permissionGranted) {
            setContentView(R.layout.activity_calendar);
            contactsManager = new ContactsManager(this);
            // Only when connected does a new instance clear the fragment caches and start again at
            // today's day view.
            if (isConnected()) {
                resetSelection();
            }
            listButton = (TextView) findViewById(R.id.listButton);
            todayButton = (TextView) findViewById(R.id.todayButton);
            backButton = (ImageView) findViewById(R.id.backButton);
            listButton.setOnClickListener(this);
            todayButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            // Header buttons that move or resize cause updateTitlePadding to run again through
            // onLayoutChange.
            todayButton.addOnLayoutChangeListener(this);
            listButton.addOnLayoutChangeListener(this);
            backButton.addOnLayoutChangeListener(this);
            titleView = (TextView) findViewById(R.id.titleView);
            eventColorBar = findViewById(R.id.eventColorBar);
            UiHelper.applyTheme(this, titleView, todayButton, listButton);
            CalendarUtils.setupView(findViewById(R.id.calendarView));
            registerVehicleDataListener();
        } else {
            setContentView(R.layout.activity_calendar_disabled);
        }
    }

    /**
     * Clears cached details
     */
    private void resetSelection() {
        // resetSelection also sets viewMode back to DAY_VIEW and the date to now, so the next
        // switchMode(viewMode) shows today's day view.
        DayFragment.clearCache();
        AttendeesFragment.clearCache();
        NotesFragment.clearCache();
        selectedEvent = null;
        selectedDate = Calendar.getInstance();
        viewMode = 0;
        ContactDetailsFragment.clearCache();
    }

    @Override
    public void onVehicleConnectionChanged(final boolean isConnected) {
        // Only disconnection clears the selection; reconnecting keeps whatever state remains.
        if (!isConnected) {
            resetSelection();
        }
        super.onVehicleConnectionChanged(isConnected);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the extras of the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (permissionGranted) {
            contactsManager.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionGranted) {
            // An event extra wins over a date extra. Each extra is removed once read, so a later
            // resume does not apply it again.
            if (getIntent().hasExtra(KEY_CALENDAR_EVENT)) {
                selectedEvent = getIntent().getParcelableExtra(KEY_CALENDAR_EVENT);
                getIntent().removeExtra(KEY_CALENDAR_EVENT);
                Calendar c = Calendar.getInstance();
                // Moves the selected date to the event's start, so going back from the event shows
                // that event's day.
                c.setTimeInMillis(selectedEvent.getStartMillis());
                selectedDate = c;
                switchMode(EVENT_VIEW);
            } else if (getIntent().hasExtra(KEY_CALENDAR_DATE)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(getIntent().getLongExtra(KEY_CALENDAR_DATE, cal.getTimeInMillis()));
                selectedDate = cal;
                getIntent().removeExtra(KEY_CALENDAR_DATE);
                switchMode(DAY_VIEW);
            } else {
                // With no extras, the static mode is shown again, subject to the fallback in
                // switchMode.
                switchMode(viewMode);
            }
            VehicleData vd = null;
            try {
                vd = MySpinSdk.getInstance().getVehicleData(VEHICLE_INSTRUMENT_CLUSTER_DATA_CHANGE);
            } catch (VehicleDataException e) {
                Log.e(TAG, "Could not get VehicleData from MySpinSdk!", e);
            }
            if (BaseActivity.isVehicleDataValid(vd)) {
                // Valid vehicle data moves the notes view back to the event view, the same
                // reaction as the listener registered below.
                if (viewMode == NOTE_VIEW && selectedEvent != null) {
                    showEvent(selectedEvent);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionGranted) {
            contactsManager.stop();
        }
    }

    @Override
    protected void checkPermissions() {
        permissionGranted = ResourceUtils.checkPermission(this, PERMISSION_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private void switchMode(final int newMode) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // These checks compare the old mode against the new one, so they have to run before
        // viewMode is overwritten. Only day and agenda transitions are animated.
        if (viewMode == AGENDA_VIEW && newMode == DAY_VIEW) {
            // Direction: right
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (viewMode == DAY_VIEW && newMode == AGENDA_VIEW) {
            // Direction: left
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        viewMode = newMode;
        // Example: resuming in NOTE_VIEW with selectedEvent null ends up in DAY_VIEW, because
        // every mode except agenda needs an event.
        if (selectedEvent == null && viewMode != AGENDA_VIEW) {
            // Ensure an event is selected before doing anything but this
            viewMode = DAY_VIEW; // falls back to the day view
        }
        switch (viewMode) {
            case DAY_VIEW:
            case AGENDA_VIEW:
                Fragment f;
                if (viewMode == DAY_VIEW) {
                    f = dayFragment;
                } else {
                    f = agendaFragment;
                }
                // The existing bundle is reused. setArguments on android.app.Fragment throws once
                // the fragment is active, so only the date inside the bundle is updated.
                Bundle args = f.getArguments();
                if (args == null) {
                    args = new Bundle();
                    f.setArguments(args);
                }
                args.putLong(BUNDLE_CALENDAR_DATE, selectedDate.getTimeInMillis());
                ft.replace(R.id.fragmentContainer, f).commit();
                updateTitle(viewMode);
                break;
            case EVENT_VIEW:
                showEvent(selectedEvent);
                break;
            case ATTENDEES_VIEW:
                showAttendees();
                break;
            case NOTE_VIEW:
                showNotes();
                break;
            case CONTACT_DETAILS_VIEW_PRIMARY:
            case CONTACT_DETAILS_VIEW_SECONDARY:
                showContactDetails();
                break;
        }
    }

    private void registerVehicleDataListener() {
        addVehicleDataListener(new VehicleDataListener() {

            @Override
            public void onVehicleData(final long identifier, final VehicleData data) {
                // Callbacks for other data identifiers are ignored.
                if (identifier != VEHICLE_INSTRUMENT_CLUSTER_DATA_CHANGE) {
                    return;
                }
                if (isVehicleDataValid(data)) {
                    if (viewMode == NOTE_VIEW) {
                        showEvent(selectedEvent);
                    }
                }
            }
        }, VEHICLE_INSTRUMENT_CLUSTER_DATA_CHANGE);

    }

    @Override
    public void updateTitle(final int update) {
        // Calls for a mode that is no longer current are ignored, so a fragment from an earlier
        // mode cannot overwrite the title.
        if (update == viewMode) {
            String title = "";
            switch (viewMode) {
                case DAY_VIEW:
                    // Handled by default logic (shows the day based on selected date)
                    break;
                case AGENDA_VIEW:
                    if (agendaFragment != null) {
                        // The agenda title comes from the date the agenda fragment currently
                        // shows, not from selectedDate.
                        title = EventTextFormatter.get()
                                .format(CalendarUtils.getDayFormat().format(agendaFragment.getDate().getTime()));
                    } else {
                        title = EventTextFormatter.get()
                                .format(CalendarUtils.getDayFormat().format(selectedDate.getTime()));
                    }
                    break;
                case EVENT_VIEW:
                    if (selectedEvent != null) {
                        title = EventTextFormatter.get().format(selectedEvent.getTitle());
                    }
                    break;
                case ATTENDEES_VIEW:
                    title = getString(R.string.attendees);
                    break;
                case NOTE_VIEW:
                    title = getString(R.string.notes);
                    break;
                // Contact details views show an empty title
                case CONTACT_DETAILS_VIEW_PRIMARY:
                case CONTACT_DETAILS_VIEW_SECONDARY:
                    title = "";
                    break;
            }

            // A blank title falls back to the full selected date in every mode except contact
            // details. The day view always takes this path.
            if ((title == null || title.trim().equals(""))
                    && (viewMode != CONTACT_DETAILS_VIEW_PRIMARY && viewMode != CONTACT_DETAILS_VIEW_SECONDARY)) {
                title = EventTextFormatter.get().format(CalendarUtils.getDateFormat().format(selectedDate.getTime()));
            }
            titleView.setText(title);
            updateControls();
        }
    }

    @Override
    public void setTitle(final String title) {
        // Unlike updateTitle, this sets the title without checking the current mode.
        titleView.setText(EventTextFormatter.get().format(title));
        updateControls();
    }

    @Override
    public void setSelectedTime(final long timeInMillis) {
        // Changes the shared static Calendar in place, so every holder of this instance sees the
        // new time.
        selectedDate.setTimeInMillis(timeInMillis);
    }

    @Override
    public void showAttendees() {
        viewMode = ATTENDEES_VIEW;
        AttendeesFragment f = new AttendeesFragment();
        Bundle b = new Bundle();
        // Reads selectedEvent without a null check; switchMode's fallback makes sure an event is
        // set before it reaches this call.
        b.putParcelableArrayList(BUNDLE_CALENDAR_ATTENDEES, selectedEvent.getAttendees());
        f.setArguments(b);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        updateTitle(viewMode);
    }

    @Override
    public void showEvent(final CalendarEvent event) {
        // Showing an event also makes it the selection that the attendees, notes and back paths
        // use.
        selectedEvent = event;
        viewMode = EVENT_VIEW;
        Fragment f = new EventFragment();
        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_CALENDAR_EVENT, selectedEvent);
        f.setArguments(b);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        updateTitle(viewMode);
    }

    @Override
    public void showDayView() {
        switchMode(DAY_VIEW);
    }

    @Override
    public void showNotes() {
        // With no event or no notes, no fragment is replaced and the title is left as it was.
        if (selectedEvent != null && selectedEvent.getNotes() != null) {
            viewMode = NOTE_VIEW;
            Fragment f = new NotesFragment();
            Bundle b = new Bundle();
            b.putString(BUNDLE_CALENDAR_NOTES, selectedEvent.getNotes());
            f.setArguments(b);
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
            updateTitle(viewMode);
        }
    }

    private void showContactDetails() {
        // Passes no arguments, unlike showContact, which stores the caller's value in the bundle.
        ContactDetailsFragment f = new ContactDetailsFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        updateTitle(viewMode);
    }

    @Override
    public void showContact(final int viewMode, final boolean primary) {
        if (primary) {
            this.viewMode = CONTACT_DETAILS_VIEW_PRIMARY;
        } else {
            this.viewMode = CONTACT_DETAILS_VIEW_SECONDARY;
        }
        ContactDetailsFragment f = new ContactDetailsFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_CALENDAR_CONTACT_DETAILS, viewMode);
        f.setArguments(b);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
        updateTitle(this.viewMode);
    }

    @Override
    public void setControlsEnabled(final boolean enabled) {
        // The buttons are null when permission was denied, because onCreate never looked them up.
        if (listButton != null) {
            listButton.setEnabled(enabled);
        }
        if (backButton != null) {
            backButton.setEnabled(enabled);
        }
    }

    @Override
    public void onDialogShown(final DialogInterface dialogInterface) {
        // Shown dialogs are registered with the base activity and removed again in
        // onDialogDismissed.
        if (dialogInterface != null) {
            addDialog(dialogInterface);
        }
    }

    @Override
    public void onDialogDismissed(final DialogInterface dialogInterface) {
        if (dialogInterface != null) {
            removeDialog(dialogInterface);
        }
    }

    @Override
    public void onResetRequested() {
        resetView();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.backButton) {
            handleBack();
        } else if (view.getId() == R.id.listButton) {
            switchMode(AGENDA_VIEW);
        } else if (view.getId() == R.id.todayButton) {
            // Today replaces selectedDate with a new instance and updates only the fragments that
            // are currently attached.
            selectedDate = Calendar.getInstance();
            if (agendaFragment != null && agendaFragment.isAdded()) {
                agendaFragment.setDate(selectedDate.getTimeInMillis());
            }
            if (dayFragment != null && dayFragment.isAdded()) {
                dayFragment.setDate(selectedDate.getTimeInMillis());
            }
        }
    }

    private void updateControls() {
        // The day view shows today and list; every other mode shows back, plus today in the agenda
        // view only.
        if (viewMode == DAY_VIEW) {
            todayButton.setVisibility(View.VISIBLE);
            listButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            // Today button only in agenda view
            todayButton.setVisibility(viewMode == AGENDA_VIEW ? View.VISIBLE : View.GONE);
            // List only in day view (default)
            listButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        // Example: with today's date selected in the agenda view, the button stays enabled only
        // while the agenda shows a different agenda day.
        boolean enable = !CalendarUtils.isSameDay(Calendar.getInstance(), selectedDate);
        if (!enable && viewMode == AGENDA_VIEW && agendaFragment != null) {
            enable = !CalendarUtils.isSameAgendaDay(selectedDate, agendaFragment.getDate());
        }
        todayButton.setEnabled(enable);
        // Runs after the visibility changes above, because the padding depends on which buttons
        // are visible.
        updateTitlePadding();
        if (selectedEvent != null && viewMode == EVENT_VIEW) {
            eventColorBar.setBackgroundColor(selectedEvent.getColor());
        } else {
            // Colour 0 is fully transparent, which hides the bar outside the event view.
            eventColorBar.setBackgroundColor(0);
        }
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
            final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        updateTitlePadding();
    }

    private void updateTitlePadding() {
        // Centres the title by giving it equal padding on both sides, sized to the wider of the
        // areas the buttons take up. Example: width 800, back button ending at 100, today button
        // starting at 650 gives padding max(100, 150) = 150.
        float titleTextWidth = titleView.getPaint().measureText(titleView.getText().toString());
        int titleWidth = ((View) titleView.getParent()).getWidth();
        int leftPadding;
        int rightPadding;
        // In right-to-left layouts the buttons sit on mirrored sides, so the edges used here are
        // mirrored too.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Right-to-left: back/list buttons on the right, today button on the left
            rightPadding = backButton.getLeft();
            if (listButton.getVisibility() == View.VISIBLE) {
                rightPadding = listButton.getLeft();
            }
            if (todayButton.getVisibility() == View.VISIBLE) {
                leftPadding = todayButton.getRight();
            } else {
                leftPadding = 0;
            }
        } else {
            // Left-to-right: back/list buttons on the left, today button on the right
            leftPadding = backButton.getRight();
            if (listButton.getVisibility() == View.VISIBLE) {
                leftPadding = listButton.getRight();
            }
            if (todayButton.getVisibility() == View.VISIBLE) {
                rightPadding = todayButton.getLeft();
            } else {
                // Using the full width makes the right-side space titleWidth - rightPadding come
                // out as zero.
                rightPadding = titleWidth;
            }
        }
        int padding = Math.max(leftPadding, titleWidth - rightPadding);
        // The width is 0 before the first layout, so nothing is changed until the parent has been
        // measured.
        if (titleWidth > 0) {
            if (titleWidth > titleTextWidth + padding * 2) {
                titleView.setPadding(padding, titleView.getPaddingTop(), padding, titleView.getPaddingBottom());
            } else {
                titleView.setPadding(leftPadding, titleView.getPaddingTop(),
                        titleWidth - rightPadding, titleView.getPaddingBottom());
            }
        }
    }

    @Override
    public void onContactChanged(final Contact contact) {
    }

    @Override
    public void onBackRequested() {
        handleBack();
    }

    private void handleBack() {
        // The day view has no case here, so back does nothing there.
        switch (viewMode) {
            case EVENT_VIEW:
            case AGENDA_VIEW:
                // The event is cleared first; otherwise the event would stay selected after
                // returning to the day view.
                selectedEvent = null;
                switchMode(DAY_VIEW);
                eventColorBar.setBackgroundColor(0);
                break;
            case ATTENDEES_VIEW:
            case NOTE_VIEW:
                switchMode(EVENT_VIEW);
                // Posted to the current thread's queue, so the caches are cleared after this call
                // returns rather than during the switch.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AttendeesFragment.clearCache();
                        NotesFragment.clearCache();
                    }
                });
                break;
            case CONTACT_DETAILS_VIEW_PRIMARY:
                switchMode(EVENT_VIEW);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDetailsFragment.reset();
                    }
                });
                break;
            case CONTACT_DETAILS_VIEW_SECONDARY:
                // Secondary contact details are opened from the attendee list, so back returns to
                // the attendees instead of the event.
                switchMode(ATTENDEES_VIEW);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDetailsFragment.reset();
                    }
                });
                break;

        }
    }

    @Override
    public void onContactUpdated(final String id, final String name) {
        // Passes contact updates from fragments on to the ContactsManager created in onCreate.
        contactsManager.refresh(id, name);
    }

}
