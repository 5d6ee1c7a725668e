/*
 * Reads the cloud whitelist name from the string resources once, in the constructor. getInstance
 * builds a new object on every call, so nothing is cached and each call reads the resource again.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;

import com.bosch.myspin.launcherapp.R;

/**
 * The app's cloud settings that are not part of the connection: the name of the app whitelist
 * asked for from the cloud (secondary URL), read from the app's resources.
 */
public final class CloudConfiguration {

    private final String secondaryUrl;

    private CloudConfiguration(Context context) {
        secondaryUrl = context.getString(R.string.cloud_whitelist_name);
    }

    public static CloudConfiguration getInstance(Context context) {
        return new CloudConfiguration(context.getApplicationContext());
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }
}
