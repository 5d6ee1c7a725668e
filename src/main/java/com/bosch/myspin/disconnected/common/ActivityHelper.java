/*
 * Resolves a colour resource id against the activity through ContextCompat and applies it to the
 * window's status bar, to its decor view background, or to both with the same colour.
 */
package com.bosch.myspin.disconnected.common;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Colours an activity's window from colour resources.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Colours the status bar.
     */
    public static void applyThemeColor(Activity activity, @ColorRes int colorRes) {
        // Window.setStatusBarColor exists only from API level 21, so callers must run on that
        // level or newer.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Colours the window background behind the activity's views.
     */
    public static void applyBackgroundColor(Activity activity, @ColorRes int colorRes) {
        activity.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Colours both the status bar and the window background.
     */
    public static void applyTheme(Activity activity, @ColorRes int colorRes) {
        applyThemeColor(activity, colorRes);
        applyBackgroundColor(activity, colorRes);
    }
}
