/*
 * Supplies the launcher-specific parts of the accessory proxy activity. It puts the connected
 * accessory onto the launch intent, finds and loads the class of the one activity in its own
 * package that handles the launcher start action, and takes its notification from the controller
 * implementation. The class lookup never throws: on zero matches, several matches or a class that
 * fails to load, it logs the reason and returns null.
 */
package com.bosch.myspin.launcherlib.internal;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbAccessory;
import android.util.Log;

import com.bosch.myspin.keyboardlib.AoapProxyBaseActivity;
import com.bosch.myspin.keyboardlib.ControllerAccess;

import java.util.List;

/**
 * This class provides a specific {@link AoapProxyBaseActivity} for the <b>my_spin</b> Launcher Application.
 */
public class AoapProxyActivity extends AoapProxyBaseActivity {
    @Override
    public void configureLauncherIntent(UsbAccessory accessory, Intent launchIntent) {
        // The accessory is added as a Parcelable extra under this key, so the receiving activity
        // must read it back with the same key string.
        launchIntent.putExtra("com.bosch.myspin.INTENT_EXTRA_USB_ACCESSORY_OF_CONNECTED_HEAD_UNIT", accessory);
    }

    /**
     * Resolves the single activity of this package that handles the start launcher intent.
     */
    @Override
    public Class<?> getLauncherActivityClass() {
        Class<?> clazz = null;
        final PackageManager packageManager = getPackageManager();
        final Intent requestIntent = new Intent("com.bosch.myspin.INTENT_START_LAUNCHER");
        // Limiting the query to this app's own package means other installed apps declaring the
        // same action never count as matches.
        requestIntent.setPackage(getPackageName());
        final List<ResolveInfo> activitiesFound = packageManager.queryIntentActivities(requestIntent, 0);
        if (activitiesFound != null && activitiesFound.size() == 1) {
            try {
                clazz = Class.forName(activitiesFound.get(0).activityInfo.name);
            } catch (ClassNotFoundException e) {
                Log.e("MS-LL:AoapProxyActivity", "No class found for: " + activitiesFound.get(0).activityInfo.name, e);
            }
        }
        if (clazz == null) {
            if (activitiesFound != null && activitiesFound.size() != 1) {
                // Zero matches log "less" and two or more log "more"; a null list, or a single
                // match whose class failed to load, takes the other branch.
                Log.e("MS-LL:AoapProxyActivity", "Found " + (activitiesFound.size() == 0 ? "less" : "more")
                           + " than one Activity holding an intent-filter with:\n"
                           + "com.bosch.myspin.INTENT_START_LAUNCHER");
            } else {
                Log.e("MS-LL:AoapProxyActivity",
                        "Activity with intent-filter: com.bosch.myspin.INTENT_START_LAUNCHER could not be loaded!");
            }
        }
        return clazz;
    }

    @Override
    protected Notification createNotification() {
        return ControllerAccess.getControllerImpl().buildNotification();
    }
}
