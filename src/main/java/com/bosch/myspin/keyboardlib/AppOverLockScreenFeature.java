/*
 * Decides how an activity's window behaves over the lock screen, based on two booleans read from
 * activity metadata. initialize fills a LockScreenSettings instance and sets the initialized flag.
 * Until then, and again after deinitialize, getAppOverLockScreenFlags, dismissKeyguard and
 * getLastActivity throw IllegalStateException. The window-flag arithmetic and the keyguard request
 * live in the static Configurator, which takes every input explicitly, including the
 * platform-version check that the instance methods pass in. onActivityResumed records the resumed
 * activity whether or not the feature is initialized.
 */
package com.bosch.myspin.keyboardlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class AppOverLockScreenFeature {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.AppOverLockScreen;
    private boolean initialized;
    private LockScreenSettings settings = new LockScreenSettings();
    /**
     * Starts empty, so getLastActivity returns null until an activity resumes; because the
     * reference is weak, it also returns null once that activity has been collected.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public int getAppOverLockScreenFlags() {
        if (!initialized) {
            throw new IllegalStateException("AppOverLockScreenFeature must be initialized before using getAppOverLockScreenFlags");
        }
        boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return Configurator.computeWindowFlags(settings.turnScreenOnAndDismissKeyguard, settings.showWhenLocked, isOreoOrLater);
    }

    public void dismissKeyguard(Activity activity) {
        if (!initialized) {
            throw new IllegalStateException("AppOverLockScreenFeature must be initialized before using dismissKeyguard");
        }
        boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        Configurator.dismissKeyguard(activity, settings.turnScreenOnAndDismissKeyguard, settings.showWhenLocked, isOreoOrLater);
    }

    public void initialize(Bundle activityMetaData) {
        DeepHmiLog.logDebug(logCategory, "AppOverLockScreenFeature/initialize");

        // A null bundle and a missing key both give false, so initialize always succeeds and at
        // worst leaves both options off.
        settings.turnScreenOnAndDismissKeyguard = activityMetaData != null
                && activityMetaData.getBoolean("com.bosch.myspin.EXTRA_SHOULD_TURN_SCREEN_ON", false);
        settings.showWhenLocked = activityMetaData != null
                && activityMetaData.getBoolean("com.bosch.myspin.EXTRA_SHOULD_WORK_OVER_LOCK", false);
        initialized = true;
    }

    public void deinitialize() {
        DeepHmiLog.logDebug(logCategory, "AppOverLockScreenFeature/deinitialize");
        initialized = false;
        settings = new LockScreenSettings();
    }

    public void onActivityResumed(Activity activity) {
        DeepHmiLog.logDebug(logCategory, "AppOverLockScreenFeature/onActivityResumed");
        // deinitialize does not touch this reference, so the last activity survives a
        // deinitialize/initialize cycle.
        lastActivity = new WeakReference<>(activity);
    }

    public Activity getLastActivity() {
        if (!initialized) {
            throw new IllegalStateException("AppOverLockScreenFeature must be initialized before using getLastActivity");
        }
        return lastActivity.get();
    }

    public static class Configurator {

        public static int computeWindowFlags(
                boolean turnScreenOnAndDismissKeyguard,
                boolean showWhenLocked,
                boolean isOreoOrLater
        ) {
            DeepHmiLog.logDebug(logCategory, String.format("AppOverLockScreenFeature.Configurator/getAppOverLockScreenFlags() called with: turnScreenOnAndDismissKeyguard = [%s], showWhenLocked = [%s]", turnScreenOnAndDismissKeyguard, showWhenLocked));
            int appOverLockScreenFlags = 0;

            // Either option turns the screen on. For example, showWhenLocked alone gives
            // FLAG_DISMISS_KEYGUARD | FLAG_TURN_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED before O, but
            // only FLAG_TURN_SCREEN_ON | FLAG_SHOW_WHEN_LOCKED from O on.
            if (turnScreenOnAndDismissKeyguard || showWhenLocked) {
                if (isOreoOrLater) {
                    appOverLockScreenFlags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                } else {
                    appOverLockScreenFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                }
            }

            // Only showWhenLocked adds this flag; turnScreenOnAndDismissKeyguard alone never does,
            // and both false returns 0.
            if (showWhenLocked) {
                appOverLockScreenFlags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            }

            return appOverLockScreenFlags;
        }

        @TargetApi(Build.VERSION_CODES.O)
        public static void dismissKeyguard(Activity activity, boolean turnScreenOnAndDismissKeyguard, boolean showWhenLocked, boolean isOreoOrLater) {
            DeepHmiLog.logDebug(logCategory, "AppOverLockScreenFeature.Configurator/dismissKeyguard() called with: activity = [" + activity + "], turnScreenOnAndDismissKeyguard = [" + turnScreenOnAndDismissKeyguard + "], showWhenLocked = [" + showWhenLocked + "]");

            // Below O this does nothing, because there the dismissal is carried by the
            // FLAG_DISMISS_KEYGUARD that computeWindowFlags adds.
            if ((turnScreenOnAndDismissKeyguard || showWhenLocked) &&
                    isOreoOrLater) {

                KeyguardManager keyguardMgr = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (null != keyguardMgr) {
                    // The request is made only when isDeviceLocked reports false, and with a null
                    // callback, so its outcome is not reported back.
                    if (!keyguardMgr.isDeviceLocked())
                        keyguardMgr.requestDismissKeyguard(activity, null);
                }
            }
        }
    }

    /**
     * Inner, non-static holder tied to its feature instance; both options default to false, which
     * is also the state deinitialize restores.
     */
    public class LockScreenSettings {
        boolean turnScreenOnAndDismissKeyguard;
        boolean showWhenLocked;
    }
}
