/*
 * Applies the two stored settings to an activity window: enable dismisses the keyguard and adds
 * flags computed by AppOverLockScreenFeature.Configurator, and disable clears flags computed the
 * same way. Call setSettings before enable and keep the settings unchanged until disable. disable
 * recomputes the flags from the current fields, so a change in between would clear a different
 * set.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

public class AppOverLockHelper {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppOverLockScreen;

    /**
     * Both settings stay false until setSettings is called.
     */
    private boolean turnScreenOn;
    private boolean showOnLock;

    public AppOverLockHelper() {

    }

    public void enable(Activity activity, Window window) {
        DeepHmiLog.logDebug(logCategory, "AppOverLockHelper/enable");

        // The same version test goes to both Configurator calls, so keyguard handling and flags
        // agree.
        boolean isAndroidOorLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        AppOverLockScreenFeature.Configurator.dismissKeyguard(activity, turnScreenOn, showOnLock, isAndroidOorLater);
        int windowFlags = AppOverLockScreenFeature.Configurator.computeWindowFlags(
                turnScreenOn,
                showOnLock,
                isAndroidOorLater
        );
        window.addFlags(windowFlags);
    }

    public void disable(Window window) {
        DeepHmiLog.logDebug(logCategory, "AppOverLockHelper/disable");
        boolean isAndroidOorLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        int windowFlags = AppOverLockScreenFeature.Configurator.computeWindowFlags(
                turnScreenOn,
                showOnLock,
                isAndroidOorLater
        );
        window.clearFlags(windowFlags);
    }

    public void setSettings(boolean turnScreenOn, boolean showOnLock) {
        DeepHmiLog.logDebug(logCategory, "AppOverLockHelper/set Settings called with: turnScreenOn = [" + turnScreenOn + "], showOnLock = [" + showOnLock + "]");
        this.turnScreenOn = turnScreenOn;
        this.showOnLock = showOnLock;
    }
}
