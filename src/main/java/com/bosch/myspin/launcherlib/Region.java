/*
 * Region with a country code and a name that depends on the locale.
 */
package com.bosch.myspin.launcherlib;

import android.os.Parcelable;

import java.util.Locale;

public interface Region extends Parcelable {

    String getCountryCode();

    String getDisplayName(Locale locale);
}
