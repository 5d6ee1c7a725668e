package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;

/**
 * Whether a cloud live service may be used: each of the launcher's cloud features (app whitelist,
 * news, analytics) is switched on or off by the user.
 */
public final class LiveServiceAvailability {

    private LiveServiceAvailability() {
    }

    public static AvailabilityState getAvailability(Class<? extends LiveService> serviceClass, Context context) {
        LauncherPreferences preferences = LauncherPreferences.getInstance(context);
        final boolean enabled;
        if (AppRepository.class.equals(serviceClass)) {
            enabled = preferences.isCloudWhitelistEnabled();
        } else if (NewsFetcher.class.equals(serviceClass)) {
            enabled = preferences.isCloudNewsEnabled();
        } else if (AnalyticsTracker.class.equals(serviceClass)) {
            enabled = preferences.isCloudAnalyticsEnabled();
        } else {
            return AvailabilityState.UNAVAILABLE;
        }
        return enabled ? AvailabilityState.ENABLED : AvailabilityState.USER_DISABLED;
    }

    public static boolean isEnabled(Class<? extends LiveService> serviceClass, Context context) {
        return getAvailability(serviceClass, context) == AvailabilityState.ENABLED;
    }
}
