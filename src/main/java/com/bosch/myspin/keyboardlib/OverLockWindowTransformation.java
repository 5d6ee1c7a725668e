/*
 * Adds the app's over-lock screen window flags to a window and later puts those flag bits back,
 * acting as a listener for window transform events. On transform, the window's current attributes
 * are copied into the passed LayoutParams, which then serves as the backup that a later restore
 * reads. Size changes are ignored.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.keyboardlib.DeepHmiLog.LogCategory;

import android.view.Window;
import android.view.WindowManager;

/**
 * Class to transform and restore Windows for overLock special mode.
 */
class OverLockWindowTransformation implements WindowTransformDispatcher.WindowTransformListener {

    /**
     * The tag for class specific logging.
     */
    private static final LogCategory LOG_COMPONENT = LogCategory.SDKMain;

    private final AppOverLockScreenFeature settings;

    OverLockWindowTransformation(AppOverLockScreenFeature settings) {
        this.settings = settings;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // ignored
    }

    @Override
    public void onTransformWindow(Window window, WindowManager.LayoutParams customOverlockScreenParams) {
        // A null window or null backup params only logs a warning, so nothing is backed up and the
        // window is left unchanged.
        if (null == window || null == customOverlockScreenParams) {
            DeepHmiLog.logWarning(LOG_COMPONENT, "OverLockWindowTransformation/onTransformWindow(Window: "
                    + window+"LayoutParams: "+customOverlockScreenParams+")");
        } else {
            DeepHmiLog.logDebug(LOG_COMPONENT, "OverLockWindowTransformation/onTransformWindow window flags to backup "
                    + window.getAttributes().flags);
            // The full current attributes are backed up before the flags are added, so
            // onRestoreWindow sees the original flag values.
            customOverlockScreenParams.copyFrom(window.getAttributes());
            // addFlags only sets bits, so any flags that were already on stay on.
            window.addFlags(settings.getAppOverLockScreenFlags());
            DeepHmiLog.logDebug(LOG_COMPONENT, "OverLockWindowTransformation/onTransformWindow transformed window flags "
                    + window.getAttributes().flags);
        }
    }

    @Override
    public void onRestoreWindow(Window window, WindowManager.LayoutParams customOverlockScreenParams) {
        if (null == window || null == customOverlockScreenParams) {
            DeepHmiLog.logWarning(LOG_COMPONENT, "OverLockWindowTransformation/onRestoreWindow(Window: "
                    + window+"LayoutParams: "+customOverlockScreenParams+")");
        } else {
            final int flags2 = settings.getAppOverLockScreenFlags();
            // Only the bits in flags2 change, and each takes its backed-up value. For example,
            // flags2 0b110 with a backup of 0b010 clears 0b100, keeps 0b010 set, and leaves all
            // other flags as they are now.
            window.setFlags(customOverlockScreenParams.flags & flags2, flags2);
            DeepHmiLog.logDebug(LOG_COMPONENT, "OverLockWindowTransformation/onTransformWindow restored window flags "
                    + window.getAttributes().flags);
        }
    }
}
