package com.bosch.myspin.virtualapps.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

/**
 * Base class for calendar fragments that keeps a reference to the hosting activity's callbacks.
 */
abstract class BaseCalendarFragment extends Fragment {
    /** Callback to the hosting activity. */
    protected CalendarCallbacks actionCallback;
    /**
     * Attach to activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity doesn't implement CalendarCallbacks, actionCallback stays null, so
        // subclasses check it before use.
        if (activity instanceof CalendarCallbacks) {
            actionCallback = (CalendarCallbacks) activity;
        } else {
            Log.e("MySpin:Cal.BaseFrag.", activity.toString() + " must implement CalendarFragmentActionCallback");
        }
    }

}
