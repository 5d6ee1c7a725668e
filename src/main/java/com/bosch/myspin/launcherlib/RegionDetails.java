/*
 * Region availability, plus its name in the default or a given locale.
 */
package com.bosch.myspin.launcherlib;

import java.util.Locale;

public interface RegionDetails {

    boolean isAvailable();

    String getName();

    String getName(Locale locale);
}
