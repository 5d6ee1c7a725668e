package com.bosch.myspin.virtualapps.calendar;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.BaseActivity;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.ContactDetailsCallback;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.virtualapps.calendar.data.CalendarEvent;
import com.bosch.myspin.virtualapps.calendar.data.DateFormats;
import com.bosch.myspin.virtualapps.contacts.PhoneCallDelegate;

import java.util.Calendar;
import java.util.Date;

/**
 * This activity contains the whole application for displaying the calendar events. It manages all the transitions between the fragments.
 */
public final class CalendarActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, ContactDetailsCallback, CalendarCallbacks, PhoneCallDelegate.DialogHost {
    /** Currently selected calendar event. */
    private static CalendarEvent selectedEvent = null;
    /** Date to which the calendar was last changed.
     * Can be the most recent date on which the calendar was active or the date to which the calendar is to be directed to. */
    private static volatile long selectedDate = Calendar.getInstance().getTimeInMillis();
    /** View mode selected in the calendar (agenda, month view, event detail, attendees, notes or contact details). */
    private static int viewMode = 0;
    /** Title text in the toolbar. */
    private TextView titleText;
    /** The color bar used when setting the color to the currently displayed event. */
    private View colorBar;
    /**
     * Denotes whether the app has been granted calendar access.
     */
    private boolean hasCalendarPermission;

    /** The calendar month view. */
    private MonthFragment dayViewFragment;
    /** The agenda view */
    private EventListFragment eventListFragment;
    /** Navigate back button. */
    private ImageView backButton;
    /** Switch to month view button. */
    private TextView viewSwitchButton;
    /** Navigate to today button. */
    private TextView todayButton;

    /** Handles phone calls to contacts. */
    private PhoneCallDelegate contactsHelper;

