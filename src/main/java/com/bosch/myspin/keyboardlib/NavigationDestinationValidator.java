/*
 * Checks and fills navigation destinations given either as a Location or as a Bundle placemark of
 * string entries under a description key and seven address keys. Validation accepts a placemark
 * when any address key holds a non-empty string, while normalizing and copying make every one of
 * the eight keys present, with an empty string in place of a missing or null value.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Location;
import android.os.Bundle;

public class NavigationDestinationValidator {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.NavigateTo;
    /**
     * The description key is not listed here, so validatePlacemark ignores it while the other two
     * methods handle it separately.
     */
    private final String[] destinationKeys = {"com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CROSSSTREET", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", "com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION"};

    public boolean validatePlacemark(Bundle placemark) {
        DeepHmiLog.logD(logCategory,
                "NavigationDestinationValidator/validatePlacemark");
        if (placemark == null) {
            return false;
        }
        for (String key : this.destinationKeys) {
            // The default covers both a missing key and a null value; a placemark whose only entry
            // is the description is rejected.
            if (!placemark.getString(key, "").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean validateLocation(Location location) {
        DeepHmiLog.logD(logCategory,
                "NavigationDestinationValidator/validateLocation");
        return !(location == null);
    }

    /**
     * Changes the bundle in place and needs a non-null argument.
     */
    public void normalizePlacemark(Bundle placemark) {
        DeepHmiLog.logD(logCategory,
                "NavigationDestinationValidator/normalizePlacemark");
        if (placemark.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION") == null) {
            placemark.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "");
        }
        for (String key : this.destinationKeys) {
            if (placemark.getString(key) == null) {
                placemark.putString(key, "");
            }
        }
    }

    /**
     * Entries outside the eight keys are dropped; a null input gives a bundle of eight empty
     * strings.
     */
    Bundle copyPlacemark(Bundle placemark) {
        Bundle result = new Bundle();
        if (placemark != null) {
            if (placemark.containsKey("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION")) {
                result.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", placemark.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION"));
            }
            for (String key : this.destinationKeys) {
                if (placemark.containsKey(key)) {
                    result.putString(key, placemark.getString(key));
                }
            }
        }
        normalizePlacemark(result);
        return result;
    }
}
