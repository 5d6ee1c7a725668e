package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.PowerManager;

/**
 * A class to manage wake lock and escalation of app privileges to run over locked screen.
 */
public class AppOverLockManager {
    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppOverLockScreen;
    private Bundle settings = new Bundle();
    private PowerManager.WakeLock wakeLock;

    /**
     * With a null PowerManager no wake lock exists, and both wake lock methods do nothing.
     */
    public AppOverLockManager(PowerManager powerManager) {
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on.
            int wakeLockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            wakeLock = powerManager.newWakeLock(wakeLockType, logCategory.toString());
        }
    }

    /**
     * Either flag counts as a request. A missing key reads as false.
     */
    private boolean hasOverLockRequest() {
        return
            settings.getBoolean("com.bosch.myspin.EXTRA_SHOULD_TURN_SCREEN_ON", false) ||
            settings.getBoolean("com.bosch.myspin.EXTRA_SHOULD_WORK_OVER_LOCK", false);
    }

    /**
     * Releases wake lock if needed.
     */
    public void releaseWakeLockIfNeeded() {
        if (wakeLock != null && wakeLock.isHeld()) {
            DeepHmiLog.logDebug(logCategory, "AppOverLockManager/releaseWakeLockIfNeeded");
            wakeLock.release();
        }
    }

    /**
     * Acquires wake lock if needed.
     */
    public void acquireWakeLockIfNeeded() {
        if (wakeLock != null && !wakeLock.isHeld() && hasOverLockRequest()) {
            DeepHmiLog.logDebug(logCategory, "AppOverLockManager/acquireWakeLockIfNeeded");
            // Times out by itself after 2000 ms if releaseWakeLockIfNeeded is not called first.
            wakeLock.acquire(2000);
        }
    }

    /**
     * Copies the over-lock settings from the given extras.
     *
     * @param incomingIntentExtras Extras to copy.
     */
    public void copyExtras(Bundle incomingIntentExtras) {
        // Both keys are overwritten on every call. A key absent from the extras becomes false and
        // clears an earlier request. The extras must not be null.
        settings.putBoolean(
                "com.bosch.myspin.EXTRA_SHOULD_WORK_OVER_LOCK",
                incomingIntentExtras.getBoolean("com.bosch.myspin.EXTRA_SHOULD_WORK_OVER_LOCK", false)
        );
        settings.putBoolean(
                "com.bosch.myspin.EXTRA_SHOULD_TURN_SCREEN_ON",
                incomingIntentExtras.getBoolean("com.bosch.myspin.EXTRA_SHOULD_TURN_SCREEN_ON", false)
        );
    }

    /**
     * Get settings for the {@link AppOverLockScreenFeature}.
     *
     * @return Bundle with settings
     */
    public Bundle getSettings() {
        // Returns the live bundle, so later copyExtras calls show through to holders.
        return settings;
    }
}
