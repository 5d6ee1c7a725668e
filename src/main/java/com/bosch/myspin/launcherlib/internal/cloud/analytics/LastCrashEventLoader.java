package com.bosch.myspin.launcherlib.internal.cloud.analytics;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Loads the last saved crash event via reflection.
 */
public class LastCrashEventLoader {

    /**
     * @param context the context whose class loader loads the crash report sender
     * @return the last saved crash event, or null if it could not be loaded
     */
    public static AnalyticsEvent loadLastCrashEvent(Context context) {
        // Loaded by name through reflection, so this class needs no compile-time reference to the
        // crash report sender. getLastCrashEvent is invoked as a static method, hence the null
        // target.
        try {
            // A returned object of another type throws ClassCastException, which is not caught
            // here.
            return (AnalyticsEvent) context
                    .getClassLoader()
                    .loadClass("com.bosch.myspin.disconnected.crashreport.SharedPreferenceSender")
                    .getMethod("getLastCrashEvent", Context.class)
                    .invoke(null, context);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            if ("debug".equals("release") || "release_internal".equals("release")) {
                Log.e("MS-LL:CrashReportGetter", "The method getLastCrashEvent from class: com.bosch.myspin.disconnected.crashreport.SharedPreferenceSender " +
                        "could not be invoked!", e);
            }
            // Any of the reflection failures listed above ends in null, the same as "no crash
            // event".
            return null;
        }
    }
}
