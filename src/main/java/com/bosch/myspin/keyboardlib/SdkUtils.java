package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Arrays;

/**
 * Utility helpers for display metrics, hashing, null-safe equality and version formatting.
 */
@SuppressWarnings("deprecation")
public final class SdkUtils {

    /**
     * Reads the display metrics of a context's window.
     * Preferably use {@link #resolveMetrics(Activity, Context)} if an activity is available.
     */
    public static DisplayMetrics getWindowMetrics(final Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager, the metrics are returned as constructed and are never filled
        // from a display.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    private static DisplayMetrics getActivityMetrics(final Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    /**
     * Resolves the current metrics of the given activity, or of the specified context's window if no activity is given.
     */
    public static DisplayMetrics resolveMetrics(final Activity activity, final Context context) {
        final DisplayMetrics metrics;
        if (activity != null) {
            metrics = getActivityMetrics(activity);
        } else {
            // context must be non-null when no activity is given.
            metrics = getWindowMetrics(context);
        }
        return metrics;
    }

    public static int hashAll(Object... values) {
        // The result depends on argument order, and null elements are allowed.
        return Arrays.hashCode(values);
    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Formats the given version integer to display the version number in the standard x.y.z format.
     * @param version version
     * @return String the formatted version integer
     */
    public static String formatVersion(int version) {
        // Below 131 (negatives included), only a lower bound is shown. Below 10000, each of y and
        // z is one digit: 131 gives "1.3.1" and 1234 gives "12.3.4". From 10000 on, they are two
        // digits each: 20305 gives "2.3.5".
        return version < 131 ? "< 1.3.1" :
                (version < 10000) ? (version / 100) + "." + (version % 100 / 10) + "." + (version % 10) :
                        (version / 10000) + "." + (version % 10000 / 100) + "." + (version % 100);
    }
}
