/*
 * Keeps two transform dispatchers: one applies the screen-size transformation, starting at size
 * 0x0, and one applies the over-lock flags. Both are driven for each activity, keyed by its
 * hashCode. Windows are transformed over-lock first and restored in the reverse order.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;

/**
 * Helper class to manage activity layout and transformation.
 */
public class WindowTransformManager {

    WindowTransformDispatcher defaultTransformer;
    WindowTransformDispatcher overLockTransformer;

    public WindowTransformManager(AppOverLockScreenFeature overlockFeature) {
        defaultTransformer = new WindowTransformDispatcher(new ScreenSizeTransformation(0, 0));
        overLockTransformer = new WindowTransformDispatcher(
                new OverLockWindowTransformation(overlockFeature));
    }

    public void registerActivity(Activity activity) {
        // The activity is registered under its hashCode in both dispatchers, and the same key is
        // passed on every later call.
        defaultTransformer.registerWindow(activity.hashCode());
        overLockTransformer.registerWindow(activity.hashCode());
    }

    public void transformWindow(Activity activity) {
        overLockTransformer.transformWindow(activity.getWindow(), activity.hashCode());
        defaultTransformer.transformWindow(activity.getWindow(), activity.hashCode());
    }

    public void restoreWindow(Activity activity) {
        defaultTransformer.restoreWindow(activity.getWindow(), activity.hashCode());
        overLockTransformer.restoreWindow(activity.getWindow(), activity.hashCode());
    }

    public void clear() {
        defaultTransformer.clear();
        overLockTransformer.clear();
    }

    public void updateSize(int width, int height) {
        // Only the screen-size dispatcher receives sizes; the over-lock listener ignores them
        // anyway.
        defaultTransformer.updateSize(width, height);
    }

    public void transformOverLockWindow(Activity activity) {
        // Unlike the other methods, this one skips a null activity.
        if (null != activity) {
            overLockTransformer.transformWindow(activity.getWindow(), activity.hashCode());
        }
    }
}
