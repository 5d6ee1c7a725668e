/*
 * Maps a live service class to the user's cloud setting for it, read from the launcher
 * preferences, and reports it as enabled, user-disabled or unavailable.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;

/**
 * Whether the user lets the app use a live service of the cloud (the launcher's cloud settings).
 */
public final class LiveServiceAvailability {

    private LiveServiceAvailability() {
    }

    public static AvailabilityState getAvailability(Class<? extends LiveService> serviceClass, Context context) {
        LauncherPreferences preferences = LauncherPreferences.getInstance(context);
        boolean enabled;
        // isAssignableFrom also matches implementations and subclasses; the checks run in this
        // order and the first match decides.
        if (AppRepository.class.isAssignableFrom(serviceClass)) {
            enabled = preferences.isCloudWhitelistEnabled();
        } else if (AnalyticsTracker.class.isAssignableFrom(serviceClass)) {
            enabled = preferences.isCloudAnalyticsEnabled();
        } else if (NewsFetcher.class.isAssignableFrom(serviceClass)) {
            enabled = preferences.isCloudNewsEnabled();
        } else {
            // Classes outside the three kinds are unavailable whatever the preferences say.
            return AvailabilityState.UNAVAILABLE;
        }
        return enabled ? AvailabilityState.ENABLED : AvailabilityState.USER_DISABLED;
    }

    public static boolean isEnabled(Class<? extends LiveService> serviceClass, Context context) {
        // USER_DISABLED and UNAVAILABLE both give false.
        return getAvailability(serviceClass, context) == AvailabilityState.ENABLED;
    }
}
