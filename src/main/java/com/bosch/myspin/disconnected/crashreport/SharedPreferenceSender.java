/*
 * Keeps ACRA crash reports in a private preferences file so that the most recent one can later
 * become a crash analytics event. send stores the whole report JSON in a string set and records
 * its USER_CRASH_DATE as the last crash timestamp. getLastCrashEvent then picks the stored report
 * whose date equals that timestamp, converts it with toAnalyticsEvent and wipes both preferences.
 * Each private getter and setter opens the same file, and writes use apply, so they commit
 * asynchronously.
 */
package com.bosch.myspin.disconnected.crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.Utils;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA report sender that stores crash reports in the shared preferences, together with the crash date of the last
 * report. This is done by the {@link #send(android.content.Context, org.acra.collector.CrashReportData)} method.
 * <br>
 * The last crash can be read back as {@link AnalyticsEvent} with {@link #getLastCrashEvent(Context)}, which also
 * clears the stored crash reports.
 */
public class SharedPreferenceSender implements ReportSender {

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        JSONObject crashContentJson = null;
        try {
            // Only JSON conversion and reading can fail here, and both failures are rethrown as
            // ReportSenderException so ACRA registers the sender failure.
            crashContentJson = errorContent.toJSON();
            storeCrashInfo(context, crashContentJson);
        } catch (JSONException | JSONReportBuilder.JSONReportException e) {
            throw new ReportSenderException("Exception while reading the error-content JSON.", e);
        }
    }

    private void storeCrashInfo(Context context, JSONObject crashContentJson) throws JSONException {
        // Reports lacking a stack trace or crash date are skipped, because matching uses the date
        // and toAnalyticsEvent needs both fields.
        if (crashContentJson.has(ReportField.STACK_TRACE.name())
                && crashContentJson.has(ReportField.USER_CRASH_DATE.name())) {
            String stackTrace = crashContentJson.getString(ReportField.STACK_TRACE.name());

            long freeMemory = Runtime.getRuntime().freeMemory();
            // The trace is capped at 70% of the currently free heap, counted in characters: with
            // 1,000,000 bytes free, maxSize is 700,000 and a longer trace keeps its first 700,000
            // characters. The trimmed trace is put back into the JSON, so the stored string holds
            // the cut version.
            int maxSize = Math.round(Math.round(freeMemory * 0.7d ));
            if ( freeMemory > 0 && stackTrace.length() > maxSize ) {
                String subStackTrace = stackTrace.substring(0,maxSize);
                Log.v("MS-LL:SharedPrefSender.", "addCrashInfoToSharedPref: shorten stacktrace to " + subStackTrace.length() + " bytes");
                crashContentJson.put(ReportField.STACK_TRACE.name(), subStackTrace);
            }

            String timestamp = crashContentJson.getString(ReportField.USER_CRASH_DATE.name());
            setLastCrashTimestamp(context, timestamp); // this overwrites the previously stored crash date
            addCrashStackTrace(context, crashContentJson.toString()); // this adds the report to the stored ones
        }
    }

    private static String getLastCrashTimestamp(Context context) {
        SharedPreferences prefs
                = context.getSharedPreferences("com.bosch.myspin.PREF_CRASH_REPORT_FILE_NAME", Context.MODE_PRIVATE);
        // An empty string means no crash is recorded, and getLastCrashEvent then reports nothing.
        return prefs.getString("com.bosch.myspin.PREF_LAST_CRASH_REPORT_TIMESTAMP", "");
    }

    private static void setLastCrashTimestamp(Context context, String crashTimestamp) {
        SharedPreferences prefs
                = context.getSharedPreferences("com.bosch.myspin.PREF_CRASH_REPORT_FILE_NAME", Context.MODE_PRIVATE);
        prefs.edit().putString("com.bosch.myspin.PREF_LAST_CRASH_REPORT_TIMESTAMP", crashTimestamp).apply();
    }

    private static Set<String> getCrashStackTraces(Context context) {
        SharedPreferences prefs
                = context.getSharedPreferences("com.bosch.myspin.PREF_CRASH_REPORT_FILE_NAME", Context.MODE_PRIVATE);
        // SharedPreferences forbids modifying the returned set, which is why addCrashStackTrace
        // copies it before adding.
        return prefs.getStringSet("com.bosch.myspin.PREF_CRASH_REPORT_STACK_TRACES",
                new HashSet<String>());
    }

    private static void setCrashStackTraces(Context context, Set<String> stackTraces) {
        SharedPreferences prefs
                = context.getSharedPreferences("com.bosch.myspin.PREF_CRASH_REPORT_FILE_NAME", Context.MODE_PRIVATE);
        prefs.edit().putStringSet("com.bosch.myspin.PREF_CRASH_REPORT_STACK_TRACES", stackTraces).apply();
    }

    private static void addCrashStackTrace(Context context, String stackTraceContent) {
        Set<String> prevStackTraces = getCrashStackTraces(context);
        Set<String> newStackTraces = new HashSet<>(prevStackTraces);
        // Identical report strings collapse into one entry because the set is a HashSet.
        newStackTraces.add(stackTraceContent);
        setCrashStackTraces(context,newStackTraces);
    }

    /**
     * Returns the last crash report as {@link AnalyticsEvent}, that was saved into shared preferences with ACRA.
     *
     * @return the last crash report as {@link AnalyticsEvent}
     */
    public static AnalyticsEvent getLastCrashEvent(Context context) {
        AnalyticsEvent result = null;
        Set<String> allCrashReports = getCrashStackTraces(context);
        String lastCrashTimestamp = getLastCrashTimestamp(context);
        // Without both a stored report and a non-empty timestamp, null is returned and nothing is
        // cleared.
        if (allCrashReports != null && !allCrashReports.isEmpty()
                && lastCrashTimestamp != null && !lastCrashTimestamp.isEmpty()) {
            Iterator<String> crashReportIterator = allCrashReports.iterator();
            // The loop ends at the first report whose crash date equals the timestamp; later
            // reports are not examined.
            while (crashReportIterator.hasNext() && result == null) {
                String crashReport = crashReportIterator.next();
                try {
                    JSONObject crashReportJson = new JSONObject(crashReport);
                    if (crashReportJson.getString(ReportField.USER_CRASH_DATE.name()).equals(lastCrashTimestamp)) {
                        result = toAnalyticsEvent(crashReportJson, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Doesn't matter what happens, we always want to clear the crash reports in the preferences.
                    setLastCrashTimestamp(context, "");
                    // This clearing runs after every examined report, including the first, so the
                    // preferences end up empty even when nothing matches or parsing fails. The
                    // loop keeps using the set and timestamp it already read, so the clearing does
                    // not change which report matches.
                    setCrashStackTraces(context, new HashSet<String>());
                }
            }
        }
        return result;
    }

    /**
     * Builds a CRASH, SINGULAR event with a fresh random UUID, or returns null when the crash date
     * cannot be parsed or a field is missing.
     */
    private static AnalyticsEvent toAnalyticsEvent(JSONObject crashReportJson, Context context) {
        // The controller id and hardware id come from the keyboard controller's info, as for the
        // launcher's own analytics events.
        final String controllerId = ControllerAccess.getKeyboardController().getKeyboardInfo()
                .getBundledVersion().getText();
        // The launcher's own package name and version fill both the app fields and the launcher
        // fields of the event.
        final String packageName = context.getPackageName();
        final String appVersion = Utils.getAppVersion(context, packageName);
        final String hwId = ControllerAccess.getKeyboardController().getKeyboardInfo()
                .getServiceVersion().toString();

        AnalyticsEvent result = new AnalyticsEvent(
                packageName, appVersion, EventType.CRASH, EventAction.SINGULAR, controllerId, hwId, UUID.randomUUID()
                .toString());
        result.setLauncherId(packageName);
        result.setLauncherVersion(appVersion);
        try {
            // parse only has to match a leading part of the text, so anything after the
            // milliseconds is ignored and the time is read in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            Date date = format.parse(crashReportJson.getString(ReportField.USER_CRASH_DATE.name()));
            String crashStackTrace = crashReportJson.getString(ReportField.STACK_TRACE.name());
            result.setTimestamp(date.getTime());
            result.setPayload(crashStackTrace.getBytes());
        } catch (ParseException | JSONException e) {
            Log.e("MS-LL:SharedPrefSender.", "Reading the \"Crash Logs\" caused a problem:", e);
            // The partly built event is discarded, so the caller never receives an event without a
            // timestamp or payload.
            result = null;
        }
        return result;
    }
}
