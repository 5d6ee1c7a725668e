/*
 * Handles the vehicle finder notification's delete broadcast by dropping its id from
 * VehicleNotifier's list, so later refreshes with ignoreCreate skip re-posting it.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.bosch.myspin.VEHICLE_FINDER_DELETE_ACTION".equals(intent.getAction())) {
            // This must be the same id VehicleNotifier passes to notify.
            VehicleNotifier.removeId(-1060454374);
        }
    }
}
