package com.bosch.myspin.disconnected.launcher.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;

/**
 * The base class for all fragments which are a part of the quick start guide.
 */
public abstract class GuideFragment extends Fragment {

    /**
     * Marks the guide as finished and closes the activity.
     * If the activity's intent provides an intent for {@link DisconnectedMySpinServiceControlActivity} in an extra
     * with the name "com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP", that intent is started first.
     */
    protected void finishSetup() {
        // Without an activity, an intent or extras nothing happens: the guide is not marked
        // finished and the activity stays open.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            AppPreferences.getInstance(getActivity()).setQuickStartGuideFinished(true);
            Bundle extras = getActivity().getIntent().getExtras();
            Parcelable startIntent = extras.getParcelable("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP");
            // A missing extra, a non-Intent value or an intent for any other class only closes the
            // activity.
            if (!(startIntent instanceof Intent) || ((Intent) startIntent).getComponent() == null || !DisconnectedMySpinServiceControlActivity.class.getName().equals(((Intent) startIntent).getComponent().getClassName())) {
                getActivity().finish();
            } else {
                ((Intent) startIntent).putExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", false);
                startActivity((Intent) startIntent);
                getActivity().finish();
            }
        }
    }
}