    /**
     * Constructor. Instantiates sub-components.
     */
    public CalendarActivity() {
        super();

        // Both list fragments are created once per activity and reused on every switch between
        // agenda and month view, so they keep their state and arguments across switches.
        eventListFragment = new EventListFragment();
        dayViewFragment = new MonthFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked once per creation. Every later hasCalendarPermission branch relies on this
        // value, so onStart and onStop always agree on whether contactsHelper exists.
        hasCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectedInit() {
        // Without the permission only the permission notice is shown and the toolbar views stay
        // null. Code that touches them runs only behind this same flag or behind null checks.
        if (hasCalendarPermission) {
            setContentView(R.layout.calendar_activity);

            viewSwitchButton = (TextView) findViewById(R.id.title_view_switch);
            todayButton = (TextView) findViewById(R.id.title_today);
            backButton = (ImageView) findViewById(R.id.title_back);

            viewSwitchButton.setOnClickListener(this);
            todayButton.setOnClickListener(this);
            backButton.setOnClickListener(this);

            // Button size and visibility change the free space beside the title, so any layout
            // change of a button centers the title again through onLayoutChange.
            todayButton.addOnLayoutChangeListener(this);
            viewSwitchButton.addOnLayoutChangeListener(this);
            backButton.addOnLayoutChangeListener(this);

            titleText = (TextView) findViewById(R.id.title_text);
            colorBar = findViewById(R.id.calendar_event_color);

            DateFormats.setViewHeight(findViewById(R.id.calendar_toolbar));
        } else {
            setContentView(R.layout.dialog_permission_required);
        }
    }

    /**
     * The static fields outlive a single activity instance. This resets every page, so a new
     * session starts on today's agenda with every list scrolled to the top.
     */
    @Override
    protected void initContent() {
        //Reset all static variables to defaults.
        EventListFragment.resetSavedPosition();
        AttendeeListFragment.clearSavedPosition();
        NotesFragment.resetSavedScroll();

        //Initialize to default values
        selectedEvent = null;
        selectedDate = Calendar.getInstance().getTimeInMillis();
        viewMode = 0; // the initial page is the agenda view

        ContactDetailsFragment.resetSavedState();
    }

    @Override
    protected View getContentView() {
        return getWindow().getDecorView().getRootView();
    }

    @Override
    protected boolean handleFocusKey(int keyCode) {
        // we don't need any focus control for this app, so we don't need to handle that here
        return false;
    }

    @Override
    public void onModeChanged(boolean communicationState) {
        // since we don't do any voice recognition in here, just leave
    }

    @Override
    public void requestModeChange(boolean communicationMode) {
        // since we don't do any voice recognition in here, just leave
    }

    @Override
    protected void setButtonVisible(boolean visible) {
        // When the buttons become visible while the notes page is shown, the event detail page
        // replaces it and viewMode becomes 2.
        if (visible && viewMode == 4) {
            onEventSelected(selectedEvent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The extras are read in onResumeFocus through getIntent(), so the new intent has to
        // replace the old one here.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasCalendarPermission) {
            // Created on every start and dropped in onStop. Both depend on hasCalendarPermission,
            // which doesn't change after onCreate.
            contactsHelper = new PhoneCallDelegate(this, this);
            contactsHelper.startListening();
        }
    }

    @Override
    public void onResumeFocus() {
        super.onResumeFocus();
        if (hasCalendarPermission) {

            // An event extra takes precedence over a date extra. Each extra is removed after use
            // so a later resume doesn't jump back to it.
            if (getIntent().hasExtra("com.bosch.myspin.CALENDAR_EVENT")) {
                // The selected date follows the event's begin time, so going back opens the agenda
                // on that day.
                selectedEvent = getIntent().getParcelableExtra("com.bosch.myspin.CALENDAR_EVENT");
                // Reset intent
                getIntent().removeExtra("com.bosch.myspin.CALENDAR_EVENT");
                // set selected date from selected event
                selectedDate = selectedEvent.getBeginTime();
                // Show event detail fragment
                setViewMode(2);
            } else if (getIntent().hasExtra("com.bosch.myspin.CALENDAR_DATE")) {
                Calendar calendar = Calendar.getInstance();
                // The current time is used only if the extra holds no long.
                selectedDate = getIntent().getLongExtra("com.bosch.myspin.CALENDAR_DATE", calendar.getTimeInMillis());
                // Reset intent
                getIntent().removeExtra("com.bosch.myspin.CALENDAR_DATE");
                // Show agenda fragment
                setViewMode(0);
            } else {
                // mode was not changed, update view mode as back use can result in different view compared to the one stored
                setViewMode(viewMode);
            }

            // This mirrors setButtonVisible: in this vehicle state the notes page is replaced by
            // the event detail page.
            if (getVehicleState()) {
                if (viewMode == 4 && selectedEvent != null) {
                    onEventSelected(selectedEvent);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasCalendarPermission) {
            contactsHelper.stopListening();
            contactsHelper = null;
        }
    }

    /**
     * Switches the currently displayed page.
     * @param mode View mode that should be displayed.
     */
    private void setViewMode(final int mode) {
        // The flip animations apply only between agenda and month view. All other switches replace
        // the page without animation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Animation magic
        if (CalendarActivity.viewMode == 1 && mode == 0) {
            ft.setCustomAnimations(R.animator.card_flip_vertical_in, R.animator.card_flip_vertical_out);
        } else if (CalendarActivity.viewMode == 0 && mode == 1) {
            ft.setCustomAnimations(R.animator.card_flip_vertical_m_in, R.animator.card_flip_vertical_m_out);
        }

        // The animation is chosen from the old viewMode, so the field may only be overwritten
        // after that choice.
        CalendarActivity.viewMode = mode;

        // Without a selected event only the agenda and the month view can be shown
        if (selectedEvent == null && CalendarActivity.viewMode != 1) {
            CalendarActivity.viewMode = 0;
        }

        // Every mode except 1 is forced to 0 without a selected event, so cases 2 to 6 can rely on
        // selectedEvent being non-null.
        switch (CalendarActivity.viewMode) {
            // Falls through on purpose. Agenda and month view share this code and differ only in
            // the fragment.
            case 0:
                // agenda view
            case 1: {
                // month view
                Fragment page;
                if (CalendarActivity.viewMode == 0) {
                    page = eventListFragment;
                } else {
                    page = dayViewFragment;
                }

                // Arguments
                Bundle args = page.getArguments();

                // The bundle is created once per fragment and then updated in place on later
                // switches, so the reused fragment always reads the latest selectedDate.
                if (args == null) {
                    args = new Bundle();
                    page.setArguments(args);
                }

                args.putLong("com.bosch.myspin.calendar.DATE", selectedDate);

                ft.replace(R.id.content_container, page).commit();
                // viewMode is passed rather than mode, since it may have been forced to 0 above.
                onPageSelected(viewMode);
                break;
            }
            case 2:
                // event view
                onEventSelected(selectedEvent);
                break;
            // onTodayClicked opens the attendees page here and sets viewMode to 3 itself.
            case 3:
                // attendees view
                onTodayClicked();
                break;
            // onNextClicked opens the notes page. If the event has no notes, nothing is replaced
            // and the previous page stays visible.
            case 4:
                // notes view
                onNextClicked();
                break;
            // Modes 5 and 6 reopen the contact details without arguments, so
            // ContactDetailsFragment shows its last stored contact id.
            case 5:
            case 6:
                // contact details
                showContactsView();
                break;
            default:
                break;
        }
    }


    /**
     * Should be called by contained fragments when switching the focused item, so that the title can be properly updated and the current view mode remembered.
     *
     * @param page which view mode the callback is in regard to (there can be multiple callbacks during transitions, only the current
     *             is valid)
     */
    @Override
    public void onPageSelected(final int page) {
        // During a transition there can be callbacks for other pages. Only the page matching
        // viewMode may change the title.
        if (page == viewMode) {
            String title = "";
            switch (viewMode) {
                case 1:
                    // month view
                    if (dayViewFragment != null) {
                        String result = DateFormats.getMonthYearFormat().format(dayViewFragment.getDisplayCalendar().getTime());
                        title = BidiFormatter.getInstance().unicodeWrap(result);
                    } else {
                        String result = DateFormats.getMonthYearFormat().format(new Date(selectedDate));
                        title = BidiFormatter.getInstance().unicodeWrap(result);
                    }
                    break;
                case 2:
                    // event view
                    if (selectedEvent != null) {
                        title = BidiFormatter.getInstance().unicodeWrap(selectedEvent.getTitle());
                        if (title == null || title.isEmpty()) {
                            title = getString(R.string.enum_title_details);
                        }
                    }
                    break;
                case 3:
                    // attendees view
                    title = getString(R.string.enum_title_attendees);
                    break;
                case 4:
                    // notes view
                    title = getString(R.string.enum_title_notes);
                    break;
                // Contact details leave the title empty here; the contact fragment sets it later
                // through onTextSearch. Falls through to default without further effect.
                case 5:
                    // contact details
                case 6:
                    // contact details
                    title = "";
                default:
                    break;
            }

            // no usable title -> display the selected date instead, except on the contact details
            if ((title == null || title.trim().equals("")) && viewMode != 5 && viewMode != 6) {
                // The agenda always ends up here and shows the selected date. So does the event
                // page when there is no selected event.
                title = DateFormats.getLocalizedDateFormat().format(new Date(selectedDate));
                title = BidiFormatter.getInstance().unicodeWrap(title);
            }

            titleText.setText(title);
            updateHeader();
        }
    }

    @Override
    public void onTextSearch(final String search){
        String title;
        // Used by the contact details page to show the contact name. viewMode is not changed.
        title = BidiFormatter.getInstance().unicodeWrap(search);
        titleText.setText(title);
        updateHeader();
    }

    /**
     * Store the selected date when updated in an active fragment.
     * @param date newly selected date
     */
    @Override
    public void onDateChanged(long date) {
        selectedDate = date;
    }

    @Override
    public void onTodayClicked() {
        // viewMode is set before onPageSelected so that the title callback is accepted.
        // selectedEvent must be non-null, since its attendees are read.
        viewMode = 3;
        AttendeeListFragment fragment = new AttendeeListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.bosch.myspin.calendar.ATTENDEES", selectedEvent.getAttendees());
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
        onPageSelected(viewMode);
    }

    @Override
    public void onEventSelected(CalendarEvent event) {
        // Also used to show the current event again. Ends in viewMode 2 regardless of the previous
        // page.
        selectedEvent = event;
        viewMode = 2;
        Fragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.bosch.myspin.calendar.EVENT", selectedEvent);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
        onPageSelected(viewMode);
    }

    @Override
    public void onPreviousClicked() {
        setViewMode(0);
    }

    @Override
    public void onNextClicked() {
        // Without an event or notes this does nothing, and viewMode keeps whatever value it
        // already had.
        if (selectedEvent != null && selectedEvent.getDescription() != null) {
            viewMode = 4;
            Fragment fragment = new NotesFragment();
            Bundle args = new Bundle();
            args.putString("com.bosch.myspin.calendar.NOTES", selectedEvent.getDescription());
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
            onPageSelected(viewMode);
        }
    }

    /**
     * Display the contact view after an item has been selected.
     */
    private void showContactsView() {
        // open contacts overview
        ContactDetailsFragment contactFragment = new ContactDetailsFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_container, contactFragment).commit();
        onPageSelected(viewMode);
    }

    @Override
    public void onItemChanged(int position, boolean top) {
        // top true marks details opened from the event view (mode 5) and false marks details
        // opened from the attendee list (mode 6). The back button returns to the matching page.
        // AttendeeListFragment passes a contact id as position.
        if (top) {
            viewMode = 5;
        } else {
            viewMode = 6;
        }
        ContactDetailsFragment contactFragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("com.bosch.myspin.calendar.KEY_CALENDAR_CONTACT_DETAILS", position);
        contactFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_container, contactFragment).commit();
        onPageSelected(viewMode);
    }

    /**
     * Used for disabling all controls in this activity when a dialog overlays.
     * @param enable if true, the child elements are enabled again, otherwise they are disabled.
     */
    @Override
    public void setSwipeEnabled(boolean enable) {
        // The buttons exist only after onConnectedInit ran with calendar permission, hence the
        // null checks.
        if (viewSwitchButton != null) {
            viewSwitchButton.setEnabled(enable);
        }
        if (backButton != null) {
            backButton.setEnabled(enable);
        }
    }

    /**
     * Creates and shows a dialog fit to display information in two or three lines with one button option.
     * Don't forget to call this.dismissDialog when this dialog is no longer visible.
     * @param text Text to display to the driver
     * @param listener listener for the button.
     * @return Appropriate FocusAwareDialog.
     */
    @Override
    public FocusAwareDialog createDialog(String text, DialogFactory.ButtonClickListener listener) {
        FocusAwareDialog dialog = DialogFactory.createOneButtonDialog(this, R.style.AppTheme_Dialog)
                .setMessage(text)
                .setButton(0, getResources().getString(R.string.enum_ok), listener, true)
                .createDialog();
        // onDeviceConnected here is paired with onDeviceDisconnected in dismissDialog.
        onDeviceConnected(dialog);
        return dialog;
    }

    /**
     * Creates and shows a dialog fit to display information in two or three lines with two button option.
     * Don't forget to call this.dismissDialog when this dialog is no longer visible.
     * @param text Text to display to the driver
     * @param firstButtonListener listener for the left button.
     * @param secondButtonListener listener for the right button.
     * @return Appropriate FocusAwareDialog.
     */
    @Override
    public FocusAwareDialog createChoiceDialog(String text, DialogFactory.ButtonClickListener firstButtonListener, DialogFactory.ButtonClickListener secondButtonListener) {
        FocusAwareDialog dialog = DialogFactory.createTwoButtonDialog(this, R.style.AppTheme_Dialog)
                .setMessage(text)
                .setButton(0, getResources().getString(R.string.enum_navigation_cancel),
                        firstButtonListener, false)
                .setButton(1, getResources().getString(R.string.enum_navigation_navigate),
                        secondButtonListener, true)
                .createDialog();
        onDeviceConnected(dialog);
        return dialog;
    }

    /**
     * Used to dismiss created dialog instances. Must be called when the dialog is no longer visible to the driver.
     * @param dialog instance to dismiss now
     */
    @Override
    public void dismissDialog(FocusAwareDialog dialog) {
        onDeviceDisconnected(dialog);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.title_back) {
            onBackPressedAction();
        } else if (v.getId() == R.id.title_view_switch) {
            // show separate fragment
            setViewMode(1);
        } else if (v.getId() == R.id.title_today) {
            // Only fragments currently added are moved to today. A fragment that isn't shown reads
            // selectedDate from its arguments when setViewMode shows it again.
            selectedDate = Calendar.getInstance().getTimeInMillis();

            if (dayViewFragment != null && dayViewFragment.isAdded()) {
                dayViewFragment.showDate(selectedDate);
            }
            if (eventListFragment != null && eventListFragment.isAdded()) {
                eventListFragment.showDate(selectedDate);
            }
        }
    }

    /**
     * Refreshes the display status of the header and all its components.
     * Has to be called when new text is assigned.
     */
    private void updateHeader() {
        // Agenda shows the today and switch buttons but no back button. Month view shows today and
        // back. All other pages show back only.
        if (viewMode == 0) {
            todayButton.setVisibility(View.VISIBLE);
            viewSwitchButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            todayButton.setVisibility((viewMode == 1) ? View.VISIBLE : View.GONE);
            viewSwitchButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        // enable the today button, only if we are not on 'today' view
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(selectedDate);

        // The today button is enabled when the selected day isn't today. In month view it is also
        // enabled when the displayed month differs from the selected date's month.
        boolean enable = !DateFormats.isSameDay(Calendar.getInstance(), then);
        // also enabled if we are in month view and the displayed month is not the current month
        if (!enable && viewMode == 1 && dayViewFragment != null) {
            enable = !DateFormats.isSameMonth(then, dayViewFragment.getDisplayCalendar());
        }
        todayButton.setEnabled(enable);

        // space taken by the buttons
        adjustTitlePadding();

        // set color if needed
        if (selectedEvent != null && viewMode == 2) {
            colorBar.setBackgroundColor(selectedEvent.getColor());
        } else {
            colorBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // title text centration changes because the size of the buttons change
        adjustTitlePadding();
    }

    /**
     * Adjust the padding of the header title text view, based on the visible buttons.
     */
    private void adjustTitlePadding() {
        float stringWidth = titleText.getPaint().measureText(titleText.getText().toString());

        // The parent's width is the space the title can use. It is 0 before the first layout,
        // which the check below skips.
        int titleWidth = ((View) titleText.getParent()).getWidth();

        int left = 0;
        int right = titleWidth;

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // RTL
            right = backButton.getLeft();
            if (viewSwitchButton.getVisibility() == View.VISIBLE) {
                right = viewSwitchButton.getLeft();
            }
            if (todayButton.getVisibility() == View.VISIBLE) {
                left = todayButton.getRight();
            }
        } else {
            // LTR
            left = backButton.getRight();
            if (viewSwitchButton.getVisibility() == View.VISIBLE) {
                left = viewSwitchButton.getRight();
            }
            if (todayButton.getVisibility() == View.VISIBLE) {
                right = todayButton.getLeft();
            }
        }

        // The wider of the two button-occupied sides, so equal padding on both sides keeps the
        // text centered in the parent.
        int padding = Math.max(left, titleWidth - right);

        // if we have no size information, it's best to just don't calculate since errors may be catastrophic
        if (titleWidth > 0) {
            // if we have enough space to center with perfect symmetry, we prefer that
            if (titleWidth > (stringWidth + 2 * padding)) {
                // Example: titleWidth 800, left 100, right 650 gives padding max(100, 150) = 150.
                // A 400 px text needs 700 < 800 and gets 150 on both sides. A 600 px text needs
                // 900 and gets 100 left and 150 right instead.
                titleText.setPadding(padding, titleText.getPaddingTop(), padding, titleText.getPaddingBottom());
            } else {
                // else, make sure the buttons never overlap the text
                titleText.setPadding(left, titleText.getPaddingTop(), titleWidth - right, titleText.getPaddingBottom());
            }
        }
    }

    /**
     * Receives a callback when the back button is clicked in calendar Activity. Handles all of the calendar fragments
     */
    private void onBackPressedAction() {
        switch (viewMode) {
            // Clearing selectedEvent first makes setViewMode settle on the agenda. The color bar
            // is cleared explicitly as well.
            case 1:
                // month view
            case 2:
                // event view
                selectedEvent = null;
                setViewMode(0);
                colorBar.setBackgroundColor(Color.TRANSPARENT);
                break;
            // Attendees and notes both go back to the event view, and both saved scroll positions
            // are cleared so these pages open at the top next time.
            case 3:
                // attendees view
            case 4:
                // notes view
                setViewMode(2);
                // Posted so the clear runs after the committed transaction has paused the leaving
                // page. That page's onPause would otherwise store its position again.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AttendeeListFragment.clearSavedPosition();
                        NotesFragment.resetSavedScroll();
                    }
                });
                break;
            // Mode 5 goes back to the event view, mode 6 to the attendee list. Only the contact
            // scroll position is cleared; the stored contact id is kept.
            case 5:
                // contact details opened from the event view
                setViewMode(2);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDetailsFragment.clearSavedPosition();
                    }
                });
                break;
            case 6:
                // contact details opened from the attendee list
                setViewMode(3);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDetailsFragment.clearSavedPosition();
                    }
                });
                break;
            default:
                break;
        }
    }


    @Override
    public void onContactUnavailable() {
        // An unavailable contact is handled like pressing back.
        onBackPressedAction();

    }

    @Override
    public void onDetailSelected(String contactName, String phoneNumber) {
        // contactsHelper exists only between onStart and onStop, and only with calendar
        // permission.
        contactsHelper.callPhone(contactName, phoneNumber);
    }

    /**
     * Requests navigation to the given address. Parts that are null are left out.
     * @param postCode postal code
     * @param city city
     * @param street street
     * @param crossStreet cross street
     * @param houseNumber house number
     * @param country country
     * @param region region
     */
    public static void navigateToAddress(String postCode, String city, String street, String crossStreet, String houseNumber, String country, String region) {
        // Only non-null address parts go into the bundle. The description is always an empty
        // string.
        final String TAG = "MySpin:CalendarFragAct";
        Bundle map = new Bundle();
        if (postCode != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE", postCode);
        if (city != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", city);
        if (street != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", street);
        if (crossStreet != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CROSSSTREET", crossStreet);
        if (houseNumber != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO", houseNumber);
        if (country != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY", country);
        if (region != null)
            map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION", region);
        map.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "");
        boolean isSuccess = false;
        // isSuccess stays false when the SDK throws, so in that case both the error line and the
        // info line are logged.
        try {
            isSuccess = MySpinServerSdk.getInstance().initiateNavigationByAddress(map);
        } catch (SdkException e) {
            Log.e(TAG, "Could not initiate navigation by address on MySpinSdk!", e);
        }
        if (!isSuccess) {
            Log.i(TAG, "Route to location can not be displayed. Navigation app not available");
        }
    }

}
