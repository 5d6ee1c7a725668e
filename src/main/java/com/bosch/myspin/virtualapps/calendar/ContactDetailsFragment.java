package com.bosch.myspin.virtualapps.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.keyboardlib.BaseContactDetailsFragment;
import com.bosch.myspin.launcherapp.R;

/**
 * Contact details page that keeps the shown contact id and scroll position in static fields, so
 * they survive the creation of a new fragment instance.
 */
public class ContactDetailsFragment extends BaseContactDetailsFragment {

    /**
     * -1 means no contact is stored. resetSavedState sets it back to this value.
     */
    private static int savedContactId = -1;
    /** Stores the first visible position of the contactProperty list of the event. */
    private static int savedFirstPosition = 0;
    /** Stores the top view of the first visible position. Used for saving and restoring scroll positions. */
    private static int savedTopOffset = 0;
    private CalendarCallbacks contactCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without the argument the last stored id is shown again, as happens when setViewMode
        // reopens mode 5 or 6.
        if(getArguments() != null && getArguments().containsKey("com.bosch.myspin.calendar.KEY_CALENDAR_CONTACT_DETAILS"))
            savedContactId = getArguments().getInt("com.bosch.myspin.calendar.KEY_CALENDAR_CONTACT_DETAILS");

        View view = inflater.inflate(R.layout.contacts_detail_fragment, container, false);
        showContact(view, savedContactId, true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CalendarCallbacks) {
            contactCallback = (CalendarCallbacks) activity;
        } else {
            Log.e("MySpin:ContactDetails", activity.toString() + " must implement CalendarFragmentActionCallback");
        }
    }


    /**
     * Assigns the title and passes it on to the hosting activity.
     * @param title title to assign to the title view
     */
    @Override
    public void setTitle(String title){
        // The hosting activity shows this title in its toolbar through onTextSearch.
        // contactCallback is set in onAttach.
        super.setTitle(title);
        // Notify parent about current title (from contact)
        contactCallback.onTextSearch(title);

    }


    /** Clears last save scroll state. Includes the saved contact Id! */
    protected static void resetSavedState() {
        // Unlike clearSavedPosition, which the back button uses, this also forgets the contact.
        // CalendarActivity calls it when a session starts.
        clearSavedPosition();
        savedContactId = -1;
    }

    /** Clears last save scroll state. */
    static void clearSavedPosition() {
        savedFirstPosition = 0;
        savedTopOffset = 0;
    }

        @Override
        public void onResume() {
            super.onResume();

            // restore last scroll position
            contactList.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        }

        @Override
        public void onPause() {
            // Remember scroll position
            savedFirstPosition = contactList.getFirstVisiblePosition();
            // Offset 0 for an empty list, so the page opens unscrolled next time.
            if (contactList.getChildCount() > 0) {
                savedTopOffset = contactList.getChildAt(0).getTop();
            } else {
                // Just initialize it,
                // so that the page isn't scrolled when first shown (when the list is actually empty).
                savedTopOffset = 0;
            }

            super.onPause();
        }


}
