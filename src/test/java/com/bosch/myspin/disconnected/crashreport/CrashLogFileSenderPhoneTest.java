/*
 * Sends two crash reports through CrashLogFileSender and reads the crash log back as UTF-8 text.
 * The log is looked up first in the external files directory and otherwise in internal storage. It
 * must contain a stack-trace heading, both traces and the package line, which shows that the
 * second write did not replace the first.
 */
package com.bosch.myspin.disconnected.crashreport;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash reporting writes each crash to the app's crash log file, appending to earlier ones.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogFileSenderPhoneTest {

    @Test
    public void crashIsAppendedToCrashLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashLogFileSender sender = new CrashLogFileSender();
        sender.send(context, crash("java.lang.IllegalStateException: first"));
        sender.send(context, crash("java.lang.IllegalStateException: second"));

        File log = new File(context.getExternalFilesDir(null), "crashes.log");
        // If the external location has no log, the internal files directory is used instead.
        if (!log.exists()) {
            log = new File(context.getFilesDir(), "crashes.log");
        }
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("STACK TRACE:"));
        assertTrue(text.contains("IllegalStateException: first"));
        assertTrue(text.contains("IllegalStateException: second"));
        assertTrue(text.contains("App package: com.bosch.myspin.launcherapp"));
    }

    /**
     * Builds a report with the app, version, environment and configuration fields set; only the
     * stack trace differs between calls.
     */
    private static CrashReportData crash(String stackTrace) {
        CrashReportData data = new CrashReportData();
        data.put(ReportField.USER_CRASH_DATE, "2026-12-14T20:00:00.000+00:00");
        data.put(ReportField.USER_APP_START_DATE, "2026-12-14T19:59:00.000+00:00");
        data.put(ReportField.ANDROID_VERSION, "15");
        data.put(ReportField.APP_VERSION_NAME, "1.0");
        data.put(ReportField.APP_VERSION_CODE, "1");
        data.put(ReportField.PACKAGE_NAME, "com.bosch.myspin.launcherapp");
        data.put(ReportField.STACK_TRACE, stackTrace);
        data.put(ReportField.CRASH_CONFIGURATION, "orientation=1\n");
        data.put(ReportField.ENVIRONMENT, "getDataDirectory=/data\n");
        return data;
    }
}
